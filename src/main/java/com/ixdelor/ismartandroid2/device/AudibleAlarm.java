/*
 * Audible and visual alarm device that adds an alarm-time command to the base smart-device
 * commands. setAlarmTime sends function 3 under a sequence group it allocates once, and setCMD
 * marks replies from that group as function 3. Success and failure replies pass through the base
 * handling, then the registered callback, and are then stored as responses.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.AudibleAlarmStatus;
import com.ixdelor.ismartandroid2.response.Status;

public class AudibleAlarm extends SmartDevice<AudibleAlarmStatus> {

    public AudibleAlarm(int deviceType, int subType, String deviceMac, String gw) {
        super(deviceType, subType, deviceMac, gw);
    }


    @Override
    public int turnOn(int keyValue) {
        return super.turnOn(keyValue);
    }

    @Override
    public int turnOff(int keyValue) {
        return super.turnOff(keyValue);
    }

    protected int timeSeqH;

    /***
     * 设置声光报警时间
     * @param time 时间
     * @return
     */
    public int setAlarmTime(int time) {
        // The group is allocated on the first call and reused after that, so alarm-time replies
        // can be matched in setCMD by their shifted sequence.
        if (timeSeqH == 0) {
            timeSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(timeSeqH);
        byte[] value = new byte[1];
        // Only the low 8 bits of time are sent; 300 becomes 44.
        value[0] = (byte) time;
        sendCMD(false, (byte) 3, seq, value, null);
        return seq;
    }


    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);
        int low = status.getSeq() >> 8;
        if (low == timeSeqH) {
            status.setFunc(3);
        }
    }

    @Override
    public void callbackSuccess(AudibleAlarmStatus status) {
        super.callbackSuccess(status);//该设备的通用处理
        if (callbackInterface != null) {//单独再特殊处理
            callbackInterface.onSuccess(status);
        }
        // The callback runs even for a null status; only storing the response needs one.
        if (status != null)
            addResponse(status.getSeq(), status.getModelJSONObj(), true);
    }

    @Override
    public void callbackFail(AudibleAlarmStatus status) {
        super.callbackFail(status);//该设备的通用处理
        if (callbackInterface != null) {//单独再特殊处理
            callbackInterface.onFail(status);
        }
        if (status != null)
            addResponse(status.getSeq(), status.getModelJSONObj(), false);
    }

    @Override
    public int executeCMD(int func, String params) {
        return super.executeCMD(func, params);
    }
}
