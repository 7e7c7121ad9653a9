/*
 * Reports download progress as a long amount done against a long total.
 */
package com.evvizo.newtiku.callback;

public interface DownloadProgressCallback {
    void onProgress(long progress,long total);
}
