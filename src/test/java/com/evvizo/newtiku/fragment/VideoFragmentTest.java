package com.evvizo.newtiku.fragment;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.until.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest extends TestSupport {

    @Test
    public void loggedOutOpensLoginLoggedInShowsMyCoursesAndMyLives() {
        logIn();
        PreferenceStore.getInstance().putString("login_id", "0"); // as after a logout
        mainTab(3);
        Intent login = nextIntent(LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        logIn();
        MainActivity activity = mainTab(3);
        VideoFragment tabs = (VideoFragment) shownTab(activity);
        ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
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
