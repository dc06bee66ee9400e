/*
 * Stand-in for the ViewPagerIndicator library's PageIndicator interface: the served build of that
 * library takes the support-library ViewPager, the app's screens pass androidx's. The members the app
 * calls.
 */
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
