/*
 * Tests the fourth main tab (index 3) in two states and on refresh failures. With login_id reset
 * to "0", opening the tab starts LoginActivity with FLAG_ACTIVITY_CLEAR_TASK. After logging in,
 * the tab shows VideoFragment, a two-page pager whose course list, category grid and live list
 * fill from the server. The second test starts a refresh of the course page through reflection,
 * has the server answer with an another-phone login, then feeds a TimeoutError to the fragment's
 * errorListener. After each failure it checks the toast and that the spinner stopped.
 */
package com.evvizo.newtiku.fragment;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.adapter.CategoryAdapter;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.until.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest extends TestSupport {

    @Test
    public void loggedOutOpensLoginLoggedInShowsMyCoursesAndMyLives() {
        logIn();
        // Writing "0" after logIn is enough for tab 3 to start LoginActivity instead of showing
        // its fragments.
        PreferenceStore.getInstance().putString("login_id", "0"); // as after a logout
        mainTab(3);
        Intent login = nextIntent(LoginActivity.class);
        // The clear-task flag means the login screen replaces the task rather than stacking over
        // the main screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        logIn();
        MainActivity activity = mainTab(3);
        // Only after the second login does tab 3 show a VideoFragment, so the cast holds from here
        // on.
        VideoFragment tabs = (VideoFragment) shownTab(activity);
        ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Page 0 of fragments holds both the course list and the category grid, and page 1 holds
        // the live list.
        ListView courses = tabs.fragments.get(0).getView().findViewById(R.id.listView);
        GridView categories = tabs.fragments.get(0).getView().findViewById(R.id.gridView);
        ListView lives = tabs.fragments.get(1).getView().findViewById(R.id.listView);
        // 9 categories: the first 7 and "all categories"; every video of the group; the group's 5 lives
        waitFor("my courses", () -> categories.getAdapter().getCount() == 8 && courses.getAdapter().getCount() == 1 + 14);
        waitFor("my lives", () -> lives.getAdapter().getCount() == 5 + 1);
        pager.setCurrentItem(1);
        idle();
        // Passing the screen text as the message prints what was visible when the assertion fails.
        assertTrue(screen(activity), screen(activity).contains("全部分类"));
        assertTrue(screen(activity).contains("会计要素答疑直播（直播中）"));

        // an emptied grid keeps no cell of the old list to tap
        ((CategoryAdapter) categories.getAdapter()).setVideos(null);
        // setVideos(null) must leave the grid with zero children, so a null list is treated as
        // empty and not as an error.
        waitFor("the grid emptied", () -> categories.getChildCount() == 0);
    }

    @Test
    public void aTimeoutAfterAServerErrorIsStillShownAndEndsTheRefresh() throws Exception {
        logIn();
        // The first page of tab 3 is cast to MyVideoFragment, whose view holds swipe_container.
        MyVideoFragment courses = (MyVideoFragment) ((VideoFragment) shownTab(mainTab(3))).fragments.get(0);
        SwipeRefreshLayout refresh = courses.getView().findViewById(R.id.swipe_container);
        // Waits for the first load's spinner to stop, so the later refresh starts from an idle
        // layout.
        waitFor("my courses", () -> !refresh.isRefreshing());
        // logged in on another phone: the server answers this one's refresh with code 3
        logInOnAnotherPhone();
        // a pull's spinner calls the listener at the end of a view animation, which Robolectric never ends
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener holds the listener the fragment registered, so calling its onRefresh runs the
        // fragment's own refresh code.
        listener.setAccessible(true);
        boolean[] answered = new boolean[1];
        // Records when a request whose URL contains "a=1" finishes, so the test waits on the
        // server's answer rather than on a fixed time.
        NewVideo.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered[0] |= r.getUrl().contains("a=1"));
        // The spinner is turned on first, as a real pull would, so that isRefreshing returning
        // false later proves the fragment ended it.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor("the server's answer", () -> answered[0]);
        assertEquals("账号在别处登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());

        // the next refresh times out
        refresh.setRefreshing(true);
        // errorListener is a private field of MyVideoFragment; calling it directly with a
        // TimeoutError takes the timeout path without a slow network.
        Field errorListener = MyVideoFragment.class.getDeclaredField("errorListener");
        errorListener.setAccessible(true);
        ((Response.ErrorListener) errorListener.get(courses)).onErrorResponse(new TimeoutError());
        waitForToast("网络连接失败，请稍后重试");
        // Both the toast and the stopped spinner are required: a timeout after the earlier server
        // error must still reach the UI.
        waitFor("the refresh to end", () -> !refresh.isRefreshing());
    }
}
