/*
 * A single no-argument callback that callers implement to react to a click.
 */
package com.evvizo.newtiku.callback;

public interface ClickCallback
{
    void onClick();
}
