package com.evvizo.newtiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.fragment.VideoListFragment;
import com.evvizo.newtiku.model.ClassResponse;
import com.evvizo.newtiku.model.LoginResult;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.network.ApiClient;
import com.evvizo.newtiku.until.PreferenceStore;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * What the tests share: the stand-in server, the main loop, the screens the app opens, a login.
 * A test class that talks to the server extends it: the server starts before the class and is back
 * to its seed after each test.
 */
public abstract class TestSupport {

    public static final String PHONE = "13800138000";
    public static final String NO_CATEGORY_PHONE = "13900139000";
    public static final String PASSWORD = "abc123";

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /**
     * Each test is a new app with a new Glide (a load whose answer was dropped with the old main loop
     * would hold every later load of that picture; Glide.tearDown is its own hook for tests). It is made
     * here, once the new app is installed: an old screen that Glide's threads wake up lays itself out in
     * the next test's set-up, and must find a Glide there rather than build one before its app is installed.
     */
    @Before
    public void newGlide() throws ReflectiveOperationException {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Glide.get(RuntimeEnvironment.getApplication());
    }

    /**
     * What the app left running outlives the test: its requests still in flight are cancelled (an
     * answer to the old token would log the next test out). Then the server is back to its seed.
     */
    @After
    public void reset() {
        NewVideo.getInstance().cancelAll(NewVideo.TAG);
        StandInServer.reset();
    }

    /**
     * What a login through the app leaves (the flag, the user, the token, the bank's name), from the
     * server's real login answer, with the app's permissions granted.
     */
    public static void logIn() {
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
        NewVideo.categoryCode = user.getVtitle().substring(1);
    }

    /** The same account logs in on another phone: the server drops the token this app holds. */
    public static void logInOnAnotherPhone() throws IOException {
        HttpURLConnection other = (HttpURLConnection) new URL(ApiClient.BASE_URL + "sp_login.php").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(("username=" + PHONE + "&password=" + PASSWORD + "&udid=another-phone").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, other.getResponseCode());
    }

    /** Logs in on the login screen; returns the main screen it opens. */
    public static MainActivity logInThroughApp(String password) {
        grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, PHONE);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return next(MainActivity.class);
    }

    /** Opens the main screen and taps a tab on its bar (0 home, 1 question bank, 2 downloads, 3 my videos, 4 my). */
    public static MainActivity mainTab(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, index);
        return main;
    }

    public static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(index).performClick();
        idle();
    }

    /** The tab's fragment that the main screen shows. */
    public static Fragment shownTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.main_content && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /** Hosts a fragment the way the app hosts screens without their own activity. */
    public static CreateFragmentActivity host(Class<? extends Fragment> fragment, Bundle args) {
        CreateFragmentActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), fragment, args);
        return next(CreateFragmentActivity.class);
    }

    /** The user scrolls a list or grid until the item shows, and taps it. */
    public static void tap(AbsListView list, int position) {
        waitFor("item " + position, () -> {
            if (list.getChildAt(position - list.getFirstVisiblePosition()) != null) {
                return true;
            }
            list.scrollListBy(list.getHeight() / 2);
            return false;
        });
        list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
        idle();
    }

    /** The video list of the first class of category 11, hosted as the class list opens it. */
    public static CreateFragmentActivity firstClassVideos() {
        ClassResponse[] classes = new ClassResponse[1];
        AppManager.getInstance().getDataStore().fetchClassList(PHONE, "11", r -> classes[0] = r, e -> { }, r -> { });
        waitFor("the classes", () -> classes[0] != null);
        return host(VideoListFragment.class, VideoListFragment.newInstance(classes[0].getResult().get(0)).getArguments());
    }

    /** The device the app runs on is on Wi-Fi. */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main loop until the condition holds: the app's requests answer on other threads. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start an activity, then creates and shows it. */
    public static <T extends Activity> T next(Class<T> type) {
        return open(type).get();
    }

    /** next, keeping the activity's controller (for its life cycle or its result). */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(type)).setup();
    }

    public static Intent nextIntent(Class<? extends Activity> type) {
        final Intent[] started = new Intent[1];
        waitFor("an activity to start", () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // a permission request opens the system's dialog, not a screen of the app
            return started[0] != null && started[0].getComponent() != null;
        });
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            fail("started " + started[0].getComponent().getClassName() + ", expected " + type.getName());
        }
        return started[0];
    }

    public static String waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        return text;
    }

    public static Dialog waitForDialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** The screen as a user sees it: the activity and its visible texts. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        out.append(texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append(" | dialog:").append(texts(dialog.getWindow().getDecorView()));
        }
        return out.toString();
    }

    /** The visible texts of a view and its children. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.append(" [").append(text).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
