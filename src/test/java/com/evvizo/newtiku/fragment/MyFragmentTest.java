/*
 * Tests the main screen's my tab, main tab 4. It checks the logged-out and logged-in headers and
 * the screens the buttons open, then the update dialog's ignore choice and a late update-check
 * message after the activity is destroyed. It ends with logout. Login state comes from the
 * login_id preference, where "0" is logged out in these tests. CreateFragmentActivity is
 * identified by the fragment it hosts in android.R.id.content.
 */
package com.evvizo.newtiku.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.AdviceActivity;
import com.evvizo.newtiku.activity.ChangePwdActivity;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.until.PreferenceStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest extends TestSupport {

    private static Fragment hosted(CreateFragmentActivity activity) {
        // Fragments added to the activity's content view are found by that container id.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void myTabShowsTheAccountChecksForUpdatesAndOpensItsScreens() {
        logIn();
        // Setting login_id to "0" after logIn() makes the tab show the 登录/注册 header, and its
        // button opens LoginActivity.
        PreferenceStore.getInstance().putString("login_id", "0");
        MainActivity loggedOut = mainTab(4);
        assertEquals("登录/注册", text(loggedOut, R.id.login_register));
        click(loggedOut, R.id.login_register);
        next(LoginActivity.class);

        logIn();
        MainActivity my = mainTab(4);
        assertEquals(PHONE, text(my, R.id.login_register));
        assertEquals("初级会计精品班", text(my, R.id.myclass));
        click(my, R.id.update);
        // With no setVersion call, the update check ends in the already-latest toast.
        waitForToast("已经是最新版本了!");
        click(my, R.id.change);
        next(ChangePwdActivity.class);
        click(my, R.id.advice);
        next(AdviceActivity.class);
        click(my, R.id.head);
        assertTrue(hosted(next(CreateFragmentActivity.class)) instanceof MyDataFragment);
        click(my, R.id.about);
        assertTrue(hosted(next(CreateFragmentActivity.class)) instanceof AboutUsFragment);
    }

    @Test
    public void anIgnoredUpdateIsRememberedAndNotDownloaded() {
        // Version 13 is offered so the update dialog appears, and 13 is the code the ignore box
        // must store.
        StandInServer.setVersion(13, 10);
        logIn();
        MainActivity my = mainTab(4);
        click(my, R.id.update);
        AlertDialog dialog = (AlertDialog) waitForDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_ignore)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(13, PreferenceStore.getInstance().getInt("apkCodeIgnore"));
        // Ignoring the update must start no service at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void anUpdateCheckErrorAfterTheScreenIsGoneIsDropped() {
        logIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tab(main.get(), 4);
        MyFragment my = (MyFragment) shownTab(main.get());
        // The handler still delivers messages after destroy, so this one has to be dropped without
        // touching the gone views; the test passes if idle() throws nothing.
        main.destroy();
        my.handler.sendEmptyMessage(1); // what the check's error result sends
        idle();
    }

    @Test
    public void logoutClearsTheLoginTellsTheAppAndTheTabsShowItLoggedOut() {
        logIn();
        MainActivity main = mainTab(4);
        Fragment my = shownTab(main);
        click(main, R.id.login_out);
        assertEquals("0", PreferenceStore.getInstance().getString("login_id"));
        assertEquals("", Constant.TOKENS);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The app is told through the two broadcasts sent last, layout before delete2. Indexing
        // from the end makes earlier broadcasts from logIn or the tab irrelevant.
        assertEquals("action_demo_layout", sent.get(sent.size() - 2).getAction());
        assertEquals("action_demo_delete2", sent.get(sent.size() - 1).getAction());
        // A different fragment in the tab after logout shows the tab was rebuilt rather than only
        // relabelled.
        assertNotSame(my, shownTab(main));
        assertEquals(main.getString(R.string.login_register), text(main, R.id.login_register));
    }
}
