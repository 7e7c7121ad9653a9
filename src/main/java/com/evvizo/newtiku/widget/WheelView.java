/*
 * Shows a list of strings as fixed-height rows in a scroll view, with offset blank rows at each
 * end and the view sized to exactly 2*offset+1 rows. Any scroll maps its vertical position to an
 * item index through select, which recolours the rows and tells the listener. A touch release or
 * setSeletion then scrolls smoothly to that index's row. setOffset has to come before setItems,
 * because setItems builds the padding rows from offset.
 */
package com.evvizo.newtiku.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the row in the middle is the selection. offset blank rows above and below let
 * the first and last items reach the middle; a released scroll settles on the nearest row.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private static final int ROW_DP = 40;
	private final LinearLayout rows;
	private final List<String> items = new ArrayList<>();
	private int offset = 1;
	private int selectedIndex;
	private OnWheelViewListener listener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		addView(rows);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items.clear();
		items.addAll(list);
		rows.removeAllViews();
		for (int i = 0; i < offset; i++) {
			rows.addView(row(""));
		}
		for (String item : items) {
			rows.addView(row(item));
		}
		for (int i = 0; i < offset; i++) {
			rows.addView(row(""));
		}
		// Zeroed before select(0) so that loading new items never counts as a change and never
		// calls the listener.
		selectedIndex = 0;
		select(0);
	}

	public void setSeletion(final int position) {
		select(position);
		// Posted rather than run now, so the scroll happens after work already queued on the main
		// thread, such as laying out the new rows.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(0, selectedIndex * rowHeight());
			}
		});
	}

	public String getSeletedItem() {
		return items.get(selectedIndex);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height ignores the parent's spec: with offset 1 and density 2, rowHeight is 80 px,
		// so the view is 3 * 80 = 240 px.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight() * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scrolled to index * rowHeight, the offset blank rows sit above item index, which then
		// fills the middle row; t = 130 with 80 px rows gives 1.625, rounded to item 2.
		select(Math.round(t / (float) rowHeight()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Runs after super has handled the release, and goes to the row of the index that the
			// latest onScrollChanged chose.
			smoothScrollTo(0, selectedIndex * rowHeight());
		}
		return handled;
	}

	private void select(int position) {
		// Clamps to the item range: position 7 with 5 items gives 4, and -2 gives 0.
		int index = Math.max(0, Math.min(position, items.size() - 1));
		// Compared before assigning, so the listener hears only real changes.
		boolean changed = index != selectedIndex;
		selectedIndex = index;
		// Child i shows item i - offset, so the selected item is child index + offset.
		for (int i = 0; i < rows.getChildCount(); i++) {
			((TextView) rows.getChildAt(i)).setTextColor(i == index + offset ? Color.BLACK : Color.GRAY);
		}
		if (changed && listener != null) {
			listener.onSelected(selectedIndex, items.get(selectedIndex));
		}
	}

	private TextView row(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setTextColor(Color.GRAY);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight()));
		return view;
	}

	private int rowHeight() {
		// 40 dp in pixels, truncated: at density 1.5 this is 60.
		return (int) (ROW_DP * getResources().getDisplayMetrics().density);
	}
}
