package com.evvizo.newtiku.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.VideoClassActivity;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.widget.LoadingView;

import java.util.List;

/**
 * Every category as a tile (the icons of the "my courses" grid); a tap opens the category's
 * classes. The categories are at hand, so the loading view is hidden at once.
 */
public class VideoCategoryAdapter extends BaseAdapter {

	private final List<VideoInfo> videos;
	private final Context context;
	private final int[] imageResources = {R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four, R.drawable.five,
			R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine, R.drawable.ten};

	public VideoCategoryAdapter(List<VideoInfo> videos, Context context, LoadingView loadingView) {
		this.videos = videos;
		this.context = context;
		loadingView.hide();
	}

	@Override
	public int getCount() {
		return videos == null ? 0 : videos.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grideview_item, parent, false);
		}
		final VideoInfo video = videos.get(position);
		((ImageView) convertView.findViewById(R.id.imageView)).setImageResource(imageResources[position % 10]);
		((TextView) convertView.findViewById(R.id.textView)).setText(video.getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoClassActivity.class);
				intent.putExtra("videolistinfo", video);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
