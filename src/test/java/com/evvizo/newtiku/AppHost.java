package com.evvizo.newtiku;

import static com.evvizo.newtiku.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evvizo.newtiku.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Not a test (surefire runs *Test only): the app as a program, run by AppMain. It starts the stand-in server,
 * launches the launcher activity, plays the user (the guide, a login with -Dapp.phone/-Dapp.password, a second
 * start that replays the stored login), follows every activity the app starts and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private Activity current;

    @BeforeClass
    public static void server() {
        System.out.println("APP: stand-in server at " + StandInServer.start());
    }

    @Test
    public void run() throws Exception {
        grantPermissions();

        System.out.println("APP: first start");
        show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        ViewPager guide = current.findViewById(R.id.guide_viewPager);
        guide.setCurrentItem(guide.getAdapter().getCount() - 1);
        settle();
        click(current, R.id.btn_go);
        settle();

        type(current, R.id.phone, System.getProperty("app.phone", PHONE));
        type(current, R.id.password, System.getProperty("app.password", PASSWORD));
        click(current, R.id.login);
        settle();

        System.out.println("APP: second start");
        show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        settle();
        System.out.println("APP: done");
    }

    /** Runs the app for a while, showing every activity it starts and every toast. */
    private void settle() throws Exception {
        String toast = ShadowToast.getTextOfLatestToast();
        long end = System.currentTimeMillis() + Long.getLong("app.settle.ms", 3000);
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                show(Robolectric.buildActivity(type, next).setup().get());
            }
            String latest = ShadowToast.getTextOfLatestToast();
            if (latest != null && !latest.equals(toast)) {
                System.out.println("APP: toast: " + latest);
                toast = latest;
            }
            Thread.sleep(20);
        }
        System.out.println("APP: screen " + screen(current));
    }

    private void show(Activity activity) {
        current = activity;
        idle();
        System.out.println("APP: screen " + screen(activity));
    }
}
