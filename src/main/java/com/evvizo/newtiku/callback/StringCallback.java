/*
 * Reports completion, or an error carried as a string message.
 */
package com.evvizo.newtiku.callback;

public interface StringCallback {
    void onError(String error);
    void onComplete();
}
