/*
 * Receiver of what a camera reports back: session state, decoded video frames, raw IOCTRL replies,
 * and parsed results of system-parameter, date-time and Wi-Fi queries, most of them tagged with
 * the camera's DID.
 */
package com.evsabex.ismartandroid2.camera;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;

/**
 * Answers of an AbstractCamera: connection state, frames, IOCTRL replies, Wi-Fi scan and
 * parameters, date-time and set-parameter results.
 */
public interface CameraCallBackInterface {
	void callBackConnectionInfo(int sessionState);

	void callBackVideoBitmap(Bitmap video);

	/**
	 * Carries the reply undecoded; the implementer parses data according to msgType.
	 */
	void callBackIOCtrlData(Camera camera, int sessionChannel, int msgType, byte[] data);

	void callBackPPPPMsgNotifyData(String did, int type, int param);

	void callBackSetSystemParamsResult(String did, int type, int result);

	void callBackDatetimeParams(String did, int year, int month, int day, String timezone);

	void callBackWifiScanResult(String did, String ssid, String mac, int mode, int channel, int enctype,
			int signal, int status, int curEnctype, byte[] strEnctype);

	void callBackWifiParams(String did, int mode, String acc, int channel, int quality, int enctype, int bps,
			int fps, int brightness, String psk, String wpa_psk, String netmask, String gateway, int dhcp,
			int nDNS1, int nDNS2, int wifiEnable, String mac);
}
