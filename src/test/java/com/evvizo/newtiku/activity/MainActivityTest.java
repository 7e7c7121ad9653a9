/*
 * Logs in through the app and checks that the main screen's five tabs switch fragments. Leaving
 * the video tab and coming back must show the same VideoFragment with its loaded pager page.
 */
package com.evvizo.newtiku.activity;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.fragment.HomePageFragment;
import com.evvizo.newtiku.fragment.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    @Test
    public void theTabsSwitchAndKeepTheirPages() {
        MainActivity main = logInThroughApp(PASSWORD);
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildCount());
        assertTrue(shownTab(main) instanceof HomePageFragment);
        tab(main, 3);
        VideoFragment videos = (VideoFragment) shownTab(main);
        ViewPager pager = videos.getView().findViewById(R.id.viewpager);
        waitFor("the course page", () -> pager.getChildCount() > 0);
        tab(main, 0);
        assertTrue(shownTab(main) instanceof HomePageFragment);
        tab(main, 3);
        // assertSame proves the very instance is shown again, not a rebuilt one, and its first
        // page is still visible.
        assertSame(videos, shownTab(main));
        assertTrue(pager.getChildAt(0).isShown());
    }
}
