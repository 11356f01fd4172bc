/*
 * A LinearLayout that, while the static DeviceManageActivity.editState flag is set, neither
 * intercepts nor consumes touches; otherwise it behaves as a plain LinearLayout.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.ui.settings.DeviceManageActivity;

public class DeviceManageLinearLayout extends LinearLayout {

	@SuppressLint("NewApi")
	public DeviceManageLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DeviceManageLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeviceManageLinearLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The flag is read on every event, so returning false leaves each gesture with the child
		// views for as long as edit mode lasts.
		if (DeviceManageActivity.editState) {
			GLog.d("coco", "liearlayout editstate");
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false reports the event as unconsumed, so a touch that no child takes passes
		// back up to the parent.
		if (DeviceManageActivity.editState) {
			GLog.d("coco", "liearlayout editstate touch");
			return false;
		}
		return super.onTouchEvent(event);
	}

}
