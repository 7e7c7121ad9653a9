package com.evvizo.newtiku.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.fragment.VideoListFragment;
import com.evvizo.newtiku.model.ClassInfo;

import java.util.List;

/**
 * The classes of a category, one name a row; a tap opens the class's video list.
 */
public class ClassListAdapter extends BaseAdapter {

	private final Context context;
	private final List<ClassInfo> classes;

	public ClassListAdapter(Context context, List<ClassInfo> classes) {
		this.context = context;
		this.classes = classes;
	}

	@Override
	public int getCount() {
		return classes == null ? 0 : classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		final ClassInfo classInfo = classes.get(position);
		((TextView) convertView).setText(classInfo.getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the same arguments VideoListFragment.newInstance gives
				CreateFragmentActivity.start(context, VideoListFragment.class,
						VideoListFragment.newInstance(classInfo).getArguments());
			}
		});
		return convertView;
	}
}
