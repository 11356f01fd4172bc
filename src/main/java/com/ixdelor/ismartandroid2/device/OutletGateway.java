/*
 * Drives a gateway outlet with a main and a secondary switch, a secondary-switch timer, clock sync
 * and new-device discovery. Each kind of traffic draws sequence numbers from its own high-byte
 * group obtained from netService.getSeqH(). Incoming replies are recognised by that high byte (seq
 * >> 8): setCMD rewrites their function code, and callbackSuccess may re-enter turnOn. Status
 * polling and device discovery share one timer/task pair, so only one of them can be scheduled at
 * a time, and each stop method cancels whichever is running.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class OutletGateway extends SmartDevice<GatewayResponse> {

    private static final String TAG = "OutletGateway";
    private TimerTask task = null;
    private Timer timer;
    /**
     * A timer slot number of 0 means "no slot", and setSecondarySwitchTimer rejects it.
     */
    public static final int TIME_INVALD = 0;//无效

    /**
     * Each of these holds a sequence high byte and stays 0 until its first use allocates one.
     * setCMD compares 0 too, so unallocated groups match only replies whose high byte is 0.
     */
    private int mTimerSeqH;
    private int mSecondOnSeqH;
    private int mSecondOffSeqH;
    private int mSetTimerSeqH;
    private int mFunSeqH;//发现新设备
    private int mFoundDeviceSeqH;//查询新发现的设备

    /**
     * Sequence numbers of the last secondary-on query and secondary-off command. mSecondOnseq is
     * the one turnOn(1) returns to callers.
     */
    private int mSecondOnseq;
    private int mSecondOffseq;

    public OutletGateway(String mac, String name) {
        super(0, 0x10, mac, name);
        mFunSeqH = netService.getSeqH();
    }

    /**
     * Type 1 is the secondary switch and any other type the main switch (function 0x21).
     */
    @Override
    public int turnOn(int type) {
        int seq;
        if (type == 1) {
            if (mSecondOnSeqH == 0) {
                mSecondOnSeqH = netService.getSeqH();
            }
            // Before any status exists, a 0xff packet is sent under mSecondOnseq. Its reply is
            // tagged 0x23 by setCMD, and callbackSuccess then sees mSecondOnseq and calls
            // turnOn(1) again, this time with a status.
            if (status == null) {
                mSecondOnseq = netService.getSeq(mSecondOnSeqH);
                sendCMD(false, (byte) 0xff, mSecondOnseq, data, null);
            } else if (!status.isMainOn()) {
                GLog.i(TAG, "gateway outlet main off");
                status.setSeq(mSecondOnseq);
                status.setFunc(0x23);
                callbackFail(status);
            } else {
                // Takes a fresh seq from the same group. setCMD later maps its reply back to
                // mSecondOnseq, which is the value returned below.
                sendCMD(false, (byte) 0x23, netService.getSeq(mSecondOnSeqH), data, null);
            }
            seq = mSecondOnseq;
        } else {
            seq = netService.getSeq(seqH);
            sendCMD(false, (byte) 0x21, seq, data, null);
        }

        return seq;
    }

    @Override
    public int turnOff(int type) {
        int seq, func;
        // The secondary switch uses function 0x24 in its own sequence group so that setCMD can
        // label the reply. The main switch uses 0x22 under offSeqH.
        if (type == 1) {
            func = 0x24;
            if (mSecondOffSeqH == 0) {
                mSecondOffSeqH = netService.getSeqH();
            }
            seq = netService.getSeq(mSecondOffSeqH);
        } else {
            func = 0x22;
            seq = netService.getSeq(offSeqH);
        }
        sendCMD(false, (byte) func, seq, data, null);
        return seq;
    }

    /**
     * Generic command codes 0x23/0x24 are routed to the secondary-switch paths so that they get
     * their own sequence groups; every other code goes to the base class.
     */
    @Override
    public int executeCMD(int func, String data) {
        if (func == 0x23) {
            return turnOn(1);
        } else if (func == 0x24) {
            return turnOff(1);
        } else {
            return super.executeCMD(func, data);
        }
    }

    /**
     * Classifies a reply by the high byte of its sequence number. For example, seq 0x0503 with
     * mSecondOffSeqH 5 gives 5, and the reply is tagged 0x24.
     */
    @Override
    public void setCMD(Status status) {
        int seq = (status.getSeq() >> 8) & 0xff;
        if (seq == mSecondOffSeqH) {
            status.setFunc(0x24);
        } else if (seq == mSecondOnSeqH) {
            status.setFunc(0x23);
            status.setSeq(mSecondOnseq);
        } else {
            super.setCMD(status);
        }
    }

    public void toggleMainSwitch() {
        sendCMD(false, (byte) 0x31, netService.getSeq(seqH), null, null);
    }

    public void toggleSecondarySwitch() {
        sendCMD(false, (byte) 0x32, netService.getSeq(seqH), null, null);
    }

    /**
     * Polls with function 0x42 on a daemon timer: first run after 100 ms, then every 8.3 s. Calls
     * made while a task (this one or discovery) is already scheduled change nothing.
     */
    public void startQueryTimer() {
        GLog.v(TAG, "startStatus:" + getDeviceVersion());
        if (timer == null) {
            timer = new Timer(true);
        }

        if (timer != null && task == null) {
            task = createQueryTimmingTask();
            timer.schedule(task, 100, 8300);
        }
    }

    /**
     * Cancels the task and the timer and drops them, so a later start builds new ones. It also
     * clears packets queued under seqH.
     */
    public void stopQueryTimer() {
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

    private TimerTask createQueryTimmingTask() {
        return new TimerTask() {

            @Override
            public void run() {
                if (getDeviceMac() == null) return;

                // A tick is skipped if the shared prePacketSendedSeconds stamp, held in
                // milliseconds, is under 5 s old.
                if (prePacketSendedSeconds == 0 || System.currentTimeMillis() - prePacketSendedSeconds > 1000 * 5) {
                    prePacketSendedSeconds = System.currentTimeMillis();
                    if (mTimerSeqH == 0) {
                        mTimerSeqH = netService.getSeqH();
                    }
                    int seq = netService.getSeq(mTimerSeqH);
                    sendCMD(false, (byte) 0x42, seq, null, null);
                }
            }
        };
    }

    /**
     * 副开关的定时器
     *
     * @param alertTime
     */
    public void setSecondarySwitchTimer(GatewayResponse.AlertTime alertTime) {
        // Slots are numbered from 1, and slot 0 or a null argument sends nothing.
        if (alertTime == null || alertTime.getNumber() == TIME_INVALD) {
            GLog.v(TAG, "\u5b9a\u65f6\u5668\u4f4d\u7f6e\u4e3a0,\u65e0\u6548");
            return;
        }
        byte[] setdata = new byte[44];
        int cur = 0;
        int number_offset = 4;
        int status_offset = 1;
        int repeat_offset = 2;
        int week_offset = 3;
        // Each slot takes 8 bytes after a 4-byte header: number, status, repeat, week, then the
        // time from byte +4. Slot 1 starts at 4 and slot 5 at 36, which is the last that fits in
        // 44 bytes.
        int UTC_offset = number_offset + 8 * (alertTime.getNumber() - 1);

        setdata[cur + UTC_offset] = alertTime.getNumber();
        setdata[cur + status_offset + UTC_offset] = (byte) (alertTime.getSetStatus());
        setdata[cur + repeat_offset + UTC_offset] = alertTime.getRepeatFlag();
        setdata[cur + week_offset + UTC_offset] = alertTime.getWeek();
        byte[] utc = TimeUtils.UTCTimeToByteArr(alertTime.getUTCSec());
        System.arraycopy(utc, 0, setdata, cur + UTC_offset + 4, utc.length);

        if (mSetTimerSeqH == 0) {
            mSetTimerSeqH = netService.getSeqH();
        }
        sendCMD(false, (byte) 0x43, netService.getSeq(mSetTimerSeqH), setdata, null);
    }

    /**
     * Sends the phone's current time in whole UTC seconds with function 0xfb.
     */
    public void syncTime() {
        byte[] data = ConvertUtils.UTCTimeToByteArr(System.currentTimeMillis() / 1000);
        sendCMD(false, (byte) 0xfb, netService.getSeq(seqH), data, null);
    }

    /**
     * Sends 0x44 to start discovery at once, then polls for found devices with 0x47 every 8.3 s
     * after a 500 ms delay. If a status-polling task is already scheduled, only the 0x44 packet
     * goes out.
     */
    public void startQueryDevice() {
        sendCMD(false, (byte) 0x44, netService.getSeq(mFunSeqH), null, null);
        GLog.v(TAG, "startStatus:" + getDeviceVersion());
        if (timer == null) {
            timer = new Timer(true);
        }

        if (timer != null && task == null) {
            task = createQueryDeviceHasFoundTask();
            timer.schedule(task, 500, 8300);
        }
    }

    /**
     * Sends 0x45 to end discovery, then tears down the shared timer the same way stopQueryTimer
     * does.
     */
    public void stopQueryDevice() {
        sendCMD(false, (byte) 0x45, netService.getSeq(mFunSeqH), null, null);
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

    private TimerTask createQueryDeviceHasFoundTask() {
        return new TimerTask() {

            @Override
            public void run() {
                // Unlike the status poll, this task has no 5-second throttle and sends on every
                // tick.
                if (getDeviceMac() == null) return;
                GLog.i(TAG, "get new device........");
                if (mFoundDeviceSeqH == 0) {
                    mFoundDeviceSeqH = netService.getSeqH();
                }
                int seq = netService.getSeq(mFoundDeviceSeqH);
                sendCMD(false, (byte) 0x47, seq, null, null);
            }
        };
    }

    @Override
    public void callbackSuccess(GatewayResponse status) {
        // The status is stored before the check so that the re-entered turnOn(1) sees it and can
        // test the main switch.
        this.status = status;
        if (status.getSeq() == mSecondOnseq) {
            turnOn(1);
            return;
        }
        super.callbackSuccess(status);
        if (callbackInterface != null)
            callbackInterface.onSuccess(status);
    }

    @Override
    public void callbackFail(GatewayResponse status) {
        super.callbackFail(status);
        status.getSeq();
        if (callbackInterface != null)
            callbackInterface.onFail(status);
    }
}
