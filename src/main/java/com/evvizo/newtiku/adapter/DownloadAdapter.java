/*
 * Backs a list of downloaded or downloading videos whose look and tap behaviour depend on
 * fragmentType: "LoadedFragment" rows show only a size and play the file after a server login
 * check, while "LoadingFragment" rows show progress and speed and start or stop a download through
 * DownService. A selection mode keeps checkedStates, a map from row position to checked flag, and
 * reports starting, count changes and ending through SelectionListener. Deletion stops the
 * matching DownloadManager task, removes the file under the user's download path and deletes the
 * DownloadDao record. The owner passes download service broadcasts to handleBroadcast, which
 * redraws progress in place, marks stopped rows, drops finished rows from a loading list and
 * appends them to a finished list.
 */
package com.evvizo.newtiku.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.downloader.model.VideoInfo;
import com.evvizo.newtiku.downloader.service.DownService;
import com.evvizo.newtiku.downloader.service.DownloadManager;
import com.evvizo.newtiku.downloader.db.DownloadDao;
import com.evvizo.newtiku.fragment.LoadingFragment;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.network.ResponseUtils.ResponseCallback;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.until.ToastUtil;
import com.evvizo.newtiku.widget.TxVideo.SuperPlayerLiveActivity;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadAdapter extends BaseAdapter {

	/**
	 * Quality labels matched against the "(label).mp4" ending of a file name in playLocalVideo.
	 */
	public static final String qualityHd = "高清";
	public static final String qualitySd = "标清";
	public static final String qualityFluent = "流畅";
	public static final String qualityOriginal = "原画";
	public static final String localType = "LOCAL";
	
	private List<VideoInfo> videoList = new ArrayList<>();
	private Context context;
	/**
	 * Compared with "LoadedFragment" and "LoadingFragment"; any other value gets the loading
	 * layout, no tap action and no handling of finished broadcasts.
	 */
	private String fragmentType;
	private DownloadDao downloadDao;
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");
	private DownloadManager downloadManager;
	private PreferenceStore preferences;
	private UserInfo userInfo;
	private SelectionListener selectionListener;
	private OnDownloadClickListener downloadListener;
	private boolean selectionMode = false;
	/**
	 * Keyed by row position, not by item, so removing a row means shifting later keys; getView
	 * unboxes get(position), so in selection mode every shown position needs an entry.
	 */
	private Map<Integer, Boolean> checkedStates = new HashMap<>();

	/**
	 * Told when selection starts, each time the checked count changes, and when deleteSelected
	 * finishes.
	 */
	public interface SelectionListener {
		public void onEditStart();

		public void onSelectionChanged(int count);

		public void onEditEnd();
	}

	/**
	 * Asked to start a waiting download when its row is tapped; the adapter does not start it on
	 * that path itself.
	 */
	public interface OnDownloadClickListener {
		public void onDownloadClick(int position);
	}

	/**
	 * The int that LoadingFragment passes to onDownloadRequested is used here as a list position to
	 * start downloading.
	 */
	public DownloadAdapter(Context context, LoadingFragment loadingFragment, String fragmentType, DownloadDao downloadDao) {
		this.context = context;
		this.fragmentType = fragmentType;
		this.downloadManager = DownloadManager.getInstance(context);
		this.downloadDao = downloadDao;
		preferences = PreferenceStore.getInstance();
		userInfo = (UserInfo) preferences.readObject(context, "userinfos");
		loadingFragment.setSelectionListener(new LoadingFragment.SelectionListener() {
			public void onDownloadRequested(int position) {
				startDownload(position);
			}
		});
	}

	/**
	 * Same set-up as the first constructor without hooking a LoadingFragment.
	 */
	public DownloadAdapter(Context context, String fragmentType, DownloadDao downloadDao) {
		this.context = context;
		this.fragmentType = fragmentType;
		this.downloadDao = downloadDao;
		downloadManager = DownloadManager.getInstance(context);
		preferences = PreferenceStore.getInstance();
		userInfo = (UserInfo) preferences.readObject(context, "userinfos");
	}

	/**
	 * Keeps the caller's list itself, not a copy, so setVideoList later clears and refills that
	 * same list; only the context and list are set here.
	 */
	public DownloadAdapter(Context context, List<VideoInfo> videos) {
		this.context = context;
		this.videoList = videos;
	}

	/**
	 * Marks every current position checked and redraws; it neither sets selectionMode nor reports
	 * the new count to the listener.
	 */
	public void selectAll() {
		for (int i = 0; i < videoList.size(); i++) {
			checkedStates.put(i, true);
		}
		notifyDataSetChanged();
	}

	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
	}

	public void setDownloadListener(OnDownloadClickListener listener) {
		downloadListener = listener;
	}

	public void setVideoList(List<VideoInfo> videos) {
		videoList.clear();
		if (videos == null || videos.size() == 0) {
			notifyDataSetChanged();
			return;
		} else {
			videoList.addAll(videos);
			notifyDataSetChanged();
		}
	}

	/**
	 * Enters selection mode with only the given item checked.
	 */
	public void selectItem(int position) {
		// Filling every position first means getView's unboxing lookup finds a value for each row.
		checkedStates.clear();
		for (int i = 0; i < videoList.size(); i++) {
			checkedStates.put(i, false);
		}
		checkedStates.put(position, true);
		selectionMode = true;
		notifyDataSetChanged();
	}

	public void cancelSelection() {
		// getView stops reading the map once selectionMode is false.
		checkedStates.clear();
		selectionMode = false;
		notifyDataSetChanged();
	}

	public Map getCheckedStates() {
		// The live map is returned, so changes made by the caller show up in the adapter.
		return this.checkedStates;
	}

	public void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("是否删除");

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The positive button deletes the checked rows; the negative button only closes
				// the dialog.
				deleteSelected();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.create().show();
	}

	/**
	 * Stops running tasks of the checked videos and removes their files and records.
	 */
	public void deleteSelected() {
		// Nothing happens without a SelectionListener, since the method ends by calling onEditEnd.
		if (selectionListener != null) {
			List<VideoInfo> selectedList = new ArrayList<VideoInfo>();
			// Items are gathered before any removal, because removing rows would shift the
			// positions the map is keyed by.
			for (int key : checkedStates.keySet()) {
				if (checkedStates.get(key)) {
					selectedList.add(videoList.get(key));
				}
			}
			for (int j = 0; j < selectedList.size(); j++) {
				// At most one task is stopped per item, the first whose URL matches; tasks without
				// a URL are skipped.
				for (int i = 0; i < downloadManager.getTasks().size(); i++) {
					if (downloadManager.getTasks().get(i).getFileUrl() != null) {
						if (downloadManager.getTasks().get(i).getFileUrl().equals(selectedList.get(j).getFileUrl())) {
							downloadManager.stopTask(downloadManager.getTasks().get(i).getFileUrl());
							break;
						}
					}
				}

				// A missing file only makes deleteFile return false; the record is still deleted.
				deleteFile(CommonUtil.getDownloadPath(context, userInfo.getUsername(), userInfo.getGroupid()) + "/" + selectedList.get(j).getFileName());
				downloadDao.deleteVideo(selectedList.get(j), "no", userInfo.getUsername(), userInfo.getGroupid());
			}
			// checkedStates is left as is; selectItem rebuilds it the next time selection starts.
			videoList.removeAll(selectedList);
			selectionMode = false;
			ToastUtil.showToast(context, "删除成功");
			selectionListener.onEditEnd();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// videoList can only be null through the constructor that takes a list.
		return videoList != null ? videoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getVideoInfo(position);
	}

	public VideoInfo getVideoInfo(int position) {
		return videoList != null ? videoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return videoList != null ? position : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.download_item, parent, false);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.img);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.stateView = (TextView) convertView.findViewById(R.id.downState);
			holder.sizeView = (TextView) convertView.findViewById(R.id.downSize);
			holder.unselectedIcon = (ImageView) convertView.findViewById(R.id.noselect);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (context != null) {
			// Glide shows the loading drawable until the thumbnail arrives and the error drawable
			// on failure; dontAnimate disables its crossfade.
			Glide.with(context).load(videoList.get(position).getFilePic())
					.placeholder(R.drawable.loading)
					.dontAnimate()
					.error(R.drawable.error)
					.into(holder.thumbnail);
		}
		// Float division keeps the fraction: 256 of 1024 bytes gives 0.25, times 100 is 25; a
		// length of 0 with 0 finished gives NaN, which casts to 0.
		final int percent = (int) (((float) videoList.get(position).getFinished() / videoList.get(position).getLength()) * 100);
		holder.titleView.setText(videoList.get(position).getFileName());
		String fileSize = Formatter.formatFileSize(context, videoList.get(position).getLength());
		// Finished downloads show only the total size
		if (fragmentType.equals("LoadedFragment")) {
			holder.progressBar.setVisibility(View.GONE);
			holder.stateView.setVisibility(View.GONE);
			holder.sizeView.setText(fileSize);
		} else {
			holder.progressBar.setProgress(percent);
			// A negative speed marks a waiting or stopped download; RECEVER_STOP broadcasts set it
			// to -1.
			if (videoList.get(position).getSpeed() < 0) {
				holder.stateView.setText("等待下载");
			} else {
				holder.stateView.setText(Formatter.formatFileSize(context, videoList.get(position).getSpeed()) + "/s");
			}
			String downSize = Formatter.formatFileSize(context, videoList.get(position).getFinished());
			holder.sizeView.setText(downSize + "/" + fileSize);
		}
		if (selectionMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.unselectedIcon.setVisibility(View.GONE);
			// The listener is set before setChecked so that on a recycled row the change event
			// writes this row's position, not the old one; writing the same value back is
			// harmless.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkedStates.put(position, isChecked);
					// Counts true entries over the whole map, e.g. {0:true, 1:false, 2:true}
					// reports 2.
					int check = 0;
					for (int key : checkedStates.keySet()) {
						if (checkedStates.get(key)) {
							check++;
						}
					}
					if (selectionListener != null) {
						selectionListener.onSelectionChanged(check);
					}
				}
			});
			holder.checkBox.setChecked(checkedStates.get(position));

		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.unselectedIcon.setVisibility(View.VISIBLE);
			holder.unselectedIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The icon enters selection mode only when a listener is there to be told.
					if (selectionListener != null) {
						selectItem(position);
						selectionListener.onEditStart();
					}
				}
			});
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selectionMode) {
					// Toggling the checkbox goes through its change listener, which updates the
					// map and the count.
					holder.checkBox.setChecked(!holder.checkBox.isChecked());
				} else {
					if (fragmentType.equals("LoadedFragment")) {
						checkLoginAndPlay(videoList.get(position));
					} else if (fragmentType.equals("LoadingFragment")) {
						// The status text doubles as state: a waiting row asks downloadListener to
						// start it, any other row is stopped.
						if (holder.stateView.getText().equals("等待下载")) {
							if (downloadListener != null) {
								downloadListener.onDownloadClick(position);
							}
						} else {
							stopDownload(position);
						}
					}
				}

			}
		});
		// Returns true, so the press does not also count as a click that would uncheck the row.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				selectItem(position);
				selectionListener.onEditStart();
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Verifies the login on the server before playing the local file.
	 */
	private void checkLoginAndPlay(final VideoInfo info) {
		Response.Listener<ErrorResult> volleyListener = new Response.Listener<ErrorResult>() {
			@Override
			public void onResponse(ErrorResult response) {
				handleLoginResult(response);
			}

			public void handleLoginResult(ErrorResult errorResult) {
				// Any code other than 200 signs the user out: login_id becomes "0", LoginActivity
				// opens and the current activity finishes.
				if (errorResult.getResultCode() == 200) {
					playLocalVideo(info);
				} else {
					if (context != null) {
						final Activity activity = (Activity) context;
						ToastUtil.showToast(context, "账号在别处登录");
						preferences.putString("login_id", "0");
						Intent intent = new Intent(context, LoginActivity.class);
						activity.startActivity(intent);
						activity.finish();
					}
				}
			}

		};
		// The token fetch hands server error results to resultCallback and network failures to
		// errorListener.
		AppManager.getInstance().getDataStore().fetchToken(userInfo.getUsername(), volleyListener, errorListener, resultCallback);
	}

	/**
	 * Per-row counterpart of showDeleteDialog; it redraws after deleteItem because deleteItem does
	 * not notify.
	 */
	private void confirmDelete(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("是否删除");

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteItem(position);
				notifyDataSetChanged();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.create().show();
	}

	public void deleteItem(int position) {
		// Stops the first task with the same URL, then removes the file, the record and finally
		// the row, in that order because the row supplies the URL and name.
		for (int i = 0; i < downloadManager.getTasks().size(); i++) {
			if (downloadManager.getTasks().get(i).getFileUrl().equals(videoList.get(position).getFileUrl())) {
				downloadManager.stopTask(downloadManager.getTasks().get(i).getFileUrl());
				break;
			}
		}
		deleteFile(CommonUtil.getDownloadPath(context, userInfo.getUsername(), userInfo.getGroupid()) + "/" + videoList.get(position).getFileName());
		downloadDao.deleteVideo(videoList.get(position), "no", userInfo.getUsername(), userInfo.getGroupid());
		videoList.remove(position);
	}

	/**
	 * Deletes the file at the given path.
	 *
	 * @return true if the file was deleted
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// The existence check happens here and again in deleteSingleFile, which also requires a
		// regular file.
		if (!file.exists()) {
			System.out.println("删除文件失败:" + filePath + "不存在！");
			return false;
		} else {
			return deleteSingleFile(filePath);
		}
	}

	/**
	 * Deletes a single regular file.
	 *
	 * @return true if the file was deleted
	 */
	public static boolean deleteSingleFile(String filePath) {
		File file = new File(filePath);
		// A directory or missing path returns false without deleting anything.
		if (file.exists() && file.isFile()) {
			if (file.delete()) {
				System.out.println("删除单个文件" + filePath + "成功！");
				return true;
			} else {
				System.out.println("删除单个文件" + filePath + "失败！");
				return false;
			}
		} else {
			System.out.println("删除单个文件失败：" + filePath + "不存在！");
			return false;
		}
	}

	/**
	 * Plays a downloaded video through the local proxy, keyed by the quality in its file name.
	 */
	public void playLocalVideo(VideoInfo info) {
		String localUrl = "http://127.0.0.1:8888/?VideoInfo=";
		String path = CommonUtil.getDownloadPath(context, userInfo.getUsername(), userInfo.getGroupid()) + "/";
		try {
			// 代理用 URLDecoder 解出路径，文件名里的空格、+ 等须先编码
			localUrl = localUrl + URLEncoder.encode(path + info.getFileName(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		// Holds one entry keyed by the quality in the name, e.g. "lesson(高清).mp4" maps "高清" to the
		// URL; a name without a known ending leaves the map empty.
		Map playMap = new HashMap();
		if (info.getFileName().endsWith("(" + qualityHd + ").mp4")) {
			playMap.put(qualityHd, localUrl);
		} else if (info.getFileName().endsWith("(" + qualitySd + ").mp4")) {
			playMap.put(qualitySd, localUrl);
		} else if (info.getFileName().endsWith("(" + qualityFluent + ").mp4")) {
			playMap.put(qualityFluent, localUrl);
		} else if (info.getFileName().endsWith("(" + qualityOriginal + ").mp4")) {
			playMap.put(qualityOriginal, localUrl);
		}

		Intent intent = new Intent(context, SuperPlayerLiveActivity.class);
		intent.putExtra("playmap", (Serializable) playMap);
		intent.putExtra("playTitle", info.getFileName());
		context.startActivity(intent);
	}

	private void startDownload(int position) {
		Intent intent = new Intent(context, DownService.class);
		intent.setAction("ACTION_START");
		intent.putExtra("VIDEOINFO", videoList.get(position));
		// From Android 8.0 a background app must use startForegroundService, which obliges the
		// service to call startForeground soon after.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	private void stopDownload(int position) {
		// The stop request travels the same start path, so the service receives it as a start
		// command with ACTION_STOP.
		Intent intent = new Intent(context, DownService.class);
		intent.setAction("ACTION_STOP");
		intent.putExtra("VIDEOINFO", videoList.get(position));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	/**
	 * Applies a download service broadcast to the list; progress updates only touch the visible row.
	 */
	public void handleBroadcast(Intent intent, ListView listView) {
		// Missing extras default to 0.
		int percent = intent.getIntExtra("VIDEO_PERCENT", 0);
		int downSize = intent.getIntExtra("VIDEO_DOWNSIZE", 0);
		int fileSize = intent.getIntExtra("VIDEO_SIZE", 0);
		int speed = intent.getIntExtra("VIDEO_SPEED", 0);

		String intentUrl = intent.getStringExtra("VIDEOURL");

		// Progress ticks redraw only the matching row's views instead of calling
		// notifyDataSetChanged on every update.
		if ("ACTION_UPDATE".equals(intent.getAction())) {
			for (int i = 0; i < videoList.size(); i++) {
				if (videoList.get(i).getFileUrl().equals(intentUrl)) {
					int firstListItemPosition = listView.getFirstVisiblePosition();
					int lastListItemPosition = listView.getLastVisiblePosition();
					// A match that is off screen leaves the stored values unchanged and ends the
					// search.
					if (i < firstListItemPosition || i > lastListItemPosition) {
						break;
					} else {
						videoList.get(i).setFinished(downSize);
						videoList.get(i).setLength(fileSize);
						videoList.get(i).setSpeed(speed);
						// Children are indexed from the first visible row: with first visible 3
						// and i = 5 the row is child 2.
						final ViewHolder holder = (ViewHolder) listView.getChildAt(i - firstListItemPosition).getTag();
						final int position = i;
						final int newPercent = (int) (((float) videoList.get(position).getFinished() / videoList.get(position).getLength()) * 100);
						holder.titleView.setText(videoList.get(position).getFileName());
						String fileSizeText = Formatter.formatFileSize(context, videoList.get(position).getLength());
						if (fragmentType.equals("LoadedFragment")) {
							holder.progressBar.setVisibility(View.GONE);
							holder.stateView.setVisibility(View.GONE);
							holder.sizeView.setText(fileSizeText);
						} else {
							holder.progressBar.setProgress(newPercent);
							if (videoList.get(position).getSpeed() < 0) {
								holder.stateView.setText("等待下载");
							} else {
								holder.stateView.setText(Formatter.formatFileSize(context, videoList.get(position).getSpeed()) + "/s");
							}
							String downSizeText = Formatter.formatFileSize(context, videoList.get(position).getFinished());
							holder.sizeView.setText(downSizeText + "/" + fileSizeText);
						}
						break;
					}
				}
			}
		} else if ("RECEVER_STOP".equals(intent.getAction())) {
			for (int i = 0; i < videoList.size(); i++) {
				if (videoList.get(i).getFileUrl().equals(intentUrl)) {
					// Every row with the URL gets speed -1, which getView and the update branch
					// show as "等待下载".
					videoList.get(i).setSpeed(-1);
					notifyDataSetChanged();
				}
			}
		} else if ("ACTION_FINISHED".equals(intent.getAction())) {
			if (fragmentType.equals("LoadingFragment")) {
				for (int i = 0; i < videoList.size(); i++) {
					if (videoList.get(i).getFileUrl().equals(intentUrl)) {
						videoList.remove(i);
						// 勾选状态按位置记，后面的行前移一位
						if (selectionMode) {
							// Four rows with row 1 finished leave three: key 1 takes old key 2,
							// key 2 takes old key 3, and key 3 is dropped.
							for (int k = i; k < videoList.size(); k++) {
								checkedStates.put(k, checkedStates.get(k + 1));
							}
							checkedStates.remove(videoList.size());
						}
						notifyDataSetChanged();
					}
				}
			} else if (fragmentType.equals("LoadedFragment")) {
				// The finished record is read from the DAO for the current user and appended; in
				// selection mode its new position gets an unchecked entry so getView finds a
				// value.
				videoList.add(downloadDao.queryFinishedVideo(intentUrl, userInfo.getUsername(), userInfo.getGroupid()));
				if (selectionMode) {
					checkedStates.put(videoList.size() - 1, false);
				}
				notifyDataSetChanged();
			}
		}
	}

	private class ViewHolder {
		private ImageView thumbnail;
		private ImageView unselectedIcon;
		private ProgressBar progressBar;
		private TextView titleView;
		private TextView stateView;
		private TextView sizeView;
		private CheckBox checkBox;
	}

	/**
	 * Runs on the thread that built the adapter; message 1 performs the same sign-out as a non-200
	 * login result.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (context != null) {
					final Activity activity = (Activity) context;
					ToastUtil.showToast(context, "账号在别处登录");
					preferences.putString("login_id", "0");
					Intent intent = new Intent(context, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
				break;
			}
		};
	};

	private String errorMessage = "";

	private ResponseCallback<ErrorResult> resultCallback = new ResponseCallback<ErrorResult>() {
		@Override
		public void onResult(ErrorResult result) {
			Log.e("pwderror", result.getResult());
			// The server's text is stored before posting, which also keeps errorListener from
			// showing the generic toast.
			errorMessage = result.getResult();
			messageHandler.sendEmptyMessage(1);
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (context != null) {
				// The generic http_error toast shows only while no server error text has been
				// stored.
				if (errorMessage.equals("")) {
					ToastUtil.showToast(context, context.getString(R.string.http_error));
					Log.e("volley", error.toString());
				}
			}
		}
	};
}
