package com.evvizo.newtiku.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evvizo.newtiku.R;

/**
 * Pull to refresh, and load-more for a ListView child: with an OnLoadListener set, the list gets a
 * footer (tv_load_more, pb_load_progress), and scrolling to its end asks for the next page.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad(View footerLayout);
	}

	private OnLoadListener onLoadListener;
	private ListView listView;
	private View footerLayout;
	private boolean loading;

	public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				listView = (ListView) getChildAt(i);
			}
		}
		if (listView != null) {
			footerLayout = LayoutInflater.from(getContext()).inflate(R.layout.listview_footer, listView, false);
			listView.addFooterView(footerLayout, null, false);
			listView.setOnScrollListener(this);
		}
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Back to the first page: nothing is loading and the footer waits for the next scroll to the end.
	 */
	public void resetLoadMore() {
		loading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean atEnd = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// only a list longer than its footer has a next page to ask for
		if (atEnd && totalItemCount > 1 && !loading && !isRefreshing() && onLoadListener != null) {
			onLoadListener.onLoad(footerLayout);
		}
	}
}
