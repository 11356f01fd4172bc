package com.evsabex.ismartandroid2.ui.widge;

/**
 * Told when a {@link DraggableGridView} item was dragged from oldIndex to newIndex.
 */
public interface OnRearrangeListener {
	/**
	 * Both values are child indexes, and the item now sits at newIndex.
	 */
	void onRearrange(int oldIndex, int newIndex);
}
