package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.tutk.IOTC.Camera;

/**
 * Video view of a TUTK camera channel. The TUTK SDK's frame delivery and decoder are not part
 * of the app (its Camera is a stand-in that delivers no frames), so the view stays black; it
 * keeps the attached camera and channel for its screen.
 */
public class MyMonitor extends View {

	private Camera mCamera;
	private int mAVChannel = -1;
	private float mMaxZoom = 1f;

	public MyMonitor(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	public MyMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public void attachCamera(Camera camera, int avChannel) {
		mCamera = camera;
		mAVChannel = avChannel;
	}

	/**
	 * The channel goes back to -1, the value it has before any camera is attached.
	 */
	public void deattachCamera() {
		mCamera = null;
		mAVChannel = -1;
	}

	/**
	 * Only stored; nothing in this view reads the value.
	 */
	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
	}
}
