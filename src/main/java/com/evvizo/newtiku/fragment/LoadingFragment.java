/*
 * Shows the current user's unfinished downloads with a storage line, and starts downloads once
 * storage permission is in place. initViews creates the DAO and adapter, reloadData fills the list
 * from the unfinished-video query, and it runs from initListeners and from onResume. A download
 * click from the adapter goes through checkPermissionAndSelect. The clicked position reaches
 * SelectionListener either at once or after the system permission dialog returns a grant. The
 * adapter's edit and selection events are forwarded to Callback, and the host drives edit actions
 * through exitEditMode, selectAll and deleteSelected.
 */
package com.evvizo.newtiku.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.adapter.DownloadAdapter;
import com.evvizo.newtiku.downloader.model.VideoInfo;
import com.evvizo.newtiku.downloader.db.DownloadDao;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PreferenceStore;

import java.util.List;

public class LoadingFragment extends NewBaseFragment {

    public static final String TAG="LoadingFragment";

    /**
     * Receives a list position only after storage permission is confirmed, never straight from the
     * click.
     */
    public interface SelectionListener {
        void onDownloadRequested(int position);
    }
    /**
     * If null, download requests are dropped silently after the permission step.
     */
    private SelectionListener selectionListener;
    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public interface Callback {
        void onEditStart();
        void onSelectionChanged(int count);
        void onEditEnd();
    }
    /**
     * Optional; every forward below checks it first.
     */
    private Callback callback;
    public void setCallback(Callback cb) {
        this.callback = cb;
    }

    private ListView listView;
    private TextView storageText;

    private List<VideoInfo> videos;

    private DownloadDao videoHelper;

    private DownloadAdapter adapter;

    private PreferenceStore prefs;
    private UserInfo userInfo;
    /**
     * Needs videoHelper and adapter from initViews. prefs and userInfo are cached on the first
     * call, so later reloads use the same user.
     */
    public void reloadData() {
        if(prefs==null)
            prefs=PreferenceStore.getInstance();
        if(userInfo==null)
            userInfo=(UserInfo)prefs.readObject(getActivity(), "userinfos");
        // The whole list is replaced with rows not yet finished for this username and group id.
        videos = videoHelper.queryUnfinishedVideos(userInfo.getUsername(),userInfo.getGroupid());
        adapter.setVideoList(videos);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume picks up progress or state changes made while the page was hidden.
        reloadData();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listview;
    }

    @Override
    protected void initViews(LayoutInflater mLayoutInflater, View mContentView) {
        hideContentLayout();
        storageText=mContentView.findViewById(R.id.tv);
        long totalSize= CommonUtil.getTotalSize();long availableSize=CommonUtil.getAvailableSize();
        storageText.setText("手机存储:总空间"+ Formatter.formatFileSize(getActivity(),totalSize)+
        "/剩余内存"+Formatter.formatFileSize(getActivity(),availableSize));
        videoHelper=new DownloadDao(getActivity());
        // Unlike the finished list's adapter, this one also receives the fragment itself along
        // with the "LoadingFragment" tag.
        adapter=new DownloadAdapter(getActivity(),this,"LoadingFragment",videoHelper);
        listView=mContentView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        // Download clicks always pass through the permission check before any listener sees them.
        adapter.setDownloadListener(new DownloadAdapter.OnDownloadClickListener() {
            @Override
            public void onDownloadClick(int pos) {
                checkPermissionAndSelect(pos);
            }
        });

    }

    @Override
    protected void initListeners() {
        reloadData();
    }

    @Override
    protected void initData() {
        // Relays edit-mode events outward so the host can show or hide its selection popups.
        adapter.setSelectionListener(new DownloadAdapter.SelectionListener() {
            @Override
            public void onEditStart() {
                if (callback != null) callback.onEditStart();
            }

            @Override
            public void onEditEnd() {
                if (callback != null) callback.onEditEnd();
            }

            @Override
            public void onSelectionChanged(int count) {
                if (callback != null) callback.onSelectionChanged(count);
            }

        });
    }

    /**
     * Carries the clicked position across the asynchronous permission request. Only the latest
     * click is kept, so two clicks before an answer proceed with the second position only.
     */
    private int pendingPosition;
    private void checkPermissionAndSelect(int position) {
        // Stored before any branch so the result callback can use it whichever path requests
        // permission.
        pendingPosition=position;
        Log.d("RegisterNextFragment","checkPermission");

        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With write access already granted, the position is passed on immediately.
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, the request waits for the user to press OK.
            // Cancel does nothing, and that click is abandoned.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state_permission_not_write))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                requestStoragePermissions();
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();

            }else{
                Log.d("RegisterNextFragment","requestPermissions");
                requestStoragePermissions();
            }
        }else{
            if (selectionListener != null) {
                selectionListener.onDownloadRequested(position);
            }
        }
    }

    /**
     * Asks for read and write together in one prompt. Using the fragment's requestPermissions
     * sends the result to this fragment's onRequestPermissionsResult, matched by code 101.
     */
    public void requestStoragePermissions(){
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        requestPermissions(
                permissions, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("SplashFragment","onRequestPermissioinResult");
        switch (requestCode) {
            case 101:{
                // grantResults[0] is the answer for READ_EXTERNAL_STORAGE, the first entry
                // requested. An empty array, as from an interrupted request, leads to no download.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && selectionListener != null) {
                    selectionListener.onDownloadRequested(pendingPosition);
                }
            }
            break;


        }
    }

    public void onDownloadUpdate(Intent intent) {
        // Does nothing before the adapter exists. A null intent skips the list update but still
        // refreshes the storage line.
        if(adapter != null) {
            if(intent!=null)
                adapter.handleBroadcast(intent, listView);
            // Sizes are re-read because download progress changes free space.
            long totalSize= CommonUtil.getTotalSize();long availableSize=CommonUtil.getAvailableSize();
            storageText.setText("手机存储:总空间"+ Formatter.formatFileSize(getActivity(),totalSize)+
                    ",剩余内存"+Formatter.formatFileSize(getActivity(),availableSize));
        }
    }

    public void exitEditMode() {
        // Clears the adapter's selection. The host calls this after closing its popups.
        adapter.cancelSelection();
    }

    public void selectAll() {
        adapter.selectAll();
    }

    public void deleteSelected() {
        // Deletion goes through the adapter's confirmation dialog and is not done directly here.
        adapter.showDeleteDialog();
    }
}
