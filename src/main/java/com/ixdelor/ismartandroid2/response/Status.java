/*
 * Forms the base reply object that copies a packet's header fields (func, sequence, signal, source
 * address, device type and version) and the raw payload. It sets a status code from func, where 0
 * means failure. Subclasses overwrite status after their own parsing and use checkDataValidity to
 * check a payload's trailing checksum byte.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.Serializable;

public class Status implements Serializable {
    private static final long serialVersionUID = -7821076496023379223L;
    /**
     * STATUS_ERROR is 0, the int default, so an object built from a null packet reads as an error.
     */
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_OPEN = 1;
    public static final int STATUS_CLOSE = 2;
    public static final int STATUS_NORMAL = 3;
    public static final int STATUS_PASSWORD_WRONG = 4;
    public static final int STATUS_FORBIDDEN = 5;
    public static final int STATUS_FAIL = 6;
    protected int status;
    protected String mac;
    protected int func;
    protected int seq;
    protected byte[] data;
    protected int signal;
    protected int deviceType;
    protected int deviceVer;

    public Status(Packet packet) {

        // With a null packet every field keeps its default: the status is STATUS_ERROR, and mac
        // and data are null.
        if (packet == null) {
            return;
        }
        func = packet.getFunc();
        data = packet.getData();
        signal = packet.getSignal();
        seq = packet.getSeq();
        mac = ConvertUtils.boxAddrByteArrayToString(packet.getSrcMac());
        deviceType = packet.getDeviceType();
        deviceVer = packet.getDeviceVersion();

        if (packet.getFunc() == 0) {
            status = STATUS_ERROR;
        } else {
            status = STATUS_NORMAL;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public int getSeq() {
        return seq;
    }

    public String getMac() {
        return mac;
    }


    public int getFunc() {
        return func;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The base version ignores index and is true only when the status is STATUS_OPEN.
     */
    public boolean isOn(int index) {
        return status == STATUS_OPEN;
    }

    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setFunc(int func) {
        this.func = func;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceVer() {
        return deviceVer;
    }

    /**
     * 校验数据合法性
     * @param data 返回数据
     * @return 数据是否合法
     */
    public boolean checkDataValidity(byte[] data) {
        // A null or empty array is reported as invalid.
        if (null == data || data.length <= 0) {
            return false;
        }

        byte checkSumData = data[data.length - 1];
        byte tmpSum = 0;
        // Sums every byte except the last in a byte variable, so the sum wraps modulo 256. For
        // example, 0x7F + 0x02 gives -127, which must equal the last byte. The payload {1, 2, 3,
        // 6} passes because 1+2+3 = 6.
        for (int i = 0; i < data.length - 1; i++) {
            tmpSum += data[i];
        }

        GLog.i("Status", "----tmpSum=" + tmpSum + "----checkSum=" + checkSumData);
        return tmpSum == checkSumData;
    }
}
