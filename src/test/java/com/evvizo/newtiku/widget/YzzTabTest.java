/*
 * Two layout tests of the tab bars. YzzTab, set up with a two-page ViewPager and given no
 * background, must add one child per page on its first draw. YzzTab2, measured 720 wide, must
 * scroll so that it follows its indicator once paging moves past the visible tabs.
 */
package com.evvizo.newtiku.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.evvizo.newtiku.until.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YzzTabTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aBarWithoutABackgroundBuildsItsTabsOnTheFirstDraw() {
        ViewPager pager = new ViewPager(activity);
        // The adapter supplies only a count of 2. The bar reads the page count, and no pages are
        // created.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        YzzTab tab = new YzzTab(activity);
        tab.setUpWithViewPager(pager);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(tab);
        // Measuring and laying out the parent gives the bar its 720 × 88 size before the draw.
        parent.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(88, MeasureSpec.EXACTLY));
        parent.layout(0, 0, 720, 88);

        parent.draw(new Canvas(Bitmap.createBitmap(720, 88, Bitmap.Config.ARGB_8888)));

        // One child per page: the draw alone built the two tabs.
        assertEquals(2, tab.getChildCount());
    }

    @Test
    public void pastTheLastVisibleTabTheBarScrollsWithTheIndicator() {
        YzzTab2 tab = new YzzTab2(activity);
        // Without this measure, the bar would have zero width and nothing to compare scrolling
        // against.
        tab.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(88, MeasureSpec.EXACTLY));

        // Offsets 0.5 and then 0.75 on page 1 put the indicator 1.75 tab widths along: 360 × 1.75
        // = 630. That is past the 720 pixels the screen shows.
        tab.onPageScrolled(1, 0.5f, 0);
        tab.onPageScrolled(1, 0.75f, 0);

        // two tabs of 360 a screen: the indicator went from its start to 630, and the bar with it
        assertEquals(630 - CommonUtil.dpToPx(activity, 5), tab.getScrollX());
    }
}
