/*
 * Shows the video categories passed in by the caller as a grid, with a loading view shown over the
 * layout while the adapter takes over. newInstance stores the list in the argument bundle.
 * initListeners reads it back into videos, and loadData hands videos, the Activity and the loading
 * view to a VideoCategoryAdapter bound to the GridView.
 */
package com.evvizo.newtiku.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.adapter.VideoCategoryAdapter;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.LoadingView;

import java.io.Serializable;
import java.util.List;

/**
 * 显示分类
 */

public class ClassifyFragment extends NewBaseFragment{

    private GridView gridView;
    private RelativeLayout rootLayout;
    private VideoCategoryAdapter adapter;
    public static final String ARG_CLASSIFY = "classify";
    private List<VideoInfo> videos;
    private LoadingView loadingView;
    private UserInfo userInfo;
    private PreferenceStore store;

    /**
     * The list is cast to Serializable, so the caller must pass a List implementation that is
     * Serializable, such as ArrayList, or the cast throws ClassCastException.
     */
    public static ClassifyFragment newInstance(List<VideoInfo> categories) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CLASSIFY, (Serializable) categories);
        ClassifyFragment fragment = new ClassifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadData() {
        // Relies on initViews and initListeners having already run, since it uses loadingView and
        // videos set there; if videos is still null the adapter is built with null.
        adapter = new VideoCategoryAdapter(videos,getActivity(),loadingView);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected String getTitleText() {
        return getString(R.string.all_classify);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classify;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        gridView = (GridView) view.findViewById(R.id.gridView);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rr_main);
        // The loading view is created over rootLayout and shown at once; it is passed to the
        // adapter in loadData.
        loadingView = new LoadingView(rootLayout,getActivity(),"请稍后",false);
        loadingView.show();
    }

    @Override
    protected void initListeners() {
        store = PreferenceStore.getInstance();
        userInfo = (UserInfo) store.readObject(getActivity(), "userinfos");
        videos = (List<VideoInfo>)getArguments().getSerializable(ARG_CLASSIFY);
    }
}
