/*
 * Holds an Android Context given at construction, declares integer status codes for login and
 * sound-wave sending, and defines two single-method callback interfaces that each take an int
 * status.
 */
package com.evsabex.ismartandroid2.robot.server;

import android.content.Context;

public class RobotSoundWareClientServer {
	
	private static final String TAG = "RobotSoundWareClientServer";
	/**
	 * Codes from 1000 upward are login statuses; codes from 2000 upward cover the sound-wave voice
	 * tip and send results.
	 */
	public static final int LOGIN_SUCCESS = 1000;
	public static final int LOGIN_EXCEPTION = 1001;
	public static final int LOGIN_NOT_BOUND = 1002;
	public static final int LOGINING = 1003;
	public static final int SOUND_WARE_VOICE_TIP = 2000;
	public static final int SOUND_WARE_SEND_SUCCESS = 2001;
	public static final int SOUND_WARE_SEND_FIAL = 2002;
	private Context context;
	
	public RobotSoundWareClientServer(Context context) {
		this.context = context;
	}
	
	private boolean isLogin = false;
	public void login(String account, String password, BuddingLoginListener listener) {
		
	}
	
	private boolean isSend = false;
	public void sendSoundWare(String account, String ssid, String pwd, String key, BuddingSoundwaveListener listener) {
		
	}
	
	public void playConfigVoice() {
		
	}
	
	/**
	 * The int argument is a status value such as the 100x codes above.
	 */
	public interface BuddingLoginListener {
		void buddingLoginResult(int loginStatus);
	}
	
	public interface BuddingSoundwaveListener {
		void buddingSoundwaveResult(int status);
	}

}
