package com.evvizo.newtiku.adapter;

import android.content.Context;

import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.widget.LoadingView;

import java.util.List;

/**
 * Every category as a tile of the "my courses" grid (CategoryAdapter); a tap opens the category's
 * classes. The categories are at hand, so the loading view is hidden at once.
 */
public class VideoCategoryAdapter extends CategoryAdapter {

	public VideoCategoryAdapter(List<VideoInfo> videos, Context context, LoadingView loadingView) {
		super(context);
		setVideos(videos);
		loadingView.hide();
	}
}
