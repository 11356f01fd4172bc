package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image button with a normal and a pressed image ({@link #setImageResource(int, int)}).
 */
public class CustomButton extends CustomeImageView {

	public CustomButton(Context context) {
		super(context);
	}

	/**
	 * Only this constructor makes the view clickable; one built with the context alone stays
	 * unclickable until set.
	 */
	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
}
