/*
 * Feeds a grid of category cells from a list of VideoInfo items, each showing a name and an icon.
 * Callers replace the whole list through setVideos or setVideosAndClassify, and each call redraws
 * the grid. Tapping a cell opens VideoClassActivity with that item, except the cell named "全部分类",
 * which opens ClassifyActivity with the separate classify list. A Handler, a result callback and a
 * Volley error listener share the errorMessage field to show server and network errors as toasts.
 */
package com.evvizo.newtiku.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.ClassifyActivity;
import com.evvizo.newtiku.activity.VideoClassActivity;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.network.ResponseUtils.ResponseCallback;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.until.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows shown by the grid; the setters refill this list in place, so callers' lists are copied
	 * in rather than kept.
	 */
	private List<VideoInfo> videos = new ArrayList<>();
	/**
	 * Never displayed here; it is handed whole to ClassifyActivity when the "全部分类" cell is tapped.
	 */
	private List<VideoInfo> classifyList = new ArrayList<>();
	private PreferenceStore preferences;
	private UserInfo userInfo;
	/**
	 * Margin in dp on each side of the grid, subtracted twice from the screen width when sizing
	 * cells.
	 */
	private int gridPadding = 20;
	/**
	 * Fallback icons, picked by position modulo 10.
	 */
	private int[] imageResources = { R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four, R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine, R.drawable.ten };

	public CategoryAdapter(Context context) {
		this.preferences = PreferenceStore.getInstance();
		this.userInfo = (UserInfo) preferences.readObject(context, "userinfos");
		this.context = context;

	}

	/**
	 * Null or empty input leaves an empty grid, and the early return still notifies so stale cells
	 * disappear.
	 */
	public void setVideos(List<VideoInfo> videos) {
		this.videos.clear();
		if (videos == null || videos.size() == 0) {
			notifyDataSetChanged();
			return;
		}
		this.videos.addAll(videos);
		notifyDataSetChanged();
	}

	/**
	 * Unlike setVideos there is no null check, so both arguments must be non-null for addAll to
	 * succeed.
	 */
	public void setVideosAndClassify(List<VideoInfo> videos, List<VideoInfo> classifyList) {
		this.videos.clear();
		this.classifyList.clear();
		this.videos.addAll(videos);
		this.classifyList.addAll(classifyList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return getVideo(position);
	}

	public VideoInfo getVideo(int position) {
		return videos.get(position);
	}

	/**
	 * The position doubles as the id, so ids do not stay with an item when the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grideview_item, parent, false);
			holder = new CategoryViewHolder();
			holder.coverView = ((ImageView) convertView.findViewById(R.id.imageView));
			holder.nameView = ((TextView) convertView.findViewById(R.id.textView));
			// Square cells, four per row
			AbsListView.LayoutParams param = new AbsListView.LayoutParams((CommonUtil.getScreenWidth(context) - CommonUtil.dpToPx(context, gridPadding) * 2) / 4,
					(CommonUtil.getScreenWidth(context) - CommonUtil.dpToPx(context, gridPadding) * 2) / 4);

			// With a 1080 px screen and dpToPx returning 60 for 20 dp, each side is (1080 - 120) /
			// 4 = 240 px.
			convertView.setLayoutParams(param);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}

		holder.nameView.setText(videos.get(position).getName());
		// Only position 7 may use its own drawable id, where 0 means none; every other cell cycles
		// the fixed icons, e.g. position 12 gets imageResources[2].
		if (position == 7 && videos.get(position).getLocalUrl() != 0) {
			holder.coverView.setImageResource(videos.get(position).getLocalUrl());
		} else {
			holder.coverView.setImageResource(imageResources[position % 10]);
		}

		// The listener is replaced on every bind because a recycled cell would otherwise keep the
		// position of the row it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videos.get(position).getName().equals("全部分类")) {
					Intent intent = new Intent(context, ClassifyActivity.class);
					// The cast selects the Serializable overload of putExtra.
					intent.putExtra("classify", (Serializable) classifyList);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, VideoClassActivity.class);
					intent.putExtra("videolistinfo", videos.get(position));
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	public final class CategoryViewHolder {
		private ImageView coverView;
		private TextView nameView;
	}

	/**
	 * Built without a Looper argument, so it runs on the thread that created the adapter.
	 */
	private Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastUtil.showToast(context, errorMessage);
				break;
			}
		};
	};

	private String errorMessage = "";

	private ResponseCallback<ErrorResult> resultCallback = new ResponseCallback<ErrorResult>() {
		@Override
		public void onResult(ErrorResult result) {
			// The text is stored before the message is posted, so the handler reads the new value.
			errorMessage = result.getResult();
			toastHandler.sendEmptyMessage(1);
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// The cast requires the adapter to have been built with an Activity context.
			Activity activity = (Activity) context;
			if (activity != null) {
				// Once a server message has been stored, later network errors produce no toast.
				if (errorMessage.equals("")) {
					Toast.makeText(activity, activity.getString(R.string.http_error), Toast.LENGTH_LONG).show();
					Log.e("volley", error.toString());
				}
			}
		}
	};
}
