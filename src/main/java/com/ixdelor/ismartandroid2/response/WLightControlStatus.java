/*
 * Turns a white-light status packet into an on/off flag, a free-mode flag, a timer and a
 * brightness from 0 to 100. When func is 0x00, the constructor only logs and changes no fields.
 * Otherwise it runs parseData, then copies the packet's signal. parseData reads bytes 0 to 2 and
 * hands off to resultW, which scales byte 7 against whitefixfull. Any exception, such as from a
 * data array shorter than 8 bytes, is caught and logged, and setSignal is then skipped.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class WLightControlStatus extends Status {
    private static final long serialVersionUID = 3706665843158557214L;
    /**
     * Full-scale PWM value used as the brightness divisor. It is public, static and non-final, so
     * changing it affects every later conversion.
     */
    public static int whitefixfull = 0xFF;



    private boolean ison;


    private int brightness = 0, timer = 0;


    public WLightControlStatus(Packet packet) {
        super(packet);
        if(packet == null){
            return;
        }
        try {
            if (packet.getFunc() == 0x00) {
                GLog.d("CallbackManager", "wLightCallBack回调失败函数 seq:" + this.seq);
            } else {
                GLog.d("CallbackManager", "wLightCallBack回调成功函数 seq:" + this.seq);
                // The constructor passes valid as true, so the reset branch in parseData is not
                // reached from here.
                parseData(packet.getData(),true);
                setSignal(packet.getSignal());
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "rgbywLightCallBack解析数据错误 seq:" + this.seq);
        }


    }


    public void setIson(boolean ison) {
        this.ison = ison;
    }

    public void setBrightness(int ywBrightness) {
        this.brightness = ywBrightness;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public boolean isOn() {
        return ison;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getTimer() {
        return timer;
    }

    private void parseData(byte[] data, boolean valid) {
        if (!valid) {
            this.ison = false;
            this.status = 0;
            return;
        }
        GLog.d("xgw", "data---------status[0]:" + (data[0] & 0xff));
        // The comparison uses signed bytes. 0x00 and 0x01 mean on (status 1), 0x02 to 0x7F mean
        // off (status 2), and 0x80 to 0xFF are negative, so they also count as on.
        if (data[0] > (byte) 0x01) {//大于1为关
            this.ison = false;
            this.status = 2;
        } else {
            this.ison = true;
            this.status = 1;
        }
        GLog.d("xgw", "data---------ison:" + this.ison);
        if (data[1] == (byte) 0x00)//1字节 0-手动模式,1-自由模式
            this.freedommode = false;
        else
            this.freedommode = true;
        // Read as unsigned, 0 to 255.
        timer = data[2] & 0xff;
        GLog.d("xgw", "data---------timer:" + timer);
        resultW(data);
    }

    private void resultW(byte[] data) {
        int white;
        white = Integer.valueOf(data[7]) & 0xff;
        GLog.d("xgw", "data----------white:" + white);
        // Example: byte 0x80 is 128, and 128/255*100 = 50.2, which rounds to 50; 0xFF gives 100.
        // The clamps below bound the result if whitefixfull is changed.
        brightness = Math.round((float) white / whitefixfull * 100);
        brightness = brightness < 0 ? 0 : brightness;
        brightness = brightness <= 100 ? brightness : 100;
        GLog.d("xgw", "brightness:" + brightness);
    }

    private boolean freedommode;

    @Override
    public JSONObject getModelJSONObj (){
        return ConvertUtils.getValueJSONObj(this);
    }
}
