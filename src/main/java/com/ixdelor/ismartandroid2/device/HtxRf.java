/*
 * Controls a device with plain on/off (funcs 0x01 and 0x02) and delayed on/off, both sent as func
 * 0x03 with a 3-byte payload whose first byte is the delay in seconds. The two delayed commands
 * each get their own lazily allocated sequence family. setCMD uses those families to stamp func
 * 0x03 on replies, and the callbacks then forward each reply to the listener and record it with
 * addResponse.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.HtxRfStatus;
import com.ixdelor.ismartandroid2.response.Status;

public class HtxRf extends SmartDevice<HtxRfStatus> {
	private final static String TAG = "HtxRf";
	private int timingTurnONSeqH;
	private int timingTurnOffSeqH;

	public HtxRf(String version, String deviceMac) {
		super(24, 48, version, deviceMac);
	}

	@Override
	public int turnOn(int value) {
		int seq = netService.getSeq(seqH);
		sendCMD(false, (byte) 0x01, seq, null, null);
		return seq;

	}

	@Override
	public int turnOff(int value) {
		int seq = netService.getSeq(offSeqH);
		sendCMD(false, (byte) 0x02, seq, null, null);
		return seq;
	}

	/**
	 * 
	 * @param timeCount
	 *            距离控制秒数，范围从0-255 单位秒
	 */
	public int TimeTurnOn(int timeCount) {
		if (timingTurnONSeqH == 0)
			timingTurnONSeqH = netService.getSeqH();
		int seq = netService.getSeq(timingTurnONSeqH);
		byte[] data = new byte[3];
		// The cast keeps only the low 8 bits, so 300 is sent as 44; callers should stay within 0
		// to 255.
		data[0] = (byte) timeCount;
		data[1] = 0x02;
		data[2] = 1;
		sendCMD(false, (byte) 0x03, seq, data, null);
		return seq;

	}

	/**
	 * 
	 * @param timeCount
	 *            距离控制秒数，范围从0-255 单位秒
	 */
	public int TimeTurnOff(int timeCount) {
		if (timingTurnOffSeqH == 0)
			timingTurnOffSeqH = netService.getSeqH();
		int seq = netService.getSeq(timingTurnOffSeqH);
		byte[] data = new byte[3];
		data[0] = (byte) timeCount;
		data[1] = 0x01;
		data[2] = 0x02;
		sendCMD(false, (byte) 0x03, seq, data, null);
		return seq;

	}

	@Override
	public void callbackSuccess(HtxRfStatus status) {
		// setCMD runs before the listener is called, so the listener sees the rewritten func.
		setCMD(status);
		if (null != callbackInterface) {
			callbackInterface.onSuccess(status);
		}
		if (null != status){
			addResponse(status.getSeq(), status.getModelJSONObj(), true);
		}
	}

	@Override
	public void callbackFail(HtxRfStatus status) {
		setCMD(status);
		if (null != callbackInterface) {
			callbackInterface.onFail(status);
		}
		if (null != status){
			addResponse(status.getSeq(), status.getModelJSONObj(), false);
		}
	}

	@Override
	protected void setCMD(Status status) {
		super.setCMD(status);
		// Both timing families share one reported func, e.g. seq 0x0A05 with family 0x0A is
		// reported as 0x03.
		int seqH = status.getSeq() >> 8;
		if (seqH == timingTurnONSeqH||seqH == timingTurnOffSeqH) {// timing commands report func 0x03
			status.setFunc((byte) 0x03);
		}

	}

}
