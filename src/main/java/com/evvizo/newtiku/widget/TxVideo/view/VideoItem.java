package com.evvizo.newtiku.widget.TxVideo.view;

/**
 * One video of the player's list, as handed to VideoPlayCallback.onSwitchVideo.
 */
public class VideoItem {
}
