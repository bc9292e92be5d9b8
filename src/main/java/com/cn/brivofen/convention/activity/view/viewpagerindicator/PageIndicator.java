package com.cn.brivofen.convention.activity.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Extends the page change listener so the indicator itself receives the pager's scroll and
 * selection events.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(HackyViewPager view);

    /**
     * initialPosition is the page the indicator starts on, instead of the pager's current item.
     */
    public void setViewPager(HackyViewPager view, int initialPosition);

    public void notifyDataSetChanged();

    /**
     * Set the current page of both the ViewPager and indicator.
     */
    public void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
