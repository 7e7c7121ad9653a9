/*
 * Keeps its own list of sessions, replaced through setVideos, and binds each session to the
 * live_video_item layout, loading the cover through Glide. A click sends that row's VideoInfo and
 * the adapter's info string as extras to LiveInfoActivity, under the keys LiveInfoFragment reads.
 */
package com.evvizo.newtiku.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.LiveInfoActivity;
import com.evvizo.newtiku.fragment.LiveInfoFragment;
import com.evvizo.newtiku.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's row of live sessions: cover, title and time; a tap opens the session's detail
 * page, which is handed info as its "info" argument.
 */
public class LiveVideoAdapter extends BaseAdapter {

	private final Context context;
	private final String info;
	/**
	 * Owned by the adapter: setVideos copies into it, so later changes to the caller's list do not
	 * show until setVideos runs again.
	 */
	private final List<VideoInfo> videos = new ArrayList<>();

	public LiveVideoAdapter(Context context, String info) {
		this.context = context;
		this.info = info;
	}

	/** Replaces the sessions shown. */
	public void setVideos(List<VideoInfo> list) {
		// Clearing first makes the call a replacement rather than an append; a null list throws on
		// addAll.
		videos.clear();
		videos.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.live_video_item, parent, false);
		}
		final VideoInfo video = videos.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.imageView);
		((TextView) convertView.findViewById(R.id.title)).setText(video.getTitle());
		((TextView) convertView.findViewById(R.id.date)).setText(video.getLive_date());
		// The loading drawable shows until the image arrives, the error drawable if it fails, and
		// dontAnimate sets the image with no transition.
		Glide.with(context).load(video.getImageurl()).placeholder(R.drawable.loading).dontAnimate()
				.error(R.drawable.error).into(cover);
		// Set on every bind so a recycled row opens the session now at its position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LiveInfoActivity.class);
				intent.putExtra(LiveInfoFragment.KEY_VIDEO_INFO, video);
				intent.putExtra(LiveInfoFragment.KEY_INFO, info);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
