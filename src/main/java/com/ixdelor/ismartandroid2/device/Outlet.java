/*
 * Controls a smart outlet by sending numbered function packets (1 on, 2 off, 3 timer) and keeping
 * the last reported status. The asynchronous calls only send a packet. Each `...Syn` call takes a
 * sequence number, registers a latch for it, sends, blocks in requireWait, then reads the reply
 * stored under that sequence number. Replies reach the object through
 * callbackSuccess/callbackFail, which store the status and hand the reply's JSON to addResponse
 * under the reply's own sequence number.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.OutletStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Calendar;

public class Outlet extends SmartDevice<OutletStatus> {

    public Outlet(String mac, String name) {
        super(0x41, 0, mac, name);
    }

    /**
     * With no status received yet the outlet is reported off rather than unknown.
     */
    public boolean isON() {
        if (status == null)
            return false;
        return status.isOn();
    }

    /**
     * Blocks until the device replies and returns the reply JSON as text. If no latch could be
     * registered for the sequence number, nothing is sent and {"result":false} is returned at
     * once.
     */
    public String turnOnSyn() {
        String string = "";
        int seq = 0;
        seq = netService.getSeq(seqH);
        LatchSeqUion uion = addLatchSeqUion(seq);
        if (uion != null) {
            setON(true, seq);
            requireWait(uion);
            JSONObject jsonObject = getResponse(seq);
            string = jsonObject.toString();
            // Releases the latch only after the reply has been read, so getResponse still finds
            // the entry for this seq.
            deleteLatchSeqUion(uion);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", false);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            string = jsonObject.toString();
        }
        return string;
    }

    /**
     * Mirror of turnOnSyn with function 2, with the same latch, wait and fallback path.
     */
    public String turnOffSyn() {
        String string = "";
        int seq = 0;
        seq = netService.getSeq(seqH);
        LatchSeqUion uion = addLatchSeqUion(seq);
        if (uion != null) {
            setON(false, seq);
            requireWait(uion);
            JSONObject jsonObject = getResponse(seq);
            string = jsonObject.toString();
            deleteLatchSeqUion(uion);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", false);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            string = jsonObject.toString();
        }
        return string;
    }

    /**
     * Function byte 1 switches the outlet on and 2 switches it off.
     */
    private void setON(boolean on, int seq) {
        byte func = on ? (byte) 1 : (byte) 2;
        sendCMD(false, func, seq, null, null);
    }

    /**
     * Fire-and-forget form of setTimeSyn: the timer packet is sent and no reply is awaited.
     */
    public void setTime(int onTime, int offTime, boolean repeat, boolean alertusedtime) {
        int seq = netService.getSeq(seqH);
        setTimePacket(seq, onTime, offTime, repeat, alertusedtime);
    }

    /**
     * Blocking form of setTime, following the same latch, wait and fallback steps as turnOnSyn.
     */
    public String setTimeSyn(int onTime, int offTime, boolean repeat, boolean alertusedtime) {
        String string = "";
        int seq = 0;
        seq = netService.getSeq(seqH);
        LatchSeqUion uion = addLatchSeqUion(seq);
        if (uion != null) {
            setTimePacket(seq, onTime, offTime, repeat, alertusedtime);
            requireWait(uion);
            JSONObject jsonObject = getResponse(seq);
            string = jsonObject.toString();
            deleteLatchSeqUion(uion);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", false);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            string = jsonObject.toString();
        }
        return string;
    }

    /**
     * Function 3 carries the timer settings packed by ConvertUtils.calOutLetTime.
     */
    private void setTimePacket(int seq, int onTime, int offTime, boolean repeat, boolean alertusedtime) {
        byte func = (byte) 0x03;
        byte[] data = ConvertUtils.calOutLetTime(onTime, offTime, repeat, alertusedtime);
        sendCMD(false, func, seq, data, null);
    }

    /**
     * mTime is read as "HH:mm": characters 0–1 are the hour and 3–4 the minute. The result is the
     * number of seconds from now until that time today, or until that time tomorrow if it has
     * already passed.
     */
    public void sendCMDTime(boolean state, String mTime, boolean isRepeated, String device_mac) {

        Calendar c = Calendar.getInstance();
        long oldmillis = c.getTimeInMillis();
        // Only year through minute are set, so the current seconds and millis stay, and the
        // difference is a whole number of minutes. For example, at 10:00:20 with "10:30" the
        // target is 10:30:20 and the delay is 1800 s.
        c.set(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                Integer.parseInt(mTime.substring(0, 2)),
                Integer.parseInt(mTime.substring(3, 5)));
        int ontimer;
        long delay = c.getTimeInMillis() - oldmillis;
        if (delay > 0) {
            ontimer = (int) delay / 1000;
        } else
            ontimer = (int) delay / 1000 + DAYOOFSECOND;

        //current ms
        Calendar c2 = Calendar.getInstance();
        // Repeats the same computation, so offtimer equals ontimer. The flags below decide which
        // of the two the device uses.
        long oldmillis2 = c2.getTimeInMillis();
        //target ms
        c2.set(c2.get(Calendar.YEAR),
                c2.get(Calendar.MONTH),
                c2.get(Calendar.DAY_OF_MONTH),
                Integer.parseInt(mTime.substring(0, 2)),
                Integer.parseInt(mTime.substring(3, 5)));
        int offtimer;
        long delay2 = c2.getTimeInMillis() - oldmillis2;
        if (delay2 > 0) {
            offtimer = (int) delay2 / 1000;
        } else
            offtimer = (int) delay2 / 1000 + DAYOOFSECOND;

        // setTime's two flags enable the on timer and the off timer; state picks which one runs.
        // The packet has no repeat flag, so isRepeated is not sent.
        setTime(ontimer, offtimer, state, !state);
    }

    @Override
    public void callbackSuccess(OutletStatus status) {
        // The function is tagged on the reply before it is stored as the current status, which
        // isON reads.
        setCMD(status);
        this.status = status;
        count++;
        if (callbackInterface != null)
            callbackInterface.onSuccess(status);
        // A null status is not stored as a reply, so a synchronous caller waiting on it gets
        // nothing from this path.
        if (status != null)
            addResponse(status.getSeq(), status.getModelJSONObj(), true);
        GLog.v("Outlet", " callbackSuccess count:" + count);

    }


    /**
     * Running totals of success and failure callbacks, used only in the log lines.
     */
    public long count = 0;
    public long count2 = 0;

    @Override
    public void callbackFail(OutletStatus status) {
        setCMD(status);
        this.status = status;
        GLog.v("LZP", "callbackFail");
        count2++;

        if (callbackInterface != null)
            callbackInterface.onFail(status);
        if (status != null)
            addResponse(status.getSeq(), status.getModelJSONObj(), false);
        GLog.v("Outlet", " callbackFail count:" + count2);
    }

    /**
     * Seconds in one day (86400), added when the target time has already passed today.
     */
    private final static int DAYOOFSECOND = 60 * 60 * 24;


}
