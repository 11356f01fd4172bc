/*
 * Drives a power-metering switch with numbered function packets under seqH: 1/2 on/off, 3 timer, 4
 * timed-status query, 5 thresholds, 6 overload query, 7 clear used energy. Clock sync (0xfb) uses
 * its own high-byte group so that callbackSuccess can drop its replies. startQuery schedules a
 * throttled polling task on a daemon timer, and stopQuery tears it down. Threshold and timer
 * values are written as 4-byte big-endian numbers by longToByteArr.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorAlertTime;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorGroupStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Timer;
import java.util.TimerTask;

public class PowerControlCaculator extends SmartDevice<PowerControlCaculatorGroupStatus> {

    public static final int ON = 1;
    public static final int OFF = 2;
    public static final int TIME_INVALD = 0;//无效
    public static final int TIME_VALD_ALAWAYS = 0xff;//长久有效
    public static final int TIME_VALID = 1;//有效
    public static final int ALERT_VALID = 1;
    public static final int ALERT_INVALID = 0;
    public static final int QUERY_TIMMING = 1;//定时查询
    public static final int QUERY_OVERLOAD = 2;//过载查询

    private TimerTask task = null;
    private Timer timer;

    /**
     * Sequence high byte reserved for clock-sync packets, and the key used to recognise their
     * replies.
     */
    private int synTimeSeqH;

    public PowerControlCaculator(String mac, String name) {
        super(0x40, 0x10, mac, name);
        synTimeSeqH = netService.getSeqH();
    }

    /**
     * Sends the current time as whole UTC seconds.
     */
    public void synTime() {
        long UTCSec = System.currentTimeMillis() / 1000;

        byte[] data = ConvertUtils.UTCTimeToByteArr(UTCSec);
        sendCMD(false, (byte) 0xfb, netService.getSeq(synTimeSeqH), data, null);
    }

    private void sendPowerContrlCMD(byte func, byte[] data) {
        sendCMD(false, (byte) func, netService.getSeq(seqH), data, null);
    }

    public void clearPowerHasUsed() {
        sendPowerContrlCMD((byte) 7, null);
    }

    public void turnON(boolean on) {
        byte func = on ? (byte) 1 : (byte) 2;
        sendPowerContrlCMD((byte) func, null);
    }

    /**
     * query_timer chooses the polled function: QUERY_OVERLOAD sends 6, and every other value sends
     * 4. The first run is after 100 ms, then every 8.3 s, and nothing changes while a task exists.
     */
    public void startQuery(int query_timer) {
        GLog.v("PowerControlCaculator", "startStatus:" + getDeviceVersion());
        if (timer == null) {
            timer = new Timer(true);
        }

        if (timer != null && task == null) {
            task = createQueryTimmingTask(query_timer);
            timer.schedule(task, 100, 8300);
        }
    }

    /**
     * Cancels and drops the task and the timer, and clears packets queued under seqH.
     */
    public void stopQuery() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        netService.clearSameTypePacket(seqH);
    }

    private TimerTask createQueryTimmingTask(final int query) {
        return new TimerTask() {

            @Override
            public void run() {
                if (getDeviceMac() == null) return;

                // A tick is skipped when the shared millisecond stamp is under 5 s old.
                if (prePacketSendedSeconds == 0 || System.currentTimeMillis() - prePacketSendedSeconds > 1000 * 5) {
                    prePacketSendedSeconds = System.currentTimeMillis();
                    switch (query) {
                        case QUERY_TIMMING: {
                            sendPowerContrlCMD((byte) 4, null);
                        }
                        break;
                        case QUERY_OVERLOAD: {
                            sendPowerContrlCMD((byte) 6, null);
                        }
                        break;
                        default: {
                            sendPowerContrlCMD((byte) 4, null);
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Slot n occupies bytes 4+8(n−1) to 11+8(n−1): number, status, repeat, week, then the 4-byte
     * time. For example, slot 2 starts at 12 with its time at 16. Slots 1–5 fit in 44 bytes.
     */
    public void setTimer(PowerControlCaculatorAlertTime alertTime) {
        if (alertTime == null || alertTime.getNumber() == TIME_INVALD) {
            GLog.v("PowerControlCaculator", "\u5b9a\u65f6\u5668\u4f4d\u7f6e\u4e3a0,\u65e0\u6548");
            return;
        }
        byte[] setdata = new byte[44];
        int cur = 0;
        int number_offset = 4;
        int status_offset = 1;
        int repeat_offset = 2;
        int week_offset = 3;
        int UTC_offset = number_offset + 8 * (alertTime.getNumber() - 1);

        setdata[cur + UTC_offset] = alertTime.getNumber();
        setdata[cur + status_offset + UTC_offset] = (byte) (alertTime.getSetStatus());
        setdata[cur + repeat_offset + UTC_offset] = alertTime.getRepeatFlag();
        setdata[cur + week_offset + UTC_offset] = alertTime.getWeek();
        byte[] utc = longToByteArr(alertTime.getUTCSec());
        System.arraycopy(utc, 0, setdata, cur + UTC_offset + 4, utc.length);

        sendPowerContrlCMD((byte) 3, setdata);
    }

    /**
     * Payload of five 5-byte fields, each a status byte plus a 4-byte limit, starting at bytes 4,
     * 9, 14, 19 and 24. This method fills only the over-voltage field at 4, and the rest stay
     * zero.
     */
    public boolean setOverVol(byte status, long limit) {
        byte[] data = new byte[29];
        if (status != 0x00) {
            data[4] = status;
        }
        byte[] utc = longToByteArr(limit);
        System.arraycopy(utc, 0, data, 5, utc.length);
        sendPowerContrlCMD((byte) 5, data);
        return true;
    }

    /**
     * Fills only the under-voltage field: status at 9, limit at 10–13.
     */
    public boolean setUnderVol(byte status, long limit) {
        byte[] data = new byte[29];
        if (status != 0x00) {
            data[9] = status;
        }
        byte[] utc = longToByteArr(limit);
        System.arraycopy(utc, 0, data, 10, utc.length);
        sendPowerContrlCMD((byte) 5, data);
        return true;
    }

    /**
     * Fills only the overload field: status at 14, limit at 15–18.
     */
    public boolean setOverLoad(byte status, long limit) {
        byte[] data = new byte[29];
        if (status != 0x00) {
            data[14] = status;
        }
        byte[] utc = longToByteArr(limit);
        System.arraycopy(utc, 0, data, 15, utc.length);
        sendPowerContrlCMD((byte) 5, data);
        return true;
    }

    /**
     * Fills only the underload field: status at 19, limit at 20–23.
     */
    public boolean setUnderLoad(byte status, long limit) {
        byte[] data = new byte[29];
        if (status != 0x00) {
            data[19] = status;
        }
        byte[] utc = longToByteArr(limit);
        System.arraycopy(utc, 0, data, 20, utc.length);
        sendPowerContrlCMD((byte) 5, data);
        return true;
    }

    /**
     * Fills only the load-loss field: status at 24, limit at 25–28.
     */
    public boolean setLoadLose(byte status, long limit) {
        byte[] data = new byte[29];
        if (status != 0x00) {
            data[24] = status;
        }
        byte[] utc = longToByteArr(limit);
        System.arraycopy(utc, 0, data, 25, utc.length);
        sendPowerContrlCMD((byte) 5, data);
        return true;
    }

    /**
     * Produces 4 bytes, most significant first, by taking low bytes with %256 and reversing. For
     * example, 300 gives ret [44,1,0,0] and the result [0,0,1,44]. A value of 0 still runs the
     * loop once and gives all zeros.
     */
    private static byte[] longToByteArr(long time) {
        int i = 0;
        byte[] ret = new byte[4];
        GLog.v("PowerControlCaculator", " time:" + time);
        do {
            ret[i] = (byte) (time % 256l);
            time = time / 256l;
            i++;
        } while (time > 0);
        GLog.v("PowerControlCaculator", " " + ret[i - 1]);
        byte[] buff = new byte[ret.length];
        for (i = 0; i < 4; i++) {
            buff[i] = ret[ret.length - i - 1];
        }

        return buff;
    }

    @Override
    public void callbackSuccess(PowerControlCaculatorGroupStatus status) {
        int seq = status.getSeq();
        // Replies to clock-sync packets are dropped without reaching the base class or the
        // callback.
        if ((seq >> 8) == synTimeSeqH) {
            return;
        }
        super.callbackSuccess(status);
        if (callbackInterface != null)
            callbackInterface.onSuccess(status);
    }

    @Override
    public void callbackFail(PowerControlCaculatorGroupStatus status) {
        super.callbackFail(status);
        if (callbackInterface != null)
            callbackInterface.onFail(status);
        // Instead of the status model, the failure stored for waiting callers is a JSON object
        // holding only the device MAC.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceMac", status.getMac());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        addResponse(status.getSeq(), jsonObject, false);
    }

}
