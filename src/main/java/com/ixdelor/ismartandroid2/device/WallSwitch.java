/*
 * Drives a wall switch with up to four channels. Each channel and direction gets its own sequence
 * high byte, allocated on first use. turnOn(channel) and turnOff(channel) send orders 1, 3, 5, 7
 * and 2, 4, 6, 8, and record the chosen high byte in seqH or offSeqH. setCMD compares a reply's
 * high byte with those fields to restore its func code. Replies go to the base class, then to the
 * listener, then are stored with addResponse.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.WallSwitchStatus;

public class WallSwitch extends SmartDevice<WallSwitchStatus> {

    /**
     * Sequence high bytes, one per channel and direction. The value 0 means not allocated yet.
     */
    private int oneOn;
    private int oneOff;
    private int twoOn;
    private int twoOff;
    private int threeOn;
    private int threeOff;
    private int fourOn;
    private int fourOff;

    public WallSwitch(int deviceType, int deviceSubType, String mac, String serialNo) {
        super(deviceType, deviceSubType, mac, serialNo);
    }

    public void turnOn() {
        sendCMD(false, (byte) 9, netService.getSeq(seqH), null, null);
    }

    public void turnOff() {
        sendCMD(false, (byte) 10, netService.getSeq(seqH), null, null);
    }

    public void takeBackSwitch(int relaynum) {
        // Relay 2 to 4 maps to 0x12 to 0x14. Every other value, 1 included, keeps 0x11.
        byte cmd = (byte) 0x11;
        switch (relaynum) {
            case 2:
                cmd = 0x12;
                break;
            case 3:
                cmd = 0x13;
                break;
            case 4:
                cmd = 0x14;
                break;
        }
        sendCMD(false, cmd, netService.getSeq(seqH), null, null);
    }

    @Override
    public int turnOn(int channel) {
        int seq;
        byte channelCMDNum;
        // Channels 1 to 3 select switches two to four. Every other value, 0 included, selects
        // switch one. For example, channel 2 uses threeOn with order 0x5.
        switch (channel) {
            case 1:
                if (twoOn == 0) {
                    twoOn = netService.getSeqH();
                }
                seq = netService.getSeq(twoOn);
                channelCMDNum = 0x3;
                break;
            case 2:
                if (threeOn == 0) {
                    threeOn = netService.getSeqH();
                }
                seq = netService.getSeq(threeOn);
                channelCMDNum = 0x5;
                break;
            case 3:
                if (fourOn == 0) {
                    fourOn = netService.getSeqH();
                }
                seq = netService.getSeq(fourOn);
                channelCMDNum = 0x7;
                break;
            default:
                if (oneOn == 0) {
                    oneOn = netService.getSeqH();
                }
                seq = netService.getSeq(oneOn);
                channelCMDNum = 0x1;
                break;
        }
        // seqH now holds this channel's high byte, so turnOn(), turnOff() and takeBackSwitch draw
        // later seqs from it.
        seqH = seq >> 8;
        sendCMD(false, channelCMDNum, seq, null, null);
        return seq;
    }

    @Override
    public int turnOff(int channel) {
        int seq;
        byte channelCMDNum;
        switch (channel) {
            case 1:
                if (twoOff == 0) {
                    twoOff = netService.getSeqH();
                }
                seq = netService.getSeq(twoOff);
                channelCMDNum = 0x4;
                break;
            case 2:
                if (threeOff == 0) {
                    threeOff = netService.getSeqH();
                }
                seq = netService.getSeq(threeOff);
                channelCMDNum = 0x6;
                break;
            case 3:
                if (fourOff == 0) {
                    fourOff = netService.getSeqH();
                }
                seq = netService.getSeq(fourOff);
                channelCMDNum = 0x8;
                break;
            default:
                if (oneOff == 0) {
                    oneOff = netService.getSeqH();
                }
                seq = netService.getSeq(oneOff);
                channelCMDNum = 0x2;
                break;
        }
        // offSeqH now holds this channel's off high byte.
        offSeqH = seq >> 8;
        sendCMD(false, channelCMDNum, seq, null, null);
        return seq;
    }

    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);
        // For each switch the off field is checked before the on field. For example, a reply whose
        // high byte equals threeOn gets func 5.
        int temp = status.getSeq() >> 8;
        if (temp == oneOff) {
            status.setFunc(2);
        } else if (temp == oneOn) {
            status.setFunc(1);
        } else if (temp == twoOff) {
            status.setFunc(4);
        } else if (temp == twoOn) {
            status.setFunc(3);
        } else if (temp == threeOff) {
            status.setFunc(6);
        } else if (temp == threeOn) {
            status.setFunc(5);
        } else if (temp == fourOff) {
            status.setFunc(8);
        } else if (temp == fourOn) {
            // Func 7 is channel four on; an unmatched high byte keeps the func set by the base
            // class.
            status.setFunc(7);
        }
    }

    @Override
    public void callbackSuccess(WallSwitchStatus status) {
        // The reply is handled by the base class and the listener before its JSON is stored under
        // its seq.
        super.callbackSuccess(status);
        if (callbackInterface != null) {
            callbackInterface.onSuccess(status);
        }
        if (status != null) {
            addResponse(status.getSeq(), status.getModelJSONObj(), true);
        }
    }

    @Override
    public void callbackFail(WallSwitchStatus status) {
        super.callbackFail(status);
        if (callbackInterface != null) {
            callbackInterface.onFail(status);
        }
        // Failed replies are stored as well, with the false flag.
        if (status != null) {
            addResponse(status.getSeq(), status.getModelJSONObj(), false);
        }
    }

    @Override
    public int executeCMD(int channel, String uuid) {
        return super.executeCMD(channel, uuid);
    }
}
