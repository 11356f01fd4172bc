/*
 * Drives a gateway-bound device in two ways. While matching, a timer task sends a fixed local
 * frame; setting and reading status go through HTTP calls on RemoteUserService. startMatch and
 * stopMatch delegate to the inherited startStatus and stopStatus. turnOn and turnOff record
 * lastCmd before their request, so the shared httpHandler can stamp each reply with the function
 * that caused it. queryStatus answers later through callbackInterface and itself returns 0 at
 * once.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.response.SafetyMatchResponse;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.TimerTask;

public class Safety extends SmartDevice<SafetyMatchResponse> {
	public Safety(int deviceType, int deviceVersion, String deviceMac,
	              String gw) {
		super(deviceType, deviceVersion, deviceMac, gw);
		if (gw != null) {
			// The gateway address is kept as bytes so createTimeTask can copy it into the frame;
			// with a null gw those frame bytes stay zero.
			this.bindDeviceMac = ConvertUtils.boxAddrStringToByteArray(gw);
		}
	}

	@Override
	protected TimerTask createTimeTask() {
		// Frame layout: byte 0 is the device type, byte 1 the version, byte 2 the fixed 0xFC
		// marker, and the gateway address starts at offset 3; the remaining bytes stay zero.
		data = new byte[31];
		data[0] = (byte) deviceType;
		data[1] = (byte) getDeviceVersion();
		data[2] = (byte) 0xFC;
		if (bindDeviceMac != null) {
			System.arraycopy(bindDeviceMac, 0, data, 3, bindDeviceMac.length);
		}
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// While no device MAC is set the send is skipped, but the task stays scheduled and
				// tries again on its next run.
				if (getDeviceMac() == null) {
					return;
				}
				sendCMD(false, (byte) 0x01,
						netService.getSeq(seqH), data, null);
			}

		};
		return timerTask;
	}

	private byte[] bindDeviceMac;
	private AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, String content) {
			JSONObject obj;
			try {
				obj = JSONObject.parseObject(content);
				SafetyMatchResponse resp1 = new SafetyMatchResponse(null);
				resp1.setMac(deviceMac);
				// The func comes from lastCmd at reply time: 1 after turnOn, 2 after turnOff.
				resp1.setFunc(lastCmd);
				// An empty body, or one with no "result" key, is reported as a failure.
				if (obj != null && obj.getBooleanValue("result")) {
					resp1.setSeq(obj.getIntValue("seq"));
					if (callbackInterface != null) {
						callbackInterface.onSuccess(resp1);
					}
				} else {
					if (callbackInterface != null) {
						callbackInterface.onFail(resp1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			SafetyMatchResponse resp = new SafetyMatchResponse(null);
			resp.setFunc(lastCmd);
			resp.setMac(deviceMac);
			if (callbackInterface != null) {
				callbackInterface.onFail(resp);
			}
		}
	};

	@Override
	public int queryStatus() {
		RemoteUserService.getSecurityStatus(new String[] { gw },
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, String content) {
						JSONObject obj;
						try {
							obj = JSONObject.parseObject(content);
							SafetyMatchResponse resp = new SafetyMatchResponse(
									null);
							resp.setMac(deviceMac);
							if (obj != null && obj.getBooleanValue("result")) {
								JSONArray array = obj.getJSONArray("value");
								int enable = 0;
								for (int i = 0, len = array.size(); i < len; i++) {
									JSONObject obj2 = array.getJSONObject(i);
									// If several entries match the gateway, the last one decides;
									// enable becomes 1 only when that entry's enable is exactly 1.
									if (obj2.getString("gatewayMac")
											.equalsIgnoreCase(gw)) {
										enable = obj2.getInteger("enable") == 1 ? 1
												: 0;
									}
								}
								if (callbackInterface != null) {
									// Status 1 means enabled and 2 disabled; status 0 in the else
									// branch means the result flag was false or missing.
									resp.setStatus(enable == 1 ? 1 : 2);
									callbackInterface.onSuccess(resp);
								}
							} else {
								if (callbackInterface != null) {
									resp.setStatus(0);
									callbackInterface.onSuccess(resp);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (callbackInterface != null) {
							SafetyMatchResponse resp = new SafetyMatchResponse(
									null);
							resp.setMac(deviceMac);
							resp.setStatus(0);
							// A transport failure is still delivered through onSuccess, with
							// status 0, so callers must tell it apart by the status and not by
							// which callback fired.
							callbackInterface.onSuccess(resp);
						}
					}
				});
		return 0;
	}

	public void startMatch() {
		startStatus();
	}

	public void stopMatch() {
		stopStatus();
	}

	@Override
	public void callbackSuccess(SafetyMatchResponse status) {
		GLog.v("Safety","callbackSuccess");
		if (callbackInterface != null) {
			callbackInterface.onSuccess(status);
		}
		// Each response is recorded after the callback is notified; the final flag marks it as a
		// success or a failure.
		addResponse(status.getSeq(), status.getModelJSONObj(), true);
	}

	@Override
	public void callbackFail(SafetyMatchResponse status) {
		if (callbackInterface != null) {
			callbackInterface.onFail(status);
		}
		addResponse(status.getSeq(), status.getModelJSONObj(), false);
	}

	private int lastCmd;

	@Override
	public int turnOn(int value) {
		lastCmd = 1;
		// The seq is sent as a string, and the reply's own seq is copied into the response;
		// turnOff draws its seq from offSeqH instead.
		int seq = netService.getSeq(seqH);
		RemoteUserService.setSecurityDeviceStatus(gw, true, seq + "",
				httpHandler);
		return seq;
	}

	@Override
	public int turnOff(int value) {
		lastCmd = 2;
		int seq = netService.getSeq(offSeqH);
		RemoteUserService.setSecurityDeviceStatus(gw, false, seq + "",
				httpHandler);
		return seq;
	}
}
