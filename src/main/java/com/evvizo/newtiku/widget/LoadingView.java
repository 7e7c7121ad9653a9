package com.evvizo.newtiku.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.callback.ClickCallback;

/**
 * A busy overlay with a spinner and a message, laid over its parent. With setMyOnKeyListener(true)
 * the back key hides it and tells the listener.
 */
public class LoadingView extends LinearLayout {

	private ClickCallback listener;

	/**
	 * Lays itself over the activity's content.
	 */
	public LoadingView(Context context) {
		this((ViewGroup) ((Activity) context).findViewById(android.R.id.content), (Activity) context,
				context.getString(R.string.dialog_wait), false);
	}

	/**
	 * cancelable: whether a touch outside the message hides it.
	 */
	public LoadingView(ViewGroup parent, Activity activity, String message, boolean cancelable) {
		super(activity);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.parseColor("#66000000"));
		setClickable(true);
		addView(new ProgressBar(activity));
		TextView text = new TextView(activity);
		text.setText(message);
		text.setTextColor(Color.WHITE);
		addView(text);
		if (cancelable) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
				}
			});
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void show() {
		setVisibility(VISIBLE);
		bringToFront();
		requestFocus();
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void setListener(ClickCallback listener) {
		this.listener = listener;
	}

	public void setStringTag(String tag) {
		setTag(tag);
	}

	public void setMyOnKeyListener(boolean enabled) {
		if (!enabled) {
			setOnKeyListener(null);
			return;
		}
		// key events go to the focused view: show() takes the focus
		setFocusableInTouchMode(true);
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
						&& getVisibility() == VISIBLE) {
					hide();
					if (listener != null) {
						listener.onClick();
					}
					return true;
				}
				return false;
			}
		});
	}
}
