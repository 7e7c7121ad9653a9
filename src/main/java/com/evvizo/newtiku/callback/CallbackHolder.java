/*
 * Stores a single ResultCallback that one party sets and another fetches. getCallback returns null
 * until setCallback runs, and each set replaces the last.
 */
package com.evvizo.newtiku.callback;

public class CallbackHolder {
    private ResultCallback callback;

    public interface ResultCallback {
        void onResult(int position,String url,String quality);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public ResultCallback getCallback() {
        return callback;
    }
}
