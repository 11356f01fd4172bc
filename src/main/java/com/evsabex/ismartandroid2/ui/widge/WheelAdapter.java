package com.evsabex.ismartandroid2.ui.widge;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {

    /**
     * Returns items count
     *
     * @return the items count
     */
    public int getItemsCount();

    /**
     * Returns the longest string length
     *
     * @return the maximum length
     */
    public int getMaximumLength();

    /**
     * Returns the item by index
     *
     * @param index the item index
     * @return the item
     */
    public String getItem(int index);

}
