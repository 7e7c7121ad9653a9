/*
 * Shows the video home screen: a header grid of categories above a list of videos, inside a
 * swipe-to-refresh container. Loading starts in initListeners. If the user is not logged in, it
 * only sends the "action_demo_delete2" broadcast; otherwise it attaches the adapters and refresh
 * listener and calls loadHomeData, which fills both adapters and stops the spinner through the
 * handler. A download request from the list goes through a storage permission check. Its arguments
 * are kept in fields so the download can continue once the permission is granted.
 */
package com.evvizo.newtiku.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.adapter.CategoryAdapter;
import com.evvizo.newtiku.adapter.VideoListAdapter;
import com.evvizo.newtiku.callback.CallbackHolder;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.model.VideoFirst;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.network.ResponseUtils;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.until.ToastUtil;
import com.evvizo.newtiku.widget.GridViewForScrollView;
import com.evvizo.newtiku.widget.ListViewForScrollView;
import com.evvizo.newtiku.widget.LoadingView;
import com.evvizo.newtiku.widget.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放列表
 *
 */
public class MyVideoFragment extends NewBaseFragment {
    private GridViewForScrollView gridView;
    private VideoListAdapter videoAdapter;
    private CategoryAdapter categoryAdapter;
    private UserInfo userInfo;
    private ListViewForScrollView listView;
    private ProgressBar progressBar;
    private LoadingView loadingView;
    private RelativeLayout parentLayout;
    private PreferenceStore prefs;
    private ListViewForScrollView recommendListView;
    /**
     * Created in initViews and shared with the video adapter; the chosen download is delivered
     * through its callback.
     */
    private CallbackHolder downloader;
    private View headerView;
    private TextView titleView;
    private VerticalSwipeRefreshLayout refreshLayout;

    @Override
    protected String getTitleText() {
        return "";
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View contentView) {
        hideContentLayout();
        downloader = new CallbackHolder();
        // The header is inflated without a parent and added to the list, so the category grid
        // scrolls with the videos.
        headerView = inflater.inflate(R.layout.headview_gridview, null, false);
        gridView = (GridViewForScrollView) headerView.findViewById(R.id.gridView);
        listView = (ListViewForScrollView) contentView.findViewById(R.id.listView);
        listView.addHeaderView(headerView);
        refreshLayout = (VerticalSwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        parentLayout = (RelativeLayout) contentView.findViewById(R.id.parentView);
        loadingView = new LoadingView(parentLayout, getActivity(), getString(R.string.dialog_wait), false);
        // The loading view is created hidden and is handed to the video adapter.
        loadingView.hide();

    }


    @Override
    protected void initData() {

    }


    /**
     * The whole load starts here, while initData and loadData are left empty.
     */
    @Override
    protected void initListeners() {

        prefs = PreferenceStore.getInstance();
        // Logged-out users get only the broadcast; adapters stay null and nothing is requested.
        if (!prefs.getString("login_id").equals("1")) {
            Intent intent = new Intent();
            intent.setAction("action_demo_delete2");
            getActivity().sendBroadcast(intent);

        } else {
            // The spinner is shown before the request; handler message 1 or 2 is the only thing
            // that turns it off.
            refreshLayout.setRefreshing(true);
            userInfo = (UserInfo) prefs.readObject(getActivity(), "userinfos");

            videoAdapter = new VideoListAdapter(getActivity(), "video", downloader, loadingView);
            listView.setAdapter(videoAdapter);
            categoryAdapter = new CategoryAdapter(getActivity());
            gridView.setAdapter(categoryAdapter);
            videoAdapter.setDownloadListener(new VideoListAdapter.QualityDownloadListener() {
                @Override
                public void onQualityChosen(int position, String url, String quality) {
                    checkPermissionAndDownload(position, url, quality);
                }
            });
            refreshLayout.setRefreshing(true);
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
            refreshLayout.resetLoadMore();
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadHomeData();
                }
            });
            loadHomeData();
        }

    }

    @Override
    protected void loadData() {


    }

    public void clearState() {

    }

    @Override
    public void hideBackButton() {
        // backButton comes from the base class and is hidden instead of being removed.
        backButton.setVisibility(View.GONE);
    }

    private String errorMessage = "";
    /**
     * Message 1 shows the recorded server message and stops the spinner; message 2 only stops the
     * spinner. Created with the fragment, so messages posted from network callbacks run on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(getActivity(), errorMessage);
                    refreshLayout.setRefreshing(false);
                    break;
                case 2:
                    refreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };

    private void loadHomeData() {
        Response.Listener<VideoFirst> listener = new Response.Listener<VideoFirst>() {
            @Override
            public void onResponse(VideoFirst videoFirst) {
                handleResponse(videoFirst);
            }

            public void handleResponse(VideoFirst videoFirst) {
                // The lists are cleared and refilled only on result code 200.
                if (videoFirst.getResultCode() == 200) {
                    videoAdapter.clear();
                    if (videoFirst.getResult().getSort() != null) {
                        // More than eight categories are cut to the first seven plus a "全部分类" tile
                        // with the morefl drawable, and the full list is passed along as well.
                        // Twelve categories give eight cells, for example. One to eight are shown
                        // as they are, and an empty or null list leaves the grid unchanged.
                        if (videoFirst.getResult().getSort().size() > 8) {
                            List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
                            for (int i = 0; i < 7; i++) {
                                videoInfos.add(videoFirst.getResult().getSort().get(i));
                            }
                            VideoInfo info = new VideoInfo(R.drawable.morefl);
                            info.setName("全部分类");
                            videoInfos.add(info);
                            categoryAdapter.setVideosAndClassify(videoInfos, videoFirst.getResult().getSort());
                        } else if (videoFirst.getResult().getSort().size() > 0) {
                            categoryAdapter.setVideos(videoFirst.getResult().getSort());
                        }
                    }
                    if (videoFirst.getResult().getList() != null && videoFirst.getResult().getList().size() > 0) {
                        videoAdapter.addVideos(videoFirst.getResult().getList());
                    }
                }
                // Sent whatever the result code, so the spinner stops even when the response is
                // not 200.
                handler.sendEmptyMessage(2);
            }
        };
        // userInfo is read in initListeners before any load runs, and it must be non-null.
        AppManager.getInstance().getDataStore().fetchVideoFirst(userInfo.getUsername(), userInfo.getGroupid(), listener, errorListener, errorCallback);
    }


    /**
     * Records the server message before posting message 1. A non-empty errorMessage then
     * suppresses the generic network-error toast in errorListener for the same failed request,
     * which clears it.
     */
    private ResponseUtils.ResponseCallback<ErrorResult> errorCallback = new ResponseUtils.ResponseCallback<ErrorResult>() {
        @Override
        public void onResult(ErrorResult result) {
            errorMessage = result.getResult();
            handler.sendEmptyMessage(1);
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shows the generic error and stops the spinner only when no server message was
            // recorded; in the other case message 1 has already stopped it.
            if (getActivity() != null && isAdded() && errorMessage.equals("")) {
                ToastUtil.showToast(getActivity(), getActivity().getString(R.string.http_error));
                handler.sendEmptyMessage(2);
            }
            // Always cleared, so the next failure without a server message shows the generic toast
            // again.
            errorMessage = "";
        }
    };

    /**
     * The last requested download, kept so onRequestPermissionsResult can run it after a grant; a
     * second request made before the answer overwrites it.
     */
    private int pendingPosition;
    private String pendingUrl;
    private String pendingQuality;

    /**
     * With the permission granted, the download is delivered at once. Without it, a rationale
     * dialog or a direct request comes first, and choosing cancel drops the download.
     */
    private void checkPermissionAndDownload(int position, String url, String quality) {
        pendingPosition = position;
        pendingUrl = url;
        pendingQuality = quality;
        Log.d("RegisterNextFragment", "checkPermission");
        int grantPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (grantPermission != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state_permission_not_write))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestStoragePermission();
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            } else {
                Log.d("RegisterNextFragment", "requestPermissions");
                requestStoragePermission();
            }
        } else {
            if (downloader != null) {
                downloader.getCallback().onResult(position, url, quality);
            }
        }
    }

    public void requestStoragePermission() {
        // Request code 100 is the one onRequestPermissionsResult matches.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("SplashFragment", "onRequestPermissioinResult");
        switch (requestCode) {
            case 100:
                // Only the first result is checked, and it belongs to READ_EXTERNAL_STORAGE, the
                // first entry in the requested array. A denial only logs, and the pending download
                // is not run.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 开关打开
                    Log.e("yes", "ye");
                    if (downloader != null) {
                        downloader.getCallback().onResult(pendingPosition, pendingUrl, pendingQuality);
                    }
                } else {
                    Log.e("no", "no");
                }
                break;
            default:
                break;
        }
    }
}
