/*
 * Sets up a cyclic minute wheel over 0..59, starts it at 58, drags it up by two rows and checks
 * that it ends on 0. Both the wheel and a DefaultWheelChangedListener use the same
 * NumericWheelAdapter. A second changing listener records the last new index. The final one-second
 * looper idle lets the scrolling that follows the touch-up run before the checks.
 */
package com.evsabex.ismartandroid2.ui.widget.wheel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evsabex.ismartandroid2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelViewTest {

	/** The minute wheel of the magic timers: set to the saved minute, dragged up two rows. */
	@Test
	public void draggingUpTwoRowsPicksTheMinuteTwoLater() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NumericWheelAdapter minutes = new NumericWheelAdapter(activity, 0, 59, "%02d");
		minutes.setItemResource(R.layout.item_wheel);
		minutes.setItemTextResource(R.id.tempValue);
		WheelView mins = new WheelView(activity);
		mins.setViewAdapter(minutes);
		mins.setCyclic(true);
		mins.addChangingListener(new DefaultWheelChangedListener(minutes));
		final int[] reported = {-1};
		mins.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				reported[0] = newValue;
			}
		});
		activity.setContentView(mins, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The adapter's index and the wheel's current item are both set to 58, so the two start on
		// the same minute.
		minutes.setCurrentIndex(58);
		mins.setCurrentItem(58);
		shadowOf(Looper.getMainLooper()).idle();

		// The row height is taken as a fifth of the wheel's measured height. For example, a 500 px
		// wheel gives 100 px rows, so the drag covers 200 px.
		int row = mins.getHeight() / 5;
		float x = 150;
		float y = mins.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		mins.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, each 100 ms apart, carry the finger upward from the centre in equal steps.
		// The last step reaches two rows up, the same point where the touch-up is sent.
		for (int i = 1; i <= 10; i++) {
			mins.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x,
					y - 2 * row * i / 10f, 0));
		}
		mins.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, x, y - 2 * row, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// 58 + 2 wraps round to 00 on the cyclic wheel.
		assertEquals(0, mins.getCurrentItem());
		assertEquals(0, reported[0]);
		assertEquals("00", minutes.getItemText(mins.getCurrentItem()));
	}
}
