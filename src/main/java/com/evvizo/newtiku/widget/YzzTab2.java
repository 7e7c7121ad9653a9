/*
 * Draws the same kind of tab bar and following indicator as YzzTab, with other labels, and keeps a
 * map from tab index to TextView so labels can be replaced later. setUpWithViewPager reads the
 * page count and registers the bar for page scroll events. The first onDraw creates the Paint and
 * builds the tabs, filling the map as it adds them. Before that the map is empty, so setText
 * changes nothing until the tabs exist. onPageScrolled moves indicatorX with the pager and scrolls
 * the bar once the position passes the last tab that fits a screen.
 */
package com.evvizo.newtiku.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvizo.newtiku.until.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 顶部标签栏，包含两个TextView，并绘制随ViewPager滑动的圆角指示器
 */
public class YzzTab2 extends LinearLayout implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private Paint paint;
	private int tabCount;
	private int currentItem;
	private OnTabClickListener listener;
	/**
	 * Starting left edge of the indicator; onDraw adds 5 dp more, so it is first drawn 10 dp from
	 * the bar's left.
	 */
	private int indicatorX = CommonUtil.dpToPx(getContext(), 5);// 初始x位置
	private int scrollOffset = 0;
	private int maxLineNum = 2;// 每屏显示的最大数量 TextView
	/**
	 * Sum of indicator moves made at or past the last fully visible tab, used as the scrollTo x
	 * value.
	 */
	private int scrolledDistance = 0;
	/**
	 * Filled in addTabs with keys 0 to tabCount minus one.
	 */
	private Map<Integer, TextView> tabTextViews = new HashMap<Integer, TextView>();

	public YzzTab2(Context context) {
		super(context);
	}

	public YzzTab2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YzzTab2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setUpWithViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Reads the count once from the pager's adapter, so the adapter must be set before this
		// call.
		this.tabCount = viewPager.getAdapter().getCount();
		this.currentItem = viewPager.getCurrentItem();
		viewPager.setOnPageChangeListener(this);

	}

	/**
	 * Called from the first onDraw so getMeasuredWidth() is known; setting paint here stops the
	 * tabs being added twice.
	 */
	private void addTabs() {
		paint = new Paint();

		String[] temp = { "正在下载", "已下载" };

		for (int i = 0; i < this.tabCount; i++) {
			TextView tab = new TextView(getContext());
			// Each tab gets an equal share of the measured width, for example 720 / 2 = 360 px.
			int w = getMeasuredWidth() / maxLineNum;
			LinearLayout.LayoutParams params = new LayoutParams(w,
					LayoutParams.MATCH_PARENT);
			tab.setText(temp[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setLayoutParams(params);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTabClick(position, tab);
					}
				}
			});
			// Stored by index so setText can reach the label of each tab.
			tabTextViews.put(i, tab);
			addView(tab);
		}

	}

	/**
	 * Walks indices 0 to the map size minus one, so texts needs at least one entry per built tab;
	 * extra entries are ignored.
	 */
	public void setText(String[] texts) {
		for (int i = 0; i < tabTextViews.size(); i++) {
			getTabTextMap().get(i).setText(texts[i]);
		}
	}

	/**
	 * Returns the map field itself, so changes made through it reach this bar's tabs.
	 */
	public Map<Integer, TextView> getTabTextMap() {
		return tabTextViews;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (paint == null) {
			addTabs();
		}
		paint.setColor(Color.WHITE);

		// Rectangle from indicatorX plus 5 dp to indicatorX plus one tab width, inset 5 dp top and
		// bottom, drawn with 10 px rounded corners.
		float left = indicatorX + CommonUtil.dpToPx(getContext(), 5);
		float top = CommonUtil.dpToPx(getContext(), 5);
		float right = indicatorX + getMeasuredWidth() / maxLineNum;
		float bottom = getMeasuredHeight() - CommonUtil.dpToPx(getContext(), 5);
		RectF rectF = new RectF(left, top, right, bottom);
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		canvas.drawRoundRect(rectF, 10, 10, paint);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (positionOffset > 1)
			return;

		// Position 1 with offset 0.5 on a 720 px bar gives 360 + 360 * 0.5 = 540; the first term
		// uses integer division.
		int x = (int) (getMeasuredWidth() * position / maxLineNum + getMeasuredWidth()
				/ maxLineNum * positionOffset);

		if (x != indicatorX) {
			// 超出一屏时滚动整个标签栏
			if (position >= maxLineNum - 1) {
				// Adds only the change since the last indicatorX, so scrollTo receives the running
				// total rather than the new position.
				scrolledDistance += (x - indicatorX);
				scrollTo(scrolledDistance, 0);
			}
			indicatorX = x;
			invalidate();
		}
	}

	/**
	 * Moves each child's left edge by scrolledDistance and asks for a layout pass; needs a child
	 * at every index below tabCount.
	 */
	public void applyScrollOffset() {
		for (int i = 0; i < tabCount; i++) {
			View view = getChildAt(i);
			int left = view.getLeft();
			view.setLeft(left + scrolledDistance);
		}
		requestLayout();
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Only widths computed after the call use the new value; tabs already built keep their size.
	 */
	public void setmMaxLineNum(int maxNum) {
		this.maxLineNum = maxNum;
	}

	public void setonTabSelecterListener(OnTabClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Gets the index of the tapped tab and its TextView.
	 */
	public interface OnTabClickListener {
		void onTabClick(int position, View view);
	}
}
