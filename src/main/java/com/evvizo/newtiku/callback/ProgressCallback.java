/*
 * Reports progress as a single int value, with no total passed alongside.
 */
package com.evvizo.newtiku.callback;

public interface ProgressCallback {
    void onProgress(int progress);
}
