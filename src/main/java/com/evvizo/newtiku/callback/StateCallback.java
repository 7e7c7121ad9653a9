/*
 * Three argument-free signals for the start, success and failure of an operation.
 */
package com.evvizo.newtiku.callback;

public interface StateCallback {
    void onStart();
    void onSuccess();
    void onFailure();
}
