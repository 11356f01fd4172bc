/*
 * Sends on (function 20) and off (function 4) commands with a 3-byte value over the local net
 * service, and maps each reply back to its function by the high part of its sequence. onSeq and
 * offSeq are allocated on first use, so setCMD can only tell the replies apart once the matching
 * command has been sent.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.SmartAirSwitchStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

public class SmartAirSwitch extends SmartDevice<SmartAirSwitchStatus> {

    public SmartAirSwitch(int deviceType, int deviceVersion, String deviceMac, String gw) {
        super(deviceType, deviceVersion, deviceMac, gw);
    }

    @Override
    public int turnOn(int value) {
        if (onSeq == 0) {
            // Allocated lazily once; every later turnOn reuses it, so all on-replies share this
            // high part.
            onSeq = netService.getSeqH();
        }
        int seq = netService.getSeq(onSeq);
        // A value of 0 is sent as -1, so callers pass 0 for the default.
        this.sendCMD(false, (byte) 20, seq, ConvertUtils.intToBytes3(value == 0 ? -1 : value), null);
        return seq;
    }

    @Override
    public int turnOff(int value) {
        if (offSeq == 0) {
            offSeq = netService.getSeqH();
        }
        int seq = netService.getSeq(offSeq);
        this.sendCMD(false, (byte) 4, seq, ConvertUtils.intToBytes3(value == 0 ? -1 : value), null);
        return seq;
    }

    private int onSeq;
    private int offSeq;

    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);
        // Example: a reply seq of 0x0305 gives high part 3, and if onSeq is 3 the func becomes 20.
        int seqH = (status.getSeq() >> 8);
        if (seqH == onSeq) {
            status.setFunc(20);
        } else if (seqH == offSeq) {
            status.setFunc(4);
        }
    }

    @Override
    public void callbackSuccess(SmartAirSwitchStatus status) {
        super.callbackSuccess(status);
        if (callbackInterface != null) {
            callbackInterface.onSuccess(status);
        }
        if (status != null)
            addResponse(status.getSeq(), status.getModelJSONObj(), true);
    }

    @Override
    public void callbackFail(SmartAirSwitchStatus status) {
        super.callbackFail(status);
        if (callbackInterface != null) {
            callbackInterface.onFail(status);
        }
        if (status != null)
            addResponse(status.getSeq(), status.getModelJSONObj(), false);
    }

	@Override
	public int executeCMD(int cmd,String ver) {
		int seq = 0;
		switch (cmd) {
		case -1:
			seq = queryStatus();
			break;
		case 20:
			int value = 0;
			if(ver != null && !ver.equals("")){
				// A non-numeric ver throws NumberFormatException, while null or empty means value
				// 0; an unknown cmd returns seq 0.
				value = Integer.parseInt(ver);
			}
			seq = turnOn(value);
			break;
		case 4:
			value = 0;
			if(ver != null && !ver.equals("")){
				value = Integer.parseInt(ver);
			}
			seq = turnOff(value);
			break;
		}
		return seq;
	}
    
    
}
