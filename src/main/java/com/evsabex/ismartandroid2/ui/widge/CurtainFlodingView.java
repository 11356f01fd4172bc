package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Folding-curtain layer of the curtain screen (cloth or yarn).
 */
public class CurtainFlodingView extends View {

	/**
	 * Adds no drawing of its own; both constructors pass straight to View.
	 */
	public CurtainFlodingView(Context context) {
		super(context);
	}

	public CurtainFlodingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
