/*
 * Turns a reply packet into a status. Func 0 gives status 0 and records the source MAC in upper
 * case. Any other func copies the signal and gives status 3. Exceptions are printed and logged.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Locale;

public class MusicResponse extends Status {

    public MusicResponse(Packet packet) {
        super(packet);
        // A null packet returns here with only what the superclass constructor set.
        if (packet == null) return;
        try {
            if (packet.getFunc() == 0) {
                GLog.d("CallbackManager", "safetyCallback回调失败函数 seq:" + this.seq);
                // Locale.CHINA fixes the upper-casing, so the MAC string does not depend on the
                // device's default locale.
                this.mac = ConvertUtils.boxAddrByteArrayToString(packet.getSrcMac()).toUpperCase(Locale.CHINA);
                this.status = 0;
            } else {
                GLog.d("CallbackManager", "safetyCallback回调成功函数 seq:" + this.seq);
                this.setSignal(packet.getSignal());
                this.status = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "safetyCallback解析数据出错 seq:" + this.seq);
        }
    }

    /**
     * Parsing never sets this flag; it changes only through setPushSuccess.
     */
    private boolean pushSuccess;

    public boolean isPushSuccess() {
        return pushSuccess;
    }

    public void setPushSuccess(boolean pushSuccess) {
        this.pushSuccess = pushSuccess;
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }
}
