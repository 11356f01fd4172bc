package com.evsabex.ismartandroid2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

/** Taps as a finger does: only a view that is shown, laid out to a visible size and wired. */
public final class UserTaps {
    private UserTaps() {
    }

    public static void tap(View v) {
        String name = v.getResources().getResourceEntryName(v.getId() == View.NO_ID ? android.R.id.empty : v.getId());
        assertTrue(name + " is not shown", v.isShown());
        assertTrue(name + " is " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(name + " has no click listener", v.isClickable() && v.hasOnClickListeners());
        v.performClick();
    }

    public static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + a.getResources().getResourceEntryName(id), v != null);
        tap(v);
    }
}
