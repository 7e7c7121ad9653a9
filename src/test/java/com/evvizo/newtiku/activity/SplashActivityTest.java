/*
 * Covers SplashActivity's two start paths and its update check. With no "COME" preference it shows
 * GuideFragment, whose go button on the last page stores "COME" = "1" and opens login. With "COME"
 * set it shows SplashFragment, which asks for permissions and then compares the version numbers
 * set by StandInServer.setVersion. From there it opens login, replays a stored login to the main
 * screen, or shows an update dialog; a forced update uses VersionDialogMustFragment.
 */
package com.evvizo.newtiku.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.fragment.GuideFragment;
import com.evvizo.newtiku.fragment.SplashFragment;
import com.evvizo.newtiku.fragment.VersionDialogMustFragment;
import com.evvizo.newtiku.until.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends TestSupport {

    @Test
    public void firstRunShowsTheGuideWhoseGoButtonOpensLogin() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(fragment(activity) instanceof GuideFragment);
        ViewPager pager = activity.findViewById(R.id.guide_viewPager);
        // The guide has four pages, and the go button stays gone until index 3, the last one, is
        // selected.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_go).getVisibility());
        pager.setCurrentItem(3);
        // idle() lets the page change reach the guide's listener before the visibility is read.
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_go).getVisibility());
        click(activity, R.id.btn_go);
        assertEquals("1", PreferenceStore.getInstance().getString("COME"));
        next(LoginActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashAsksPermissionsThenChecksForUpdateAndOpensLogin() {
        PreferenceStore.getInstance().putString("COME", "1");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SplashFragment splash = (SplashFragment) fragment(activity);
        // SplashFragment asks for three permissions at once. The test grants them and calls the
        // callback itself with request code 100 and one result of 0, PERMISSION_GRANTED.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        grantPermissions();
        splash.onRequestPermissionsResult(100, new String[0], new int[] {0});
        next(LoginActivity.class);
    }

    @Test
    public void aStoredLoginIsReplayedToTheMainScreen() {
        logInThroughApp(PASSWORD);
        // Clearing the token shows that the later splash run obtains a new one from the saved
        // login.
        Constant.TOKENS = "";

        PreferenceStore.getInstance().putString("COME", "1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(MainActivity.class);
        assertFalse(Constant.TOKENS.isEmpty());
    }

    @Test
    public void anIgnoredOptionalUpdateIsNotOfferedAgain() {
        // These version numbers make the update optional. After it is ignored, 13 must be the
        // value stored under apkCodeIgnore.
        StandInServer.setVersion(13, 10);
        PreferenceStore.getInstance().putString("COME", "1");
        grantPermissions();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = (AlertDialog) waitForDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_ignore)).setChecked(true);
        // Ticking cb_ignore and then pressing the negative button stores the offered version and
        // goes on to login.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(13, PreferenceStore.getInstance().getInt("apkCodeIgnore"));
        next(LoginActivity.class);

        // Resetting the dialog record lets the final assertNull prove that the second run shows no
        // dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(LoginActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aVersionBelowTheMinimumGetsTheForcedDialog() {
        StandInServer.setVersion(14, 13);
        PreferenceStore.getInstance().putString("COME", "1");
        grantPermissions();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForDialog();
        // The forced case is told apart by the fragment registered under
        // VersionDialogMustFragment's tag, not by the dialog alone.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(VersionDialogMustFragment.TAG_ALERT_DIALOG));
    }

    private static android.support.v4.app.Fragment fragment(SplashActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
