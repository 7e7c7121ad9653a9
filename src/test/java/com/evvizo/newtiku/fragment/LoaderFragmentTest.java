/*
 * Exercises the downloads tab, main tab 2, whose pager holds a downloading page (0) and a finished
 * page (1), using DownService and the test server's adjustable file rate. The first test watches a
 * download's speed and progress, stops and restarts it by tapping, and sees it move to the
 * finished page. The second starts a download while another tab is shown. The third deletes
 * checked rows from the finished list and checks both the database rows and the files on disk.
 */
package com.evvizo.newtiku.fragment;

import static com.evvizo.newtiku.downloader.service.DownServiceTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.downloader.db.DownloadDao;
import com.evvizo.newtiku.downloader.model.VideoInfo;
import com.evvizo.newtiku.downloader.service.DownService;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.YzzTab2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoaderFragmentTest extends TestSupport {

    @Before
    public void empty() {
        // Rows left by an earlier test would change every count asserted below.
        clearDownloads();
    }

    /** The list on a page of the downloads tab (0 downloading, 1 finished), that page shown. */
    public static ListView downloadList(MainActivity downloads, int page) {
        ((ViewPager) downloads.findViewById(R.id.viewpager2)).setCurrentItem(page);
        // idle() lets the pager finish switching, so the chosen page's fragment has its view
        // before the list is looked up in it.
        idle();
        return ((LoaderFragment) shownTab(downloads)).fragments.get(page).getView().findViewById(R.id.listview);
    }

    @Test
    public void theTabShowsLiveProgressATapStopsAndStartsAndTheFinishedVideoMovesOver() {
        logIn();
        // A limited file rate keeps the download running long enough for its speed text, ending in
        // /s, and a nonzero progress to be seen.
        StandInServer.setFileRate(10_000);
        ServiceController<DownService> service = command(null, DownService.ACTION_START, record("v1004", "原画", 40));
        MainActivity downloads = mainTab(2);
        ListView list = downloadList(downloads, 0);
        waitFor("live speed", () -> list.getChildCount() == 1 && state(list).endsWith("/s"));
        assertTrue(((ProgressBar) list.getChildAt(0).findViewById(R.id.progressBar)).getProgress() > 0);

        list.getChildAt(0).performClick();
        // Each row tap is followed by runStarted(service) before its effect is awaited; the
        // controller it returns is kept for the restart tap.
        service = runStarted(service);
        waitFor("the stop", () -> "等待下载".equals(state(list)));
        StandInServer.setFileRate(0);
        list.getChildAt(0).performClick();
        runStarted(service);
        waitFor("the finish", () -> list.getAdapter().getCount() == 0);

        YzzTab2 tabs = downloads.findViewById(R.id.tab2);
        // tabs.getWidth() and getHeight() must be above zero by now, since Bitmap.createBitmap
        // rejects a zero size.
        tabs.draw(new Canvas(Bitmap.createBitmap(tabs.getWidth(), tabs.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) downloads.findViewById(R.id.viewpager2)).getCurrentItem());
        assertTrue(screen(downloads), screen(downloads).contains("[v1004(原画).mp4]"));

        // With login_id set to "0" the reopened tab leads to LoginActivity. The update broadcast
        // sent after that must then be handled without error by whatever is still registered.
        PreferenceStore.getInstance().putString("login_id", "0");
        mainTab(2);
        nextIntent(LoginActivity.class);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownService.ACTION_UPDATE));
        idle();
    }

    @Test
    public void aDownloadStartedOnAnotherTabIsListedWhenTheTabShowsAgain() {
        logIn();
        MainActivity main = mainTab(2);
        ListView list = downloadList(main, 0);
        tab(main, 0);
        StandInServer.setFileRate(40_000);
        // The download starts while tab 0 shows, so the list must pick it up when tab 2 is shown
        // again, not only when the list is first created.
        command(null, DownService.ACTION_START, record("v1004", "原画", 40));
        tab(main, 2);
        waitFor("the running download", () -> list.getChildCount() == 1 && state(list).endsWith("/s"));
        waitFor("the finish", () -> list.getAdapter().getCount() == 0);
        assertEquals(1, downloadList(main, 1).getAdapter().getCount());
    }

    @Test
    public void deleteRemovesOnlyTheCheckedRowsWithTheirFiles() {
        logIn();
        VideoInfo first = record("v1005", "流畅", 10);
        VideoInfo second = record("v1006", "标清", 20);
        command(null, DownService.ACTION_START, first);
        command(null, DownService.ACTION_START, second);
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        // Both records are finished in the database before the tab opens, so both rows appear on
        // the finished page.
        waitFor("two downloads", () -> dao.queryFinishedVideos(PHONE, "1").size() == 2);
        MainActivity downloads = mainTab(2);
        ListView finished = downloadList(downloads, 1);
        waitFor("two rows", () -> finished.getChildCount() == 2);

        // A long click opens the edit popups with the pressed row checked, so the count label
        // reads 已选1个 (one selected).
        finished.getChildAt(0).performLongClick();
        idle();
        assertEquals("已选1个", ((TextView) popupView(R.id.tv2)).getText().toString());
        // The row's title is read before deleting; it is also the name of the file checked on disk
        // below.
        String deleted = ((TextView) finished.getChildAt(0).findViewById(R.id.title)).getText().toString();
        deleteChecked();
        assertEquals(1, finished.getAdapter().getCount());
        assertEquals(1, dao.queryFinishedVideos(PHONE, "1").size());
        File dir = new File(CommonUtil.getDownloadPath(downloads, PHONE, "1"));
        assertFalse(new File(dir, deleted).exists());
        assertEquals(1, dir.list().length);

        finished.getChildAt(0).performLongClick();
        idle();
        // After tv1 in the popup, the delete empties the list, the folder and the database
        // together.
        popupView(R.id.tv1).performClick();
        deleteChecked();
        assertEquals(0, finished.getAdapter().getCount());
        assertEquals(0, dir.list().length);
        assertTrue(dao.queryFinishedVideos(PHONE, "1").isEmpty());
    }

    private static void deleteChecked() {
        popupView(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitForToast("删除成功");
    }

    private static String state(ListView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.downState)).getText().toString();
    }

    /** A view of the edit popups shown over the tab. */
    private static View popupView(int id) {
        // Popups live in their own windows, so the activity's findViewById cannot reach them. Only
        // a shown view is returned, which skips hidden views carrying the same id.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) return view;
        }
        // Failing with an AssertionError turns a missing popup into a test failure that names the
        // id.
        throw new AssertionError("no popup view " + id);
    }
}
