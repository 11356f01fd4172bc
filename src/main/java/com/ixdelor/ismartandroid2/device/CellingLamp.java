/*
 * Switches a ceiling lamp attached to a gateway by wrapping an 8-byte lamp frame in command 0xC0.
 * turnOn and turnOff build frames that differ only in their command byte and pass them to
 * sendData, which uses the inherited sequence group. getTargetMac reports the gateway rather than
 * the lamp.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

/**
 * 与IEDServer相连
 * 顶灯
 * mac 是设备的mac
 * gw是IedServer
 */
public class CellingLamp extends SmartDevice<Status> {

    /**
     * 一定要传入IEDServer的MAC
     *
     * @param deviceMac
     * @param gw
     */
    public CellingLamp(String deviceMac, String gw) {
        super(0, 1, deviceMac, gw);
    }


    public int sendData(byte[] value) {
        // Null or empty data sends nothing and returns 0 instead of a sequence.
        if (value != null && value.length != 0) {
            int seq = netService.getSeq(seqH);
            sendCMD(false, (byte) 0xC0, seq, value, null);
            return seq;
        }
        return 0;
    }

    @Override
    public int turnOn(int keyValue) {
        // 开灯
        byte[] rawData = new byte[8];
        rawData[0] = 0x53;
        rawData[1] = 0x4D;
        // Byte 2 selects the action: 0x26 here and 0x22 in turnOff. Bytes 5 and 6 take the first
        // two address bytes, so the address must convert to at least two bytes.
        rawData[2] = 0x26;
        rawData[3] = 0x00;
        rawData[4] = 0x00;
        byte[] macBytes = ConvertUtils.boxAddrStringToByteArray(deviceMac);
        rawData[5] = Byte.valueOf(macBytes[0]).byteValue();
        rawData[6] = Byte.valueOf(macBytes[1]).byteValue();
        // The checksum is the sum of bytes 0 to 6 kept to its low 8 bits.
        rawData[7] = (byte) (rawData[0] + rawData[1] + rawData[2] + rawData[3] + rawData[4] + rawData[5] + rawData[6]);
        return sendData(rawData);

    }

    @Override
    public int turnOff(int keyValue) {
        // 关灯
        byte[] rawData = new byte[8];
        rawData[0] = 0x53;
        rawData[1] = 0x4D;
        rawData[2] = 0x22;
        rawData[3] = 0x00;
        rawData[4] = 0x00;
        byte[] macBytes = ConvertUtils.boxAddrStringToByteArray(deviceMac);
        rawData[5] = Byte.valueOf(macBytes[0]).byteValue();
        rawData[6] = Byte.valueOf(macBytes[1]).byteValue();
        // Same frame as turnOn apart from the command byte, so the checksum differs only by that
        // byte.
        rawData[7] = (byte) (rawData[0] + rawData[1] + rawData[2] + rawData[3] + rawData[4] + rawData[5] + rawData[6]);
        return sendData(rawData);
    }

    @Override
    public void callbackSuccess(Status status) {
        super.callbackSuccess(status);
        if (callbackInterface != null) {
            callbackInterface.onSuccess(status);
        }
    }

    @Override
    public void callbackFail(Status status) {
        super.callbackFail(status);
        if (callbackInterface != null) {
            callbackInterface.onFail(status);
        }
    }

    @Override
    public String getTargetMac() {
        // Reports the gateway address as the target instead of the lamp's own address.
        return gw;
    }
}
