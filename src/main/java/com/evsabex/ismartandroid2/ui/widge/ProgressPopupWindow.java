/*
 * Shows a small grey label above a seek bar with the bar's value as a whole percentage. Each call
 * measures the text again and either moves the popup that is already showing or opens it, so it
 * can be called repeatedly while the value changes.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Bubble above a SeekBar telling its value in percent of max, at the thumb's x (or the bar's
 * middle).
 */
public class ProgressPopupWindow extends PopupWindow {

	private final TextView textView;

	public ProgressPopupWindow(Context context) {
		super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textView = new TextView(context);
		textView.setBackgroundColor(Color.DKGRAY);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(12, 6, 12, 6);
		setContentView(textView);
	}

	public void show(SeekBar anchor, int x, int progress, int max) {
		// Integer division truncates, so progress 1 of max 3 shows 33%, and max must not be zero.
		textView.setText(progress * 100 / max + "%");
		// The popup has not laid out the new text yet, so its size is measured here to centre the
		// label on x and lift it clear of the bar.
		textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int xoff = x - textView.getMeasuredWidth() / 2;
		// A drop-down sits below the anchor's bottom edge. Subtracting the bar's height brings it
		// up to the bar's top, and subtracting the label's height places it just above the bar.
		int yoff = -anchor.getHeight() - textView.getMeasuredHeight();
		if (isShowing()) {
			update(anchor, xoff, yoff, -1, -1);
		} else {
			showAsDropDown(anchor, xoff, yoff);
		}
	}

	public void show(SeekBar anchor, int progress, int max) {
		show(anchor, anchor.getWidth() / 2, progress, max);
	}
}
