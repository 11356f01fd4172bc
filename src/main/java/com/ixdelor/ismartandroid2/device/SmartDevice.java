/*
 * Base class for switchable devices. turnOn and turnOff each take a sequence number from
 * netService under their own high part (seqH for on, offSeqH for off), send the command through
 * sendCMD and return that number. When a reply arrives, callbackSuccess or callbackFail runs
 * setCMD, which reads seq >> 8 to tell which command the reply answers. It then updates the
 * gateway's cached device list and rewrites the reply's func to 1 or 2.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Map;

public  abstract class SmartDevice<T extends Status>  extends AbstarctDevice<T>{

    protected int offSeqH;
    public SmartDevice(int type,int number, String deviceMac, String deviceName) {
        super(type,number,deviceMac,deviceName );
        // Taken once per instance, so every turnOff sequence carries this high part and setCMD can
        // recognize turnOff replies by it.
        offSeqH = netService.getSeqH();
    }

    public int turnOn(int timeDelay) {
        GLog.i("   基类 turn on    ");
        int seq = netService.getSeq(seqH);
        sendCMD(false,(byte) 1, seq,data,null);
        return seq;
    }

    public int turnOff(int timeDelay) {
        int seq = netService.getSeq(offSeqH);
        sendCMD(false, (byte) 2, seq, data ,null);
        return seq;
    }

    /**
     * Unknown func values skip the switch and return 0. A non-empty param must parse as an
     * integer, or parseInt throws NumberFormatException; for example, executeCMD(2, "30") calls
     * turnOff(30).
     */
    public int executeCMD(int func, String param) {
        GLog.i("指令func:" + func);
        int seq = 0;
        int delay = 0;
        switch (func) {
            case -1: // query status
                seq = queryStatus();
                break;
            case 1: // turn on
                if(param!=null&&!param.equals("")){
                    delay = Integer.parseInt(param);
                }
                seq = turnOn(delay);
                break;
            case 2: // turn off
                if(param!=null&&!param.equals("")){
                    delay = Integer.parseInt(param);
                }
                seq = turnOff(delay);
                break;
        }
        return seq;
    }

    protected void setCMD(Status responseBean) {
        // Drops the low eight bits to recover the high part the sequence was made from; for
        // example, seq 0x0305 gives temp 3.
        int temp = responseBean.getSeq() >> 8;
        GatewayStatus gatewayStatus = netService.getGatewayStatus(gw);
        if (null != gatewayStatus) {
            Map<String, GatewayResponse.DeviceIndexStatus> deviceList = gatewayStatus.getDeviceList();
            // A reply with func 0 removes the device from the cache, keyed by its lowercase short
            // MAC; replies to on or off store the reported status under the same key.
            if (responseBean.getFunc() == 0) {
                deviceList.remove(ConvertUtils.getShortMac(deviceMac).toLowerCase());
            } else if(temp== seqH) {
                GatewayResponse.DeviceIndexStatus deviceIndexStatus = new GatewayResponse.DeviceIndexStatus(deviceMac, (byte) deviceType, (byte) responseBean.getStatus(), (byte) 1);
                deviceList.put(ConvertUtils.getShortMac(deviceMac).toLowerCase(), deviceIndexStatus);
            }else if(temp== offSeqH){
                deviceList.put(ConvertUtils.getShortMac(deviceMac).toLowerCase(), new GatewayResponse.DeviceIndexStatus(deviceMac, (byte) deviceType, (byte) responseBean.getStatus(), (byte) 1));
            }
        }

        // Runs even when no gateway status is cached, so the caller always sees func 1 or 2 for
        // on/off replies; other replies keep their func.
        if(temp== seqH){
            responseBean.setFunc(1);
        }else if(temp== offSeqH){
            responseBean.setFunc(2);
        }
    }


    @Override
    public void callbackSuccess(T status) {
        setCMD(status);
        this.status = status;
    }

    @Override
    public void callbackFail(T responseBean) {
        // Failed replies still update the cache and func but do not replace the stored status.
        setCMD(responseBean);
    }
}
