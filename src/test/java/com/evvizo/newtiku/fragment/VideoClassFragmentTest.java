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
import com.evvizo.newtiku.model.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoClassFragmentTest extends TestSupport {

    @Test
    public void aCategoryOpensItsClassesAClassItsVideosAndAllCategoriesTheFullGrid() {
        logIn();
        Activity courses = mainTab(3);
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
            list.scrollListBy(list.getHeight() / 2);
            return list.getAdapter().getCount() == 9 + 1 && screen(videos).contains("[暂无更多]");
        });
        assertTrue(screen(videos).contains("1.9 本章习题讲解"));
    }
}
