/*
 * Declares a callback that takes a string and an int id, plus a helper that returns its argument.
 */
package com.evvizo.newtiku.network;

public class StringUtils {

    public interface Callback {
        void onResult(String s, int id);
    }

    public static String identity(String s) {
        return s;
    }
}
