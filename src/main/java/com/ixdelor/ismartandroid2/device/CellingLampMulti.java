/*
 * Drives a multi-channel colour lamp behind a gateway with 8-byte frames sent as command 0xC0.
 * Each frame holds two fixed bytes, a command byte (0x21 colour, 0x25 on, 0x29 off), a channel
 * index, a colour value, the first two address bytes and a one-byte checksum. Colour frames go
 * through sendData with the inherited sequence group. turnOn and turnOff each allocate their own
 * group, so setCMD can mark their replies as function 1 or 2.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

/**
 * 与IEDServer相连
 * 多路彩灯
 * mac 是设备的mac
 * gw是IedServer
 */
public class CellingLampMulti extends SmartDevice<Status> {

    /**
     * 一定要传入IEDServer的MAC
     *
     * @param deviceMac
     * @param gw
     */
    public CellingLampMulti(String deviceMac, String gw) {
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

    public int setColor(int index, int cl) {
        // 改变灯光的颜色
        byte[] rawData = new byte[8];
        rawData[0] = 0x53;
        rawData[1] = 0x50;
        rawData[2] = 0x21;
        // Index and colour keep only their low 8 bits, so colour 300 is sent as 44.
        rawData[3] = (byte) (index & 0xff);
        rawData[4] = (byte) (cl & 0xff);
        byte[] macBytes = ConvertUtils.boxAddrStringToByteArray(deviceMac);
        rawData[5] = Byte.valueOf(macBytes[0]).byteValue();
        rawData[6] = Byte.valueOf(macBytes[1]).byteValue();
        // The checksum is the sum of bytes 0 to 6 truncated to 8 bits; bytes 5 and 6 need an
        // address of at least two bytes.
        rawData[7] = (byte) (rawData[0] + rawData[1] + rawData[2] + rawData[3] + rawData[4] + rawData[5] + rawData[6]);
        return sendData(rawData);
    }

    @Override
    public int executeCMD(int func, String params) {
        // params must be exactly two comma-separated integers, "index,color"; "3,200" sends a
        // colour frame for channel 3 with value 200. Any other shape, or any func other than 1,
        // goes to the base class. A non-numeric part throws NumberFormatException.
        if (params != null && params.split(",").length == 2) {
            String[] keyValue = params.split(",");
            if (func == 1) {
                int index = Integer.valueOf(keyValue[0]);
                int color = Integer.valueOf(keyValue[1]);
                // Builds the same frame as setColor and sends it through sendData, so its sequence
                // comes from the inherited group rather than onSeq or offSeq.
                byte[] value = new byte[8];
                value[0] = 0x53;
                value[1] = 0x50;
                value[2] = 0x21;
                value[3] = (byte) (index & 0xff);
                value[4] = (byte) (color & 0xff);
                byte[] macBytes = ConvertUtils.boxAddrStringToByteArray(deviceMac);
                value[5] = Byte.valueOf(macBytes[0]).byteValue();
                value[6] = Byte.valueOf(macBytes[1]).byteValue();
                value[7] = (byte) (value[0] + value[1] + value[2] + value[3] + value[4] + value[5] + value[6]);
                return sendData(value);
            }
        }
        return super.executeCMD(func, params);
    }


    /**
     * Sequence group for power-on frames, 0 until the first turnOn allocates it.
     */
    private int onSeq;

    @Override
    public int turnOn(int keyValue) {
        // 开灯
        byte[] value = new byte[8];
        value[0] = 0x53;
        value[1] = 0x50;
        value[2] = 0x25;
        value[3] = 0x00;
        value[4] = 0x00;
        byte[] macBytes = ConvertUtils.boxAddrStringToByteArray(deviceMac);
        value[5] = Byte.valueOf(macBytes[0]).byteValue();
        value[6] = Byte.valueOf(macBytes[1]).byteValue();
        value[7] = (byte) (value[0] + value[1] + value[2] + value[3] + value[4] + value[5] + value[6]);
        // keyValue is ignored; the group is allocated once and reused for every later turnOn.
        if (onSeq == 0) {
            onSeq = netService.getSeqH();
        }
        int seq = netService.getSeq(onSeq);
        sendCMD(false, (byte) 0xC0, seq, value, null);
        return seq;

    }

    private int offSeq;

    @Override
    public int turnOff(int keyValue) {
        // 关灯
        byte[] value = new byte[8];
        value[0] = 0x53;
        value[1] = 0x50;
        value[2] = 0x29;
        value[3] = 0x00;
        value[4] = 0x00;
        byte[] macBytes = ConvertUtils.boxAddrStringToByteArray(deviceMac);
        value[5] = Byte.valueOf(macBytes[0]).byteValue();
        value[6] = Byte.valueOf(macBytes[1]).byteValue();
        value[7] = (byte) (value[0] + value[1] + value[2] + value[3] + value[4] + value[5] + value[6]);
        // Power-off frames get their own group, kept apart from onSeq so their replies can be told
        // apart.
        if (offSeq == 0) {
            offSeq = netService.getSeqH();
        }
        int seq = netService.getSeq(offSeq);
        sendCMD(false, (byte) 0xC0, seq, value, null);
        return seq;
    }

    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);
        // Replies from the on group become function 1 and those from the off group function 2;
        // function 1 is also the colour command in executeCMD.
        int low = status.getSeq() >> 8;
        if (low == onSeq) {
            status.setFunc(1);
        } else if (low == offSeq) {
            status.setFunc(2);
        }
    }

    @Override
    public void callbackSuccess(Status status) {
        super.callbackSuccess(status);//该设备的通用处理
        if (callbackInterface != null) {//单独再特殊处理
            callbackInterface.onSuccess(status);
        }
    }

    @Override
    public void callbackFail(Status status) {
        super.callbackFail(status);//该设备的通用处理
        if (callbackInterface != null) {//单独再特殊处理
            callbackInterface.onFail(status);
        }
    }

    @Override
    public String getTargetMac() {
        // Reports the gateway address as the target instead of the lamp's own address.
        return gw;
    }
}
