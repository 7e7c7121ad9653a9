/*
 * Callback type through which requests hand back a parsed ErrorResult, plus a helper that returns
 * its argument.
 */
package com.evvizo.newtiku.network;

public class ResponseUtils {

    public interface ResponseCallback<T> {
        void onResult(T result);
    }

    public static String identity(String s) {
        return s;
    }

}
