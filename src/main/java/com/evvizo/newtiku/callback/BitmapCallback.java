/*
 * Listener for an image load: a start signal, then a loaded bitmap with its path.
 */
package com.evvizo.newtiku.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onStart();
    void onImageLoaded(String path,Bitmap bitmap);
}
