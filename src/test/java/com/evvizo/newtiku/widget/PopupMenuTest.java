/*
 * Shows a two-row PopupMenu anchored to a view in a bare activity, then clicks the second row
 * through the popup's ListView. The selection listener must receive position 1, and the window
 * must close.
 */
package com.evvizo.newtiku.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evvizo.newtiku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {

    @Test
    public void pickingARowReportsItAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);

        PopupMenu menu = new PopupMenu(activity, R.color.title, 0);
        menu.addItems(new String[] {"全部", "已下载"});
        // A one-element array lets the lambda write the result; -1 means nothing was picked.
        final int[] picked = {-1};
        menu.setOnItemSelectedListener(position -> picked[0] = position);
        menu.show(anchor);

        // Robolectric records the latest PopupWindow shown in the application, and that record is
        // how the test reaches the menu's window.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // The menu's list is expected to be the first child of the popup's content view.
        ListView list = (ListView) ((ViewGroup) window.getContentView()).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // The click passes the row's view, position 1 and id 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals(1, picked[0]);
        assertFalse(window.isShowing());
    }
}
