/*
 * Hosts ImageDetailFragment on a banner image URL from the test server and waits until the decoded
 * bitmap is in the view. It checks that the bitmap is 320 pixels wide, then sends a down-then-up
 * touch at the image centre to check that the tap finishes the host activity.
 */
package com.evvizo.newtiku.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailFragmentTest extends TestSupport {

    @Test
    public void theImageShowsAndATapOnItCloses() {
        Activity viewer = host(ImageDetailFragment.class,
                ImageDetailFragment.newInstance(ApiClient.BASE_URL + "files/img/banner1.png").getArguments());
        ImageView image = viewer.findViewById(R.id.image);
        waitFor("the image", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Volley hands images out in 100 ms batches
            return image.getDrawable() instanceof BitmapDrawable;
        });
        assertEquals(320, image.getDrawable().getIntrinsicWidth());

        long now = SystemClock.uptimeMillis();
        float x = image.getWidth() / 2f;
        float y = image.getHeight() / 2f;
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down by 50 ms at the same point, short enough to count as a tap
        // rather than a long press or a drag, so the click handler runs.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(viewer.isFinishing());
    }
}
