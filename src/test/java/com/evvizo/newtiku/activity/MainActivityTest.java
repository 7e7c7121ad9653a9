package com.evvizo.newtiku.activity;

import static com.evvizo.newtiku.TestSupport.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.fragment.HomePageFragment;
import com.evvizo.newtiku.fragment.MyFragment;
import com.evvizo.newtiku.fragment.VideoFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @BeforeClass
    public static void server() {
        startServer();
    }

    @Before
    public void logIn() {
        grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, PHONE);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        main = next(MainActivity.class);
    }

    private Fragment shown() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.main_content && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    private void tab(int index) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(index).performClick();
        idle();
    }

    @Test
    public void theTabsSwitchAndKeepTheirPages() {
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildCount());
        assertTrue(shown() instanceof HomePageFragment);
        tab(3);
        VideoFragment videos = (VideoFragment) shown();
        ViewPager pager = videos.getView().findViewById(R.id.viewpager);
        waitFor("the course page", () -> pager.getChildCount() > 0);
        tab(0);
        assertTrue(shown() instanceof HomePageFragment);
        tab(3);
        assertSame(videos, shown());
        assertTrue(pager.getChildAt(0).isShown());
    }

    @Test
    public void logoutOnTheMyTabShowsItLoggedOut() {
        tab(4);
        MyFragment my = (MyFragment) shown();
        assertEquals(PHONE, ((TextView) my.getView().findViewById(R.id.login_register)).getText().toString());
        click(main, R.id.login_out);
        MyFragment rebuilt = (MyFragment) shown();
        assertNotSame(my, rebuilt);
        assertEquals(main.getString(R.string.login_register),
                ((TextView) rebuilt.getView().findViewById(R.id.login_register)).getText().toString());
    }
}
