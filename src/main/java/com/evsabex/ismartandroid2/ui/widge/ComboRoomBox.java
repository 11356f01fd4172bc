/*
 * Room drop-down that is a plain ComboBox, with its own listener type and setter.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Room drop-down of the add-house screen: a {@link ComboBox}.
 */
public class ComboRoomBox extends ComboBox {

	public ComboRoomBox(Context context) {
		super(context);
	}

	public ComboRoomBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Narrows the accepted listener to this class's interface, which declares nothing beyond
	 * ComboBox's.
	 */
	public void setItemClickListener(listItemClickListener itemClickListener) {
		super.setItemClickListener(itemClickListener);
	}

	public static interface listItemClickListener extends ComboBox.listItemClickListener {
	}
}
