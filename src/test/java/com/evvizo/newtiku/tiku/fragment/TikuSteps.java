package com.evvizo.newtiku.tiku.fragment;

import static com.evvizo.newtiku.TestSupport.*;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.tiku.activity.AnswerActivity;
import com.evvizo.newtiku.tiku.activity.DirectorySeActivity;
import com.evvizo.newtiku.tiku.store.TikuDbHelper;
import com.evvizo.newtiku.until.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

/** Steps the question-bank tests share: open the tab, tap rows, come back with a result, answer. */
final class TikuSteps {

    private TikuSteps() {
    }

    /** Logs in through the login screen (category "abc") and opens the question-bank tab; waits for the tree. */
    static MainActivity openTab() {
        forgetDatabase();
        MainActivity main = logInThroughApp(PASSWORD);
        tab(main, 1);
        waitFor("the directory tree", () -> screen(main).contains("初级会计实务"));
        return main;
    }

    /** Each test has a new app with its own files: the question-bank database of an earlier test is let go. */
    static void forgetDatabase() {
        try {
            java.lang.reflect.Field instance = TikuDbHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs steps with the network down: every request goes to a proxy that nothing listens on. */
    static void offline(Runnable steps) {
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        try {
            steps.run();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    /** Taps the row of the list (listId) that shows text. */
    static void tapRow(Activity activity, int listId, String text) {
        row(activity, listId, text).performClick();
        idle();
    }

    static View row(Activity activity, int listId, String text) {
        AdapterView<?> list = activity.findViewById(listId);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        fail("no row " + text + " in " + screen(activity));
        return null;
    }

    /** The user backs out of child: it finishes and its result goes to parent. */
    static void back(Activity parent, ActivityController<? extends Activity> child) {
        Activity screen = child.get();
        screen.findViewById(R.id.img_back).performClick();
        child.pause().stop().destroy();
        shadowOf(parent).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Opens a bank from the tab by the names on the rows, level by level; returns the directory screens and the bank last. */
    static List<ActivityController<? extends Activity>> openBank(Activity tab, String... rows) {
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        Activity list = tab;
        for (int i = 0; i < rows.length; i++) {
            tapRow(list, list == tab ? R.id.first_directory : R.id.second_directory, rows[i]);
            ActivityController<? extends Activity> screen = i < rows.length - 1
                    ? open(DirectorySeActivity.class)
                    : open(AnswerActivity.class);
            screens.add(screen);
            list = screen.get();
        }
        return screens;
    }

    /** Waits for the question "n/total" to be shown. */
    static void waitForPage(Activity bank, String page) {
        waitFor("question " + page, () -> page.equals(((TextView) bank.findViewById(R.id.mymenu)).getText().toString()));
    }

    /** Taps the options (0 = A) of the shown question, then "show answer"; returns the mark shown. */
    static int answer(Activity screen, int... options) {
        AdapterView<?> list = screen.findViewById(R.id.read);
        for (int option : options) {
            list.getChildAt(option).performClick();
            idle();
        }
        click(screen, R.id.show_answer);
        Bitmap mark = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.right_or_wrong)).getDrawable()).getBitmap();
        BitmapLoader bitmaps = BitmapLoader.getInstance();
        return mark == bitmaps.loadBitmap(R.drawable.answertrue, screen) ? R.drawable.answertrue
                : mark == bitmaps.loadBitmap(R.drawable.answerwrong, screen) ? R.drawable.answerwrong : 0;
    }
}
