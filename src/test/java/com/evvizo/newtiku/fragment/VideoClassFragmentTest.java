/*
 * Tests the course-category grid on main tab 3 and the class and video lists behind it. The test
 * server supplies eight categories, two classes and nine videos split into a page of seven and a
 * page of two. Two further tests log the same account in on another phone so the server answers
 * with code 3. They check that a later timeout still shows its toast and stops the spinner, and
 * that the logged-out answer still clears the login after the list fragment is removed.
 */
package com.evvizo.newtiku.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.ClassifyActivity;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.activity.VideoClassActivity;
import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.until.PreferenceStore;
import com.android.volley.TimeoutError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class VideoClassFragmentTest extends TestSupport {

    @Test
    public void aCategoryOpensItsClassesAClassItsVideosAndAllCategoriesTheFullGrid() {
        logIn();
        Activity courses = mainTab(3);
        GridView categories = courses.findViewById(R.id.gridView);
        // Eight cells show on the tab; the last one opens ClassifyActivity with the full grid of
        // nine.
        waitFor("the categories", () -> categories.getAdapter().getCount() == 8);
        tap(categories, 0);
        Activity classes = next(VideoClassActivity.class);
        ListView classList = classes.findViewById(R.id.listview);
        waitFor("the classes", () -> classList.getAdapter() != null && classList.getAdapter().getCount() == 2);
        assertTrue(screen(classes), screen(classes).contains("[基础会计]"));
        tap(classList, 0);
        Activity videos = next(CreateFragmentActivity.class);
        ListView videoList = videos.findViewById(R.id.listView);
        // 7 + 1 is the first page's seven videos plus one more adapter row.
        waitFor("the first page", () -> videoList.getAdapter().getCount() == 7 + 1);
        assertTrue(screen(videos), screen(videos).contains("[第一章 总论]"));

        // The courses activity is still alive under the screens opened since, so its grid can be
        // tapped again.
        tap(categories, 7);
        Activity all = next(ClassifyActivity.class);
        GridView grid = all.findViewById(R.id.gridView);
        assertEquals(9, grid.getAdapter().getCount());
        // The count is asserted without waiting, so the full grid's nine items must be there as
        // soon as it opens, with no 请稍后 (please wait) text left.
        assertTrue(screen(all), screen(all).contains("[职业道德]") && !screen(all).contains("请稍后"));
        tap(grid, 8);
        assertEquals("职业道德", ((VideoInfo) nextIntent(VideoClassActivity.class)
                .getSerializableExtra("videolistinfo")).getName());
    }

    @Test
    public void scrollingToTheEndLoadsTheLastPageAndSaysThereIsNoMore() {
        logIn();
        Activity videos = firstClassVideos();
        ListView list = videos.findViewById(R.id.listView);
        waitFor("the first page", () -> list.getAdapter().getCount() == 7 + 1);
        // the user scrolls down to the list's end: the second page has the last 2 videos
        waitFor("the last page", () -> {
            // Each poll scrolls by half the list's height until the second page and the 暂无更多 (no
            // more) row have appeared.
            list.scrollListBy(list.getHeight() / 2);
            return list.getAdapter().getCount() == 9 + 1 && screen(videos).contains("[暂无更多]");
        });
        assertTrue(screen(videos).contains("1.9 本章习题讲解"));
    }

    /** The first class's video list, shown; the account then logs in on another phone, so the server answers this one with code 3. */
    private static BaseListFragment<?> videosThenLoggedInElsewhere() throws Exception {
        CreateFragmentActivity videos = firstClassVideos();
        ListView list = videos.findViewById(R.id.listView);
        waitFor("the first page", () -> list.getAdapter().getCount() == 7 + 1);
        logInOnAnotherPhone();
        return (BaseListFragment<?>) videos.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void aTimeoutAfterAServerErrorIsStillShownAndEndsTheSpinner() throws Exception {
        logIn();
        BaseListFragment<?> list = videosThenLoggedInElsewhere();
        boolean[] answered = new boolean[1];
        // The listener flags a finished request whose URL contains a=3, so the toast is checked
        // only after that request is through.
        NewVideo.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered[0] |= r.getUrl().contains("a=3"));
        list.refreshData();
        waitFor("the server's answer", () -> answered[0]);
        assertEquals("账号在别处登录，请重新登录", ShadowToast.getTextOfLatestToast());
        // the next refresh times out
        list.refreshLayout.setRefreshing(true);
        // The spinner is set running and the timeout is fed straight to the fragment's error
        // listener, so no real request has to time out.
        list.volleyErrorListener.onErrorResponse(new TimeoutError());
        waitForToast("网络连接失败，请稍后重试");
        waitFor("the spinner to stop", () -> !list.refreshLayout.isRefreshing());
    }

    @Test
    public void aLoggedOutAnswerAfterTheUserLeftStillLogsOut() throws Exception {
        logIn();
        BaseListFragment<?> list = videosThenLoggedInElsewhere();
        list.refreshData();
        // The fragment is removed synchronously before its refresh is answered, so the logout has
        // to happen with no fragment attached.
        list.getFragmentManager().beginTransaction().remove(list).commitNow();
        waitFor("the logout", () -> "0".equals(PreferenceStore.getInstance().getString("login_id")));
    }
}
