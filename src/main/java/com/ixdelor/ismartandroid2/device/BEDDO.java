/*
 * Controls a bed unit through fixed command bytes: up 1, stop 2, power on 3, power off 4, down 5,
 * light on 7, light off 8 and password 9. Each action allocates its own sequence group on first
 * use and sends with a sequence from that group. That lets setCMD tell from a reply's sequence
 * which action it answers and set its function. executeCMD maps function numbers onto the same
 * methods, and both callbacks tag the reply, notify the callback and store the response.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.BedDoStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * 床一体机控制类
 */
public class BEDDO extends SmartDevice<BedDoStatus> {

    /**
     * Each sequence group field stays 0 until its action first runs, then keeps the allocated
     * value.
     */
    private int openPowerSeqH;
    private int closePowerSeqH;

    public BEDDO(String deviceMac, String gw) {
        super(0x49, 0x00, deviceMac, gw);
    }

    public BEDDO(int deviceType, int subType, String deviceMac, String gw) {
        super(deviceType, subType, deviceMac, gw);
    }


    @Override
    public int turnOn(int keyValue) {
        GLog.i("   子类 turn on    ");
        // keyValue is ignored; power on is always command 3 with no data.
        if (openPowerSeqH == 0) {
            openPowerSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(openPowerSeqH);
        sendCMD(false, (byte) 3, seq, null, null);
        return seq;
    }

    @Override
    public int turnOff(int keyValue) {
        if (closePowerSeqH == 0) {
            closePowerSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(closePowerSeqH);
        sendCMD(false, (byte) 4, seq, null, null);
        return seq;
    }


    private int actionUpSeqH;

    /**
     * 打开UP
     *
     * @return
     */
    public int OpenUp() {
        if (actionUpSeqH == 0) {
            actionUpSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(actionUpSeqH);
        sendCMD(false, (byte) 1, seq, null, null);
        return seq;
    }

    private int actionDownSeqH;

    /**
     * 打开 down
     *
     * @return
     */
    public int OpenDown() {
        if (actionDownSeqH == 0) {
            actionDownSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(actionDownSeqH);
        sendCMD(false, (byte) 5, seq, null, null);
        return seq;
    }

    private int stopSeqH;

    /**
     * 停止
     *
     * @return
     */
    public int stop() {
        if (stopSeqH == 0) {
            stopSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(stopSeqH);
        sendCMD(false, (byte) 2, seq, null, null);
        return seq;
    }


    private int turnOnLightSeqH;

    /**
     * 开灯
     *
     * @return
     */
    public int turnOnLight() {
        if (turnOnLightSeqH == 0) {
            turnOnLightSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(turnOnLightSeqH);
        sendCMD(false, (byte) 7, seq, null, null);
        return seq;
    }

    private int turnOffLightSeqH;

    /**
     * 关灯
     *
     * @return
     */
    public int turnOffLight() {
        if (turnOffLightSeqH == 0) {
            turnOffLightSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(turnOffLightSeqH);
        sendCMD(false, (byte) 8, seq, null, null);
        return seq;
    }

    private int setPwdSeqH;

    /***
     * 设置密码
     * @param pwd
     * @return
     */
    public int setPwd(String pwd) {
        if (setPwdSeqH == 0) {
            setPwdSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(setPwdSeqH);
        byte[] value = new byte[4];
        // Takes the first four characters and parses each as one decimal digit into one byte, so
        // "1234" sends 1, 2, 3, 4. Extra characters are ignored. A shorter string throws
        // StringIndexOutOfBoundsException, and a non-digit throws NumberFormatException.
        value[0] = (byte) (Integer.valueOf(pwd.substring(0, 1)).intValue() & 0xff);
        value[1] = (byte) (Integer.valueOf(pwd.substring(1, 2)).intValue() & 0xff);
        value[2] = (byte) (Integer.valueOf(pwd.substring(2, 3)).intValue() & 0xff);
        value[3] = (byte) (Integer.valueOf(pwd.substring(3, 4)).intValue() & 0xff);
        sendCMD(false, (byte) 9, seq, value, null);
        return seq;
    }


    @Override
    public int executeCMD(int func, String params) {
        // Only functions 1, 2, 3, 4, 5, 7 and 8 are handled here; any other, including 9, goes to
        // the base class. The power functions pass keyValue 0, which turnOn and turnOff ignore.
        if (func == 2) {
            return stop();
        } else if (func == 7) {
            return turnOnLight();
        } else if (func == 8) {
            return turnOffLight();
        } else if (func == 1) {
            return OpenUp();
        } else if (func == 5) {
            return OpenDown();
        } else if (func == 3) {
            return turnOn(0);
        } else if (func == 4) {
            return turnOff(0);
        }
        return super.executeCMD(func, params);
    }

    @Override
    public void callbackSuccess(BedDoStatus status) {
        // Tags the function through setCMD itself rather than through super.callbackSuccess, then
        // notifies the callback and stores the response.
        setCMD(status);//该设备的通用处理
        if (callbackInterface != null) {//单独再特殊处理
            callbackInterface.onSuccess(status);
        }
        if (status != null)
            addResponse(status.getSeq(), status.getModelJSONObj(), true);
    }

    @Override
    public void callbackFail(BedDoStatus status) {
        setCMD(status);//该设备的通用处理
        if (callbackInterface != null) {//单独再特殊处理
            callbackInterface.onFail(status);
        }
        if (status != null)
            addResponse(status.getSeq(), status.getModelJSONObj(), false);
    }

    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);
        // The shifted sequence is compared with each group in turn, and the first match decides
        // the function.
        int low = status.getSeq() >> 8;
        if (low == openPowerSeqH) {
            status.setFunc(3);
        } else if (low == closePowerSeqH) {
            status.setFunc(4);
        } else if (low == actionUpSeqH) {
            status.setFunc(1);
        } else if (low == actionDownSeqH) {
            status.setFunc(5);
        } else if (low == stopSeqH) {
            status.setFunc(2);
        } else if (low == turnOnLightSeqH) {
            status.setFunc(7);
        } else if (low == turnOffLightSeqH) {
            status.setFunc(8);
        } else if (low == setPwdSeqH) {
            status.setFunc(10); // the device answers the password set (9) with its result code, func 10
        }
    }
}
