package com.evvizo.newtiku.fragment;

import static com.evvizo.newtiku.TestSupport.*;
import static com.evvizo.newtiku.fragment.HomePageFragmentTest.host;
import static com.evvizo.newtiku.fragment.HomePageFragmentTest.logIn;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.ClassifyActivity;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.activity.VideoClassActivity;
import com.evvizo.newtiku.model.ClassResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoClassFragmentTest {

    @BeforeClass
    public static void server() {
        startServer();
    }

    @Test
    public void aCategoryOpensItsClassesAClassItsVideosAndAllCategoriesTheFullGrid() {
        logIn();
        Activity courses = host(MyVideoFragment.class, null);
        GridView categories = courses.findViewById(R.id.gridView);
        waitFor("the categories", () -> categories.getAdapter().getCount() == 8);
        tap(categories, 0);
        Activity classes = next(VideoClassActivity.class);
        ListView classList = classes.findViewById(R.id.listview);
        waitFor("the classes", () -> classList.getAdapter() != null && classList.getAdapter().getCount() == 2);
        assertTrue(screen(classes), screen(classes).contains("[基础会计]"));
        tap(classList, 0);
        Activity videos = next(CreateFragmentActivity.class);
        ListView videoList = videos.findViewById(R.id.listView);
        waitFor("the first page", () -> videoList.getAdapter().getCount() == 7 + 1);
        assertTrue(screen(videos), screen(videos).contains("[第一章 总论]"));

        tap(categories, 7);
        Activity all = next(ClassifyActivity.class);
        GridView grid = all.findViewById(R.id.gridView);
        assertEquals(9, grid.getAdapter().getCount());
        assertTrue(screen(all), screen(all).contains("[职业道德]") && !screen(all).contains("请稍后"));
        tap(grid, 8);
        assertEquals("职业道德", ((com.evvizo.newtiku.model.VideoInfo) nextIntent(VideoClassActivity.class)
                .getSerializableExtra("videolistinfo")).getName());
    }

    @Test
    public void scrollingToTheEndLoadsTheLastPageAndSaysThereIsNoMore() {
        logIn();
        ClassResponse[] answer = new ClassResponse[1];
        AppManager.getInstance().getDataStore().fetchClassList(com.evvizo.newtiku.TestSupport.PHONE, "11",
                r -> answer[0] = r, e -> { }, r -> { });
        waitFor("the classes", () -> answer[0] != null);
        Bundle args = VideoListFragment.newInstance(answer[0].getResult().get(0)).getArguments();
        Activity videos = host(VideoListFragment.class, args);
        ListView list = videos.findViewById(R.id.listView);
        waitFor("the first page", () -> list.getAdapter().getCount() == 7 + 1);
        // the user scrolls down to the list's end
        waitFor("the last page", () -> {
            list.scrollListBy(list.getHeight() / 2);
            return list.getAdapter().getCount() == 9 + 1;
        });
        waitFor("the end of the list", () -> {
            list.scrollListBy(list.getHeight() / 2);
            return screen(videos).contains("[暂无更多]");
        });
        assertTrue(screen(videos).contains("1.9 本章习题讲解"));
    }

    /** A tap on a grid tile or list row, as the user taps the item's view. */
    static void tap(android.widget.AbsListView list, int position) {
        waitFor("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null
                || scrollTo(list, position));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        row.performClick();
        idle();
    }

    private static boolean scrollTo(android.widget.AbsListView list, int position) {
        list.setSelection(position);
        return false;
    }
}
