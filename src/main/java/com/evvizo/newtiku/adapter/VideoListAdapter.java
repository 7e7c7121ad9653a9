/*
 * Binds a list of VideoInfo rows to video_item views and turns row taps into playback, live-detail
 * or download flows. A tap on a non-live row first checks the user's token with the server. It
 * then fetches the video's transcodes and fills the shared urlMap and qualityNames. Finally it
 * either records history and opens the player, or shows a quality picker whose choice goes to
 * downloadListener. The holder callback registered by the first constructor starts DownService for
 * a chosen URL. Server and network failures from every request made here go through errorCallback
 * and volleyErrorListener into the handler, which hides the loading view and shows a toast.
 */
package com.evvizo.newtiku.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.LiveInfoActivity;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.callback.CallbackHolder;
import com.evvizo.newtiku.downloader.service.DownService;
import com.evvizo.newtiku.downloader.db.DownloadDao;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.TranscodeList;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.model.VedioResult;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.network.ResponseUtils;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.DateUtils;
import com.evvizo.newtiku.until.ToastUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.LoadingView;
import com.evvizo.newtiku.widget.TxVideo.SuperPlayerLiveActivity;
import com.evvizo.newtiku.widget.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoListAdapter extends BaseAdapter {
    private Context context;
    private List<VideoInfo> videos = new ArrayList<>();
    /**
     * Chooses row behaviour: "live" opens LiveInfoActivity on tap, and any other value plays
     * through checkLoginAndPlay. "video" formats posttime and wires the download button, while any
     * other value hides the download and cover views.
     */
    private String sourceType;
    private PreferenceStore preferences;
    /**
     * Read from the stored "userinfos" object in each constructor, so that object must exist
     * before the adapter is built. Its username drives the token check, and its username and group
     * id key download lookups.
     */
    private UserInfo user;
    private String username;
    /**
     * Action tags passed through checkLoginAndPlay and loadVideoUrls to choose between starting
     * playback and showing the download quality picker.
     */
    private static final String PLAY_ACTION = "PLAYVIDEO";
    private static final String DOWNLOAD_ACTION = "DOWNVIDEO";
    private static final String HISTORY_KEY = "history";
    static public final String QUALITY_KEY_SMOOTH = SuperPlayerLiveActivity.QUALITY_SMOOTH;
    static public final String QUALITY_KEY_STANDARD = SuperPlayerLiveActivity.QUALITY_SD;
    static public final String QUALITY_KEY_HD = SuperPlayerLiveActivity.QUALITY_HD;
    static public final String QUALITY_KEY_ORIGINAL = SuperPlayerLiveActivity.QUALITY_ORIGINAL;
    /**
     * Bundle key under which errorCallback sends the ErrorResult to the handler.
     */
    static public final String ERROR_MESSAGE_KEY = "errorMessage";
    private QualityDownloadListener downloadListener;
    private LoadingView loadingView;
    /**
     * Recomputed on every getView from the screen width; kept as fields only to carry values
     * between the sizing calls.
     */
    private int thumbnailWidth;
    private int thumbnailHeight;
    /**
     * Quality keys available for the last fetched video, always in smooth, standard, HD, original
     * order; refilled by collectQualities and shown by showQualityPicker.
     */
    private List<String> qualityNames = new ArrayList<>();

    private DownloadDao downloadDao;

    public void setDownloadListener(QualityDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public interface QualityDownloadListener {
        void onQualityChosen(int position, String urlToUse, String quality);
    }

    /**
     * Bound to the looper of the thread that constructs the adapter, so toasts and login redirects
     * raised by network callbacks run there. What 1 carries an ErrorResult from errorCallback;
     * what 2 marks a network failure from volleyErrorListener.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadingView.hide();
                    ErrorResult errorResult = (ErrorResult) msg.getData().getSerializable(ERROR_MESSAGE_KEY);
                    ToastUtil.showToast(context, errorResult.getResult());
                    // Result code 1 resets the stored login id to "0" and sends the user to
                    // LoginActivity.
                    if (errorResult.getResultCode() == 1) {
                        preferences.putString("login_id", "0");
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                    if(errorResult.getResultCode()==4100){
                        ToastUtil.showToast(context, "");
                    }
                    break;
                case 2:
                    loadingView.hide();
                    ToastUtil.showToast(context,context.getString(R.string.http_error));
                    break;
            }
        }
    };

    /**
     * Last URL resolved by the quality picker; because it is a field, a picker choice that matches
     * no case keeps the URL from the previous choice.
     */
    private String selectedUrl = "";

    /**
     * Quality key to stream URL for the last fetched video, shared by the player launch, history
     * save and download picker; each successful fetch replaces its contents entirely.
     */
    private Map<String, String> urlMap = new LinkedHashMap<>();

    /**
     * Routes the holder's callback to onDownloadRequest so an outside chooser can start a download
     * for a row; the loading view is left as the caller set it.
     */
    public VideoListAdapter(Context context, String sourceType, CallbackHolder holder, LoadingView loadingView) {
        qualityNames.clear();
        this.context = context;
        this.sourceType = sourceType;

        preferences = PreferenceStore.getInstance();
        user = (UserInfo) preferences.readObject(context, "userinfos");
        username = user.getUsername();

        holder.setCallback(new CallbackHolder.ResultCallback() {
            @Override
            public void onResult(int position, String urlToUse, String quality) {
                onDownloadRequest(position, urlToUse, quality);
            }
        });
        this.loadingView = loadingView;
        downloadDao = new DownloadDao(context);
    }

    /**
     * Variant without a download callback; it hides the loading view at once.
     */
    public VideoListAdapter(Context context, String sourceType, LoadingView loadingView) {
        qualityNames.clear();
        this.context = context;
        this.sourceType = sourceType;
        preferences = PreferenceStore.getInstance();

        user = (UserInfo) preferences.readObject(context, "userinfos");
        username = user.getUsername();
        loadingView.hide();
        this.loadingView = loadingView;
        downloadDao = new DownloadDao(context);
    }

    /**
     * Empties the backing list without notifying the view; a later addVideos with at least one
     * item is what refreshes it.
     */
    public void clear() {
        videos.clear();
    }

    /**
     * Appends rather than replaces, so paging callers add each page in turn; null or empty input
     * changes nothing and skips the refresh.
     */
    public void addVideos(List<VideoInfo> videoInfoList) {
        if (videoInfoList != null && videoInfoList.size() != 0) {
            videos.addAll(videoInfoList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos == null ? null : videos.get(position);
    }

    public final class ViewHolder {
        private TextView titleView;
        private TextView dateView;
        private TextView authorView;
        private TextView playView;
        private TextView downView;
        private ImageView thumbView;
        private ImageView coverView;
        private LinearLayout container;
    }

    /**
     * Returns the position itself as the id, so ids do not follow an item across clear and reload.
     */
    @Override
    public long getItemId(int position) {
        return videos == null ? 0 : position;
    }

    /**
     * Rows are recycled through ViewHolder tags; every text and listener is set again on each call
     * so a reused row never keeps another item's data or position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoListAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new VideoListAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
            viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.coverView=(ImageView) convertView.findViewById(R.id.img1);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.playView = (TextView) convertView.findViewById(R.id.play);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
            viewHolder.authorView= (TextView) convertView.findViewById(R.id.author);
            viewHolder.downView= (TextView) convertView.findViewById(R.id.down);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoListAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.titleView.setText(videos.get(position).getTitle());
        viewHolder.container.setVisibility(View.GONE);
        viewHolder.titleView.setText(videos.get(position).getTitle());
        // Starts from bdate; the source-type branch below may overwrite it with live_date or a
        // formatted posttime.
        if(!videos.get(position).getBdate().equals(""))
            viewHolder.dateView.setText(videos.get(position).getBdate());
        else
            viewHolder.dateView.setText("");
        // Thumbnails are a square quarter of the screen width minus 20dp, and the text fills three
        // quarters less another 20dp. With a 1080px screen and 20dp at 60px: (1080-60)/4 = 255px
        // square, and the text width is 255*3-60 = 705px.
        thumbnailWidth = (CommonUtil.getScreenWidth(context) - CommonUtil.dpToPx(context, 20)) / 4;
        thumbnailHeight = (thumbnailWidth);
        setViewSize(viewHolder.thumbView, thumbnailWidth, thumbnailHeight);
        setViewWidth(viewHolder.titleView, thumbnailWidth * 3 - CommonUtil.dpToPx(context, 20));
        setViewWidth(viewHolder.dateView, thumbnailWidth * 3 - CommonUtil.dpToPx(context, 20));
        if (context != null) {
            Glide.with(context)
                    .load(videos.get(position).getImageurl())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.error)
                    .dontAnimate().into(viewHolder.thumbView);
        }
        // The listener captures this call's position, which is why it is attached again on every
        // bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live items skip the token check and open the detail screen with the whole
                // VideoInfo as an extra.
                if (sourceType.equals("live")) {
                    Intent intent = new Intent(context, LiveInfoActivity.class);
                    intent.putExtra("videoInfo", videos.get(position));
                    intent.putExtra("info", sourceType);
                    context.startActivity(intent);
                } else {
                    Log.e("1111", "1111");
                    checkLoginAndPlay(position, PLAY_ACTION);

                }
            }
        });
        viewHolder.authorView.setText(videos.get(position).getAuthor());
        // For non-video sources a non-empty live_date replaces the date shown.
        if (!sourceType.equals("video")) {
            if (videos.get(position).getLive_date() != null && !videos.get(position).getLive_date().equals(""))
                viewHolder.dateView.setText(videos.get(position).getLive_date());
            viewHolder.downView.setVisibility(View.GONE);
            viewHolder.coverView.setVisibility(View.GONE);
            viewHolder.playView.setText("");
        }
        else{
            if (videos.get(position).getPosttime() != null && !videos.get(position).getPosttime().equals(""))
                viewHolder.dateView.setText(DateUtils.formatDate(videos.get(position).getPosttime()));
            // Download asks for confirmation first; the list of qualities is only known after the
            // fetch that the confirmation triggers.
            viewHolder.downView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDownload(position);

                }
            });
        }
        return convertView;
    }

    /**
     * Hands the quality-to-URL map to the player as a Serializable extra; being a LinkedHashMap,
     * it keeps the order in which transcodes arrived.
     */
    private void startPlayer(Map<String, String> urlMap, String urlTitle) {
        Log.e("urlMap", String.valueOf(urlMap.size()));
        Log.e("title", urlTitle);
        Intent intent = new Intent(context, SuperPlayerLiveActivity.class);
        intent.putExtra("playmap", (Serializable) urlMap);
        intent.putExtra("playTitle", urlTitle);
        context.startActivity(intent);
    }

    /**
     * Shows the loading view and then fetches the video's transcodes; on a "200" result the action
     * picks the flow. Failures reach errorCallback or volleyErrorListener, whose handler messages
     * hide the loading view.
     */
    private void loadVideoUrls(int position, String action) {
        loadingView.show();

        Response.Listener<VedioResult> response = new Response.Listener<VedioResult>() {
            @Override
            public void onResponse(VedioResult response) {
                onVideoResult(response);
            }

            public void onVideoResult(VedioResult response) {
                if (response != null && response.getResultcode().equals("200")) {
                    loadingView.hide();
                    if (action.equals(PLAY_ACTION)) {
                        // collectQualities must run before saveHistory and startPlayer, since both
                        // read the urlMap it fills.
                        collectQualities(response);

                        saveHistory(videos.get(position));

                        startPlayer(urlMap, videos.get(position).getTitle());

                    } else if (action.equals(DOWNLOAD_ACTION)) {
                        collectQualities(response);
                        showQualityPicker(position);
                    }

                }
            }
        };

        // The video id selects the detail record. Both error listeners are shared with the other
        // requests, so their lastErrorMessage state is shared too.
        AppManager.getInstance().getDataStore().fetchVideoDetail(videos.get(position).getVideoid(), response, volleyErrorListener, errorCallback);
    }

    /**
     * Saves only when login credentials exist and the context activity is alive. The first
     * credential keys a single "VIDEO_HISTORY" entry, so each play overwrites the previous one.
     * The server history call's response is received but not used.
     */
    private void saveHistory(VideoInfo videoInfo) {
        String[] ids = AppManager.getInstance().getLoginCredentials();

        if (ids.length != 0) {
            final Activity mActivity = (Activity) context;
            if (mActivity != null && !mActivity.isDestroyed()) {
                // Attaches the current urlMap so the saved entry carries the stream URLs along
                // with the item.
                videoInfo.setUrlMap(urlMap);
                preferences.saveObject(context, "VIDEO_HISTORY" + ids[0], videoInfo);
                Response.Listener response = new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        final Activity mActivity = (Activity) context;

                        if (mActivity != null && !mActivity.isDestroyed()) {
                        } else {
                        }
                    }
                };
                AppManager.getInstance().getDataStore().fetchHistory(ids[0], videoInfo.getAid(), response, volleyErrorListener, errorCallback);
            }
        }
    }

    /**
     * Verifies the session with the server before any play, and code 200 continues to
     * loadVideoUrls. Any other code is treated as a login elsewhere: the login id is reset to "0",
     * LoginActivity opens and the current activity finishes. The context must be an Activity for
     * that cast.
     */
    private void checkLoginAndPlay(final int position, final String action) {

        Response.Listener response = new Response.Listener<ErrorResult>() {
            @Override
            public void onResponse(ErrorResult errorResult) {
                if (errorResult.getResultCode() == 200) {
                    loadVideoUrls(position, action);
                } else {
                    if (context != null) {
                        Activity activity = (Activity) context;

                        ToastUtil.showToast(context, "账号在别处登录");
                        preferences.putString("login_id", "0");
                        activity.startActivity(new Intent(context, LoginActivity.class));
                        activity.finish();
                    }
                }
            }
        };
        AppManager.getInstance().getDataStore().fetchToken(user.getUsername(), response, volleyErrorListener, errorCallback);
    }

    /**
     * Builds a wheel dialog over qualityNames with the first entry selected; the wheel's selection
     * listener only logs, and the choice is read when OK is pressed.
     */
    private void showQualityPicker(final int position) {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.wheel_view, null);
        TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
        title.setText("");
        final WheelView wheelView = (WheelView) dialogView.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(1);
        wheelView.setItems(qualityNames);
        wheelView.setSeletion(0);

        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.e("selected", String.valueOf(selectedIndex));
            }
        });
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String quality = "";
                        // The wheel lists the quality keys themselves, so a case matches only when
                        // the chosen key equals that case's label.
                        switch (wheelView.getSeletedItem()) {
                            case "流畅":
                                selectedUrl = urlMap.get(QUALITY_KEY_SMOOTH);
                                quality = QUALITY_KEY_SMOOTH;
                                break;
                            case "标清":
                                selectedUrl = urlMap.get(QUALITY_KEY_STANDARD);
                                quality = QUALITY_KEY_STANDARD;
                                break;
                            case "高清":
                                selectedUrl = urlMap.get(QUALITY_KEY_HD);
                                quality = QUALITY_KEY_HD;
                                break;
                            case "原画":
                                selectedUrl = urlMap.get(QUALITY_KEY_ORIGINAL);
                                quality = QUALITY_KEY_ORIGINAL;
                                break;
                        }
                        // An absent or empty URL for the chosen quality shows a toast instead;
                        // with no downloadListener set, the choice is dropped.
                        if (!TextUtils.isEmpty(selectedUrl)) {
                            if (downloadListener != null) {
                                downloadListener.onQualityChosen(position, selectedUrl, quality);
                            }
                        } else {
                            ToastUtil.showToast(context, "该清晰度的视频暂不支持下载！");
                        }
                    }
                });
        dialog.show();
    }


    private void onDownloadRequest(int position, String urlToDownload, String quality) {
        startDownloadService(position, urlToDownload, quality);
    }

    /**
     * Names the file title(quality).mp4, for example title Intro with quality key q gives
     * Intro(q).mp4. It looks that file up by URL, username and group id, and a match means it was
     * already downloaded. Otherwise the download id is videoid plus quality, so each quality of
     * one video is tracked separately.
     */
    private void startDownloadService(int position, String url, String quality) {
        Object videoInfo = downloadDao.queryVideo(url, videos.get(position).getTitle() + "(" + quality + ").mp4", user.getUsername(), user.getGroupid());

        if (videoInfo != null) {
            ToastUtil.showToast(context, "该视频已下载");
        } else {
            ToastUtil.showToast(context, "");
            com.evvizo.newtiku.downloader.model.VideoInfo video = new com.evvizo.newtiku.downloader.model.VideoInfo(url, videos.get(position).getTitle() + "(" + quality + ").mp4", videos.get(position).getVideoid() + quality, 0, 0, videos.get(position).getImageurl());
            Intent intent = new Intent(context, DownService.class);
            intent.setAction("ACTION_START");
            intent.putExtra("VIDEOINFO", video);
            // From Android 8.0 a service started in the background needs startForegroundService,
            // after which the service must call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Rebuilds urlMap and qualityNames from the response's transcode list, assigning each URL by
     * its file suffix; for example, one ending in 20.mp4 becomes the standard entry. URLs with
     * none of the four suffixes are dropped, and a later transcode with the same suffix replaces
     * an earlier one.
     */
    private void collectQualities(VedioResult response) {
        qualityNames.clear();
        urlMap.clear();


        List<TranscodeList> transLst = response.getResult().getTranscodeInfo().getTranscodeList();
        for (TranscodeList transcode : transLst) {
            if (transcode.getUrl().endsWith("10.mp4")) urlMap.put(QUALITY_KEY_SMOOTH, transcode.getUrl());
            else if (transcode.getUrl().endsWith("20.mp4"))
                urlMap.put(QUALITY_KEY_STANDARD, transcode.getUrl());
            else if (transcode.getUrl().endsWith("30.mp4")) urlMap.put(QUALITY_KEY_HD, transcode.getUrl());
            else if (transcode.getUrl().endsWith("40.mp4"))
                urlMap.put(QUALITY_KEY_ORIGINAL, transcode.getUrl());
        }

        addQualityIfAvailable(QUALITY_KEY_SMOOTH);
        addQualityIfAvailable(QUALITY_KEY_STANDARD);
        addQualityIfAvailable(QUALITY_KEY_HD);
        addQualityIfAvailable(QUALITY_KEY_ORIGINAL);
    }

    /**
     * Appends a key only when urlMap holds a URL for it, so the picker lists only qualities that
     * can be fetched.
     */
    public void addQualityIfAvailable(String quality) {
        if (urlMap.get(quality) != null) {
            qualityNames.add(quality);
        }
    }

    /**
     * Cancel just closes the dialog; OK starts the fetch for the download picker.
     */
    private void confirmDownload(final int position) {//弹出确认框


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        loadVideoUrls(position, DOWNLOAD_ACTION);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();

    }

    /**
     * Shared between the two error listeners below; an empty value means no server error is
     * pending.
     */
    private String lastErrorMessage = "";

    /**
     * Packs the server's ErrorResult into a what 1 message so the handler shows it on its own
     * thread, and records the text for volleyErrorListener.
     */
    private ResponseUtils.ResponseCallback<ErrorResult> errorCallback = new ResponseUtils.ResponseCallback<ErrorResult>() {
        @Override
        public void onResult(ErrorResult result) {
            Log.e("pwderror", result.getResult());
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable(ERROR_MESSAGE_KEY, result);
            msg.setData(bundle);
            lastErrorMessage = result.getResult();
            handler.sendMessage(msg);
        }
    };
    private Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Returns early when there is no context to show anything in.
            if ((Activity) context == null) return;
            if (lastErrorMessage.equals("")) {
                handler.sendEmptyMessage(2);
                Log.e("volley", error.toString());
            }
            // The server error of this same request is shown by errorCallback; later ones show again.
            lastErrorMessage = "";
        }
    };

    /**
     * Both sizing helpers change the view's existing layout params, which exist because rows are
     * inflated with their parent.
     */
    private void setViewSize(View view, int viewWidth, int viewHeight) {
        ViewGroup.LayoutParams videoParams = view.getLayoutParams();
        videoParams.height = viewHeight;
        videoParams.width = viewWidth;
        view.setLayoutParams(videoParams);
    }

    private void setViewWidth(View view, int viewWidth) {
        ViewGroup.LayoutParams videoParams = view.getLayoutParams();
        videoParams.width = viewWidth;
        view.setLayoutParams(videoParams);
    }
}
