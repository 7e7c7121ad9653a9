/*
 * Shows the current user's finished downloads in a list, with a line of phone storage totals above
 * it. initViews creates the DownloadDao and DownloadAdapter, and reloadData then queries finished
 * videos for the stored user and hands them to the adapter. reloadData runs from initListeners and
 * from onResume. The adapter's edit and selection events are forwarded to the Listener that the
 * host sets. The host also calls onDownloadUpdate, exitEditMode, selectAll and deleteSelected,
 * which act on the adapter.
 */
package com.evvizo.newtiku.fragment;

import android.content.Intent;
import android.text.format.Formatter;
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
import com.evvizo.newtiku.widget.YzzTab2;

import java.util.List;

public class LoadedFragment extends NewBaseFragment {

    public static final String TAG="LoadedFragment";

    private String[] titles=new String[]{"我的课程","我的直播"};

    private YzzTab2 tabBar;

    private ListView listView;

    private TextView storageText;

    private List<VideoInfo> videos;

    private DownloadDao videoHelper;

    private DownloadAdapter adapter;

    // 编辑/选择状态回调
    public interface Listener {
        void onEditStart();
        void onSelectionChanged(int count);
        void onEditEnd();
    }
    /**
     * Set by the host before the page is shown; may stay null, so each forward below checks it
     * first.
     */
    private Listener listener;
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private PreferenceStore prefs;
    private UserInfo userInfo;
    /**
     * Needs videoHelper and adapter, which are created in initViews, so it must not run before the
     * views exist.
     */
    public void reloadData() {
        // prefs and userInfo are fetched on the first call only and then cached, so every later
        // reload queries for the same user object.
        if(prefs==null)
            prefs=PreferenceStore.getInstance();
        if(userInfo==null)
            userInfo=(UserInfo)prefs.readObject(getActivity(), "userinfos");
        // Replaces the whole list on each call rather than merging, so the adapter always mirrors
        // the current rows marked finished for this username and group id.
        videos = videoHelper.queryFinishedVideos(userInfo.getUsername(),userInfo.getGroupid());
        adapter.setVideoList(videos);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume picks up downloads that finished while the page was off screen.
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
        // Both sizes are byte counts, and Formatter.formatFileSize turns each into a short
        // human-readable string with a unit, joined into one label.
        long totalSize= CommonUtil.getTotalSize();long availableSize=CommonUtil.getAvailableSize();
        storageText.setText("手机存储:总空间"+ Formatter.formatFileSize(getActivity(),totalSize)+
                "/剩余内存"+Formatter.formatFileSize(getActivity(),availableSize));
        tabBar=mContentView.findViewById(R.id.tab2);

        videoHelper=new DownloadDao(getActivity());
        // The adapter gets the shared DAO and the "LoadedFragment" tag, so this instance is built
        // for the finished list.
        adapter=new DownloadAdapter(getActivity(),"LoadedFragment",videoHelper);

        listView=mContentView.findViewById(R.id.listview);
        listView.setAdapter(adapter);

    }

    @Override
    protected void initListeners() {
        // Fills the list as soon as listeners are set up, so the page has data before its first
        // onResume.
        reloadData();
    }

    @Override
    protected void initData() {
        // Relays the adapter's edit-mode events outward, so the host can show or hide its own
        // selection controls.
        adapter.setSelectionListener(new DownloadAdapter.SelectionListener() {
            @Override
            public void onEditStart() {
                if (listener != null) listener.onEditStart();
            }

            @Override
            public void onEditEnd() {
                if (listener != null) listener.onEditEnd();
            }

            @Override
            public void onSelectionChanged(int count) {
                if (listener != null) listener.onSelectionChanged(count);
            }

        });
    }

    /**
     * Does nothing until initViews has created the adapter. A null intent skips the list update
     * but still refreshes the storage line.
     */
    public void onDownloadUpdate(Intent intent) {
        if(adapter != null) {
            if(intent!=null)
                adapter.handleBroadcast(intent, listView);
            // Sizes are read again because a finished or removed download changes free space.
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
