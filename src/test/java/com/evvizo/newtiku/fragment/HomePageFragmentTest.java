/*
 * Checks the main screen's home tab against the test server's data. The test waits for six videos
 * and five lives to load, and checks the two-page banner and that Glide fills in its first
 * picture. It then forces a refresh and follows a banner tap and a live tap to the intents they
 * start. The banner and refresh checks reach into view internals, namely the banner's first child
 * pager and SwipeRefreshLayout's private listener field, so they depend on those layouts staying
 * as they are.
 */
package com.evvizo.newtiku.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.LiveInfoActivity;
import com.evvizo.newtiku.activity.ZiXunInforActivity;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.widget.banners.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest extends TestSupport {

    /** Glide has put the server's picture into the view (after its cross-fade from the placeholder). */
    private static boolean loaded(ImageView view) {
        // A bare GlideBitmapDrawable counts, and so does a TransitionDrawable whose layer 1, the
        // one faded to, is one; the placeholder alone does not.
        Drawable d = view.getDrawable();
        return d instanceof GlideBitmapDrawable
                || d instanceof TransitionDrawable && ((TransitionDrawable) d).getDrawable(1) instanceof GlideBitmapDrawable;
    }

    @Test
    public void homeShowsBannersVideosAndLivesRefreshesAndOpensABannersNews() throws Exception {
        logIn();
        Activity activity = mainTab(0);
        ListView videos = activity.findViewById(R.id.listview);
        GridView lives = activity.findViewById(R.id.id_gridView);
        // Both adapters must reach their counts in the same poll; checking only one could pass
        // while the other is still empty.
        waitFor("the home page", () -> videos.getAdapter().getCount() == 6 && lives.getAdapter().getCount() == 5);
        assertEquals(5, lives.getNumColumns());
        assertTrue(screen(activity), screen(activity).contains("1.1 会计的概念与目标"));
        assertTrue(screen(activity).contains("会计要素答疑直播（直播中）"));

        Banner banner = activity.findViewById(R.id.id_banner);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(screen(activity).contains("2024年初级会计考试报名通知"));
        ImageView picture = (ImageView) pages.getChildAt(0);
        waitFor("the banner picture", () -> loaded(picture));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_container);
        // a pull's spinner calls the listener at the end of a view animation, which Robolectric never ends
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor("the refresh to end", () -> !refresh.isRefreshing());
        // The count is still 6 after the refresh, so reloading replaced the rows rather than
        // appending a second copy.
        assertEquals(6, videos.getAdapter().getCount());

        picture.performClick();
        assertTrue(nextIntent(ZiXunInforActivity.class).getStringExtra("webdata").endsWith("files/page/news1.html"));
        tap(lives, 2);
        assertEquals("503", ((VideoInfo) nextIntent(LiveInfoActivity.class).getSerializableExtra("videoInfo")).getId());
    }
}
