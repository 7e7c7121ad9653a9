package com.evvizo.newtiku.fragment;

import static com.evvizo.newtiku.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.activity.ZiXunInforActivity;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.model.LoginResult;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.banners.Banner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    @BeforeClass
    public static void server() {
        startServer();
    }

    /** What a login through the app leaves: the flag, the user, the token, the bank's name. */
    public static UserInfo logIn() {
        grantPermissions();
        LoginResult[] answer = new LoginResult[1];
        AppManager.getInstance().getDataStore().login(PHONE, PASSWORD, r -> answer[0] = r, e -> { }, r -> { });
        waitFor("login", () -> answer[0] != null);
        UserInfo user = answer[0].getResult();
        user.setUsername(PHONE);
        user.setPwd(PASSWORD);
        PreferenceStore.getInstance().putString("login_id", "1");
        PreferenceStore.getInstance().saveObject(RuntimeEnvironment.getApplication(), "userinfos", user);
        Constant.TOKENS = user.getToken();
        Constant.USERNAME = PHONE;
        NewVideo.appProcessName = user.getVtitle().substring(1);
        return user;
    }

    /** Hosts a fragment the way the app hosts screens without their own activity. */
    public static CreateFragmentActivity host(Class<? extends Fragment> fragment, android.os.Bundle args) {
        CreateFragmentActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), fragment, args);
        return next(CreateFragmentActivity.class);
    }

    /** Glide has put the server's picture into the view (after its cross-fade from the placeholder). */
    public static boolean loaded(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof GlideBitmapDrawable
                || d instanceof TransitionDrawable && ((TransitionDrawable) d).getDrawable(1) instanceof GlideBitmapDrawable;
    }

    @Test
    public void homeShowsBannersVideosAndLivesRefreshesAndOpensABannersNews() throws Exception {
        logIn();
        Activity activity = host(HomePageFragment.class, null);
        ListView videos = activity.findViewById(R.id.listview);
        GridView lives = activity.findViewById(R.id.id_gridView);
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
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor("the refresh to end", () -> !refresh.isRefreshing());
        assertEquals(6, videos.getAdapter().getCount());

        picture.performClick();
        assertTrue(nextIntent(ZiXunInforActivity.class).getStringExtra("webdata").endsWith("files/page/news1.html"));
    }
}
