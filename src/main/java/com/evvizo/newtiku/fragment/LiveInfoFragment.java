/*
 * Shows the details of one scheduled live session and starts playback of either the live stream or
 * its recorded video. onCreateView reads the VideoInfo argument, then binds views, fills them and
 * attaches click handlers in that order, because bindData and the listeners use the views it
 * finds. bindData compares the live date with midnight today to style the live or history button,
 * and the click handler repeats those checks. It then builds a quality-label to URL map in
 * playMap, from the stream URL or from a video-detail request, and hands it to the player
 * activity. Server errors travel as messages to the handler, which toasts them and can send the
 * user to login.
 */
package com.evvizo.newtiku.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.network.ResponseUtils;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.TranscodeList;
import com.evvizo.newtiku.model.VedioResult;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.until.ToastUtil;
import com.evvizo.newtiku.until.NetworkUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.ObservableScrollView;
import com.evvizo.newtiku.widget.TxVideo.SuperPlayerLiveActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LiveInfoFragment extends BaseFragment
        implements ObservableScrollView.ScrollViewListener {

    public static final String KEY_INFO = "info";
    public static final String KEY_VIDEO_INFO = "videoInfo";
    public static final String KEY_ERROR_MESSAGE = "errorMessage";
    /**
     * Display labels for four quality levels, used as playMap keys. Their numbers match the 10.mp4
     * to 40.mp4 endings of transcode URLs.
     */
    public static final String QUALITY_10 = "流畅";
    public static final String QUALITY_20 = "标清";
    public static final String QUALITY_30 = "高清";
    public static final String QUALITY_40 = "原画";

    private View rootView;
    private VideoInfo videoInfo;
    private ImageView coverImage;
    private ImageView infoImage;
    private TextView titleView;
    private TextView detailView;
    private TextView priceView;
    private TextView describeView;
    private PreferenceStore prefs;
    private TextView purchaseView;
    private TextView historyView;
    private RelativeLayout detailLayout;
    private RelativeLayout topLayout;
    private ObservableScrollView scrollView;
    private int topOffset;
    private TextView liveView;
    private String liveDateTime;
    private LinearLayout watchLayout;
    private String action;
    private String infoText;
    private String currentTime;
    /**
     * Maps quality label to play URL and is shared by the live stream path and the recorded-video
     * reply. startPlayer passes it to the player as a Serializable extra.
     */
    private Map<String,String> playMap = new HashMap<>();

    public static LiveInfoFragment newInstance(VideoInfo vinfo,String info) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_VIDEO_INFO, vinfo);
        // info is stored with putSerializable but read back in bindData with getString, which
        // works because a String is Serializable.
        bundle.putSerializable(KEY_INFO,info);

        LiveInfoFragment fragment = new LiveInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_info, container, false);
        // Assumes the fragment was built by newInstance, since every later step uses videoInfo.
        videoInfo = (VideoInfo) getArguments().getSerializable(KEY_VIDEO_INFO);
        initToolbar(rootView, videoInfo.getTitle(), R.id.toolbar);
        bindViews(rootView);
        bindData();
        setClickListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        coverImage = (ImageView) rootView.findViewById(R.id.image);
        infoImage = (ImageView) rootView.findViewById(R.id.info);
        titleView = (TextView) rootView.findViewById(R.id.title);
        detailView = (TextView) rootView.findViewById(R.id.detail);
        priceView = (TextView) rootView.findViewById(R.id.price);
        describeView = (TextView) rootView.findViewById(R.id.describe);
        purchaseView = (TextView) rootView.findViewById(R.id.purchase);
        historyView = (TextView) rootView.findViewById(R.id.history);
        watchLayout = (LinearLayout) rootView.findViewById(R.id.watch);
        liveView = (TextView) rootView.findViewById(R.id.live);
        detailLayout = (RelativeLayout) rootView.findViewById(R.id.rl_xq);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.top_xq);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView);
    }

    private void bindData() {
        prefs = PreferenceStore.getInstance();
        infoText = getArguments().getString(KEY_INFO);
        Glide.with(getActivity())
                .load(videoInfo.getImageurl())
                .placeholder(R.drawable.loading)
                .dontAnimate()
                .error(R.drawable.videoerror)
                .into(coverImage);
        if (videoInfo.getDescription() != null) {
            // The description serves both as an image URL here and as text below.
            Glide.with(getActivity())
                    .load(videoInfo.getDescription())
                    .placeholder(R.drawable.loading)
                    .dontAnimate()
                    .error(R.drawable.videoerror)
                    .into(infoImage);
        }

        titleView.setText(videoInfo.getTitle());
        detailView.setText(videoInfo.getLive_date() + "\t\t" + videoInfo.getAuthor());
        describeView.setText(videoInfo.getDescription());

        // currentTime and liveDateTime are set only here, and stay null without a live date. The
        // click handlers compare them only when they are set.
        if (videoInfo.getLive_date() != null && !videoInfo.getLive_date().equals("")){
            // currentTime is midnight today as 14 digits: yyyyMMdd followed by 000000. A live date
            // shaped like yyyy-MM-dd HH:mm:ss loses its dashes, colons and space and becomes the
            // 14 digits yyyyMMddHHmmss, so the two compare as numbers. Any other character left
            // behind makes Long.parseLong throw NumberFormatException.
            String dateTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
            currentTime = dateTime + "000000";
            liveDateTime = videoInfo.getLive_date()
                    .replace("-","")
                    .replace(":","")
                    .replace(" ","");
            // A live date later than midnight today, meaning a session today or later, styles the
            // live button when videoid is "0" and the history button otherwise. An earlier date
            // always styles the history button.
            if (Long.parseLong(currentTime) < Long.parseLong(liveDateTime)) {
                if (videoInfo.getVideoid().equals("0"))
                    liveView.setBackgroundResource(R.drawable.corners_btn);
                else
                    historyView.setBackgroundResource(R.drawable.corners_btn);
            }else{
                historyView.setBackgroundResource(R.drawable.corners_btn);
            }
        }
    }

    private void setClickListeners() {
        historyView.setOnClickListener(new ActionClickListener());
        purchaseView.setOnClickListener(new ActionClickListener());
        liveView.setOnClickListener(new ActionClickListener());
        scrollView.setScrollViewListener(this);
    }

    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.live:
                    // Checks run in this order: a videoid other than "0" ends at once; then a live
                    // date before today; then the stream URL must be non-null, non-empty and end
                    // in .flv. Each failure shows its own toast and plays nothing.
                    if (!videoInfo.getVideoid().equals("0")){
                        ToastUtil.showToast(getActivity(),"直播已结束");
                        break;
                    }
                    // currentTime is tested first so the parse is skipped when no live date was
                    // set. liveDateTime is non-null whenever currentTime is, because both are set
                    // in the same block.
                    if (currentTime != null && Long.parseLong(currentTime) > Long.parseLong(liveDateTime)){
                        ToastUtil.showToast(getActivity(),"直播已结束");
                        break;
                    }
                    if (videoInfo.getMvurl() !=null){
                        if (!videoInfo.getMvurl().equals("")){
                            if (videoInfo.getMvurl().endsWith(".flv")) {
                                // Strips the 4-character .flv suffix to derive the variants. For
                                // .../s.flv the map gets QUALITY_40 -> .../s.flv, QUALITY_20 ->
                                // .../s_900.flv and QUALITY_10 -> .../s_550.flv, and clearing it
                                // first leaves only these three keys.
                                String playurl = videoInfo.getMvurl().substring(0, videoInfo.getMvurl().length() - 4);
                                playMap.clear();
                                playMap.put(QUALITY_40,playurl + ".flv");
                                playMap.put(QUALITY_20,playurl + "_900.flv");
                                playMap.put(QUALITY_10,playurl + "_550.flv");
                                if (NetworkUtil.isWifiConnected(getActivity())) {
                                    startPlayer(playMap,videoInfo.getTitle());
                                } else {
                                    showNetworkDialog(playMap, videoInfo.getTitle());
                                }
                            }else{
                                ToastUtil.showToast(getActivity(),"视频格式错误");
                            }
                        }else{
                            ToastUtil.showToast(getActivity(),"直播未开始");
                        }
                    }else{
                            ToastUtil.showToast(getActivity(),"直播未开始");
                    }
                    break;
                case R.id.history:
                    // Refused only for a session today or later whose videoid is "0". With no live
                    // date, or any other videoid, the recorded video is requested.
                    if (currentTime != null && Long.parseLong(currentTime) < Long.parseLong(liveDateTime) && videoInfo.getVideoid().equals("0")){
                        ToastUtil.showToast(getActivity(),"暂无点播");
                    }else{
                        action = "history";
                        requestVideoUrls();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt) {
        int top = 0;
        int[] location = new int[2];
        // Takes the on-screen y position of the detail section to compare against topOffset plus
        // the toolbar height.
        detailLayout.getLocationOnScreen(location);
        top = location[1];
        // Once the detail section scrolls up to or under the toolbar, the pinned topLayout is
        // shown, and it is hidden again when the section moves below. A header set to INVISIBLE is
        // changed by neither branch.
        if (top <= topOffset + getToolbarHeight() && (topLayout.getVisibility() == View.GONE || topLayout.getVisibility() == View.VISIBLE)) {
            topLayout.setVisibility(View.VISIBLE);
        }
        if (top > topOffset + getToolbarHeight() && topLayout.getVisibility() == View.VISIBLE) {
            topLayout.setVisibility(View.GONE);
        }
    }

    public void showNetworkDialog(final Map<String,String> url, final String title) {

        // The prompt appears only when isWifi() is false; otherwise this method does nothing and
        // starts no player. OK starts the player with the given map and title, and Cancel just
        // closes the dialog.
        if (!isWifi()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("当前不是wifi状态，是否继续播放");

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startPlayer(url, title);
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.create().show();
        }
    }


    private void requestVideoUrls() {
        Response.Listener videolistener =
                new Response.Listener<VedioResult>() {
                    @Override
                    public void onResponse(VedioResult result) {
                        handleResult(result);
                    }

                    public void handleResult(VedioResult result) {
                        // The reply can come after the user left the page.
                        if (getActivity() == null || !isAdded())
                            return;
                        if (result != null) {
                            // A null result, or a result code other than "200", ends quietly with
                            // no toast and no playback.
                            if (result.getResultcode().equals("200")) {
                                // Each transcode URL is sorted into a quality by its ending. A
                                // later URL with the same ending replaces an earlier one, and URLs
                                // with any other ending are ignored.
                                for (TranscodeList list : result.getResult().getTranscodeInfo().getTranscodeList()) {
                                    if (list.getUrl().endsWith("10.mp4")) {
                                        playMap.put(QUALITY_10,list.getUrl());
                                    } else if (list.getUrl().endsWith("20.mp4")) {
                                        playMap.put(QUALITY_20, list.getUrl());
                                    } else if (list.getUrl().endsWith("30.mp4")) {
                                        playMap.put(QUALITY_30,list.getUrl());
                                    } else if (list.getUrl().endsWith("40.mp4")) {
                                        playMap.put(QUALITY_40, list.getUrl());
                                    }
                                }
                                if (NetworkUtil.isWifiConnected(getActivity())) {
                                    startPlayer(playMap,videoInfo.getTitle());
                                } else {
                                    showNetworkDialog(playMap,videoInfo.getTitle());
                                }
                            }
                        }
                    }
                };

        AppManager
                .getInstance()
                .getDataStore()
                .fetchVideoDetail(videoInfo.getVideoid(), videolistener, errorListener, errorCallback);
    }


    private void startPlayer(Map<String,String> map,String title) {
        Intent intent = new Intent(getActivity(), SuperPlayerLiveActivity.class);
        // The map is cast to Serializable for the extra; playMap is declared as a HashMap, which
        // implements it.
        intent.putExtra("playmap", (Serializable) map);
        intent.putExtra("playTitle", title);
        startActivity(intent);
    }

    /**
     * what 1 carries an ErrorResult from errorCallback under KEY_ERROR_MESSAGE. While the page is
     * shown its text is always toasted, and some codes add extra handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Nothing to show once the user has left the page.
                    if (getActivity() == null || !isAdded())
                        break;
                    Bundle bundle = msg.getData();
                    ErrorResult errorResult = (ErrorResult) bundle.getSerializable(KEY_ERROR_MESSAGE);
                    ToastUtil.showToast(getActivity(), errorResult.getResult());

                    // Result code 1 resets the stored login_id to "0" and opens the login screen,
                    // while 4100 adds a second toast after the server text. Other codes show only
                    // the server text.
                    if (errorResult.getResultCode() == 1) {
                        prefs.putString("login_id","0");
                        Intent intent = new Intent(getActivity(),LoginActivity.class);
                        getActivity().startActivity(intent);
                    }
                    if (errorResult.getResultCode() == 4100){
                        ToastUtil.showToast(getActivity(),"暂无点播");
                    }
                default:
                    break;
            }
        }
    };

    private String errorText = "";
    /**
     * Once errorCallback has set errorText to a server message, the network error of that same
     * failed request shows no toast and is not logged, and errorText is cleared again.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() == null || !isAdded())
                return;
            if (errorText.equals("")) {
                ToastUtil.showToast(getActivity(), getActivity().getString(R.string.http_error));
                // The Volley error is logged only in the case that shows the generic toast.
                Log.e("volley", error.toString());
            }
            errorText = "";
        }
    };


    private ResponseUtils.ResponseCallback<ErrorResult> errorCallback = new ResponseUtils.ResponseCallback<ErrorResult>() {
        @Override
        public void onResult(ErrorResult result) {
            Log.e("pwderror", result.getResult());
            // The ErrorResult travels in the message data under KEY_ERROR_MESSAGE, where handler
            // case 1 reads it back.
            Message message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_ERROR_MESSAGE, result);
            message.setData(bundle);
            // Set here on the calling thread rather than in the handler, so the value is in place
            // without waiting for the posted message to be processed.
            errorText = result.getResult();
            handler.sendMessage(message);
        }
    };
}
