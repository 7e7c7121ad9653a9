package com.evvizo.newtiku.widget.TxVideo.view;

/**
 * The player's control bar; its page types are the small (SHRINK) and the full screen (EXPAND) player.
 */
public class MediaController {

	public enum PageType {
		SHRINK, EXPAND
	}
}
