/*
 * Reports a size change as a single long value.
 */
package com.evvizo.newtiku.callback;

public interface SizeCallback {
    void onSizeChanged(long size);
}
