/*
 * Shows four guide images in a ViewPager with a row of indicator dots, and a button on the last
 * page that leads to login. onCreateView loads the bitmaps and builds one ImageView page per
 * bitmap. It then wires the listeners and finally takes the dots from the indicator layout's
 * children. A dot that is disabled marks the current page, and updateIndicator keeps exactly one
 * dot disabled. Swiping and tapping a dot both go through updateIndicator.
 */
package com.evvizo.newtiku.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.adapter.ImagePagerAdapter;
import com.evvizo.newtiku.until.BitmapLoader;
import com.evvizo.newtiku.until.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends Fragment implements View.OnClickListener {

    private ViewPager viewPager;
    private Button goButton;
    private LinearLayout indicatorLayout;
    private ImagePagerAdapter pagerAdapter;
    private List<ImageView> pageViews;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private BitmapLoader bitmapLoader;
    private int currentPage;
    private ImageView[] indicators;
    private  PreferenceStore  prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        prefs = AppManager.getInstance().getStorage();
        bindViews(view);
        loadImages();
        setListeners();
        // Must run after loadImages, because the indicator array is sized from bitmaps, which is
        // empty until then.
        initIndicators();

        return view;
    }

    private void initIndicators() {
        // Assumes indicatorLayout has at least as many ImageView children as there are bitmaps; a
        // missing child gives null and the setEnabled call fails.
        indicators = new ImageView[bitmaps.size()];
        for (int i = 0; i < bitmaps.size(); i++) {
            indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
            indicators[i].setEnabled(true);
            indicators[i].setOnClickListener(this);
            indicators[i].setTag(i);
        }

        currentPage = 0;
        indicators[currentPage].setEnabled(false);
    }

    private void bindViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.guide_viewPager);
        goButton = (Button) rootView.findViewById(R.id.btn_go);
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ll);
    }


    private void loadImages() {
        bitmapLoader = BitmapLoader.getInstance();
        Bitmap guide1 = bitmapLoader.loadBitmap(R.drawable.guide1, getActivity());
        Bitmap guide2 = bitmapLoader.loadBitmap(R.drawable.guide2, getActivity());
        Bitmap guide3 = bitmapLoader.loadBitmap(R.drawable.guide3, getActivity());
        Bitmap guide4 = bitmapLoader.loadBitmap(R.drawable.guide4, getActivity());

        bitmaps.add(guide1);
        bitmaps.add(guide2);
        bitmaps.add(guide3);
        bitmaps.add(guide4);

        pageViews = new ArrayList<>();
        for (int i = 0; i < bitmaps.size(); i++) {
            ImageView img = new ImageView(getActivity());
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setImageBitmap(bitmaps.get(i));
            pageViews.add(img);
        }

        pagerAdapter = new ImagePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
    }


    private void setListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                // Index 3 is the last of the four pages loaded in loadImages, so the go button
                // shows only there; adding or removing a guide image needs this number changed
                // too.
                if (position == 3) {
                    goButton.setVisibility(View.VISIBLE);
                } else {
                    goButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the loader's bitmaps before leaving. "COME" is stored as "1" before
                // LoginActivity starts, and finishing the host keeps the guide off the back stack.
                bitmapLoader.release();
                prefs.putString("COME","1");
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        });
    }

    private void updateIndicator(int newIndex) {
        // Ignores out-of-range indexes and the current page. For example, with currentPage 0 and
        // newIndex 2, dot 2 is disabled, dot 0 is enabled again and currentPage becomes 2.
        if (newIndex < 0 || newIndex > bitmaps.size() - 1 || currentPage == newIndex) {
            return;
        }

        indicators[newIndex].setEnabled(false);
        indicators[currentPage].setEnabled(true);
        currentPage = newIndex;
    }

    /*
     * 跳转到指定下标的页面
     */
    private void goToPage(int newIndex) {
        if (newIndex < 0 || newIndex >= bitmaps.size()) {
            return;
        }

        viewPager.setCurrentItem(newIndex);
    }

    @Override
    public void onClick(View v) {
        // The tag is the dot's index set in initIndicators. If the page change listener has
        // already moved currentPage, the following updateIndicator call returns early.
        int position = (Integer) v.getTag();
        goToPage(position);
        updateIndicator(position);
    }
}
