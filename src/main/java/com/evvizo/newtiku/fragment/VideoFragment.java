/*
 * Hosts two tabs, a course list and a live list, behind a login check. When the stored "login_id"
 * is anything other than "1", initListeners opens LoginActivity in a fresh task and builds no
 * tabs. Otherwise it creates the two child fragments and wraps them in a TabPagerAdapter titled
 * from tabTitles. It then links the YzzTab strip and the ViewPager in both directions.
 */
package com.evvizo.newtiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.adapter.TabPagerAdapter;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.YzzTab;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends NewBaseFragment {

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private PreferenceStore spHelper;
    private YzzTab tabLayout;
    /**
     * Titles pair with pages by index, so this order must match the order in which initListeners
     * adds the two child fragments.
     */
    private String[] tabTitles = new String[]{
            "我的课程", "我的直播"
    };
    /**
     * Filled only in initListeners. Index 0 must stay MyVideoFragment and index 1 MyLiveFragment,
     * because refreshTabs casts by position.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolbarLayout();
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
        return R.layout.fragment_myvideo;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View parentView) {
        tabLayout = (YzzTab) parentView.findViewById(R.id.tab);
        viewPager = (ViewPager) parentView.findViewById(R.id.viewpager);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Uses viewPager and tabLayout below, so initViews must already have assigned them.
        spHelper = PreferenceStore.getInstance();
        String user_id=spHelper.getString("login_id");
        if (!user_id.equals("1")) {
            //跳转到登录界面
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(loginIntent);
            return;
        }
        fragments.add(new MyVideoFragment());
        fragments.add(new MyLiveFragment());
        pagerAdapter = new TabPagerAdapter(tabTitles, getActivity().getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setUpWithViewPager(viewPager);
        // setUpWithViewPager drives the strip from the pager; this listener covers the other
        // direction, turning a tab click into a page change.
        tabLayout.setonTabSelecterListener(new YzzTab.OnTabClickListener() {

            @Override
            public void onTabClick(int position, View v) {
                viewPager.setCurrentItem(position);
            }
        });
    }

    /**
     * Valid only after initListeners has added both children. If the login branch returned early,
     * the list is empty and get(0) throws IndexOutOfBoundsException.
     */
    public void refreshTabs() {
        ((MyVideoFragment) fragments.get(0)).clearState();
        ((MyLiveFragment) fragments.get(1)).refresh();
    }
}
