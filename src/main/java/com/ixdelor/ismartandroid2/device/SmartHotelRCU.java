/*
 * Sends control and configuration commands to a hotel room control unit through the inherited
 * netService and sendCMD, and routes the replies back to the caller. Each custom command kind
 * (mode query, mode set, switch-config query, switch-config set, timed close) takes its own high
 * sequence part the first time it is used. setCMD later matches a reply's seq >> 8 against those
 * parts to set the right function code on the Status. The payload builders end each frame with a
 * one-byte additive checksum, and replies go to callbackInterface and are recorded with
 * addResponse.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.response.SmartHotelRCUStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

import java.io.UnsupportedEncodingException;

public class SmartHotelRCU extends SmartDevice<SmartHotelRCUStatus> {

    /**
     * High sequence parts, one per command kind, each 0 until that command is first sent; setCMD
     * tests them in this order, so a field still 0 matches any reply whose seq >> 8 is 0.
     */
    private int queryModeSeqH;
    private int setModeSeqH;
    private int queryConfigSeqH;
    private int setConfigSeqH;
    private int timeCloseSeqH;

    public SmartHotelRCU(int checkCode, int hotelCode, String name, String address) {
        super(checkCode, hotelCode, name, address);
    }

    public void queryModeConfig() {
        // Allocating once and then reusing the value keeps every mode query under one high part,
        // which is what setCMD uses to label the reply as function 51.
        if (queryModeSeqH == 0) {
            this.queryModeSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(queryModeSeqH);
        sendCMD(false, (byte) 51, seq, null, null);
    }

    public void setModeConfig(DeviceInfo deviceInfo, String password, String deviceName, byte[] deviceData) {
        if (setModeSeqH == 0) {
            this.setModeSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(setModeSeqH);
        byte[] data = assembleModeConfig(deviceInfo, password, deviceName, deviceData);
        sendCMD(false, (byte) 49, seq, data, null);
    }

    public void timeClose(int seconds) {
        if (timeCloseSeqH == 0) {
            this.timeCloseSeqH = netService.getSeqH();
        }
        // Only the low eight bits of seconds survive the cast, so 300 is sent as 44.
        byte[] data = {(byte) seconds, 1, 2};
        sendCMD(false, (byte) 19, netService.getSeq(timeCloseSeqH), data, null);
    }

    private byte[] assembleModeConfig(DeviceInfo deviceInfo, String password, String deviceName, byte[] deviceData) {
        // The frame is deviceData, then the UTF-8 name, then zero padding, with the checksum in
        // the final byte. With 4 bytes of deviceData the frame is 30 bytes and the checksum sits
        // at index 29, so the name may take at most 25 bytes before arraycopy throws.
        byte[] data = new byte[17 + 9 + deviceData.length];
        try {
            System.arraycopy(deviceData, 0, data, 0, deviceData.length);
            byte[] nameBytes = deviceName.getBytes("UTF-8");
            System.arraycopy(nameBytes, 0, data, deviceData.length, nameBytes.length);
            // last byte holds the sum of all preceding bytes
            for (int i = 0; i < data.length - 1; i++) {
                // deviceData.length + 25 is data.length - 1, and the sum wraps modulo 256 because
                // it is built up in a byte.
                data[deviceData.length + 9 + 16] += data[i];
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void querySwitchConfig(int id) {
        if (queryConfigSeqH == 0) {
            this.queryConfigSeqH = netService.getSeqH();
        }
        byte[] data = {(byte) id};
        int seq = netService.getSeq(queryConfigSeqH);
        sendCMD(false, (byte) 54, seq, data, null);
    }

    public void setSwitchConfig(byte[] switchIds, byte[] modes, String[] modeDatas) {
        if (setConfigSeqH == 0) {
            this.setConfigSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(setConfigSeqH);
        byte[] data = assembleSwitchConfig(switchIds, modes, modeDatas);
        sendCMD(false, (byte) 52, seq, data, null);
    }

    private byte[] assembleSwitchConfig(byte[] switchIds, byte[] modes, String[] modeDatas) {
        // The frame is a fixed 28 bytes; each switch block starts at i * 26 + 1 and the checksum
        // is at index 27.
        byte[] data = new byte[9 + 17 + 2];
        for (int i = 0; i < switchIds.length; i++) {
            data[i * 26 + 1] = switchIds[i];
            data[i * 26 + 2] = modes[i];
            switch (modes[i]) {
                case 2:
                    // Mode 2 data is four '&'-separated fields: function, snap value, second snap
                    // value and an address string; a non-numeric value in any of the first three
                    // makes Integer.valueOf throw NumberFormatException.
                    String[] modeDatasArray = modeDatas[i].split("&");
                    int func = Integer.valueOf(modeDatasArray[0]);
                    int snapValue = Integer.valueOf(modeDatasArray[1]);
                    int snapValue2 = Integer.valueOf(modeDatasArray[2]);
                    data[i * 26 + 3] = (byte) func;
                    data[i * 26 + 4] = (byte) snapValue;
                    // The value stays 0x10 unless func is 24 to 31 and snapValue2 is 0 to 3, which
                    // map to 0x11 to 0x14; for example func 29 with snapValue2 2 gives 0x13.
                    int buttonSnapConfig = 0x10;
                    if (func == 29
                            || func == 24
                            || func == 30
                            || func == 25
                            || func == 31
                            || func == 26
                            || func == 28
                            || func == 27) {
                        switch (snapValue2) {
                            case 0:
                                buttonSnapConfig = 0x11;
                                break;
                            case 1:
                                buttonSnapConfig = 0x12;
                                break;
                            case 2:
                                buttonSnapConfig = 0x13;
                                break;
                            case 3:
                                buttonSnapConfig = 0x14;
                                break;
                        }
                    }
                    data[i * 26 + 5] = (byte) buttonSnapConfig;
                    byte[] addr = ConvertUtils.boxAddrStringToByteArray(modeDatasArray[3]);
                    System.arraycopy(addr, 0, data, i * 26 + 6, addr.length);
                    // For func 20 the second snap value also goes to offset 14, after the address
                    // that was copied from offset 6.
                    if (func == 20) {
                        data[i * 26 + 14] = (byte) snapValue2;
                    }
                    break;
                case 3:
                    try {
                        // Mode 3 copies the UTF-8 text straight from offset 3; any other mode
                        // leaves only the id and mode set in the block.
                        byte[] nameBytes = modeDatas[i].getBytes("UTF-8");
                        System.arraycopy(nameBytes, 0, data, i * 26 + 3, nameBytes.length);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // last byte holds the sum of all preceding bytes
        for (int i = 0; i < data.length - 1; i++) {
            data[27] += data[i];
        }
        return data;
    }

    /**
     * turnOnAll and toggle share the inherited seqH with turnOn, and turnOffAll shares offSeqH
     * with turnOff.
     */
    public void turnOnAll() {
        sendCMD(false, (byte) 9, netService.getSeq(seqH), null, null);
    }

    public void turnOffAll() {
        sendCMD(false, (byte) 10, netService.getSeq(offSeqH), null, null);
    }

    public void toggle(int switchId) {
        byte[] data = {(byte) switchId};
        sendCMD(false, (byte) 17, netService.getSeq(seqH), data, null);
    }

    @Override
    public int turnOn(int switchId) {
        byte[] data = {(byte) switchId};
        int seq = netService.getSeq(seqH);
        // The returned seq lets the caller match this command to its later reply.
        sendCMD(false, (byte) 1, seq, data, null);
        return seq;
    }

    @Override
    public int turnOff(int switchId) {
        byte[] data = {(byte) switchId};
        int seq = netService.getSeq(offSeqH);
        sendCMD(false, (byte) 2, seq, data, null);
        return seq;
    }

    /**
     * 检查命令类型，自定义跟一般设备不同的模块<br><>根据序列号来判断
     */
    @Override
    protected void setCMD(Status command) {
        super.setCMD(command);
        // Dropping the low eight bits leaves the per-kind high part; a reply whose high part
        // matches none of these fields keeps what super.setCMD set.
        int seqH = command.getSeq() >> 8;
        if (seqH == queryModeSeqH) {
            command.setFunc(51);
        } else if (seqH == setModeSeqH) {
            command.setFunc(49);
        } else if (seqH == queryConfigSeqH) {
            command.setFunc(54);
        } else if (seqH == setConfigSeqH) {
            command.setFunc(52);
        } else if (seqH == timeCloseSeqH) {
            command.setFunc(19);
        }
    }

    @Override
    public void callbackSuccess(SmartHotelRCUStatus status) {
        // The listener is called even when status is null; only the addResponse record is skipped,
        // and true marks it as a success.
        super.callbackSuccess(status);
        if (callbackInterface != null) {
            callbackInterface.onSuccess(status);
        }
        if (status != null) {
            addResponse(status.getSeq(), status.getModelJSONObj(), true);
        }
    }

    @Override
    public void callbackFail(SmartHotelRCUStatus status) {
        super.callbackFail(status);
        if (callbackInterface != null) {
            callbackInterface.onFail(status);
        }
        if (status != null) {
            addResponse(status.getSeq(), status.getModelJSONObj(), false);
        }
    }

    @Override
    public int executeCMD(int function, String data) {
        return super.executeCMD(function, data);
    }
}
