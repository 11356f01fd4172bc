/*
 * Handles shakes reported by a ShakeListener and counts those made while the screen is on and
 * locked, keeping the count in the "times" preference. The listener is stopped while a shake is
 * handled and restarted afterwards. Every fourth qualifying shake plays the notification sound,
 * opens VoiceActivity with its scene button shown, and resets the count.
 */
package com.evsabex.ismartandroid2.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.VoiceActivity;
import com.evsabex.ismartandroid2.ui.widge.ShakeListener;

import java.io.IOException;

public class ShackService extends Service {

	private ShakeListener mShakeListener;
	private SharedPreferences spf;
	
	@Override
	public void onCreate() {
		super.onCreate();
		iSmartApplication app = (iSmartApplication) getApplication();
		spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		mShakeListener = new ShakeListener(this, app);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				mShakeListener.stop();
				GLog.v("ShackService", "Doing something");
				PowerManager pm = (PowerManager)ShackService.this.getSystemService(Context.POWER_SERVICE);
				boolean isOn = pm.isScreenOn();
				KeyguardManager km = (KeyguardManager)ShackService.this.getSystemService(Context.KEYGUARD_SERVICE);  
				boolean isLock = km.inKeyguardRestrictedInputMode();
				if (isOn && isLock) {
					GLog.v("ShackService", "锁屏，亮屏状态");
					// Stored counts of 0, 1 and 2 are only incremented, so the alarm fires when a
					// shake finds 3. The count lives in preferences, so it survives restarts and
					// has no time window.
					int times = spf.getInt("times", 0);
					if (times <= 2) {
						times++;
						spf.edit().putInt("times", times).commit();
						GLog.v("ShackService", "次数，时间自增");
					} else {
						startAlarm();
						Intent intent = new Intent(ShackService.this, VoiceActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("showSceneButton", true);
						ShackService.this.startActivity(intent);
						spf.edit().putInt("times", 0).commit();
						GLog.v("ShackService", "次数，时间置零");
					}
				}
				mShakeListener.start();
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which builds a
		// new listener in onCreate.
		return START_STICKY;
	}
	
	/**
	 * Plays the default notification sound only when the notification stream volume is not zero.
	 * Setup errors are printed and otherwise ignored.
	 */
	private void startAlarm() { 
		try {
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
			MediaPlayer mMediaPlayer = new MediaPlayer(); 
			mMediaPlayer.setDataSource(this, alert); 
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
			if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) { 
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION); 
				mMediaPlayer.prepare(); 
				mMediaPlayer.start(); 
			} 
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the listener so that it no longer reports shakes once the service is gone.
		mShakeListener.stop();
	}
}
