package com.evvizo.newtiku.widget.banners;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Binds the items of a Banner. It keeps the list it is given, so a caller that changes that list
 * and calls Banner.notifyDataChanged shows the new items.
 */
public abstract class BannerAdapter<T> {

	private final List<T> dataList;

	public BannerAdapter(List<T> dataList) {
		this.dataList = dataList;
	}

	int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	T getItem(int position) {
		return dataList.get(position);
	}

	/** Shows the title of the item on the banner's title bar. */
	protected abstract void bindTitle(TextView tv, T item);

	/** Loads the item's picture into a page. */
	public abstract void bindImage(ImageView iv, T item);
}
