package com.evvizo.newtiku.callback;

/**
 * Holds at most one ResultCallback. Setting replaces it, and the getter returns null until set.
 */
public class CallbackHolder {
    private ResultCallback callback;

    public interface ResultCallback {
        void onResult(int result,String key,String value);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public ResultCallback getCallback() {
        return callback;
    }
}
