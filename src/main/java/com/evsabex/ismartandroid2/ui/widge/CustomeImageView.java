package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with a two-state image (normal, pressed/selected) and a background that is either a
 * picture file (the room image) or a bitmap shown over it (a camera frame).
 */
public class CustomeImageView extends ImageView {

	private String imagePath;

	public CustomeImageView(Context context) {
		super(context);
	}

	public CustomeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows normalResId, and selectedResId while pressed or selected. */
	public void setImageResource(int normalResId, int selectedResId) {
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first state that matches, so pressed and selected must come
		// before the empty catch-all set; the catch-all placed first would always win.
		drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(selectedResId));
		drawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(selectedResId));
		drawable.addState(new int[]{}, getResources().getDrawable(normalResId));
		setImageDrawable(drawable);
	}

	/** Shows the picture file at path (kept for {@link #setBitmap(Bitmap)} with null). */
	public void setImagePath(String path) {
		// The path is kept even when decoding fails, so a later setBitmap(null) tries the file
		// again.
		imagePath = path;
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		// A missing or unreadable file leaves the current image in place instead of clearing it.
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
	}

	/** Shows bmp; null goes back to the picture file. */
	public void setBitmap(Bitmap bmp) {
		if (bmp != null) {
			setImageBitmap(bmp);
		} else {
			// If no path was ever set, this changes nothing.
			setImagePath(imagePath);
		}
	}
}
