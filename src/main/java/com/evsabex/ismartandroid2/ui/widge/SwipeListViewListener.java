package com.evsabex.ismartandroid2.ui.widge;

/**
 * Callback contract for a swipeable list. Positions are adapter positions; onDismiss receives them
 * in reverse sorted order so removing each index in turn never shifts the ones still to be
 * removed. onChangeSwipeMode lets each item override the list's swipe mode, and onMove reports the
 * live offset during a drag.
 */
public interface SwipeListViewListener {

    /**
     * Called when open animation finishes
     * @param position Position of opened item
     * @param toRight If open to right
     */
    public void onOpened(int position, boolean toRight);


    /**
     * Called when close animation finishes
     * @param position Position of closed item
     * @param fromRight If close from right
     */
    public void onClosed(int position, boolean fromRight);

    /**
     * Called when a front view has been clicked
     * @param position The position of the view in the list
     */
    public void onClickFrontView(int position);

    /**
     * Called when a back view has been clicked
     * @param position The position of the view in the list
     */
    public void onClickBackView(int position);


    /**
     * Called when items have been dismissed
     * @param reverseSortedPositions Positions of the dismissed items
     */
    public void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when an item starts opening
     */
    public void onStartOpen(int position, int action, boolean right);

    /**
     * Called when an item starts closing
     */
    public void onStartClose(int position, boolean right);


    /**
     * Called to determine the swipe mode of an item
     * @param position Position of the item
     * @return The swipe mode to use
     */
    public int onChangeSwipeMode(int position);

    /**
     * Called while an item is being moved
     * @param position Position of the moved item
     * @param swapRight Current offset of the item
     */
    public void onMove(int position, float swapRight);

    /**
     * Called when the list has changed
     */
    void onListChanged();

    /**
     * Called each time the checked state of an item changes in choice mode
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * Called when choice mode ends
     */
    void onChoiceEnded();

    /**
     * Called when choice mode starts
     */
    void onChoiceStarted();

    /**
     * Called when the last item of the list is reached
     */
    void onLastListItem();

    /**
     * Called when the first item of the list is reached
     */
    void onFirstListItem();
}
