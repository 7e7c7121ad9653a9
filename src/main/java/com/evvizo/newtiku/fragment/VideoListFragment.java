/*
 * Shows one class's videos as a paged list and starts downloads in a chosen quality once storage
 * permission is held. The ClassInfo given to newInstance supplies the header title and the link
 * sent with each request. requestFirstPage loads the saved user before the first fetch, and each
 * successful fetch passes its video list to onDataLoaded. Quality choices from the adapter go
 * through downloadVideo, which either calls the CallbackHolder at once or parks its arguments
 * until the permission answer arrives.
 */
package com.evvizo.newtiku.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.adapter.VideoListAdapter;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.callback.CallbackHolder;
import com.evvizo.newtiku.model.ClassInfo;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.model.VideoListResponse;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.LoadingView;

import java.util.List;

/**
 * 课程列表
 */
public class VideoListFragment extends BaseListFragment<VideoInfo> {


    /**
     * Stores the ClassInfo under "videolistinfo", the same key onCreate reads back. A fragment
     * made without this factory has no arguments, and onCreate then fails on getArguments().
     */
    public static VideoListFragment newInstance(ClassInfo classInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("videolistinfo", classInfo);
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private ClassInfo classInfo;
    private VideoListAdapter videoAdapter;
    private PreferenceStore spHelper;
    private UserInfo userInfo;
    private VideoInfo currentVideo;
    private CallbackHolder downloader;

    // 权限请求期间暂存的回调参数
    private int pendingPosition;
    private String pendingUrl, pendingQuality;
    private LoadingView loadingView;
    private RelativeLayout rootLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classInfo = (ClassInfo) getArguments().getSerializable("videolistinfo");

    }

    @Override
    protected String getHeaderTitle() {
        return classInfo.getName();
    }

    @Override
    protected void requestFirstPage() {
        spHelper = PreferenceStore.getInstance();
        // userInfo must be read before requestVideoList, which dereferences it for the username.
        // loadNextPage and refreshData therefore rely on this having run first.
        userInfo = (UserInfo) spHelper.readObject(getActivity(), "userinfos");
        requestVideoList();
    }

    @Override
    protected void initViews(LayoutInflater inflater, View parentView) {
        super.initViews(inflater, parentView);
        rootLayout = (RelativeLayout) parentView.findViewById(R.id.parentView);

        // Built here and handed to the adapter in createAdapter, so the adapter receives a
        // non-null view only if initViews has already run.
        loadingView = new LoadingView(rootLayout, getActivity(), getString(R.string.dialog_wait), false);
        loadingView.hide();

    }

    @Override
    protected ListAdapter createAdapter() {

        // The same holder goes to the adapter and is used by downloadVideo and
        // onRequestPermissionsResult to start the chosen download.
        downloader = new CallbackHolder();
        videoAdapter = new VideoListAdapter(getActivity(), "video", downloader, loadingView);
        listView.setAdapter(videoAdapter);
        videoAdapter.setDownloadListener(new VideoListAdapter.QualityDownloadListener() {
            @Override
            public void onQualityChosen(int position, String url, String quality) {
                downloadVideo(position, url, quality);
            }
        });
        return videoAdapter;
    }

    @Override
    protected void loadNextPage() {
        requestVideoList();
    }

    @Override
    protected void refreshData() {
        // Resetting to 1 makes the response listener clear the adapter before adding, so a refresh
        // replaces the list instead of appending to it.
        pageIndex = 1;
        requestVideoList();
    }

    @Override
    protected void showItems(List<VideoInfo> list) {
        videoAdapter.addVideos(list);
    }

    public void requestVideoList() {
        final Response.Listener<VideoListResponse> listener = new Response.Listener<VideoListResponse>() {
            @Override
            public void onResponse(VideoListResponse response) {
                // Any other result code is ignored: nothing is added and the shown list stays as
                // it was.
                if (response.getResultCode() == 200) {
                    // Only page 1 clears; results for any later page are appended to what is
                    // already shown.
                    if (pageIndex == 1) {
                        videoAdapter.clear();
                    }
                    onDataLoaded(response.getResult().getVideoInfos());
                }
            }
        };
        // pageIndex is sent as a string along with the fixed argument "7". Failures go to the
        // inherited volleyErrorListener and errorCallback.
        AppManager.getInstance().getDataStore().fetchVideoList(userInfo.getUsername(), classInfo.getLinkurl(), String.valueOf(pageIndex), "7", listener, volleyErrorListener, errorCallback);
    }


    /*检查存储权限后执行回调*/
    private void downloadVideo(final int position, String url, String quality) {
        // Saved in fields because, when a prompt is needed, the values are used later in
        // onRequestPermissionsResult, which receives only the request code and results. Example:
        // choosing item 3 without permission stores 3, its URL and quality, and the callback fires
        // with them only after a grant.
        pendingPosition = position;
        pendingUrl = url;
        pendingQuality = quality;
        Log.d("RegisterNextFragment", "checkPermission");
        int grantPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (grantPermission != PackageManager.PERMISSION_GRANTED) {

            // When a rationale is due, a dialog explains first. OK requests the permissions;
            // Cancel does nothing, so the chosen download is dropped.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state_permission_not_write))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @TargetApi(23)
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
            // Permission is already held, so the download starts at once with the values just
            // saved.
            if (downloader != null) {
                downloader.getCallback().onResult(pendingPosition, pendingUrl, pendingQuality);
            }
        }
    }


    @TargetApi(23)
    public void requestStoragePermission() {

        // Both storage permissions are asked for in one prompt. Request code 100 is the one
        // matched by the case in onRequestPermissionsResult.
        requestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("SplashFragment", "onRequestPermissioinResult");
        switch (requestCode) {
            case 100:
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE, the first
                // entry in the requested array. A denial or an empty result array leaves the
                // pending download unstarted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("yes", "ye");
                    if (downloader != null) {
                        downloader.getCallback().onResult(pendingPosition, pendingUrl, pendingQuality);
                    }
                } else {
                    Log.e("no", "no");
                    return;
                }
                break;
            default:
                break;
        }
    }
}
