/*
 * Base for fragments that share a top bar. onCreateView inflates the subclass layout and sets up
 * the bar. It then calls the subclass hooks initViews, initData, initListeners and loadData in
 * that order. initToolbar fills the public view fields that the getters and hide methods use
 * later, so those methods work only after onCreateView has run. The back button finishes the host
 * activity.
 */
package com.evvizo.newtiku.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.until.CommonUtil;

/**
 * 所有Fragment的基类
 */
public abstract class NewBaseFragment extends Fragment {

    private RelativeLayout toolbarLayout;
    public RelativeLayout contentLayout;
    public ImageView backButton;
    public TextView toolbarTitle;
    public TextView menuText;
    /**
     * Read only inside initToolbar, so hideToolbarLayout must be called before onCreateView to
     * have any effect; a later call changes nothing on screen.
     */
    private boolean toolbarVisible = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Runs before the hooks so they can already use contentLayout, backButton, toolbarTitle
        // and menuText.
        initToolbar(view, getTitleText(), R.id.toolbar);
        initViews(inflater, view);
        initData();
        initListeners();
        loadData();
        return view;
    }

    public void initToolbar(View view, String titleText, int toolbarId) {
        toolbarTitle = (TextView) view.findViewById(R.id.tv_toolbar);
        menuText = (TextView) view.findViewById(R.id.mymenu);
        toolbarTitle.setText(titleText);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarLayout = (RelativeLayout) view.findViewById(R.id.rl_toolbar);
        // contentLayout is looked up by the passed id rather than a fixed one; onCreateView passes
        // R.id.toolbar, and setTitleBackgroundColor and the content getters all act on this view.
        contentLayout = (RelativeLayout) view.findViewById(toolbarId);
        backButton = (ImageView) view.findViewById(R.id.img_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        if (!toolbarVisible) {
            toolbarLayout.setVisibility(View.GONE);
        }
        CommonUtil.setStatusBarTransparent(getActivity());
        // From KitKat on, the content layout height is set to the status bar height plus, when the
        // bar is shown, 48 dp converted to pixels; for example a 75 px status bar and 144 px for
        // the 48 dp give 219 px, or just 75 px when the bar is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = CommonUtil.getStatusBarHeight(getActivity());
            int fullHeight = statusBarHeight;
            if (toolbarVisible) {
                fullHeight += CommonUtil.dpToPx(getActivity(), 48.0F);
            }
            CommonUtil.setViewSize(getActivity(), getContentLayout(), fullHeight);
        }

        // Must come after contentLayout is assigned, since setTitleBackgroundColor paints that
        // view.
        setTitleBackgroundColor(R.color.title);
    }

    protected abstract int getLayoutId();

    protected abstract String getTitleText();

    public void setTitleBackgroundColor(int colorId) {
        contentLayout.setBackgroundColor(this.getResources().getColor(colorId));
    }

    /**
     * 初始化Views
     *
     * @param inflater
     * @param rootView
     */
    protected abstract void initViews(LayoutInflater inflater, View rootView);

    /**
     * 加载数据
     */
    protected abstract void loadData();


    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化监听
     */
    protected abstract void initListeners();

    public TextView getMenuText() {
        // Getting the menu text also makes it visible as a side effect.
        menuText.setVisibility(View.VISIBLE);
        return menuText;
    }

    public RelativeLayout getContentLayout() {
        return contentLayout;
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public int getContentHeight() {
        // A view reports height 0 until its first layout pass, so this is 0 if called during
        // onCreateView.
        return contentLayout.getHeight();
    }

    public void hideToolbarLayout() {
        toolbarVisible = false;
    }

    public void hideContentLayout() {
        getContentLayout().setVisibility(View.GONE);
    }
}
