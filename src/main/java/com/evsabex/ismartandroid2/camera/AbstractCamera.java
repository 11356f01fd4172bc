package com.evsabex.ismartandroid2.camera;

import com.ipcamer.demo.WifiBean;
import com.tutk.IOTC.Camera;

import java.util.Calendar;

/**
 * The app's IP camera over a camera SDK: each call sends one command to the camera, and the
 * answers come back through the CameraCallBackInterface that is set.
 */
public abstract class AbstractCamera {

	/**
	 * One listener at a time: each set replaces the last, and it is null until the first set.
	 */
	protected CameraCallBackInterface mCallBack;

	/**
	 * Overrides must call super, or mCallBack stays unset; TutkCamera does so.
	 */
	public void setCallBackInterface(CameraCallBackInterface cb) {
		mCallBack = cb;
	}

	/**
	 * The SDK object itself, for callers that need more than these commands.
	 */
	public abstract Camera getCamera();

	public abstract void rebootCamera(String did);

	public abstract void scanWIFI();

	public abstract void getCurrentWIFI();

	public abstract void setWIFI(WifiBean wifi);

	public abstract void getCameraEventAlertSetting();

	public abstract void getCameraRecoringSetting();

	public abstract void getCameraSystemParams();

	public abstract void setCameraVideoQuality(int quality);

	public abstract void setCameraEventSensitive(int sensitive);

	public abstract void setRecoringMode(int mode);

	public abstract void formateSDCard();

	public abstract void searchEventVideoList(Calendar day);

	public abstract void setTime(String did, int now, int tz, int ntpEnable, String ntpServer);

	public abstract void getTime(String did);

	public abstract void setCameraPassword(String did, String user, String oldPwd, String newPwd);

	/** Pans or tilts the camera: direction is an AVIOCTRLDEFs.AVIOCTRL_PTZ_* (up, down, left, right). */
	public abstract void ptzControl(int direction);
}
