/*
 * Controls a door opener with four commands: turnOn (func 0x01), turnOff (0x02), turnOnAutoClose
 * (0x03) and stop (0x04). The last two lazily allocate their own sequence families. setCMD uses
 * the stop family to stamp func 0x04 on stop replies, and the callbacks then forward each reply
 * and record it with addResponse.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.OpenDoorMachineStatus;
import com.ixdelor.ismartandroid2.response.Status;

public class OpenDoorMachine extends SmartDevice<OpenDoorMachineStatus> {

	public OpenDoorMachine(String deviceMac, String name) {
		super(0x46, 0, deviceMac, name);
	}

	public OpenDoorMachine(int deviceType, int version, String deviceMac, String name) {
		super(deviceType, version, deviceMac, name);
	}

	@Override
	public int turnOn(int seq) {
		int seqH = netService.getSeq(this.seqH);
		sendCMD(false, (byte) 0x01, seqH, null, null);
		return seqH;
	}

	@Override
	public int turnOff(int seq) {
		int seqH = netService.getSeq(this.offSeqH);
		sendCMD(false, (byte) 0x02, seqH, null, null);
		return seqH;
	}

	private int openAutoCloseSeqH;

	public int turnOnAutoClose() {
		if (openAutoCloseSeqH == 0)
			openAutoCloseSeqH = netService.getSeqH();
		int seqH = netService.getSeq(this.openAutoCloseSeqH);
		sendCMD(false, (byte) 0x03, seqH, null, null);
		return seqH;
	}

	private int stopSeqH;

	public int stop() {
		if (stopSeqH == 0)
			stopSeqH = netService.getSeqH();
		int seqH = netService.getSeq(this.stopSeqH);
		sendCMD(false, (byte) 0x04, seqH, null, null);
		return seqH;
	}

	@Override
	public int executeCMD(int func, String para) {
		// For executeCMD, func 0x03 means stop, which goes out as wire func 0x04; all other funcs
		// are handled by SmartDevice.
		if (func == 0x03) {
			return this.stop();
		} else {
			return super.executeCMD(func, para);
		}
	}

	@Override
	public void callbackSuccess(OpenDoorMachineStatus status) {

		setCMD(status);
		if (null != callbackInterface) {
			callbackInterface.onSuccess(status);
		}
		if (null != status) {
			addResponse(status.getSeq(), status.getModelJSONObj(), true);
		}

	}

	@Override
	public void callbackFail(OpenDoorMachineStatus status) {
		setCMD(status);
		if (null != callbackInterface) {
			callbackInterface.onFail(status);
		}
		if (null != status) {
			addResponse(status.getSeq(), status.getModelJSONObj(), false);
		}
	}

	@Override
	protected void setCMD(Status status) {
		super.setCMD(status);
		// If stopSeqH is 0x0B, a reply with seq 0x0B02 gives 0x0B and is reported as func 0x04.
		int seqH = status.getSeq() >> 8;
		if (seqH == stopSeqH) {// stop command reports func 0x04
			status.setFunc((byte) 0x04);
		}
	}

}
