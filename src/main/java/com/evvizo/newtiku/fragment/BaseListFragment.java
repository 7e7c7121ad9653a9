/*
 * Base for paged list screens. Subclasses supply the adapter, the title and the requests, while
 * this class owns the list, the pull-to-refresh layout and its load-more footer. loadData requests
 * the first page, a pull calls refreshData, and reaching the footer calls loadNextPage. Results go
 * through onDataLoaded, which sets the footer text, advances pageIndex and clears the indicators.
 * Server errors arrive through errorCallback and network errors through volleyErrorListener, and
 * both end in uiHandler.
 */
package com.evvizo.newtiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.network.ResponseUtils;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.until.ToastUtil;
import com.evvizo.newtiku.widget.VerticalSwipeRefreshLayout;

import java.util.List;

public abstract class BaseListFragment<T> extends NewBaseFragment {
    protected VerticalSwipeRefreshLayout refreshLayout;
    protected RelativeLayout footerLayout;
    /**
     * Starts at 1 and goes up by one after every onDataLoaded call, including empty results.
     * Nothing in this class resets it.
     */
    protected int pageIndex = 1;
    protected ListView listView;
    private TextView loadMoreText;
    private ProgressBar progressBar;
    private ListAdapter adapter;
    private PreferenceStore prefs;

    public void showRefreshing() {
        refreshLayout.setRefreshing(true);
        Log.e("1111", "1111");
    }

    @Override
    protected void loadData() {
        requestFirstPage();
    }

    @Override
    protected String getTitleText() {
        return getHeaderTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.baselistfragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View mRootView) {
        listView = (ListView) mRootView.findViewById(R.id.listView);
        refreshLayout = (VerticalSwipeRefreshLayout) mRootView
                .findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

    }

    @Override
    protected void initListeners() {
        prefs = PreferenceStore.getInstance();

        adapter = createAdapter();
        listView.setAdapter(adapter);
        // The spinner is switched on before any request is made. It is cleared by onDataLoaded or
        // by an error message.
        refreshLayout.setRefreshing(true);

    }

    @Override
    protected void initData() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });


        refreshLayout.setOnLoadListener(new VerticalSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad(View footerLayout) {
                // The footer views are looked up once from the footer passed in, then cached for
                // later loads.
                refreshLayout.setLoading(true);
                if (loadMoreText == null)
                    loadMoreText = (TextView) footerLayout.findViewById(R.id.tv_load_more);
                if (progressBar == null)
                    progressBar = (ProgressBar) footerLayout.findViewById(R.id.pb_load_progress);
                progressBar.setVisibility(View.VISIBLE);
                loadMoreText.setText("正在加载");
                loadNextPage();
            }
        });
    }

    private static final String ERROR_MESSAGE_KEY = "errorMessage";
    /**
     * Message 1 carries an ErrorResult under ERROR_MESSAGE_KEY. Message 2 only hides the footer
     * progress and stops both indicators.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 错误信息回传
                    Bundle bundle = msg.getData();
                    ErrorResult result = (ErrorResult) bundle
                            .getSerializable(ERROR_MESSAGE_KEY);// 这里拿到返回的错误码和错误信息
                    // The reply can come after the user left this screen, when there is no
                    // activity: the login is still cleared, but nothing is shown or opened.
                    if (getActivity() != null)
                        ToastUtil.showToast(getActivity(), result.getResult());
                    // 这里判断错误码处理

                    if (result.getResultCode() == 3) {// 清除登录状态并跳转登录页
                        // The break after this leaves the footer text and both indicators
                        // unchanged.
                        prefs.putString("login_id", "0");
                        if (getActivity() == null)
                            break;
                        Intent mIntent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(mIntent);
                        break;
                    }
                    if (loadMoreText != null)
                        loadMoreText.setText("加载更多");
                    if (null != progressBar)
                        progressBar.setVisibility(View.GONE);
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);

                    break;
                case 2:
                    if (null != progressBar)
                        progressBar.setVisibility(View.GONE);
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);

                    break;
            }
        }

    };
    /**
     * Set by errorCallback, so volleyErrorListener neither toasts nor clears indicators for the
     * same failed request, and set back to "" there.
     */
    private String lastErrorText = "";

    protected ResponseUtils.ResponseCallback<ErrorResult> errorCallback = new ResponseUtils.ResponseCallback<ErrorResult>() {

        @Override
        public void onResult(ErrorResult result) {// 数据返回接口,返回一个错误信息实体，包含错误码和错误文案
            Log.e("pwderror", result.getResult());
            lastErrorText = result.getResult();
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable(ERROR_MESSAGE_KEY, result);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);

        }
    };
    protected Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {// 这里处理volley发出的网络eg:无链接 超时

            // Shown only while attached and when the request brought no server error text, so a
            // server error and a network error are not both toasted.
            if ((getActivity() != null && isAdded()) && lastErrorText.equals("")) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                Log.e("volley", error.toString());
                uiHandler.sendEmptyMessage(2);
            }
            lastErrorText = "";


        }
    };

    protected void onDataLoaded(List<T> data) {
        if (loadMoreText != null)
            loadMoreText.setText("加载更多");
        // Exactly 7 items keep the footer at 加载更多. Any other non-empty count shows 暂无更多, and on
        // page 1 it also calls resetLoadMore. Empty data shows 暂无更多 without calling showItems.
        // Example: page 1 returns 7 items and pageIndex becomes 2; page 2 returns 3, the footer
        // reads 暂无更多, and pageIndex becomes 3.
        if (data.size() > 0) {
            if (data.size() == 7) {
                if (loadMoreText != null) {
                    loadMoreText.setText("加载更多");
                    // progressBar is set only in onLoad, together with loadMoreText, so the null
                    // check on loadMoreText covers it.
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                if (pageIndex == 1) {// 没有加载下一页行数据
                    refreshLayout.resetLoadMore();

                }
                if (loadMoreText != null) {
                    loadMoreText.setText("暂无更多");
                    progressBar.setVisibility(View.GONE);
                }
            }
            showItems(data);
        } else {// 没有加载到行数据
            if (loadMoreText != null) {
                loadMoreText.setText("暂无更多");
                progressBar.setVisibility(View.GONE);
            }
        }
        pageIndex++;
        // Message 2 stops the pull and load indicators once the list has been updated.
        uiHandler.sendEmptyMessage(2);
    }

    /**
     * refreshData runs on a pull, loadNextPage on a footer load, requestFirstPage from loadData,
     * and createAdapter once in initListeners.
     */
    protected abstract void refreshData();

    protected abstract void loadNextPage();

    protected abstract ListAdapter createAdapter();

    protected abstract void requestFirstPage();

    protected abstract void showItems(List<T> data);

    protected abstract String getHeaderTitle();

}
