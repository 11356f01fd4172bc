/*
 * Sends commands to a wall switch with four channels and assembles its mode and per-key
 * configuration blocks. Query and configuration commands take their sequence from the inherited
 * seqH, which turnOn also updates. The per-channel on and off commands each cache their own base
 * on first use. When a status arrives, setCMD shifts its sequence right by eight bits, compares
 * the result with those bases and tags the status with the matching command code. callbackSuccess
 * or callbackFail then informs callbackInterface and records the response through addResponse.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.response.SmartWallSwitchStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

import java.io.UnsupportedEncodingException;

public class SmartWallSwitch extends SmartDevice<SmartWallSwitchStatus> {

    public SmartWallSwitch(int deviceModelNo, int submodel, String addr, String name) {
        super(deviceModelNo, submodel, addr, name);
    }

    /**
     * Cached sequence bases for each channel's on and off command. A value of 0 means none has
     * been drawn from netService.getSeqH() yet, and setCMD matches replies against these fields.
     */
    private int oneOn;
    private int oneOff;
    private int twoOn;
    private int twoOff;
    private int threeOn;
    private int threeOff;
    private int fourOn;
    private int fourOff;

    public void queryModeConfig() {
        sendCMD(false, (byte) 0x33, netService.getSeq(seqH), null, null);
    }

    public void setModeConfig(DeviceInfo info, String modeName, String autoTime, int[] moProNum) {
        byte[] configBytes = assembleModeConfig(info, modeName, autoTime, moProNum);
        sendCMD(false, (byte) 0x31, netService.getSeq(seqH), configBytes, null);
    }

    /**
     * The 69 bytes are laid out as follows: bytes 0 to 3 are zero, bytes 4 to 7 hold the first
     * four entries of moProNum (so it needs at least four), 8 is the device type, 9 the version
     * and 10 the fixed 0xFC. The device address starts at 11, the UTF-8 mode name at 19, the UTF-8
     * autoTime at 44, and the sum sits at 68.
     */
    private byte[] assembleModeConfig(DeviceInfo info, String modeName, String autoTime, int[] moProNum) {
        byte[] configBytes = new byte[69];
        try {
            for (int i = 0; i < 4; i++) {
                configBytes[i] = 0;
            }
            for (int i = 4; i < 8; i++) {
                configBytes[i] = (byte) moProNum[i - 4];
            }
            configBytes[8] = (byte) info.getDevicetype();
            configBytes[9] = (byte) info.getVer();
            configBytes[10] = (byte) 0xFC;
            byte[] deviceAddr = ConvertUtils.boxAddrStringToByteArray(info.getAddr());
            System.arraycopy(deviceAddr, 0, configBytes, 11, deviceAddr.length);
            byte[] modeNameBytes = modeName.getBytes("UTF-8");
            // The name is not truncated. It has 25 bytes before autoTime starts at 44, and any
            // copy running past the array end throws IndexOutOfBoundsException.
            System.arraycopy(modeNameBytes, 0, configBytes, 19, modeNameBytes.length);
            byte[] autoTimeBytes = autoTime.getBytes("UTF-8");
            System.arraycopy(autoTimeBytes, 0, configBytes, 44, autoTimeBytes.length);
            // The sum covers bytes 0 to 67, wraps at 8 bits and is stored without complementing.
            for (int i = 0; i < configBytes.length - 1; i++) {
                configBytes[68] += configBytes[i];
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return configBytes;
    }

    public void querySwitchConfig() {
        sendCMD(false, (byte) 0x36, netService.getSeq(seqH), null, null);
    }

    public void setSwitchConfig(int[] funs,
                                String[] eos1) {
        byte[] datas = assembleSwitchConfig(funs,eos1);
        sendCMD(false, (byte) 0x34, netService.getSeq(seqH), datas, null);
    }

    /**
     * The 102 bytes are four zero bytes, one byte packing the four function codes, four 24-byte
     * key slots starting at 5, 29, 53 and 77, and the sum of all earlier bytes at 101. eos1[i] is
     * read only for codes 2 and 3.
     */
    private byte[] assembleSwitchConfig(int[] funs,
                                        String[] eos1) {
        byte[] configBytes = new byte[5 + 24 * 4 + 1];
        try {
            for (int i = 0; i < 4; i++) {
                configBytes[i] = 0;
            }
            // funs[0] takes the top two bits and funs[3] the bottom two, so {2, 0, 3, 1} packs to
            // 0x80 | 0x0C | 0x01 = 0x8D. Each code must be 0 to 3, or its bits spill into its
            // neighbour's.
            configBytes[4] = (byte) ((byte) (funs[0]) << 6 | (byte) (funs[1]) << 4
                    | (byte) (funs[2]) << 2 | (byte) (funs[3]));
            for (int i = 0; i < 4; i++) {
                switch (funs[i]) {
                    case 0:
                        for (int j = 0; j < 24; j++) {
                            configBytes[i * 24 + 5 + j] = 0;
                        }
                        break;
                    case 1:
                        for (int j = 0; j < 24; j++) {
                            configBytes[i * 24 + 5 + j] = 0;
                        }
                        break;
                    case 2:
                        // Code 2 expects eos1[i] as "endpoint&cluster&toggle&address". The first
                        // three parts must be decimal integers or NumberFormatException is thrown,
                        // and fewer than four parts throws ArrayIndexOutOfBoundsException.
                        String[] func2s = eos1[i].split("&");
                        int endpoint = Integer.valueOf(func2s[0]);
                        int cluster = Integer.valueOf(func2s[1]);
                        int toggle = Integer.valueOf(func2s[2]);
                        int ledSet = 16;
                        configBytes[i * 24 + 5] = (byte) (endpoint);
                        configBytes[i * 24 + 5 + 1] = (byte) (cluster);
                        // Slot byte 2 is 16 unless the endpoint is 24 to 31; then toggle 0 to 3
                        // selects 17 to 20, so "25&6&1&…" gives the bytes 25, 6, 18. A toggle
                        // outside 0 to 3 keeps 16.
                        switch (endpoint) {
                            case 24:
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                            case 29:
                            case 30:
                            case 31:
                                switch (toggle) {
                                    case 0:
                                        ledSet = 17;
                                        break;
                                    case 1:
                                        ledSet = 18;
                                        break;
                                    case 2:
                                        ledSet = 19;
                                        break;
                                    case 3:
                                        ledSet = 20;
                                        break;
                                }
                                configBytes[i * 24 + 5 + 2] = (byte) (ledSet);
                                break;
                            default:
                                configBytes[i * 24 + 5 + 2] = (byte) 16;
                                break;
                        }
                        // The address starts at slot offset 3, and offsets 11 to 23 are zeroed
                        // afterwards.
                        byte[] deviceAddr = ConvertUtils.boxAddrStringToByteArray(func2s[3]);
                        System.arraycopy(deviceAddr, 0, configBytes, i * 24 + 5 + 3, deviceAddr.length);
                        for (int j = 11; j < 24; j++) {
                            configBytes[i * 24 + 5 + j] = 0;
                        }
                        break;
                    case 3:
                        // Code 3 copies the UTF-8 bytes from the slot start without truncation, so
                        // text longer than 24 bytes runs into the following slot.
                        byte[] funcidInstructionsBytes = eos1[i].getBytes("UTF-8");
                        System.arraycopy(funcidInstructionsBytes, 0,
                                configBytes, i * 24 + 5,
                                funcidInstructionsBytes.length);
                        break;
                }
            }
            for (int i = 0; i < configBytes.length - 1; i++) {
                configBytes[configBytes.length - 1] += configBytes[i];
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return configBytes;

    }

    /**
     * 打开所有路
     */
    public void turnOn() {
        sendCMD(false, (byte) 0x09, netService.getSeq(seqH), null, null);
    }

    /**
     * 关闭所有路
     */
    public void turnOff() {
        sendCMD(false, (byte) 0x0a, netService.getSeq(seqH), null, null);
    }

    /**
     * 撤销开关配置
     */
    public void takeBackSwitch(int func) {
        // func 2, 3 and 4 select 0x12 to 0x14; 1 and any other value fall back to 0x11.
        byte cmd;
        switch (func) {
            case 2:
                cmd = 0x12;
                break;
            case 3:
                cmd = 0x13;
                break;
            case 4:
                cmd = 0x14;
                break;
            default:
                cmd = 0x11;
                break;
        }
        sendCMD(false, cmd, netService.getSeq(seqH), null, null);
    }

    @Override
    public int turnOn(int func) {
        byte g_cmd;
        int seqH;
        // func 1, 2 and 3 select channels two to four, and 0 or any other value selects channel
        // one. On commands use the odd codes 0x01, 0x03, 0x05 and 0x07.
        switch (func) {
            default:
                if (oneOn == 0) {
                    oneOn = netService.getSeqH();
                }
                seqH = netService.getSeq(oneOn);
                g_cmd = 0x01;
                break;
            case 1:
                if (twoOn == 0) {
                    twoOn = netService.getSeqH();
                }
                seqH = netService.getSeq(twoOn);
                g_cmd = 0x03;
                break;
            case 2:
                if (threeOn == 0) {
                    threeOn = netService.getSeqH();
                }
                seqH = netService.getSeq(threeOn);
                g_cmd = 0x05;
                break;
            case 3:
                if (fourOn == 0) {
                    fourOn = netService.getSeqH();
                }
                seqH = netService.getSeq(fourOn);
                g_cmd = 0x07;
                break;
        }
        // The local seqH shadows the inherited field, so this.seqH is needed to store the base
        // there, where queryModeConfig and the other shared-sequence commands pick it up.
        this.seqH = seqH >> 8;
        sendCMD(false, g_cmd, seqH, null, null);
        return seqH;
    }

    @Override
    public int turnOff(int func) {
        byte g_cmd;
        int seqH;
        // Uses the same channel mapping as turnOn with the even codes 0x02 to 0x08; the base goes
        // into the inherited offSeqH.
        switch (func) {
            default:
                if (oneOff == 0) {
                    oneOff = netService.getSeqH();
                }
                seqH = netService.getSeq(oneOff);
                g_cmd = 0x02;
                break;
            case 1:
                if (twoOff == 0) {
                    twoOff = netService.getSeqH();
                }
                seqH = netService.getSeq(twoOff);
                g_cmd = 0x04;
                break;
            case 2:
                if (threeOff == 0) {
                    threeOff = netService.getSeqH();
                }
                seqH = netService.getSeq(threeOff);
                g_cmd = 0x06;
                break;
            case 3:
                if (fourOff == 0) {
                    fourOff = netService.getSeqH();
                }
                seqH = netService.getSeq(fourOff);
                g_cmd = 0x08;
                break;
        }
        this.offSeqH = seqH >> 8;
        sendCMD(false, g_cmd, seqH, null, null);
        return seqH;
    }

    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);
        int fun = 0;
        // Applies the same eight-bit shift that turnOn and turnOff use to store their bases, so
        // the result is comparable with the cached fields.
        int seq = status.getSeq() >> 8;
        // fun equals the command code that was sent, from oneOn as 1 up to fourOff as 8. For each
        // channel, off is checked before on. Any sequence that matches none of the fields, fourOn
        // included, is tagged 7.
        if (seq == oneOff) {
            fun = 2;
        } else if (seq == oneOn) {
            fun = 1;
        } else if (seq == twoOff) {
            fun = 4;
        } else if (seq == twoOn) {
            fun = 3;
        } else if (seq == threeOff) {
            fun = 6;
        } else if (seq == threeOn) {
            fun = 5;
        } else {
            if (seq == fourOff) {
                fun = 8;
            } else {
                fun = 7;
            }
        }
        status.setFunc(fun);
    }

    @Override
    public void callbackSuccess(SmartWallSwitchStatus status) {
        // The parent's handling runs first, then the listener, and then the response is recorded
        // with success true; callbackFail mirrors this with false.
        super.callbackSuccess(status);
        if (callbackInterface != null) {
            callbackInterface.onSuccess(status);
        }
        if (status != null) {
            addResponse(status.getSeq(), status.getModelJSONObj(), true);
        }
    }

    @Override
    public void callbackFail(SmartWallSwitchStatus status) {
        super.callbackFail(status);
        if (callbackInterface != null) {
            callbackInterface.onFail(status);
        }
        if (status != null) {
            addResponse(status.getSeq(), status.getModelJSONObj(), false);
        }
    }

    @Override
    public int executeCMD(int subType, String gcmd) {
        return super.executeCMD(subType, gcmd);
    }

}
