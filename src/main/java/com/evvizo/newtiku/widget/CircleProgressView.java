package com.evvizo.newtiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度视图。Only its size is set by the code (CommonUtil.resizeProgressLayouts, from its
 * layout params); nothing in the app shows it yet.
 */
public class CircleProgressView extends View {

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
