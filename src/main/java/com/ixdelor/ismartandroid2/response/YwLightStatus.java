/*
 * Turns a yellow/white light status packet into an on/off flag, a free-mode flag and two channel
 * percentages. Each channel is a 16-bit big-endian value measured against a full scale of 512.
 * When func is 0x00, the constructor only logs. Otherwise it calls parseData, which stores the raw
 * first byte as status and converts bytes 6 to 9. This class does not copy the packet's signal. A
 * null packet or a data array shorter than 10 bytes throws inside the try, and the exception is
 * only logged.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class YwLightStatus extends Status {

    /**
     * Full-scale channel values used as divisors. They are public, static and non-final, so
     * changing them alters later conversions.
     */
    public static int whitefixfull = 512;
    public static int yellowfixfull = 512;

    private boolean freedommode;

    private boolean ison;

    private int yellow = 0;
    private int white = 0;

    public YwLightStatus(Packet packet) {
        super(packet);
        try {
            if (packet.getFunc() == 0x00) {
                GLog.d("CallbackManager", "ywLightCallBack回调失败函数 seq:" + this.seq);
            } else {
                GLog.d("CallbackManager", "ywLightCallBack回调成功函数 seq:" + this.seq);
                parseData(packet.getData(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "ywLightCallBack解析数据出错 seq:" + this.seq);
        }
    }


    public boolean isOn() {
        return ison;
    }

    public void setIsOn(boolean isOn) {
        this.ison = isOn;
    }

    public boolean isFreeMode() {
        return freedommode;
    }

    public void setFreeMode(boolean free) {
        this.freedommode = free;
    }

    public int getYellow() {
        return yellow;
    }

    public void setYellow(int yellow) {
        this.yellow = yellow;
    }

    public int getWhite() {
        return white;
    }

    public void setWhite(int white) {
        this.white = white;
    }

    @Override
    public JSONObject getModelJSONObj (){
        return ConvertUtils.getValueJSONObj(this);
    }

    private void parseData(byte[] data, boolean valid) {
        if (!valid) {
            this.ison = false;
            this.freedommode = false;
            this.white = 0;
            this.yellow = 0;
            return;
        }
        // The status is the raw signed first byte, not a mapped code.
        this.status = data[0];
        // 0x00, 0x01 and the negative bytes mean on; 0x02 to 0x7F mean off.
        if (data[0] > (byte) 0x01) {
            this.ison = false;
        } else {
            this.ison = true;
        }
        // Here a second byte of 0 or 1, or any negative value, means free mode, as in
        // RgbLightStatus; the light controller statuses read 0 as manual instead.
        if (data[1] > (byte) 0x01) {
            this.freedommode = false;
        } else {
            this.freedommode = true;
        }

        // Big-endian: yellow is bytes 6 to 7 and white is bytes 8 to 9. For example, 0x01 0x2C
        // gives 300.
        int yellowInt = (data[6] & 0xff) * 256 + (data[7] & 0xff);
        int whiteInt = (data[8] & 0xff) * 256 + (data[9] & 0xff);
        GLog.d("YwLightStatus", "return Data:yellow " + yellowInt + "white " + whiteInt);
        // Adding 0.5 before truncating rounds half up. For example, 300/512*100 = 58.6, and adding
        // 0.5 gives 59.1, so the result is 59. The result is not clamped, so a raw 1024 becomes
        // 200.
        yellow = (int) ((float) yellowInt / (float) yellowfixfull * 100f + 0.5);
        white = (int) ((float) whiteInt / (float) whitefixfull * 100f + 0.5);
    }
}
