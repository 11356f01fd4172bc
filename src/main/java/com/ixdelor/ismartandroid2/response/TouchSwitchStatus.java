/*
 * Builds a touch switch reply that sets only the status from func and re-reads the signal, with no
 * payload parsing. A null packet makes getFunc throw inside the try, which the catch turns into
 * STATUS_ERROR.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class TouchSwitchStatus extends Status {

    public TouchSwitchStatus(Packet packet) {
        super(packet);
        try {
            if (packet.getFunc() == 0) {
                GLog.d("CallbackManager", "touchSwitch回调失败函数" + " seq:" + seq);
                status = STATUS_ERROR;
            } else {
                GLog.d("CallbackManager", "touchSwitch回调成功函数" + " seq:" + seq);
                setSignal(packet.getSignal());
                status = STATUS_NORMAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "touchSwitch解析数据出错" + " seq:" + seq);
            status = STATUS_ERROR;
        }
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }
}
