/*
 * Drives a two-channel white and yellow lamp through the network service, sending each command
 * under a sequence number whose high byte marks the action group, so replies can be routed back by
 * that byte. Colour is a ratio (0 all white, 100 all yellow) plus a brightness percentage;
 * calcData turns these into channel levels and setStatusColor mirrors them into the cached status.
 * Relative actions (darker, brighter, brightest, darkest, natural) run in two phases. With type 1
 * they send function 0xff and remember that sequence; callbackSuccess then replaces the status and
 * re-enters the method with type 2, which sends the colour. setCMD relabels later statuses with
 * the composite function code and the first-phase sequence. The synchronous on/off calls block on
 * a latch until the callbacks store a response, and blink runs a thread that shows random colours
 * and then restores the saved ratio and brightness.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.YWLightControlStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Random;

/**
 * 黄白双色灯
 */
public class YWLightControl extends SmartDevice<YWLightControlStatus> {

    private static final String TAG = YWLightControl.class.getSimpleName();
    /**
     * Brightness bounds and the natural preset, all in percent; MIN also serves as the cut-off
     * below which setColor(ratio, brightness) sends brightness 0.
     */
    private static final int MIN = 5;
    private static final int MAX = 100;
    private static final int NATURAL = 50;
    /**
     * Sequence high bytes for each action group; zero means not yet allocated, and each is fetched
     * lazily from netService.getSeqH() on first use.
     */
    private int colorSeqH;

    private int freeSeqH;

    /**
     * Sequence of the status query blink issues when no status is cached, so callbackSuccess can
     * restart blink once the status arrives.
     */
    private int blinkSeqTemp;
    private int naturalSeqTemp;

    /**
     * The SeqTemp fields hold the first-phase sequence of each relative action; callbackSuccess
     * matches replies against them, and setCMD writes them back into later statuses.
     */
    private int darkerSeqTemp;
    private int darkerSeqH;

    private int brighterSeqTemp;
    private int brighterSeqH;

    private int darkestSeqTemp;
    private int darkestSeqH;

    private int brightestSeqTemp;
    private int brightestSeqH;

    private int naturalSeqH;
    private int blinkTimes;
    private int blinkInterval;


    private Thread blinkThread;
    private YWLightControlStatus preStatus;

    public YWLightControl(String deviceName, String MAC) {
        super(0x10, 0x82, deviceName, MAC);
    }

    public YWLightControlStatus getStatus() {
        return status;
    }

    /**
     * Registers a latch for the sequence before sending, so a reply arriving quickly is not
     * missed; the latch is removed after the response is read. If no latch can be registered,
     * nothing is sent and {"result":false} is returned.
     */
    public String turnOnSyn() {
        int seq = netService.getSeq(seqH);
        LatchSeqUion seqUion = addLatchSeqUion(seq);
        JSONObject obj;
        if (seqUion != null) {
            sendCmd(seq, (byte) 0x01, null);
            requireWait(seqUion);
            obj = getResponse(seq);
            deleteLatchSeqUion(seqUion);
            return obj.toString();
        } else {
            obj = new JSONObject();
            try {
                obj.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }
    }

    /**
     * Same flow as turnOnSyn, but it uses offSeqH and function 0x02.
     */
    public String turnOffSyn() {
        int seq = netService.getSeq(offSeqH);
        LatchSeqUion seqUion = addLatchSeqUion(seq);
        JSONObject obj;
        if (seqUion != null) {
            sendCmd(seq, (byte) 0x02, null);
            requireWait(seqUion);
            obj = getResponse(seq);
            deleteLatchSeqUion(seqUion);
            return obj.toString();
        } else {
            obj = new JSONObject();
            try {
                obj.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }
    }

    public void toggle() {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 0x10, null);
    }

    public void setTimer(int min) {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 0x07, new byte[]{(byte) (min)});
    }

    public void nightLight() {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 0x05, null);
    }

    /**
     * Brightness below MIN becomes 0, so a request of 3 is sent as 0 while 5 is sent unchanged;
     * the ratio is passed through and clamped later in calcData.
     */
    public int setColor(int ratio, int brightness) {
        if (colorSeqH == 0) {
            colorSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(colorSeqH);
        GLog.i(TAG, "set color,ywRatio:" + ratio + " ywBrightness:" + brightness + " seq:" + seq);
        if (brightness < MIN) {
            brightness = 0;
        }
        setColor(seq, 0, 0, 0, 0, ratio, brightness);
        return seq;
    }

    private int setColor(int white, int yellow, int green, int blue, int ratio, int brightness) {
        if (colorSeqH == 0) {
            colorSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(colorSeqH);
        setColor(seq, white, yellow, green, blue, ratio, brightness);
        return seq;
    }

    public int randomColor() {
        if (colorSeqH == 0) {
            colorSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(colorSeqH);
        int ywRatio, ywBrightness;
        Random random = new Random();
        // nextInt(86) yields 0..85, so brightness falls in 15..100.
        ywBrightness = random.nextInt(86) + 15;
        ywRatio = random.nextInt(YWLightControlStatus.whitefixfull);
        // Rescales the raw channel value to a percent; since it is below whitefixfull, the result
        // is always under 100 after integer division.
        ywRatio = ywRatio * 100 / YWLightControlStatus.whitefixfull;
        setColor(seq, 0, 0, 0, 0, ywRatio, ywBrightness);
        return seq;
    }

    // 使设备变暗减低亮度一挡
    public int darker(int type) {
        if (darkerSeqH == 0) {
            darkerSeqH = netService.getSeqH();
        }
        if (type == 1) {
            darkerSeqTemp = netService.getSeq(darkerSeqH);
            sendCmd(darkerSeqTemp, (byte) 0xff, null);
        } else {
            // Uses the status just refreshed by callbackSuccess, so the step is taken from the
            // device's current brightness.
            int brightness = status.getYWBrightness();
            brightness = RGBYWLightControl.darkerCalc(brightness, MIN);
            setColor(netService.getSeq(darkerSeqH), 0, 0, 0, 0, status.getYWRatio(), brightness);
        }
        // In the type 2 path this returns the stored first-phase sequence, not the sequence of the
        // colour command just sent.
        return darkerSeqTemp;
    }

    // 使设备变亮增加亮度一挡
    public int brighter(int type) {
        if (brighterSeqH == 0) {
            brighterSeqH = netService.getSeqH();
        }
        if (type == 1) {
            brighterSeqTemp = netService.getSeq(brighterSeqH);
            sendCmd(brighterSeqTemp, (byte) 0xff, null);
        } else {
            int brightness;
            // From the off state (brightness 0), the first step lands on the natural ratio at MIN
            // brightness instead of stepping from zero.
            if (0 == status.getYWBrightness()) {
                status.setYWRatio(NATURAL);
                status.setYWBrightness(MIN);
                brightness = MIN;
            } else {
                brightness = status.getYWBrightness();

                brightness = RGBYWLightControl.brighterCalc(brightness, MAX);
            }
            setColor(netService.getSeq(brighterSeqH), 0, 0, 0, 0, status.getYWRatio(), brightness);
        }
        return brighterSeqTemp;
    }

    // “最亮”按键 短按使设备亮度变到最亮（100%）光的颜色保持不变
    public int brightest(int type) {
        if (brightestSeqH == 0) {
            brightestSeqH = netService.getSeqH();
        }
        if (type == 1) {
            brightestSeqTemp = netService.getSeq(brightestSeqH);
            sendCmd(brightestSeqTemp, (byte) 0xff, null);
        } else {
            setColor(netService.getSeq(brightestSeqH), 0, 0, 0, 0, status.getYWRatio(), MAX);
        }
        return brightestSeqTemp;
    }

    // darkest “最暗”按键 短按使设备亮度变到最暗（5%）光的颜色保持不变
    public int darkest(int type) {
        if (darkestSeqH == 0) {
            darkestSeqH = netService.getSeqH();
        }
        if (type == 1) {
            darkestSeqTemp = netService.getSeq(darkestSeqH);
            sendCmd(darkestSeqTemp, (byte) 0xff, null);
        } else {
            setColor(netService.getSeq(darkestSeqH), 0, 0, 0, 0, status.getYWRatio(), MIN);
        }
        return darkestSeqTemp;
    }

    // “自然光”按键 短按设备会变成自然光（比例50%，亮度为50%）。
    public int natural(int type) {
        if (naturalSeqH == 0) {
            naturalSeqH = netService.getSeqH();
        }
        if (type == 1) {
            naturalSeqTemp = netService.getSeq(naturalSeqH);
            sendCmd(naturalSeqTemp, (byte) 0xff, null);
        } else {
            setColor(netService.getSeq(naturalSeqH), 0, 0, 0, 0, NATURAL, NATURAL);
        }
        return naturalSeqTemp;
    }

    public int yellow() {
        // Ratio 100 gives w = 0 and y = whitefixfull, so only the yellow channel lights, at 80%
        // brightness; white() uses ratio 0 for the reverse.
        return setColor(100, 80);
    }

    public int white() {
        return setColor(0, 80);
    }

    private void setColor(int seq, int white, int yellow, int green, int blue, int ratio, int brightness) {
        // The cached status is updated before sending, so a following relative step works from the
        // requested values even before any reply.
        setStatusColor(white, yellow, green, blue, ratio, brightness);
        byte[] data = calcData(white, yellow, green, blue, ratio, brightness);
        sendCmd(seq, (byte) 0x03, data);
    }

    @Override
    public void callbackSuccess(YWLightControlStatus state) {
        // The status is replaced first, because the type 2 calls below read it.
        status = state;
        // A reply to a first-phase request only triggers the second phase and returns early, so it
        // is neither stored as a response nor passed to the listener.
        if (state.getSeq() == darkerSeqTemp) {
            darker(2);
            return;
        }
        if (state.getSeq() == brighterSeqTemp) {
            brighter(2);
            return;
        }
        if (state.getSeq() == brightestSeqTemp) {
            brightest(2);
            return;
        }
        if (state.getSeq() == darkestSeqTemp) {
            darkest(2);
            return;
        }
        if (state.getSeq() == blinkSeqTemp) {
            blink(blinkTimes, blinkInterval);
            return;
        }
        if (state.getSeq() == naturalSeqTemp) {
            natural(2);
            return;
        }
        if (null != state) {
            addResponse(state.getSeq(), state.getModelJSONObj(), true);
        }
        super.callbackSuccess(state);
        if (callbackInterface != null) {
            callbackInterface.onSuccess(state);
        }
    }

    @Override
    public void callbackFail(YWLightControlStatus state) {
        super.callbackFail(state);
        if (callbackInterface != null) {
            callbackInterface.onFail(state);
        }
        if (null != state) {
            // Stores the reply flagged as failed under its sequence, so a caller waiting in
            // turnOnSyn or turnOffSyn receives it.
            addResponse(state.getSeq(), state.getModelJSONObj(), false);
        }
    }

    @Override
    protected void setCMD(Status state) {
        super.setCMD(state);
        // Takes the high byte of the sequence to find which action group issued the command. For
        // example, a sequence of 0x1234 gives 0x12.
        int seqh = (state.getSeq() >> 8) & 0xff;
        // The checks run in this order, so the first group whose high byte matches decides the
        // function code.
        if (seqh == colorSeqH) {
            //  色彩调光
            state.setFunc((byte) 0x03);
        } else if (seqh == darkerSeqH) { // 较暗
            // Reports the composite code that executeCMD accepts and restores the sequence
            // returned to the caller at the first phase.
            state.setFunc(0xFC03);
            state.setSeq(darkerSeqTemp);
        } else if (seqh == brighterSeqH) { // 较亮
            state.setFunc(0xFD03);
            state.setSeq(brighterSeqTemp);
        } else if (seqh == brightestSeqH) { // 最亮
            state.setFunc(0xFF03);
            state.setSeq(brightestSeqTemp);
        } else if (seqh == darkestSeqH) { // 最暗
            state.setFunc(0xFE03);
            state.setSeq(darkestSeqTemp);
        } else if (seqh == naturalSeqH) { // 自然光
            state.setFunc(0xC503);
            state.setSeq(naturalSeqTemp);
        }
    }

    /**
     * Maps composite function codes onto the actions above and returns the sequence the caller can
     * match later. For 0x03, the data string is converted by ConvertUtils and sent as the raw
     * payload; unknown codes go to the superclass.
     */
    public int executeCMD(int func, String data) {
        int seq;
        if (func == 0xC503) {// 自然光
            seq = natural(1);
        } else if (func == 0xC003) {// 立即黄
            seq = yellow();
        } else if (func == 0xC103) {// 立即白
            seq = white();
        } else if (func == 0xFC03) {// 较暗
            seq = darker(1);
        } else if (func == 0xFD03) {// 较亮
            seq = brighter(1);
        } else if (func == 0xFE03) {// 最暗
            seq = darkest(1);
        } else if (func == 0xFF03) {// 最亮
            seq = brightest(1);
        } else if (func == 0x03) { // 设置颜色值
            if (colorSeqH == 0) {
                colorSeqH = netService.getSeqH();
            }
            seq = netService.getSeq(colorSeqH);
            sendCmd(seq, (byte) func, ConvertUtils.boxAddrStringToByteArray(data));
        } else {
            seq = super.executeCMD(func, data);
        }
        return seq;
    }

    private void sendCmd(int seq, byte func, byte[] data) {
        // Every command in this class goes through sendCMD with the same fixed first and last
        // arguments.
        sendCMD(false, func, seq, data, null);
    }

    /**
     * Count and interval are kept in fields that the running thread reads, so calling again while
     * it runs changes the remaining count and the delay. Nothing starts if the lamp is off or a
     * blink thread is still alive, and the return value is always 0.
     */
    public int blink(int times, int interval) {
        blinkTimes = times;
        blinkInterval = interval;
        if (status == null) {
            blinkSeqTemp = queryStatus();
        } else if (status.isOn() && (blinkThread == null || !blinkThread.isAlive())) {
            blinkThread = new Thread() {
                @Override
                public void run() {
                    // Snapshots the current status before the random colours overwrite it, so the
                    // original tone can be restored afterwards.
                    saveStatus();
                    while (blinkTimes > 0) {
                        blinkTimes--;
                        randomColor();
                        try {
                            // An interrupt only cuts the current pause short; the loop still runs
                            // until the count reaches zero.
                            Thread.sleep(blinkInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // 闪动结束，将闪动前的状态赋给设备
                    setColor(0, 0, 0, 0, preStatus.getYWRatio(), preStatus.getYWBrightness());
                }
            };
            blinkThread.start();
        }
        return 0;
    }

    public int alarm(int target, int delay) {
        byte[] data = new byte[34];
        int seq = netService.getSeq(seqH);
        // The payload is 34 bytes, zero except for fixed bytes and the two 16-bit big-endian
        // fields at the end.
        data[8] = 2;
        data[17] = 5;
        data[24] = 2;
        data[27] = 2;
        data[29] = 0x10;
        data[30] = (byte) (target >> 8);
        data[31] = (byte) (target);
        // Delay is stored in units of 40, so 4000 becomes 100 and is written as bytes 0x00 and
        // 0x64; only the low 16 bits of each value are kept.
        delay = delay / 40;
        data[32] = (byte) (delay >> 8);
        data[33] = (byte) (delay);
        sendCmd(seq, (byte) 0x40, data);
        return seq;
    }

    private void saveStatus() {
        // Only ratio and brightness from this copy are used when blinking ends.
        preStatus = new YWLightControlStatus(null);
        preStatus.setWhite(status.getWhite());
        preStatus.setYellow(status.getYellow());
        preStatus.setYWRatio(status.getYWRatio());
        preStatus.setYWBrightness(status.getYWBrightness());
    }

    // 更新 Status 各字段值
    private void setStatusColor(int white, int yellow, int green, int blue, int ratio, int brightness) {
        if (status != null) {
            // The channel split is derived from the ratio alone; the white, yellow, green and blue
            // arguments are not read.
            int w = ((100 - ratio) * YWLightControlStatus.whitefixfull) / 100;
            int y = YWLightControlStatus.whitefixfull - w;
            status.setWhite(w);
            status.setYellow(y);
            status.setYWRatio(ratio);
            status.setYWBrightness(brightness);
        }
    }

    /**
     * 按比例和亮度计算白、黄两路的输出值
     */
    private byte[] calcData(int white, int yellow, int green, int blue, int ywRatio, int ywBrightness) {
        int whitenum, yellownum;
        int w, y;
        int ratio = ywRatio;
        int brightness = ywBrightness;
        // Ratio and brightness are clamped to 0..100 before use, so 130 acts as 100 and -5 as 0.
        if (ratio <= 0) {
            ratio = 0;
        } else if (ratio >= 100) {
            ratio = 100;
        }

        // ratio 百分比
        w = ((100 - ratio) * YWLightControlStatus.whitefixfull) / 100;
        // Ratio is the yellow share: ratio 30 gives w as 70% of whitefixfull and y as the
        // remaining 30%.
        y = YWLightControlStatus.whitefixfull - w;

        if (brightness <= 0) {
            brightness = 0;
        } else if (brightness >= 100) {
            brightness = 100;
        }
        // Both channels are scaled by the brightness fraction and rounded. With ratio 30 and
        // brightness 50, each channel gets half of its share.
        float f = ((float) brightness) / 100f;
        whitenum = Math.round(w * f);
        if (whitenum < 0) {
            whitenum = 0;
        }
        if (whitenum > YWLightControlStatus.whitefixfull) {
            whitenum = YWLightControlStatus.whitefixfull;
        }
        yellownum = Math.round(y * f);
        if (yellownum < 0) {
            yellownum = 0;
        }
        if (yellownum > YWLightControlStatus.yellowfixfull) {
            yellownum = YWLightControlStatus.yellowfixfull;
        }
        GLog.d("xgw", ",whitenum:" + whitenum + ",yellownum:" + yellownum);
        // Bytes 0 to 2 stay zero; byte 3 carries white and byte 4 yellow, and the byte casts keep
        // the low 8 bits.
        byte[] data = new byte[5];
        data[3] = (byte) whitenum;
        data[4] = (byte) yellownum;
        return data;
    }
}
