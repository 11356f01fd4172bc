package com.evsabex.ismartandroid2.ui.widge.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setCurrentItem(int item);

    /**
     * Binds the pager and selects initialPosition as the current page.
     */
    void setViewPager(ViewPager view, int initialPosition);

    void setViewPager(ViewPager view);

    void notifyDataSetChanged();

    /**
     * The indicator is itself a page change listener, so other listeners get page events through
     * this.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
