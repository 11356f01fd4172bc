/*
 * Turns a yellow/white light status packet into an on/off flag, a free-mode flag, a timer, an
 * overall brightness, a white/yellow split scaled to 255 and a yellow percentage. When func is
 * 0x00, the constructor only logs. Otherwise it runs parseData, then copies the signal. parseData
 * reads bytes 0 to 2, and resultYW derives the colour fields from bytes 6 and 7. resultYW
 * overwrites the raw white and yellow fields with normalized values, so the getters never return
 * the raw bytes.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class YWLightControlStatus extends Status {
    private static final long serialVersionUID = 3706665843158557214L;
    /**
     * Full-scale value used in every ratio in resultYW. It is public, static and non-final, so
     * changing it affects later parses.
     */
    public static int whitefixfull = 0xFF;
    public static int yellowfixfull = 0xFF;



    private boolean ison;


    /**
     * ywMaxNum is set in resultYW to the larger of the normalized white and yellow values.
     */
    private int yellow = 0, white = 0, ywRatio = 0, ywBrightness = 0, timer = 0, ywMaxNum = 0;


    public YWLightControlStatus(Packet packet) {
        super(packet);
        if(packet == null){
            return;
        }
        try {
            if (packet.getFunc() == 0x00) {
                GLog.d("CallbackManager", "ywLightCallBack回调失败函数 seq:" + this.seq);
            } else {
                GLog.d("CallbackManager", "ywLightCallBack回调成功函数 seq:" + this.seq);
                // The constructor passes valid as true, so the reset branch in parseData is not
                // reached from here.
                parseData(packet.getData(),true);
                setSignal(packet.getSignal());
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "ywLightCallBack解析数据错误 seq:" + this.seq);
        }


    }


    public void setIson(boolean ison) {
        this.ison = ison;
    }


    public void setYellow(int yellow) {
        this.yellow = yellow;
    }


    public void setWhite(int white) {
        this.white = white;
    }


    public void setYWRatio(int ywRatio) {
        this.ywRatio = ywRatio;
    }


    public void setYWBrightness(int ywBrightness) {
        this.ywBrightness = ywBrightness;
    }


    public void setTimer(int timer) {
        this.timer = timer;
    }


    public boolean isOn() {
        return ison;
    }


    public int getWhite() {
        return white;
    }


    public int getYellow() {
        return yellow;
    }


    public int getYWRatio() {
        return ywRatio;
    }


    public int getYWBrightness() {
        return ywBrightness;
    }


    public int getTimer() {
        return timer;
    }

    private void parseData(byte[] data, boolean valid) {
        if (!valid) {
            this.ison = false;
            this.status = 0;
            this.freedommode = false;
            this.ywMaxNum = 0;
            this.yellow = 0;
            this.white = 0;
            return;
        }
        GLog.d("xgw", "data---------status[0]:" + (data[0] & 0xff));
        // Signed comparison: 0x00, 0x01 and the negative bytes from 0x80 to 0xFF mean on (status
        // 1); 0x02 to 0x7F mean off (status 2).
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
        resultYW(data);
    }

    private void resultYW(byte[] data) {
        // White comes from byte 6 and yellow from byte 7, both unsigned.
        white = Integer.valueOf(data[6]) & 0xff;
        yellow = Integer.valueOf(data[7]) & 0xff;
        GLog.d("xgw", "data----------white:" + white + ",yellow:" + yellow);
        /**两组pwm之和相对满值的占比*/
        float ratio = (float) (white + yellow) / whitefixfull;
        // Example: white 51 and yellow 51 give a ratio of 102/255 = 0.4, so brightness is 40.
        // Because the sum can reach 510, the ratio can exceed 1, and the clamp below then caps
        // brightness at 100.
        ywBrightness = Math.round(ratio * 100); //转换出亮度，四舍五入
        ywBrightness = ywBrightness < 0 ? 0 : ywBrightness;
        ywBrightness = ywBrightness <= 100 ? ywBrightness : 100;
        if (ywBrightness > 0) {
            // Dividing by the ratio restores white's share at full brightness. With the example
            // above, 51/0.4 = 127.5, truncated to 127.
            white = (int) (white / ratio); //白光pwm除去之前的亮度占比为实际pwm
            // The cap keeps yellow at zero or above on the next step.
            white = white <= 255 ? white : 255;
        } else {
            // Reached when brightness rounds to 0, that is when the channel sum is 0 or 1. Yellow
            // then becomes 0.
            white = whitefixfull;//亮度为0，白光灯拉满
        }
        // White and yellow always add up to whitefixfull here; in the example, yellow is 255 - 127
        // = 128.
        yellow = whitefixfull - white;
        ywMaxNum = white > yellow ? white : yellow;
        // Yellow's share as a percentage: 128/255*100 = 50.2, which rounds to 50.
        ywRatio = Math.round((float) yellow / whitefixfull * 100);
    }

    private boolean freedommode;

    @Override
    public JSONObject getModelJSONObj (){
        return ConvertUtils.getValueJSONObj(this);
    }
}
