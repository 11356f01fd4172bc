/*
 * Controls a power-control device: it sends timer packets (function 3) and records every reply.
 * Each reply goes to the base class, the callback and addResponse under its own sequence number.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.PowerControlStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class PowerControl extends SmartDevice<PowerControlStatus> {


    public PowerControl(String mac, String name) {
        super(0x41, 0x20, mac, name);
    }

    /**
     * Sends the timer packet under a fresh seq from seqH and does not wait for a reply.
     */
    public void setTime(int onTime, int offTime, boolean repeat, boolean alertusedtime) {
        int seq = netService.getSeq(seqH);
        setTimePacket(seq, onTime, offTime, repeat, alertusedtime);
    }

    /**
     * Same packet layout as the outlet timer: calOutLetTime packs the on/off times and the two
     * flags.
     */
    private void setTimePacket(int seq, int onTime, int offTime, boolean repeat, boolean alertusedtime) {
        byte func = (byte) 0x03;
        byte[] data = ConvertUtils.calOutLetTime(onTime, offTime, repeat, alertusedtime);
        sendCMD(false, func, seq, data, null);
    }

    @Override
    public void callbackSuccess(PowerControlStatus status) {
        super.callbackSuccess(status);

        // status is dereferenced here, before the null check further down.
        GLog.d("PowerControl", "startTime========" + status.getStartTime() + "   endTime =========== " + status.getEndTime());


        count++;
        if (callbackInterface != null)
            callbackInterface.onSuccess(status);
        // Stores the reply JSON under the reply's seq, with true marking a success.
        if (status != null)
            addResponse(status.getSeq(), status.getModelJSONObj(), true);
        GLog.v("PowerControl", "callbackSuccess"  + "count:" + count);


    }


    /**
     * Success and failure counters, used only in the log lines.
     */
    public long count = 0;
    public long count2 = 0;

    @Override
    public void callbackFail(PowerControlStatus status) {
        super.callbackFail(status);
        GLog.v("PowerControl", "callbackFail");
        count2++;
        if (callbackInterface != null)
            callbackInterface.onFail(status);
        // Failures are stored the same way, with the flag false.
        if (status != null)
            addResponse(status.getSeq(), status.getModelJSONObj(), false);
        GLog.v("PowerControl", "callbackFail"  + "count:" + count2);

    }


}
