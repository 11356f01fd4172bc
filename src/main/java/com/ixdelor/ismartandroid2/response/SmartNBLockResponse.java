/*
 * Decodes an NB door-lock reply. A success callback parses the inherited data and then stores the
 * signal, while a failure callback only logs. parseData reads the command from byte 1 and the
 * unsigned state from byte 2. For every handled command except 49, a state other than 0x01 sets
 * status 6, and success leaves status untouched apart from extracting a new user id or battery
 * level.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * NB门锁响应
 */
public class SmartNBLockResponse extends Status {
    private static final long serialVersionUID = -8483864463842440319L;

    private int addUserId;
    private int battery = 0;


    public int getAddUserId() {
        return addUserId;
    }

    public void setAddUserId(int addUserId) {
        this.addUserId = addUserId;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }


    public SmartNBLockResponse(Packet packet) {
        super(packet);
        // Missing or empty data returns before logging or parsing, leaving addUserId and battery
        // at 0.
        if (data == null || data.length == 0)
            return;
        GLog.i("SmartHoteldata" + ConvertUtils.bytetoString(data));
        // An exception, such as a short payload, is logged and also skips setSignal, because
        // parsing runs first.
        try {
            if (packet.getFunc() == 0) {
                GLog.d("CallbackManager", "SmartNBLockResponse回调失败函数 seq:" + seq);
            } else {
                GLog.d("CallbackManager", "SmartNBLockResponse回调成功函数 seq:" + seq);
                parseData();
                setSignal(packet.getSignal());
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "SmartNBLockResponse 解析数据错误 seq:" + seq);
        }
    }

    private void parseData() {
        // The command byte is signed, so case -13 matches the raw byte 0xF3; command 49 and
        // unknown values change nothing.
        func = data[1];
        int state = data[2] & 0xff;
        switch (func) {
            case -13:
                if (state != 0x01) {
                    status = 6;
                }
                break;
            case 16:
                if (state == 0x01) {
                    // New user id is big-endian in bytes 6 and 7, so 0x00, 0x0A gives 10.
                    addUserId = ((data[6] & 0xff) << 8) + (data[7] & 0xff);
                } else {
                    status = 6;
                }
                break;
            case 21:
                if (state != 0x01) {
                    status = 6;
                }
                break;
            case 49:
                break;
            case 65:
                if (state != 0x01) {
                    status = 6;
                }
                break;
            case 34:
                if (state == 0x01) {
                    // 电量
                    battery = data[6] & 0xff;
                } else {
                    status = 6;
                }
                break;
            case 35:
                if (state != 0x01) {
                    status = 6;
                }
                break;
            default:
                break;
        }
    }
}
