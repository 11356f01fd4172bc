/*
 * onCreate builds a black, full-screen ImageView and waits for its first layout. A one-time
 * pre-draw listener then places the view over the thumbnail and animates it back to full size. A
 * tap routes to onBackPressed, which animates the view back onto the thumbnail's frame and then
 * finishes with no window transition. The closing flag keeps a second tap or Back from starting
 * another close.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * One camera screenshot (extra "uri") full screen. It grows out of the thumbnail's frame
 * (extras "locationX", "locationY", "width", "height") and shrinks back into it on a tap or Back.
 */
public class SpaceImageDetailActivity extends Activity {
	private static final long DURATION = 300;
	private ImageView imageView;
	private boolean closing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new ImageView(this);
		imageView.setBackgroundColor(0xff000000);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageURI(Uri.parse(getIntent().getStringExtra("uri")));
		setContentView(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener is removed first, so the grow runs once. Returning true lets this
				// frame draw.
				imageView.getViewTreeObserver().removeOnPreDrawListener(this);
				toThumbnail();
				imageView.animate().setDuration(DURATION).scaleX(1).scaleY(1).translationX(0).translationY(0);
				return true;
			}
		});
	}

	/**
	 * Scales and moves the full-screen view onto the thumbnail's frame.
	 */
	private void toThumbnail() {
		int width = getIntent().getIntExtra("width", 0);
		int height = getIntent().getIntExtra("height", 0);
		// Without frame extras or a laid-out view, the image appears full screen at once, with no
		// grow.
		if (width <= 0 || height <= 0 || imageView.getWidth() == 0 || imageView.getHeight() == 0) {
			return;
		}
		// A pivot at the top-left makes scaling keep that corner, so the translation alone moves
		// it onto the thumbnail. A 1080-wide view and a 270-wide thumbnail give scaleX 0.25.
		imageView.setPivotX(0);
		imageView.setPivotY(0);
		imageView.setScaleX((float) width / imageView.getWidth());
		imageView.setScaleY((float) height / imageView.getHeight());
		int[] location = new int[2];
		imageView.getLocationOnScreen(location);
		// The translation is the thumbnail's screen position minus the view's own position. A view
		// at y 75 and a thumbnail at y 400 give 325.
		imageView.setTranslationX(getIntent().getIntExtra("locationX", 0) - location[0]);
		imageView.setTranslationY(getIntent().getIntExtra("locationY", 0) - location[1]);
	}

	@Override
	public void onBackPressed() {
		// Ignores further taps or Back while the shrink animation runs.
		if (closing) {
			return;
		}
		closing = true;
		int width = getIntent().getIntExtra("width", 0);
		int height = getIntent().getIntExtra("height", 0);
		if (width <= 0 || height <= 0 || imageView.getWidth() == 0) {
			finish();
			return;
		}
		int[] location = new int[2];
		imageView.getLocationOnScreen(location);
		imageView.setPivotX(0);
		imageView.setPivotY(0);
		imageView.animate().setDuration(DURATION)
				.scaleX((float) width / imageView.getWidth()).scaleY((float) height / imageView.getHeight())
				.translationX(getIntent().getIntExtra("locationX", 0) - location[0])
				.translationY(getIntent().getIntExtra("locationY", 0) - location[1])
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						finish();
						// Turns off the default exit animation, since the shrink has already
						// played.
						overridePendingTransition(0, 0);
					}
				});
	}
}
