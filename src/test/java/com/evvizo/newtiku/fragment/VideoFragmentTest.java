package com.evvizo.newtiku.fragment;

import static com.evvizo.newtiku.TestSupport.*;
import static com.evvizo.newtiku.fragment.HomePageFragmentTest.host;
import static com.evvizo.newtiku.fragment.HomePageFragmentTest.logIn;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.until.PreferenceStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    @BeforeClass
    public static void server() {
        startServer();
    }

    @Test
    public void loggedOutOpensLoginLoggedInShowsMyCoursesAndMyLives() {
        PreferenceStore.getInstance().putString("login_id", "0");
        host(VideoFragment.class, null);
        Intent login = nextIntent(LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        logIn();
        CreateFragmentActivity activity = host(VideoFragment.class, null);
        VideoFragment tabs = (VideoFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        ListView courses = tabs.fragments.get(0).getView().findViewById(R.id.listView);
        GridView categories = tabs.fragments.get(0).getView().findViewById(R.id.gridView);
        ListView lives = tabs.fragments.get(1).getView().findViewById(R.id.listView);
        // 9 categories: the first 7 and "all categories"; every video of the group; the group's 5 lives
        waitFor("my courses", () -> categories.getAdapter().getCount() == 8 && courses.getAdapter().getCount() == 1 + 14);
        waitFor("my lives", () -> lives.getAdapter().getCount() == 5 + 1);
        pager.setCurrentItem(1);
        idle();
        assertTrue(screen(activity), screen(activity).contains("全部分类"));
        assertTrue(screen(activity).contains("会计要素答疑直播（直播中）"));
    }
}
