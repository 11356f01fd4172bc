/*
 * Controls a lamp holder: toggle, on, off and a delay timer are sent as funcs 0x10, 0x01, 0x02 and
 * 0x03, and the timer payload comes from ConvertUtils.calOutLetTime. The Syn variants block the
 * caller. Each registers a latch for its sequence, sends, waits in requireWait, reads the reply
 * stored under that sequence with getResponse, removes the latch and returns the reply as a JSON
 * string. The callbacks store replies with addResponse, keyed by the status sequence. If no latch
 * can be registered, the Syn variants send nothing and return {"result":false}.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.LampHolderStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class LampHolder extends SmartDevice<LampHolderStatus> {

	public LampHolder(String version, String deviceMac) {
		super(65, 16, version, deviceMac);
	}

	public boolean isON() {
		// Reports off until a status has been received.
		if (status == null)
			return false;
		return status.isOn();
	}

	public void toggle() {
		int seqH = netService.getSeq(this.seqH);
		sendCMD(false, (byte) 0x10, seqH, null, null);
	}

	public String turnOnSyn() {
		int seqH = netService.getSeq(this.seqH);
		LatchSeqUion uion = addLatchSeqUion(seqH);
		JSONObject json = null;
		// The order is register the latch, send, wait, read, then remove the latch, and the same
		// seq ties all five steps together.
		if (null != uion) {
			setON(true, seqH);
			requireWait(uion);
			json = getResponse(seqH);
			deleteLatchSeqUion(uion);
			return json.toString();
		} else {
			JSONObject json1 = new JSONObject();
			try {
				json1.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json1.toString();
		}
	}

	public String turnOffSyn() {
		// Off commands draw from the offSeqH family; on, toggle and timer commands draw from seqH.
		int seqH = netService.getSeq(this.offSeqH);
		LatchSeqUion uion = addLatchSeqUion(seqH);

		JSONObject json = null;
		if (null != uion) {
			setON(false, seqH);
			requireWait(uion);
			json = getResponse(seqH);
			deleteLatchSeqUion(uion);
			return json.toString();
		} else {
			JSONObject json1 = new JSONObject();
			try {
				json1.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json1.toString();
		}
	}

	/**
	 * 
	 * @param on
	 *            true:开 false:关
	 * @param seqH
	 *            序列号
	 */
	private void setON(boolean on, int seqH) {
		sendCMD(false, on ? (byte) 0x01 : (byte) 0x02, seqH, null, null);
	}

	/**
	 * 单次延时设置
	 * 
	 * @param hours
	 *            小时
	 * @param time
	 *            延时时间
	 */
	public void setTime(int hours, int time, boolean on, boolean radio) {
		// Fire-and-forget counterpart of setTimeSyn; nothing waits for the reply.
		setTimePacket(netService.getSeq(seqH), hours, time, on, radio);

	}

	private void setTimePacket(int seqH, int hours, int time, boolean on, boolean radio) {
		sendCMD(false, (byte) 0x03, seqH,
				ConvertUtils.calOutLetTime(hours, time, on, radio), null);
	}

	/**
	 * 同步设置延时时间，会一直等到回调或者超时才会返回
	 * 
	 * @param hours
	 *            小时
	 * @param time
	 *            延时时间
	 * @return JSONResultObj
	 */
	public String setTimeSyn(int hours, int time, boolean on, boolean radio) {
		String message = "";
		int seqH = netService.getSeq(this.seqH);
		LatchSeqUion uion = addLatchSeqUion(seqH);
		JSONObject json = null;
		if (null != uion) {
			setTimePacket(seqH, hours, time, on, radio);
			requireWait(uion);
			json = getResponse(seqH);
			deleteLatchSeqUion(uion);

			message = json.toString();
		} else {
			JSONObject json1 = new JSONObject();
			try {
				json1.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			message = json1.toString();
		}
		return message;
	}

	@Override
	public void callbackSuccess(LampHolderStatus status) {
		// The listener is notified first, then the reply JSON is recorded under its sequence with
		// the success flag.
		super.callbackSuccess(status);
		if (null != callbackInterface) {
			callbackInterface.onSuccess(status);
		}
		if (null != status) {
			addResponse(status.getSeq(), status.getModelJSONObj(), true);
		}
	}

	@Override
	public void callbackFail(LampHolderStatus status) {
		super.callbackFail(status);
		GLog.v("LampHolder", "callbackFail");
		if (null != callbackInterface) {
			callbackInterface.onFail(status);
		}
		if (null != status) {
			addResponse(status.getSeq(), status.getModelJSONObj(), false);
		}
	}
}
