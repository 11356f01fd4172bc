/*
 * Implements the camera commands over one TUTK IOTC Camera session, which the constructor connects
 * and starts. Each command builds a fixed-size little-endian buffer with struct or channel, fills
 * the leading fields, leaves the rest zero, and sends the whole array on the default AV channel.
 * Replies are not read here; they reach the callback interface through the Camera. Setting the
 * interface reports the current session state at once.
 */
package com.evsabex.ismartandroid2.camera;

import com.ipcamer.demo.WifiBean;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/**
 * The app's camera over a TUTK IOTC Camera: each call sends one IOCTRL request (little-endian
 * struct) on the default AV channel; the replies come back through the call-back interface.
 */
public class TutkCamera extends AbstractCamera {

	private final Camera mCamera = new Camera();

	/**
	 * Connects by DID, then starts the default AV channel with the given login; nothing here waits
	 * for either to finish.
	 */
	public TutkCamera(String did, String account, String password) {
		mCamera.connect(did);
		mCamera.start(Camera.DEFAULT_AV_CHANNEL, account, password);
	}

	@Override
	public void setCallBackInterface(CameraCallBackInterface cb) {
		super.setCallBackInterface(cb);
		// Reports the session state right away, so a new listener does not have to wait for the
		// next change; cb must not be null.
		cb.callBackConnectionInfo(mCamera.getSessionState());
	}

	@Override
	public Camera getCamera() {
		return mCamera;
	}

	private void send(int type, ByteBuffer data) {
		// Sends the whole backing array, so the buffer's allocated size, not how much was written,
		// is the payload length.
		mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, type, data.array());
	}

	private static ByteBuffer struct(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static ByteBuffer channel(int size) {
		// Writes the channel as the first 4-byte field; for example, channel(8) leaves bytes 4 to
		// 7 zero.
		return struct(size).putInt(Camera.DEFAULT_AV_CHANNEL);
	}

	/**
	 * Copies at most size-1 bytes of s in the default charset into a zeroed array, so the last
	 * byte is always zero; a 40-byte SSID into size 32 keeps 31 bytes, and null gives all zeros.
	 */
	private static byte[] text(String s, int size) {
		byte[] b = new byte[size];
		if (s != null) {
			byte[] src = s.getBytes();
			System.arraycopy(src, 0, b, 0, Math.min(src.length, size - 1));
		}
		return b;
	}

	/**
	 * Packs c into 8 bytes: the year as a little-endian short, then month 1-12, day, weekday with
	 * Sunday as 0, hour, minute and second.
	 */
	private static byte[] day(Calendar c) {
		return struct(8).putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
				.put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) (c.get(Calendar.DAY_OF_WEEK) - 1))
				.put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.MINUTE))
				.put((byte) c.get(Calendar.SECOND)).array();
	}

	@Override
	public void rebootCamera(String did) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REBOOT_REQ, channel(8));
	}

	@Override
	public void scanWIFI() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, struct(4));
	}

	@Override
	public void getCurrentWIFI() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_REQ, struct(4));
	}

	@Override
	public void setWIFI(WifiBean wifi) {
		// Layout: a 32-byte SSID, a 32-byte key, a mode byte and an auth-type byte, then 10 zero
		// bytes up to 76.
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, struct(76).put(text(wifi.getSsid(), 32))
				.put(text(wifi.getKey1(), 32)).put((byte) wifi.getMode()).put((byte) wifi.getAuthtype()));
	}

	@Override
	public void getCameraEventAlertSetting() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ, channel(8));
	}

	@Override
	public void getCameraRecoringSetting() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ, channel(8));
	}

	@Override
	public void getCameraSystemParams() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, channel(8));
	}

	@Override
	public void setCameraVideoQuality(int quality) {
		// The channel, then the quality as one byte; the last 3 bytes stay zero.
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, channel(8).put((byte) quality));
	}

	@Override
	public void setCameraEventSensitive(int sensitive) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ, channel(8).putInt(sensitive));
	}

	@Override
	public void setRecoringMode(int mode) {
		// 12 bytes: the channel, the mode, then 4 zero bytes.
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ, channel(12).putInt(mode));
	}

	@Override
	public void formateSDCard() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, struct(8));
	}

	/** Lists the recorded events from day to now. */
	@Override
	public void searchEventVideoList(Calendar day) {
		// 24 bytes: the channel, the start day, the current time as the end, then 4 zero bytes.
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ,
				channel(24).put(day(day)).put(day(Calendar.getInstance())));
	}

	@Override
	public void setTime(String did, int now, int tz, int ntpEnable, String ntpServer) {
		// now, tz and ntpEnable as ints, then a 64-byte server name, which fills all 76 bytes.
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ,
				struct(76).putInt(now).putInt(tz).putInt(ntpEnable).put(text(ntpServer, 64)));
	}

	@Override
	public void getTime(String did) {
		// The request has the same 76-byte size as the set request, all zero.
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, struct(76));
	}

	@Override
	public void setCameraPassword(String did, String user, String oldPwd, String newPwd) {
		// The old, then the new password, 32 bytes each; user is not part of the request.
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, struct(64).put(text(oldPwd, 32)).put(text(newPwd, 32)));
	}

	@Override
	public void ptzControl(int direction) {
		// The direction goes in the first byte; the other 7 bytes stay zero.
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, struct(8).put((byte) direction));
	}
}
