/*
 * Turns a wall switch packet into on/off flags for up to four gangs. A non-zero func copies the
 * signal, sets status 3, then runs explainData, which reads one byte per gang. isOn maps an index
 * from 0 to 3 onto the flags. getStatus packs them into a bitmask only when status is 3. If func
 * is 0x00, status is set to 0 and the flags stay false.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class WallSwitchStatus extends Status {


    private boolean switchOneOn;
    private boolean switchTwoOn;
    private boolean switchThreeOn;
    private boolean switchFourOn;

    public WallSwitchStatus(Packet packet) {
        super(packet);
        // A null packet makes getFunc throw, and the catch below only logs it.
        try {
            if (packet.getFunc() == 0x00) {
                GLog.d("CallbackManager", "wallSwtchCallBack回调失败函数 seq:" + this.seq);
                this.status = 0;
            } else {
                GLog.d("CallbackManager", "wallSwtchCallBack回调成功函数 seq:" + this.seq);
                setSignal(packet.getSignal());
                // Status is set to 3 before parsing, so it stays 3 even when explainData reports
                // empty data.
                this.status = 3;
                if (!explainData(packet.getData())) {
                    GLog.d("CallbackManager", "wallSwtchCallBack解析数据出错 seq:" + this.seq);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "wallSwtchCallBack解析数据出错 seq:" + this.seq);
        }
    }

    //解析数据
    private boolean explainData(byte[] data) {
        // Shorter data sets only as many flags as there are bytes. For example, [0x01, 0x00] turns
        // gang one on and leaves gangs three and four at false.
        if (data != null && data.length != 0) {
            // Only exactly 0x01 counts as on; every other byte value means off.
            switchOneOn = data[0] == (byte) 0x01 ? true : false;
            if (data.length > 1) {
                switchTwoOn = data[1] == (byte) 0x01 ? true : false;
                if (data.length > 2) {
                    switchThreeOn = data[2] == (byte) 0x01 ? true : false;
                    if (data.length > 3) {
                        switchFourOn = data[3] == (byte) 0x01 ? true : false;
                    }
                }
            }
        } else {
            // For null or empty data the flags are left unchanged.
            return false;
        }
        return true;
    }

    public boolean isSwitchOneOn() {
        return switchOneOn;
    }

    public void setSwitchOneOn(boolean switchOneOn) {
        this.switchOneOn = switchOneOn;
    }

    public boolean isSwitchTwoOn() {
        return switchTwoOn;
    }

    public void setSwitchTwoOn(boolean switchTwoOn) {
        this.switchTwoOn = switchTwoOn;
    }

    public boolean isSwitchThreeOn() {
        return switchThreeOn;
    }

    public void setSwitchThreeOn(boolean switchThreeOn) {
        this.switchThreeOn = switchThreeOn;
    }

    public boolean isSwitchFourOn() {
        return switchFourOn;
    }

    public void setSwitchFourOn(boolean switchFourOn) {
        this.switchFourOn = switchFourOn;
    }

    @Override
    public JSONObject getModelJSONObj (){
        return ConvertUtils.getValueJSONObj(this);
    }

    /**
     *
     * @param index
     *            0-3，对应第1-4个灯
     */
    @Override
    public boolean isOn(int index) {
        // Any index outside 0 to 3 falls through to false.
        switch (index) {
            case 0:
                return switchOneOn;
            case 1:
                return switchTwoOn;
            case 2:
                return switchThreeOn;
            case 3:
                return switchFourOn;
            default:
                break;
        }

        return false;
    }

    @Override
    public int getStatus(){
        // Bit 0 is gang one and bit 3 is gang four. For example, gangs one and three on give 0x05.
        // Any status other than 3 returns 0.
        int status = 0;
        if(this.status == 3){
            if (switchOneOn)
                status|=0x01;
            if (switchTwoOn)
                status|=0x02;
            if (switchThreeOn)
                status|=0x04;
            if (switchFourOn)
                status|=0x08;
        }

        return status;
    }
}
