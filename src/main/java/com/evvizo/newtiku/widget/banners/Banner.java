/*
 * Builds, in setup, a ViewPager filling the view and a title bar laid over its bottom; every other
 * method uses those two views, so setup must come first. A BannerAdapter supplies the count, the
 * items, the pictures and the titles, and PagesAdapter forwards each page to it. The turnPage
 * runnable reposts itself every TURN_INTERVAL ms and moves one page forward, wrapping at the end.
 * notifyDataChanged restarts that cycle, while reset and detaching from the window remove it.
 */
package com.evvizo.newtiku.widget.banners;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A carousel of pictures with the current item's title at the bottom. It turns to the next page
 * every few seconds while it is on screen; a tap on a page tells the listener its position.
 */
public class Banner extends RelativeLayout {

	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long TURN_INTERVAL = 4000;

	public interface OnBannerItemClickListener {
		void onBannerItemClick(int position);
	}

	private ViewPager pager;
	private TextView titleView;
	private BannerAdapter adapter;
	private OnBannerItemClickListener itemClickListener;

	private final Runnable turnPage = new Runnable() {
		@Override
		public void run() {
			// After reset the adapter is null, which counts as no pages.
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				// Wraps to the start: with 3 pages, page 2 goes to (2 + 1) % 3 = 0.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
			}
			// Reposted even with one page or none, so the cycle runs until removeCallbacks stops
			// it.
			postDelayed(this, TURN_INTERVAL);
		}
	};

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Builds the pager and the title bar; call once before setBannerAdapter. */
	public void setup() {
		pager = new ViewPager(getContext());
		pager.setId(View.generateViewId());
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleView = new TextView(getContext());
		titleView.setTextColor(Color.WHITE);
		// Translucent black, so the picture shows through behind the title.
		titleView.setBackgroundColor(0x66000000);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setSingleLine(true);
		titleView.setPadding(24, 8, 24, 8);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A RelativeLayout child added after the pager, so the bar overlays the pager's bottom
		// edge.
		params.addRule(ALIGN_PARENT_BOTTOM);
		addView(titleView, params);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the title in step with every page change, whether from a swipe or from
				// turnPage.
				bindTitle(position);
			}
		});
	}

	public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
		itemClickListener = listener;
	}

	/** Drops the adapter and its pages, and stops turning. */
	public void reset() {
		removeCallbacks(turnPage);
		adapter = null;
		pager.setAdapter(null);
		titleView.setText("");
	}

	public void setBannerAdapter(BannerAdapter bannerAdapter) {
		adapter = bannerAdapter;
		// A fresh PagesAdapter, which reads the adapter field on every call, so it always reflects
		// the latest BannerAdapter.
		pager.setAdapter(new PagesAdapter());
		notifyDataChanged();
	}

	/** Shows the adapter's list as it is now, from its first item. */
	public void notifyDataChanged() {
		if (adapter == null) {
			return;
		}
		// adapter is non-null only after setBannerAdapter has installed a PagesAdapter, so
		// getAdapter has one here.
		pager.getAdapter().notifyDataSetChanged();
		pager.setCurrentItem(0, false);
		bindTitle(0);
		// Removed before posting, so repeated calls leave a single pending turn rather than
		// several.
		removeCallbacks(turnPage);
		postDelayed(turnPage, TURN_INTERVAL);
	}

	@SuppressWarnings("unchecked")
	private void bindTitle(int position) {
		// The position check covers a list that shrank; any other case clears the title.
		if (adapter != null && position < adapter.getCount()) {
			adapter.bindTitle(titleView, adapter.getItem(position));
		} else {
			titleView.setText("");
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(turnPage);
		super.onDetachedFromWindow();
	}

	private class PagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adapter == null ? 0 : adapter.getCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// the list changes in place: every page is bound again
			return POSITION_NONE;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView image = new ImageView(container.getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			adapter.bindImage(image, adapter.getItem(position));
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						// position is the one captured when the page was built, and every page is
						// rebuilt on notifyDataChanged.
						itemClickListener.onBannerItemClick(position);
					}
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
