/*
 * Lets the user route audio either to a wired headset or back to the earpiece, and the window is
 * shown even over the lock screen. Each click marks the headset input and output available or
 * unavailable by calling hidden platform APIs through reflection, sets the status-bar headset icon
 * to match, then cancels the app's notifications. onResume disables the keyguard and onPause
 * re-enables it through the same myLock object, so onPause depends on onResume having created that
 * lock.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

import java.lang.reflect.Method;

public class MediaButtonActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Device bit flags and connection states passed unchanged to
	 * AudioSystem.setDeviceConnectionState.
	 */
	private static final int DEVICE_OUT_EARPIECE = 0x1;
	private static final int DEVICE_OUT_WIRED_HEADSET = 0x4;
	private static final int DEVICE_STATE_UNAVAILABLE = 0;
	private static final int DEVICE_STATE_AVAILABLE = 1;
	private static final int DEVICE_IN_WIRED_HEADSET = 0x400000;
	
	private KeyguardManager.KeyguardLock myLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.setContentView(R.layout.media_button_select_layout);
		findViewById(R.id.mediaOut).setOnClickListener(this);
		findViewById(R.id.mediaIn).setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		myLock.reenableKeyguard();
	}
	
	@Override
	protected void onResume() {
		KeyguardManager mKeyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
		myLock = mKeyguardManager.newKeyguardLock("tagName");
		myLock.disableKeyguard();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.mediaIn){
			
			setDeviceConnectionState(DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, "");
			setDeviceConnectionState(DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, "");
			setIconVisibility("headset", true);
		}else if(v.getId() == R.id.mediaOut){
			GLog.d("xgw", "disable headset");
			AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			setDeviceConnectionState(DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "");
			setDeviceConnectionState(DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "");
			// Marking the earpiece available gives output somewhere to fall back to once the
			// headset is marked unavailable.
			setDeviceConnectionState(DEVICE_OUT_EARPIECE, DEVICE_STATE_AVAILABLE, "");
			GLog.d("xgw", "is wired headset on:"+mAudioManager.isWiredHeadsetOn());
			setIconVisibility("headset", false);
		}
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}

	// Hidden platform API, reached through reflection
	private void setDeviceConnectionState(int device,int state,String address){
    	try {
    		Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
    		Method method = audioSystemClass.getMethod("setDeviceConnectionState", int.class,int.class,String.class);
    		// The target is static, so the class object passed as receiver plays no part. Any
    		// failure, such as a missing class or method, is logged and swallowed.
    		method.invoke(audioSystemClass, device,state,address);
    	} catch (Exception e) {
    		GLog.e("xgw","setDeviceConnectionState failed: "+e);
    	} 
    }
    
    private void setIconVisibility(String slot, boolean visible) {
        // Looks up the status bar service by its string name and calls setIconVisibility on it
        // reflectively; errors are only printed.
        Object statusBarManager = getSystemService("statusbar");
        Class<?> statusBarClass;
		try {
			statusBarClass = Class.forName("android.app.StatusBarManager");
			Method method = statusBarClass.getMethod("setIconVisibility", String.class,boolean.class);
			method.invoke(statusBarManager, slot,visible);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }

}
