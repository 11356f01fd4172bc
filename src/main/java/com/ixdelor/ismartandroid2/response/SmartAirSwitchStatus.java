/*
 * Parses a reply from a multi-channel air switch into a channel count and a bitmask of channel
 * states. The constructor sets status 3 on success and drops it to 0 when the data is null or
 * empty; isOn and getStatus then read the bitmask.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class SmartAirSwitchStatus extends  Status {

    private int switchTotal = 0;
    private int switchStatus = 0;

    public SmartAirSwitchStatus(Packet p) {
        super(p);
        try {
            if (p.getFunc() == 0) {
                GLog.d("CallbackManager", "SmartAirSwitchStatus回调失败函数 seq:" + this.seq);
                status = 0;
            } else {
                GLog.d("CallbackManager", "SmartAirSwitchStatus回调成功函数 seq:" + this.seq);
                setSignal(p.getSignal());
                status = 3;
                // Status 3 is set before parsing, so a short array that throws inside explainData
                // keeps status 3.
                if(!explainData(p.getData())){
                    GLog.d("CallbackManager", "SmartAirSwitchStatus解析数据出错 seq:" + this.seq);
                    status = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "SmartAirSwitchStatus解析数据出错 seq:" + this.seq);
        }
    }

    private boolean explainData(byte[] data) {
        if (data != null && data.length != 0) {
            GLog.d("SmartAirSwitchStatus","func:"+func);
            // Only these two func values carry channel data; other non-empty replies still count
            // as parsed and leave the count and mask at 0.
            if(func == -2 || func == 36){
                switchTotal = data[0];
                byte[] stateByte = new byte[4];
                System.arraycopy(data, 1, stateByte, 0, stateByte.length);
                switchStatus = ConvertUtils.byteToInt(stateByte,switchTotal);
                GLog.d("SmartAirSwitchStatus","  switchTotel:" + switchTotal + "  switchStatus:" + switchStatus);
            }
            return true;
        }else{
            return false;
        }
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }

    @Override
    public boolean isOn(int channle) {
        // Tests bit channle of the mask: with switchStatus 5 (binary 101), channels 0 and 2 are on
        // and channel 1 is off.
        return (switchStatus & (int)Math.pow(2, channle)) == (int) Math.pow(2, channle);
    }

    @Override
    public int getStatus(){
        return switchStatus;
    }

    public int getSwitchTotal(){
        return switchTotal;
    }
}
