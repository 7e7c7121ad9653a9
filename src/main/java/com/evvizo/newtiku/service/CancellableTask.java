/*
 * Runnable base with a volatile cancel flag that subclasses poll to stop their own work.
 */
package com.evvizo.newtiku.service;

/**
 * 可取消的任务
 */
public abstract class CancellableTask implements Runnable {

    private volatile boolean cancelled = false;

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
