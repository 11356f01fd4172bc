/*
 * Plays a named song or pauses it by calling RemoteDeviceControlService over HTTP, not by sending
 * packets. executeCMD routes func 0x01 to play and 0x02 to pause, ignores other funcs and always
 * returns 0. Both paths report only through the listener. They build a MusicResponse with this
 * device's address and status 3 on success, or status 0 on failure or bad input. With no listener
 * set, results are dropped.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.MusicResponse;
import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * 音乐类，只支持播放指定歌曲以及暂停播放，继承自SmartDevice类
 */

public class Music extends SmartDevice<MusicResponse> {

	public Music(int version, int deviceType, String deviceMac, String name) {
		super(version, deviceType, deviceMac, name);

	}

	@Override
	public int executeCMD(int func, String flag) {
		if (func == 0x01) {
			pushMusic(flag);
		} else if (func == 0x02) {
			pushPause(flag);
		}
		return 0;
	}

	private void pushMusic(String songInfo) {

		// songInfo must be non-null and split on the full-width comma into exactly three parts,
		// the second numeric; e.g. "a，5，b" becomes musicSpecPlay("b", "a", 5, ...). A non-numeric
		// second part makes Integer.valueOf throw.
		String[] info = songInfo.split("，");
		if (info == null || info.length != 3 || info[2].isEmpty()) {
			if (null != callbackInterface) {
				MusicResponse status = new MusicResponse(null);
				status.setMac(deviceMac);
				status.setStatus(0);
				callbackInterface.onFail(status);
			}
			return;
		}
		RemoteDeviceControlService.getinstance().musicSpecPlay(info[2], info[0], Integer.valueOf(info[1]),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						if (null != callbackInterface) {
							MusicResponse status = new MusicResponse(null);
							status.setMac(deviceMac);
							status.setStatus(3);
							callbackInterface.onSuccess(status);
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (null != callbackInterface) {
							MusicResponse status = new MusicResponse(null);
							status.setMac(deviceMac);
							status.setStatus(0);
							callbackInterface.onFail(status);
						}
					}

				});
	}

	private void pushPause(String songtitle) {
		// A null or empty title fails at once through onFail, without any request.
		if (songtitle == null || songtitle.isEmpty()) {
			if (null != callbackInterface) {
				MusicResponse status = new MusicResponse(null);
				status.setMac(deviceMac);
				status.setStatus(0);
				callbackInterface.onFail(status);
			}
			return;
		}
		RemoteDeviceControlService.getinstance().musicPause(songtitle, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				if (null != callbackInterface) {
					MusicResponse status = new MusicResponse(null);
					status.setMac(deviceMac);
					status.setStatus(3);
					callbackInterface.onSuccess(status);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (null != callbackInterface) {
					MusicResponse status = new MusicResponse(null);
					status.setMac(deviceMac);
					status.setStatus(0);
					callbackInterface.onFail(status);
				}
			}

		});
	}

	@Override
	public void callbackSuccess(MusicResponse response) {
		GLog.i("callbackSuccess");
		// The response is not null-checked here, so it must be non-null before addResponse reads
		// its seq.
		if (null != callbackInterface) {
			callbackInterface.onSuccess(response);
		}
		addResponse(response.getSeq(), response.getModelJSONObj(), true);
	}

	@Override
	public void callbackFail(MusicResponse response) {
		GLog.i("callbackFail");
		if (null != callbackInterface) {
			callbackInterface.onFail(response);
		}
		addResponse(response.getSeq(), response.getModelJSONObj(), false);
	}
}
