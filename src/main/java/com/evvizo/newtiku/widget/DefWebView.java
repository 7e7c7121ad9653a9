package com.evvizo.newtiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling, so a pull-to-refresh parent can tell when the page is at
 * the top.
 */
public class DefWebView extends WebView {

	public interface OnCustomScrollListener {
		void onCustomScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnCustomScrollListener scrollListener;

	public DefWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCustumScrollChangeListener(OnCustomScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onCustomScrollChanged(l, t, oldl, oldt);
		}
	}
}
