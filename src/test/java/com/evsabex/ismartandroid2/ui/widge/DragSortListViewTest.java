/*
 * Drives a DragSortListView through one complete drag gesture and checks two things: the drop
 * listener receives the source and target positions, and the backing list is reordered to match.
 * The list sits in a fixed 400x800 box so its rows have a real height. DragSortController is both
 * the float view manager and the touch listener, so the touch events reach the list through it.
 */
package com.evsabex.ismartandroid2.ui.widge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DragSortListViewTest {

	/** Set up like the channel list: the controller is the float view manager and touch listener. */
	@Test
	public void draggingTheFirstRowBelowTheThirdMovesItThere() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> channels = new ArrayList<String>(Arrays.asList("CCTV1", "CCTV2", "CCTV3", "CCTV4"));
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, channels);
		DragSortListView list = new DragSortListView(activity);
		list.setAdapter(adapter);
		// Holds the from and to positions that the drop listener last received; -1 means no drop
		// has happened.
		final int[] move = {-1, -1};
		list.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				move[0] = from;
				move[1] = to;
				// Removing the item and then inserting it at the target index moves it. Dropping 0
				// at 2 turns CCTV1, CCTV2, CCTV3, CCTV4 into CCTV2, CCTV3, CCTV1, CCTV4.
				channels.add(to, channels.remove(from));
				adapter.notifyDataSetChanged();
			}
		});
		DragSortController controller = new DragSortController(list);
		list.setFloatViewManager(controller);
		list.setOnTouchListener(controller);
		activity.setContentView(list, new ViewGroup.LayoutParams(400, 800));
		// Running the main looper performs the pending layout, so getChildAt(0) returns a row that
		// has been measured.
		shadowOf(Looper.getMainLooper()).idle();

		View first = list.getChildAt(0);
		int row = first.getHeight();
		float x = 200;
		// The gesture starts at the vertical centre of row 0. Moving down by 2 * row, in five 50
		// ms steps, ends at the centre of row 2.
		float y = row / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x,
					y + 2 * row * i / 5f, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y + 2 * row, 0));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, move[0]);
		assertEquals(2, move[1]);
		assertEquals(Arrays.asList("CCTV2", "CCTV3", "CCTV1", "CCTV4"), channels);
	}
}
