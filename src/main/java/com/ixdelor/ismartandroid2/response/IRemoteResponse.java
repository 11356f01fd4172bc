/*
 * Parses an infrared remote reply. Func 0 gives status 0, and any other func gives status 3 and
 * copies the signal. Replies with func 2, 18 or 34 also carry their payload as a string in irdata.
 * Exceptions are printed and otherwise ignored.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class IRemoteResponse extends Status {

    private boolean isEnterLearningMode = false;//是否进入红外学习状态

    private String irdata;

    public IRemoteResponse(Packet packet) {
        super(packet);
        try {
            if (packet.getFunc() == 0) {
                GLog.d("CallbackManager", "iremoteCallBack回调失败函数 seq:" + this.seq);
                this.status = 0;
            } else {
                GLog.d("CallbackManager", "iremoteCallBack回调成功函数 seq:" + this.seq);
                this.status = 3;
                this.signal = packet.getSignal();
                explain(packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getIrdata() {
        return irdata;
    }

    public void setIrdata(String irdata) {
        this.irdata = irdata;
    }

    public boolean isEnterLearningMode() {
        return isEnterLearningMode;
    }

    public void setEnterLearningMode(boolean isEnterLearningMode) {
        this.isEnterLearningMode = isEnterLearningMode;
    }

    private void explain(Packet packet) {
        setSignal(packet.getSignal());
        // Other func values, or a null payload, leave irdata null. The bytes are formatted by
        // ConvertUtils.boxAddrByteArrayToString.
        if ((func == 2 || func == 18 || func == 34)
                && packet.getData() != null) {
            setIrdata(ConvertUtils.boxAddrByteArrayToString(packet.getData()));
        }
    }

}
