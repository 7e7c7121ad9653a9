/*
 * Gives fragments a shared toolbar. initToolbar finds the title, menu and back views by fixed ids,
 * plus a toolbar container whose id the caller passes in. It makes the back button finish the host
 * activity, then sizes and colours the container. The other accessors use the views found there,
 * so initToolbar must run before them.
 */
package com.evvizo.newtiku.fragment;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.NetworkUtil;

public class BaseFragment extends Fragment {

    private RelativeLayout toolbar;
    public TextView titleView;
    public RelativeLayout toolbarLayout;
    public ImageView backButton;
    public TextView menuView;

    public void initToolbar(View mRootView, String titleText, int toolbarLayoutId) {
        titleView = (TextView) mRootView.findViewById(R.id.tv_toolbar);
        toolbar = (RelativeLayout) mRootView.findViewById(R.id.rl_toolbar);
        menuView = (TextView) mRootView.findViewById(R.id.mymenu);
        titleView.setText(titleText);
        titleView.setVisibility(View.VISIBLE);
        toolbarLayout = (RelativeLayout) mRootView.findViewById(toolbarLayoutId);
        backButton = (ImageView) mRootView.findViewById(R.id.img_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        CommonUtil.setStatusBarTransparent(getActivity());
        // From KitKat on, the status bar is made transparent over the content. The container
        // height becomes the status bar height plus 48dp, and since showStatusPadding is private
        // and only ever true, the 48dp is always added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int h = CommonUtil.getStatusBarHeight(getActivity());
            if (showStatusPadding) {
                h += CommonUtil.dpToPx(getActivity(), 48.0F);
            }
            CommonUtil.setViewSize(getActivity(), getToolbarLayout(), h);
        }
        // Must come after toolbarLayout is found above, because setToolbarColor paints that view.
        setToolbarColor(R.color.title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setToolbarColor(int res) {
        toolbarLayout.setBackgroundColor(getResources().getColor(res));
    }

    public RelativeLayout getToolbarLayout() {
        return toolbarLayout;
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);

    }

    public TextView showMenu() {
        menuView.setVisibility(View.VISIBLE);
        return menuView;
    }

    /**
     * Field initialisers run at construction, so this is already true when initToolbar reads it,
     * even though it is declared below.
     */
    private boolean showStatusPadding = true;

    public int getToolbarHeight() {
        return toolbarLayout.getHeight();
    }

    // 页面已不可用（未关联Activity或未添加）
    public boolean isFragmentInvalid() {
        // True before the fragment is added or once it is detached. Check it before using
        // getActivity inside a callback.
        return getActivity() == null || !isAdded();
    }

    /**
     * True on a connected Wi-Fi; mobile data or no network give false.
     */
    public boolean isWifi() {
        return NetworkUtil.isWifiConnected(getActivity());
    }
}
