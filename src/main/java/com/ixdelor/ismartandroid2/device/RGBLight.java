/*
 * Drives an RGB light: colour, brightness and mode requests become command frames sent through
 * sendCMD, and replies come back through callbackSuccess, callbackFail and setCMD. Each kind of
 * request takes its sequence numbers from its own sequence head, fetched on first use, and setCMD
 * reads the head from bits 8–15 of a reply's seq to tell which function it answers. Brightness
 * steps run in two rounds. The first round sends command 0xff and remembers its seq; the reply
 * comes back into callbackSuccess, which calls the same method with type 2 to compute a new
 * brightness from the status just stored and send a colour. The methods ending in Syn block on a
 * latch until the reply for their seq is recorded.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.networkingProtocol.RGBLightCMD;
import com.ixdelor.ismartandroid2.response.RgbLightStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Random;

/**
 * The status object holds the colour and brightness last set here or received, and callbackSuccess
 * replaces it with each reply.
 */
public class RGBLight extends SmartDevice<RgbLightStatus> {
    private static final String TAG = "RGBLight";

    /**
     * Full-scale level per channel, used by calcData and randomColor. These fields are public and
     * static, so changing one rescales the output of every light.
     */
    public static int redfixfull = 512;
    public static int greenfixfull = 512;
    public static int bluefixfull = 512;
    public static int whitefixfull = 512;
    /**
     * Sequence heads for each kind of request; 0 means not fetched yet. setCMD compares them with
     * the high byte of a reply's seq.
     */
    private int colorSeqH;
    private int freeSeqH;
    private int darkerSeqH;
    private int brighterSeqH;
    private int darkestSeqH;
    private int brightestSeqH;
    /**
     * Seq of the latest type-1 brightness request of each kind. setCMD rewrites a matching reply's
     * seq to this value, and callbackSuccess recognises the reply by it.
     */
    private int darkerSeqTemp;
    private int brighterSeqTemp;
    private int darkestSeqTemp;
    private int brightestSeqTemp;
    /**
     * Colour and brightness captured by saveStatus when a blink run starts, and restored when it
     * ends.
     */
    private RgbLightStatus preStatus;
    /**
     * Read by the blink thread on each pass, so calling blink again while it runs changes the
     * remaining count and the pause.
     */
    private int blinkTimes;
    private int blinkInterval;
    private int blinkSeqTemp;

    private Thread blinkThread;

    public RGBLight(String deviceID, String deviceName) {
        super(0x0010, 0, deviceID, deviceName);
    }

    /**
     * Sends command 0x01 on the seqH sequence and blocks until the reply for that seq is
     * available, then returns its JSON text. If no latch could be registered, it sends nothing and
     * returns a JSON object whose result is false.
     */
    public String turnOnSyn() {
        int seq = netService.getSeq(seqH);
        LatchSeqUion latchSeqUion = addLatchSeqUion(seq);
        if (latchSeqUion != null) {
            sendCmd(seq, (byte) 0x01, null);
            requireWait(latchSeqUion);
            JSONObject retObj = getResponse(seq);
            // Removed after reading so the latch for this seq does not stay registered.
            deleteLatchSeqUion(latchSeqUion);
            return retObj.toString();
        } else {
            JSONObject retObj = new JSONObject();
            try {
                retObj.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return retObj.toString();
        }
    }

    /**
     * Same blocking pattern as turnOnSyn, but sends command 0x02 on the offSeqH sequence.
     */
    public String turnOffSyn() {
        int seq = netService.getSeq(offSeqH);
        LatchSeqUion latchSeqUion = addLatchSeqUion(seq);
        if (latchSeqUion != null) {
            sendCmd(seq, (byte) 0x02, null);
            requireWait(latchSeqUion);
            JSONObject retObj = getResponse(seq);
            deleteLatchSeqUion(latchSeqUion);
            return retObj.toString();
        } else {
            JSONObject retObj = new JSONObject();
            try {
                retObj.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return retObj.toString();
        }
    }

    /**
     * Sends command 0x10 on the seqH sequence without waiting; with no latch, the reply reaches
     * only the normal callbacks.
     */
    public void toggle() {
        int seq = netService.getSeq(seqH);
        sendCmd(seq, (byte) 0x10, null);
    }

    /**
     * Sends command 0x04 with one data byte, 1 for true and 2 for false. The returned seq lets a
     * caller match the reply, which setCMD tags as func 4.
     */
    public int setFreeMode(boolean param) {
        if (freeSeqH == 0) {
            freeSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(freeSeqH);

        int mode;
        if (param) {
            mode = 0x01;
        } else {
            mode = 0x02;
        }
        byte data[] = new byte[1];
        data[0] = (byte) mode;

        sendCmd(seq, (byte) 0x04, data);
        return seq;
    }

    /**
     * Updates the local status and sends the colour without waiting; the returned seq lets the
     * caller match the reply.
     */
    public int setColor(int red, int green, int blue, int bright) {
        if (colorSeqH == 0) {
            colorSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(colorSeqH);

        GLog.i(TAG, "set color,red:" + red + " green:" + green + " blue:" + blue
                + " bright:" + bright + " seq:" + seq);
        setColor(seq, red, green, blue, bright);
        return seq;
    }

    /**
     * Blocking form of setColor: same colour head, plus the latch, wait and response lookup used
     * by turnOnSyn.
     */
    public String setColorSyn(int red, int green, int blue, int bright) {
        if (colorSeqH == 0) {
            colorSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(colorSeqH);
        LatchSeqUion latchSeqUion = addLatchSeqUion(seq);
        if (latchSeqUion != null) {
            setColor(seq, red, green, blue, bright);
            requireWait(latchSeqUion);
            JSONObject retObj = getResponse(seq);
            deleteLatchSeqUion(latchSeqUion);
            return retObj.toString();
        } else {
            JSONObject retObj = new JSONObject();
            try {
                retObj.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return retObj.toString();
        }
    }

    /**
     * Picks a brightness from 15 to 100 and each channel from 0 up to its full scale minus one,
     * then forces one random channel to redfixfull. Example: rloop 1 with draws 100, 30, 400 gives
     * 100, 512, 400, and calcData scales the channels by the largest, 512. The values are in the
     * 0–512 range, not 0–255, and status stores them that way.
     */
    public int randomColor() {
        if (colorSeqH == 0) {
            colorSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(colorSeqH);
        int rgb[] = new int[3];

        Random random = new Random();
        int rloop = random.nextInt(3);
        int bright = random.nextInt(86) + 15;
        rgb[0] = random.nextInt(redfixfull);
        rgb[1] = random.nextInt(greenfixfull);
        rgb[2] = random.nextInt(bluefixfull);
        rgb[rloop] = redfixfull;
        setColor(seq, rgb[0], rgb[1], rgb[2], bright);
        return seq;
    }

    /**
     * Status is updated before sending, so brightness steps and blink read the requested colour
     * even before any reply arrives.
     */
    private void setColor(int seq, int red, int green, int blue, int bright) {
        setStatusColor(red, green, blue, bright);
        byte data[] = calcData(red, green, blue, bright);
        sendCmd(seq, (byte) 0x03, data);
    }

    /**
     * Builds the 8-byte colour payload: three big-endian 16-bit channel levels in bytes 0–5, or a
     * white level in bytes 6–7, and only one of these groups is filled. Brightness is a
     * percentage, with factor = bright / 100.
     */
    public static byte[] calcData(int red, int green, int blue, int bright) {
        int br = bright;
        float factor = (float) br / 100;
        // All-black and all-white both select the white channel alone. Example: bright 80 gives
        // round(512 × 0.8) = 410, stored as 0x01, 0x9A in bytes 6 and 7.
        if ((red == 0 && green == 0 && blue == 0) || (red == 255 && green == 255 && blue == 255)) {
            int intValue = Math.round(whitefixfull * factor);
            if (intValue > whitefixfull) {
                intValue = whitefixfull;
            }
            // Zero or negative brightness still sends level 1, so this branch never yields an
            // all-zero payload.
            if (intValue <= 0) {
                intValue = 1;
            }
            int whiteValueHigh = intValue >> 8;
            int whiteValueLow = intValue;

            byte rHigh = (byte) whiteValueHigh;
            byte rLow = (byte) whiteValueLow;

            byte data[] = new byte[8];
            data[6] = rHigh;
            data[7] = rLow;

            return data;
        } else {
            // Channels are scaled by the largest one, so the strongest channel gets the full
            // scaled level. Example: 255, 72, 253 at 80 gives 410 × 1, 410 × 0.2824 and 410 ×
            // 0.9922, rounded to 410, 116 and 407, sent as 01 9A, 00 74, 01 97.
            int maxValue = red > green ? red : green;
            maxValue = maxValue > blue ? maxValue : blue;
            float fR = ((float) red) / maxValue;
            float fG = ((float) green) / maxValue;
            float fB = ((float) blue) / maxValue;

            int r = Math.round(fR * Math.round(redfixfull * factor));
            // The clamps keep each level between 0 and its full scale; for example, bright 120
            // would give 614, which is cut to 512.
            if (r < 0) {
                r = 0;
            }
            if (r > redfixfull) {
                r = redfixfull;
            }
            int g = Math.round(fG * Math.round(greenfixfull * factor));
            if (g < 0) {
                g = 0;
            }
            if (g > greenfixfull) {
                g = greenfixfull;
            }
            int b = Math.round(fB * Math.round(bluefixfull * factor));
            if (b < 0) {
                b = 0;
            }
            if (b > bluefixfull) {
                b = bluefixfull;
            }

            // The later byte casts keep only the low 8 bits, so the low values need no mask.
            int rValueHigh = r >> 8;
            int rValueLow = r;
            int gValueHigh = g >> 8;
            int gValueLow = g;
            int bValueHigh = b >> 8;
            int bValueLow = b;

            byte rHigh = (byte) rValueHigh;
            byte rLow = (byte) rValueLow;
            byte gHigh = (byte) gValueHigh;
            byte gLow = (byte) gValueLow;
            byte bHigh = (byte) bValueHigh;
            byte bLow = (byte) bValueLow;

            byte data[] = new byte[8];
            data[0] = rHigh;
            data[1] = rLow;
            data[2] = gHigh;
            data[3] = gLow;
            data[4] = bHigh;
            data[5] = bLow;

            return data;
        }


    }

    /**
     * Does nothing while status is null.
     */
    private void setStatusColor(int red, int green, int blue, int brightness) {
        if (status != null) {
            status.setRed(red);
            status.setGreen(green);
            status.setBlue(blue);
            status.setBrightness(brightness);
        }
    }

    private void sendCmd(int seq, byte cmd, byte data[]) {
        sendCMD(false, cmd, seq, data, null);
    }

    /**
     * Replies to the remembered brightness-step or blink seqs are used here to start the second
     * round; they are neither recorded as responses nor passed to callbackInterface. Any other
     * reply is recorded with success true and forwarded.
     */
    @Override
    public void callbackSuccess(RgbLightStatus status) {
        // Stored first, so the second-round methods read the colour and brightness from this
        // reply.
        this.status = status;
        GLog.v("LZP", "callbackSuccess");

        if (status.getSeq() == darkerSeqTemp) {
            darker(2);
        } else if (status.getSeq() == brighterSeqTemp) {
            brighter(2);
        } else if (status.getSeq() == brightestSeqTemp) {
            brightest(2);
        } else if (status.getSeq() == darkestSeqTemp) {
            darkest(2);
        } else if (status.getSeq() == blinkSeqTemp) {
            blink(blinkTimes, blinkInterval);
        } else {//正常回调

            if (status != null) {
                addResponse(status.getSeq(), status.getModelJSONObj(),true);
            }
            super.callbackSuccess(status);
            if (callbackInterface != null) {
                callbackInterface.onSuccess(status);
            }
        }
    }

    /**
     * There is no seq dispatch here, so a failed reply to a brightness step or blink query does
     * not start the second round; it is recorded with success false.
     */
    @Override
    public void callbackFail(RgbLightStatus status) {
        super.callbackFail(status);
        if (callbackInterface != null) {
            callbackInterface.onFail(status);
        }
        if (status != null) {
            addResponse(status.getSeq(), status.getModelJSONObj(), false);
        }
    }

    /**
     * Restores the function from the seq's high byte, and for brightness steps replaces the seq
     * with the stored temp value so callbackSuccess can match it.
     */
    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);

        //由于设备返回的Function是统一的，这里根据seq设置func
        int freeSeqHData = (status.getSeq() >> 8) & 0xff;
        // Example: seq 0x2305 gives high byte 0x23. Heads are checked in this order and the first
        // equal one wins; with no match, the status keeps whatever super.setCMD set.
        if ((freeSeqHData) == freeSeqH) {
            status.setFunc(4);
        } else if ((freeSeqHData) == colorSeqH) {
            status.setFunc(3);
        } else if ((freeSeqHData) == darkerSeqH) {
            status.setFunc(RGBLightCMD.BRIGHTNESS_LESS);
            status.setSeq(darkerSeqTemp);
        } else if ((freeSeqHData) == brighterSeqH) {
            status.setFunc(RGBLightCMD.BRIGHTNESS_MORE);
            status.setSeq(brighterSeqTemp);
        } else if ((freeSeqHData) == brightestSeqH) {
            status.setFunc(RGBLightCMD.BRIGHTNESS_MOST);
            status.setSeq(brightestSeqTemp);
        } else if ((freeSeqHData) == darkestSeqH) {
            status.setFunc(RGBLightCMD.BRIGHTNESS_LEAST);
            status.setSeq(darkestSeqTemp);
        }
    }

    /**
     * Maps a function code to an action and returns the seq to match its reply. Colour presets,
     * brightness steps with type 1, free mode on and random colour are handled here, and other
     * codes go to SmartDevice.
     */
    @Override
    public int executeCMD(int func, String param) {
        if (func == RGBLightCMD.COLOR_PINK) {
            return pink();
        } else if (func == RGBLightCMD.COLOR_PURPLE) {
            return purple();
        } else if (func == RGBLightCMD.COLOR_YELLOW) {
            return yellow();
        } else if (func == RGBLightCMD.COLOR_WHITE) {
            return white();
        } else if (func == RGBLightCMD.COLOR_BLUE) {
            return blue();
        } else if (func == RGBLightCMD.COLOR_GREEN) {
            return green();
        } else if (func == RGBLightCMD.COLOR_RED) {
            return red();
        } else if (func == RGBLightCMD.BRIGHTNESS_LESS) {
            return darker(1);
        } else if (func == RGBLightCMD.BRIGHTNESS_MORE) {
            return brighter(1);
        } else if (func == RGBLightCMD.BRIGHTNESS_LEAST) {
            return darkest(1);
        } else if (func == RGBLightCMD.BRIGHTNESS_MOST) {
            return brightest(1);
        }else if (func == 4) {
            return setFreeMode(true);
        }else if(func == RGBLightCMD.COLOR_CHANGE){
            return randomColor();
        }
        else if(func == 3){
        	if (colorSeqH == 0) {
                colorSeqH = netService.getSeqH();
            }
            int seq = netService.getSeq(colorSeqH);
            sendCmd(seq, (byte) func, ConvertUtils.boxAddrStringToByteArray(param));

            return seq;
        }
        return super.executeCMD(func, param);
    }

    /**
     * 变暗一个档
     *
     * @param type 1--由客户端触发。2--设备返回触发，需要执行本地逻辑。
     */
    public int darker(int type) {
        if (darkerSeqH == 0) {
            darkerSeqH = netService.getSeqH();
        }
        // Type 1 sends command 0xff on the darker head and remembers the seq; the reply comes back
        // here with type 2.
        if (type == 1) {
            darkerSeqTemp = netService.getSeq(darkerSeqH);
            sendCmd(darkerSeqTemp, (byte) 0xff, null);
        } else {
            // Bands: above 60 drops to 50 (80 gives 70, then 50), 26–60 drops to 15 (50 gives 40,
            // then 15), and 25 or less just loses 10.
            int nextP = status.getBrightness() - 10;

            if (nextP > 50) {
                nextP = 50;
            } else if (nextP > 15) {
                nextP = 15;
            }
            int seq = netService.getSeq(darkerSeqH);
            setColor(seq, status.getRed(), status.getGreen(), status.getBlue(), nextP);
        }
        // Returns the seq of the last type-1 request, even on the type-2 path.
        return darkerSeqTemp;
    }

    /**
     * 变亮一个档
     *
     * @param type 1--由客户端触发。2--设备返回触发，需要执行本地逻辑。
     */
    public int brighter(int type) {
        if (brighterSeqH == 0) {
            brighterSeqH = netService.getSeqH();
        }
        if (type == 1) {
            brighterSeqTemp = netService.getSeq(brighterSeqH);
            sendCmd(brighterSeqTemp, (byte) 0xff, null);
        } else {
            // Bands: 40 or more goes to 100 (50 gives 60, then 100), 2–39 goes to 50 (11 gives 21,
            // then 50), and 1 or less just gains 10.
            int nextP = status.getBrightness() + 10;
            if (nextP >= 50) {
                nextP = 100;
            } else if (nextP > 11) {
                nextP = 50;
            }
            int seq = netService.getSeq(brighterSeqH);
            setColor(seq, status.getRed(), status.getGreen(), status.getBlue(), nextP);
        }

        return brighterSeqTemp;
    }

    /**
     * 最亮
     *
     * @param type 1--由客户端触发。2--设备返回触发，需要执行本地逻辑。
     */
    public int brightest(int type) {
        if (brightestSeqH == 0) {
            brightestSeqH = netService.getSeqH();
        }
        // The second round keeps the reply's colour and sends brightness 100.
        if (type == 1) {
            brightestSeqTemp = netService.getSeq(brightestSeqH);
            sendCmd(brightestSeqTemp, (byte) 0xff, null);
        } else {
            int seq = netService.getSeq(brightestSeqH);
            setColor(seq, status.getRed(), status.getGreen(), status.getBlue(), 100);
        }
        return brightestSeqTemp;
    }

    /**
     * 最暗
     *
     * @param type 1--由客户端触发。2--设备返回触发，需要执行本地逻辑。
     */
    public int darkest(int type) {
        if (darkestSeqH == 0) {
            darkestSeqH = netService.getSeqH();
        }
        // The second round keeps the reply's colour and sends brightness 11.
        if (type == 1) {
            darkestSeqTemp = netService.getSeq(darkestSeqH);
            sendCmd(darkestSeqTemp, (byte) 0xff, null);
        } else {
            int seq = netService.getSeq(darkestSeqH);
            setColor(seq, status.getRed(), status.getGreen(), status.getBlue(), 11);
        }
        return darkestSeqTemp;
    }

    /**
     * The presets all use brightness 80 and go through the non-blocking setColor.
     */
    public int pink() {
        return setColor(255, 72, 253, 80);
    }

    public int purple() {
        return setColor(139, 0, 255, 80);
    }

    public int yellow() {
        return setColor(255, 216, 0, 80);
    }

    /**
     * 0, 0, 0 takes calcData's white-only branch, so this lights the white channel rather than
     * sending no light.
     */
    public int white() {
        return setColor(0, 0, 0, 80);
    }

    public int blue() {
        return setColor(0, 1, 255, 80);
    }

    public int green() {
        return setColor(0, 255, 0, 80);
    }

    public int red() {
        return setColor(255, 0, 0, 80);
    }

    /**
     * Reverses calcData for display: any non-zero white level reports pure white; otherwise
     * channels are scaled so the largest becomes 255, truncated. Example: 410, 116, 407 gives 255,
     * 72, 253. Needs at least 8 bytes, and brightness is not recovered.
     */
    public static int[] calcColor(byte[] data) {
        int[] rgb = new int[3];

        // The bytes are promoted to int before the OR, so any non-zero bit in either byte counts.
        if ((data[6] | data[7]) != 0) {
            rgb[0] = 255;
            rgb[1] = 255;
            rgb[2] = 255;
            return rgb;
        }
        int red = data[0] & 0xFF;
        red = red * 256 + (data[1] & 0xFF);
        int green = data[2] & 0xFF;
        green = green * 256 + (data[3] & 0xFF);
        int blue = data[4] & 0xFF;
        blue = blue * 256 + (data[5] & 0xFF);

        int max = red > green ? red : green;
        max = max > blue ? max : blue;
        float fG = ((float) green) / max;
        float fB = ((float) blue) / max;
        float fR = ((float) red) / max;
        rgb[0] = (int) (fR * 255);
        rgb[1] = (int) (fG * 255);
        rgb[2] = (int) (fB * 255);

        return rgb;
    }

    /**
     * Reports off while status is null.
     */
    public boolean isOn() {
        if (status == null) {
            return false;
        } else {
            return status.isOn();
        }
    }

    /**
     * If status is null, it sends a query and stores its seq, and callbackSuccess calls blink
     * again with the saved count and interval when that reply arrives. If the light is off, or a
     * blink thread is still alive, no new run starts. Always returns 0.
     */
    public int blink(int times, int interval) {
        this.blinkTimes = times;
        this.blinkInterval = interval;
        if (status == null) {
            blinkSeqTemp = queryStatus();
        } else {
            if (status.isOn()) {
                if (blinkThread == null || !blinkThread.isAlive()) {
                    blinkThread = new Thread() {
                        public void run() {
                            // Captured before the first random colour, because randomColor
                            // overwrites status through setColor.
                            saveStatus();
                            while (blinkTimes > 0) {
                                blinkTimes--;
                                randomColor();
                                try {
                                    // Pause between colours in milliseconds; an interrupt is only
                                    // printed, and the loop goes on.
                                    Thread.sleep(blinkInterval);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Restores through the public setColor, so a new colour seq is used
                            // and status gets the saved values back.
                            setColor(preStatus.getRed(), preStatus.getGreen(), preStatus.getBlue(), preStatus.getBrightness());
                        }
                    };
                    blinkThread.start();
                }
            }


        }
        return 0;
    }

    /**
     * 闹钟
     *
     * @param type   写入第30、31字节
     * @param second 除以40后写入第32、33字节
     */
    public int alarm(int type, int second) {

        // Payload is 34 bytes: an 8-byte prefix, then a 26-byte block written at offset n + 8.
        // Only the bytes set below are non-zero.
        byte[] data = new byte[8 + 26];
        int seq = netService.getSeq(seqH);
        data[0 + 8] = (byte) 0x02;//INT16 0X02
        data[9 + 8] = (byte) 0x05;//INT16  0X05
        data[16 + 8] = (byte) 0x02;//INT8 0X02 布尔
        data[19 + 8] = (byte) 0x02;//INT16  布尔
        data[21 + 8] = (byte) 0x10;//INT8   延时
        // Type is written big-endian, high byte first.
        data[22 + 8] = (byte) (type >> 8 & 0xff);
        data[23 + 8] = (byte) (type & 0xff);
        // Seconds become 40-second units by integer division; for example, 3600 gives 90, sent as
        // 0x00, 0x5A, and 39 or less sends 0.
        int onfTime = second / 40;
        data[24 + 8] = (byte) (onfTime >> 8 & 0xff);
        data[25 + 8] = (byte) (onfTime & 0xff);
        sendCmd(seq, (byte) 0x40, data);
        return seq;
    }

    /**
     * Copies only the four colour fields into a new status. status must not be null here, and
     * blink checks this before starting the thread.
     */
    private void saveStatus() {
        preStatus = new RgbLightStatus(null);
        preStatus.setRed(status.getRed());
        preStatus.setGreen(status.getGreen());
        preStatus.setBlue(status.getBlue());
        preStatus.setBrightness(status.getBrightness());
    }

}
