/*
 * Shows a paged list of live entries for the logged-in user on top of BaseListFragment's paging
 * hooks. requestFirstPage sends a logged-out user to LoginActivity and otherwise loads the stored
 * UserInfo and fetches a page. A refresh resets pageIndex to 1, and the response listener then
 * clears the adapter before handing results to onDataLoaded.
 */
package com.evvizo.newtiku.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.adapter.VideoListAdapter;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.model.LiveListResponse;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.LoadingView;

import java.util.List;

public class MyLiveFragment extends BaseListFragment<VideoInfo> {
    private PreferenceStore prefs;
    private UserInfo userInfo;
    private VideoListAdapter liveAdapter;

    /**
     * Public entry point that reloads from page 1; it reads userInfo lazily if no earlier load has
     * set it.
     */
    public void refresh() {
        pageIndex = 1;
        if (userInfo == null){
            prefs = PreferenceStore.getInstance();
            userInfo = (UserInfo) prefs.readObject(getActivity(), "userinfos");
        }
        loadLiveList();
    }
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        super.initViews(inflater, rootView);
        hideContentLayout();
        // footerLayout hosts the LoadingView that createAdapter passes to the adapter.
        footerLayout = (RelativeLayout) rootView.findViewById(R.id.parentView);
    }

    @Override
    protected String getHeaderTitle() {
        return "";
    }

    @Override
    protected void requestFirstPage() {
        prefs = PreferenceStore.getInstance();
        if (!prefs.getString("login_id").equals("1")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the current task, so the login screen is
            // left as its only activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(intent);
        } else {
            userInfo = (UserInfo) prefs.readObject(getActivity(), "userinfos");
            loadLiveList();
        }
    }

    @Override
    protected ListAdapter createAdapter() {
        liveAdapter = new VideoListAdapter(getActivity(), "live", new LoadingView(footerLayout, getActivity(),
                getString(R.string.dialog_wait), false));
        listView.setAdapter(liveAdapter);
        return liveAdapter;
    }

    /**
     * Requests whatever page pageIndex currently holds.
     */
    @Override
    protected void loadNextPage() {
        loadLiveList();
    }

    @Override
    protected void refreshData() {
        pageIndex = 1;
        loadLiveList();
    }

    @Override
    protected void showItems(List<VideoInfo> result) {
        liveAdapter.addVideos(result);
    }


    private void loadLiveList() {
        Response.Listener<LiveListResponse> listener = new Response.Listener<LiveListResponse>() {
            @Override
            public void onResponse(LiveListResponse livelistResponse) {
                handleResponse(livelistResponse);
            }

            public void handleResponse(LiveListResponse liveListResponse) {
                // Responses with any result code other than 200 are dropped without calling
                // onDataLoaded. On page 1 the adapter is cleared first, so a refresh replaces the
                // list instead of appending to it.
                if (liveListResponse.getResultCode() == 200) {
                    if (pageIndex == 1) {
                        liveAdapter.clear();
                    }
                    onDataLoaded(liveListResponse.getResult());
                }
            }
        };
        // userInfo must be non-null here, which requestFirstPage or refresh ensures before
        // calling.
        AppManager.getInstance().getDataStore().fetchLiveList(userInfo.getGroupid(), userInfo.getUsername(), CommonUtil.getDeviceId(Constant.Global_Context),
                String.valueOf(pageIndex), listener, volleyErrorListener, errorCallback);
    }
}
