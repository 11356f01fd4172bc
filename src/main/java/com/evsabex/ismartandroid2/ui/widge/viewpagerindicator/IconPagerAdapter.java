/*
 * Supplies an icon resource id for each page index plus the page count.
 */
package com.evsabex.ismartandroid2.ui.widge.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);
    
    // From PagerAdapter
    int getCount();
}
