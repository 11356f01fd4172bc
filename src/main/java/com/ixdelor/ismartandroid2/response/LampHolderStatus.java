/*
 * Parses a lamp holder reply into its on state, scheduled open and close times, and whether each
 * schedule is active. Func 0 gives status 0. Otherwise the payload is read at fixed positions and
 * setOn sets status to 1 or 2. An exception, such as one from a payload shorter than 11 bytes, is
 * caught and logged after whatever fields were already set.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class LampHolderStatus extends Status {

    private boolean on;
    /**
     * Stays -1 when no time was parsed; endTime follows the same rule.
     */
    private int startTime = -1;
    private int endTime = -1;
    private byte openstate;//开启状态  1开启
    private byte closestate;//关闭状态  2关闭

    public LampHolderStatus(Packet packet) {
        super(packet);
        try {
            if (packet.getFunc() == 0) {
                GLog.d("CallbackManager", "lampHolderCallBack回调失败函数 seq:" + this.seq);
                this.status = 0;
            } else {
                GLog.d("CallbackManager", "lampHolderCallBack回调成功函数 seq:" + this.seq);
                byte[] data = packet.getData();
                // An empty payload returns early, leaving status as the superclass set it and both
                // times at -1.
                if (data == null || data.length < 1) {
                    return;
                }
                // Layout: byte 0 is the on flag, bytes 1 to 4 the open time, byte 5 the open
                // state, bytes 6 to 9 the close time, and byte 10 the close state.
                this.setOn(data[0] == 1);
                openstate = data[5];
                closestate = data[10];

                byte[] openTime = new byte[4];
                byte[] closeTime = new byte[4];
                System.arraycopy(data, 1, openTime, 0, 4);
                System.arraycopy(data, 6, closeTime, 0, 4);
                startTime = ConvertUtils.byteToInt2(openTime);
                endTime = ConvertUtils.byteToInt2(closeTime);
                GLog.d("CallbackManager", "lampHolderCallBack startTime========" + startTime + "   endTime =========== " + endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "lampHolderCallBack解析数据错误...回调失败函数 seq:" + this.seq);
        }
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
        // Status tracks the on flag: 1 when on, 2 when off.
        if (on) {
            status = 1;
        } else {
            status = 2;
        }
    }

    //获取灯的开启状态
    public boolean getOpenstate() {
        // True only when the stored byte is exactly 1; getClosestate likewise needs exactly 2.
        return openstate == 1;
    }

    //获取灯的关闭状态
    public boolean getClosestate() {
        return closestate == 2;
    }

    //获取灯开启时间
    public int getOpenTime() {
        return startTime;
    }

    //获取灯关闭时间
    public int getCloseTime() {
        return endTime;
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }
}
