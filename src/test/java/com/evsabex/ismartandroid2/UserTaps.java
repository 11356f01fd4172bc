package com.evsabex.ismartandroid2;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/** Taps as a finger does: only a view that is shown, with a visible rectangle on screen, and wired. */
public final class UserTaps {
    private UserTaps() {
    }

    public static void tap(View v) {
        // A view without an id is named after android.R.id.empty, only so the failure messages
        // have a name to print.
        String name = v.getResources().getResourceEntryName(v.getId() == View.NO_ID ? android.R.id.empty : v.getId());
        seenOnScreen(v, name);
        // Both are required: performClick on a view without a listener would return false and the
        // test would go on as if it had worked.
        assertTrue(name + " has no click listener", v.isClickable() && v.hasOnClickListeners());
        v.performClick();
    }

    /** What shows of the view on screen, scrolled to first as a user scrolls; fails when nothing shows. */
    private static Rect seenOnScreen(View v, String name) {
        Rect seen = new Rect();
        // getGlobalVisibleRect returns false when nothing of the view shows;
        // requestRectangleOnScreen with true scrolls its parents at once, with no animation to
        // run.
        if (!v.getGlobalVisibleRect(seen)) {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // isShown also fails when any ancestor is hidden; a zero-width or zero-height rectangle
        // counts as not shown.
        assertTrue(name + " is not on screen", v.isShown() && v.getGlobalVisibleRect(seen) && seen.width() > 0 && seen.height() > 0);
        return seen;
    }

    public static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + a.getResources().getResourceEntryName(id), v != null);
        tap(v);
    }

    /**
     * A finger put down and lifted on the middle of what shows of the view (scrolled to first when it
     * is off screen), delivered through its window: for controls that take the touch themselves
     * (switches, radio buttons, touch keys).
     */
    public static void touch(View v) {
        Rect seen = seenOnScreen(v, "view");
        long t = SystemClock.uptimeMillis();
        // Down and up carry the same time, so no long press is seen.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, seen.exactCenterX(), seen.exactCenterY(), 0);
            v.getRootView().dispatchTouchEvent(e);
            // The event goes back to the pool after dispatch and must not be touched again.
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger on a list or grid row: scrolled to as a user scrolls when it is off screen, touched on
     * the laid-out row, then the time a list waits before it answers a tap.
     */
    public static void tapRow(AbsListView list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            // setSelection scrolls the list so the row is laid out before it is looked up.
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("row " + position + " is not on screen", row != null);
        touch(row);
        // The list answers a tap only after the pressed-state duration, so the looper's clock is
        // moved on by that much.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }
}
