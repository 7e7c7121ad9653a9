/*
 * Hosts two swipeable pages, the unfinished-downloads list at index 0 and the finished list at
 * index 1, under a tab bar, and runs one edit mode shared by both. initListeners registers a
 * receiver for download broadcasts and checks the stored login flag. If the user is logged out it
 * opens LoginActivity, otherwise it builds the pages and wires their edit callbacks. When either
 * page enters edit mode, a top popup (select all, count, cancel) and a bottom popup (delete)
 * appear and swiping is locked. Popup actions go to whichever page the pager is on. The fragments
 * list is the shared state: empty means logged out, and refresh and broadcast handling skip it.
 */
package com.evvizo.newtiku.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.adapter.TabPagerAdapter;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.ViewPagerSlide;
import com.evvizo.newtiku.widget.YzzTab2;

import java.util.ArrayList;
import java.util.List;

public class LoaderFragment extends NewBaseFragment {

    /**
     * Tab order must match the fragments order, since every cast below assumes index 0 is
     * LoadingFragment and index 1 is LoadedFragment.
     */
    private String[] tabTitles=new String[]{"正在下载","已下载"};

    private ViewPagerSlide pager;

    private TabPagerAdapter pagerAdapter;

    private YzzTab2 tabs;

    /**
     * Stays empty when the login check fails. When filled, it holds exactly the two pages in tab
     * order.
     */
    List<Fragment> fragments=new ArrayList<>();

    private LinearLayout topBar;
    private RelativeLayout toolbar;
    /**
     * Null until showTopPopup inflates the popup layout, which is why the count callbacks
     * null-check it.
     */
    private TextView selectedCountText;   // 顶部显示“已选 x 个”
    private TextView bottomText;   // 底部弹窗的锚点
    private PopupWindow topPopup;
    private PopupWindow bottomPopup;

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
        return R.layout.fragment_mydown;
    }

    @Override
    protected void initViews(LayoutInflater mLayoutInflater, View mContentView) {
        tabs=mContentView.findViewById(R.id.tab2);
        pager=mContentView.findViewById(R.id.viewpager2);
        toolbar=mContentView.findViewById(R.id.toolbar);
        bottomText=mContentView.findViewById(R.id.bottom);
    }

    @Override
    protected void initListeners() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE");
        intentFilter.addAction("RECEVER_STOP");
        intentFilter.addAction("ACTION_FINISHED");

        // 视图重建（主界面切换标签）时先注销上一次注册的接收器
        if(receiver!=null) getActivity().unregisterReceiver(receiver);
        // A fresh receiver is registered on the hosting activity. The one from the last pass is
        // unregistered just above, and the final one in onDestroy.
        receiver=new DownloadReceiver();
        getActivity().registerReceiver(receiver,intentFilter);

        prefs=PreferenceStore.getInstance();
        // Only the stored value "1" counts as logged in.
        String login_id=prefs.getString("login_id");
        if(!login_id.equals("1")){
            Intent i=new Intent(getActivity(), LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK clears the current task, so login starts in a
            // fresh task with nothing behind it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(i);
        }else {
            // New page instances are created on every call. On a repeat call the isEmpty check
            // below discards them, so the kept pages keep the callbacks set on the first pass.
            LoadingFragment loadingFragment = new LoadingFragment();
            LoadedFragment loadedFragment = new LoadedFragment();
            // Both pages get the same behaviour: edit start shows the popups, edit end hides them,
            // and a count of 3 shows as "已选3个" in the top popup.
            loadingFragment.setCallback(new LoadingFragment.Callback() {
                @Override
                public void onEditStart() {
                    showPopups();
                }

                @Override
                public void onEditEnd() {
                    hidePopups();
                }

                @Override
                public void onSelectionChanged(int selectedCount) {
                    if(selectedCountText!=null)
                        selectedCountText.setText("已选"+selectedCount+"个");
                }
            });
            loadedFragment.setListener(new LoadedFragment.Listener() {
                @Override
                public void onEditStart() {
                    showPopups();
                }

                @Override
                public void onEditEnd() {
                    hidePopups();
                }

                @Override
                public void onSelectionChanged(int selectedCount) {
                    if(selectedCountText!=null)
                        selectedCountText.setText("已选"+selectedCount+"个");
                }
            });
            // 两页只建一次：子 FragmentManager 在视图重建后仍保留它们
            if(fragments.isEmpty()){
                fragments.add(loadingFragment);
                fragments.add(loadedFragment);
            }
            // A new adapter is built on each view rebuild but always over the same fragments list.
            pagerAdapter = new TabPagerAdapter(tabTitles, getChildFragmentManager(), fragments);
            pager.setAdapter(pagerAdapter);
            // Swiping is on by default. showPopups turns it off and hidePopups turns it back on.
            pager.setScroll(true);
            tabs.setUpWithViewPager(pager);
            // Tapping a tab moves the pager, and setUpWithViewPager links the bar to the pager.
            tabs.setonTabSelecterListener(new YzzTab2.OnTabClickListener() {
                @Override
                public void onTabClick(int position, View v) {
                    pager.setCurrentItem(position);
                }
            });
        }
    }

    /**
     * Requires fragments to be filled and both pages' views built, because each reloadData uses
     * that page's adapter.
     */
    public void refreshAll() {
        ((LoadingFragment)fragments.get(0)).reloadData();
        ((LoadedFragment)fragments.get(1)).reloadData();
    }

    /**
     * MainActivity shows a kept tab again without recreating its view, so both pages (none when
     * logged out) are reloaded here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden && !fragments.isEmpty())
            refreshAll();
    }

    @Override
    protected void initData() {

    }

    /**
     * Builds a new top popup each time it is called: select-all button, count label and cancel
     * button, 50dp tall, full width, not focusable, dropped directly below the anchor.
     */
    public void showTopPopup(View anchor) {
        View topContent = LayoutInflater.from(getActivity()).inflate(R.layout.up_popwindow, null,false);
        Button selectAllButton=topContent.findViewById(R.id.tv1);
        // Keeping this label in a field is what lets the pages' count callbacks update the popup
        // later.
        selectedCountText=topContent.findViewById(R.id.tv2);
        Button cancelButton=topContent.findViewById(R.id.tv3);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopAction();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through hidePopups, which also tells the current page to leave edit
                // mode.
                hidePopups();
            }
        });
        topPopup = new PopupWindow(topContent,
                ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtil.dpToPx(getActivity(),50.0F),
                false);
        topPopup.setAnimationStyle(R.style.pop_top_style);
        topPopup.showAsDropDown(anchor, 0, 0);
    }


    /**
     * Acts only on pager index 0 or 1; any other index does nothing.
     */
    private void onTopAction() {
        if(pager.getCurrentItem()==0){
            ((LoadingFragment)fragments.get(0)).selectAll();
        }else if(pager.getCurrentItem()==1){
            ((LoadedFragment)fragments.get(1)).selectAll();
        }
    }

    /**
     * Same build as the top popup, but holds just the delete button and drops below bottomText.
     */
    public void showBottomPopup(View anchor) {
        View bottomContent = LayoutInflater.from(getActivity()).inflate(R.layout.end_popwindow, null,false);
        Button button=bottomContent.findViewById(R.id.delete);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomAction();
            }
        });
        bottomPopup = new PopupWindow(bottomContent,
                ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtil.dpToPx(getActivity(),50.0F),
                false);
        bottomPopup.setAnimationStyle(R.style.pop_bottom_style);
        bottomPopup.showAsDropDown(anchor, 0, 0);
    }

    /**
     * Delete is routed by the current page index, in the same way as select-all.
     */
    private void onBottomAction() {
        if(pager.getCurrentItem()==0){
            ((LoadingFragment)fragments.get(0)).deleteSelected();
        }else if(pager.getCurrentItem()==1){
            ((LoadedFragment)fragments.get(1)).deleteSelected();
        }
    }




    /**
     * Null until the first initListeners, which is why both unregister sites check it.
     */
    private DownloadReceiver receiver;
    private PreferenceStore prefs;
    /**
     * An inner class, so it reads the outer fragments list directly. It is registered on the
     * activity, not the fragment.
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // UPDATE and STOP only affect the downloading list. FINISHED goes to both tabs, since
            // the item leaves one list and joins the other. Logged out, there are no tabs to update.
            if(fragments.isEmpty()) return;
            if("ACTION_UPDATE".equals(intent.getAction())) {
                ((LoadingFragment) (fragments.get(0))).onDownloadUpdate(intent);
            }else if("RECEVER_STOP".equals(intent.getAction())){
                ((LoadingFragment) (fragments.get(0))).onDownloadUpdate(intent);
            }else if("ACTION_FINISHED".equals(intent.getAction())) {
                ((LoadingFragment) (fragments.get(0))).onDownloadUpdate(intent);
                ((LoadedFragment) (fragments.get(1))).onDownloadUpdate(intent);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the activity, so it must be removed there, or it keeps
        // receiving after this fragment is gone.
        if(receiver!=null)
            getActivity().unregisterReceiver(receiver);
        // Popup windows are dismissed here so they are not left on screen after the fragment is
        // destroyed.
        if(topPopup!=null) topPopup.dismiss();
        if(bottomPopup!=null) bottomPopup.dismiss();
    }

    /**
     * Acts only while the top popup is visible. Swiping is turned back on in every case.
     */
    public void hidePopups() {
        if (topPopup != null && topPopup.isShowing()) {
            // Both are dismissed before the page exits edit mode. If that exit fires the page's
            // edit-end callback back into this method, the closed popup makes the second call only
            // re-enable swiping.
            topPopup.dismiss();
            bottomPopup.dismiss();
            // The current page is the one in edit mode, because swiping stays locked while the
            // popups are up.
            if(pager.getCurrentItem()==0){
                ((LoadingFragment)fragments.get(0)).exitEditMode();
            }else if(pager.getCurrentItem()==1){
                ((LoadedFragment)fragments.get(1)).exitEditMode();
            }
        }
        pager.setScroll(true);
    }

    public boolean isPopupShowing() {
        // Reports false before any popup has been created.
        return topPopup != null ? topPopup.isShowing() : false;
    }

    /**
     * The windows are built on the first call and then reused. If they are already showing nothing
     * happens, so repeated edit-start events never stack windows.
     */
    public void showPopups() {
        if (topPopup == null) {
            showTopPopup(toolbar);
            showBottomPopup(bottomText);
            // Locking swipes keeps getCurrentItem pointing at the page that owns the selection
            // until the popups close.
            pager.setScroll(false);
        } else if (!topPopup.isShowing()) {
            topPopup.showAsDropDown(toolbar, 0, 0);
            bottomPopup.showAsDropDown(bottomText, 0, 0);
            pager.setScroll(false);
        }
    }
}
