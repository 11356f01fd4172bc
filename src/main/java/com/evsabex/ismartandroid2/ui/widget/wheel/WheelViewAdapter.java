package com.evsabex.ismartandroid2.ui.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based adapter. The wheel asks it for item views and gets notified through the registered
 * observers when the data changes.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data
     * set. You can either create a View manually or inflate it from an XML
     * layout file. When the View is inflated, the parent View (GridView,
     * ListView...) will apply layout parameters using the layout params set in
     * xml. Use {@link #getEmptyItem(View, ViewGroup)} to return view if its
     * value is null in xml.
     * 
     * @param index The position of the item within the adapter's data set of
     *            the item whose view we want.
     * @param view A View that can be reused to display the current item
     * @param parent The parent that this view will eventually be attached to
     * @return Item view or undefined if there are no items
     */
    public View getItem(int index, View view, ViewGroup parent);

    /**
     * It will invoked if it's only when your set the empty view in xml and the
     * default value of mEmptyItemResourceId is 0.
     * 
     * @param view A View to reused,or the view of related to your
     *            mEmptyItemResourceId
     * @param parent The parent View
     * @return The empty view related to your mEmptyItemResourceId
     */
    public View getEmptyItem(View view, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     * 
     * @param observer the object that gets notified when the data set changes.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * 
     * @param observer The object to unregister.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
