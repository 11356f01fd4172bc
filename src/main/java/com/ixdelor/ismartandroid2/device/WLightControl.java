/*
 * Controls a white-only light by brightness percentage. Plain commands go straight out through
 * sendCmd. Each of the four brightness steps works in two phases: command 1 sends a status query
 * (order -1) on its own sequence high byte and records the query seq. When the reply arrives,
 * callbackSuccess stores the status, matches the seq and calls the step again with command 2,
 * which computes the new level and sends it as order 3. setCMD maps a reply's high byte back to a
 * func code and rewrites its seq to the recorded query seq. blink runs a thread that sets random
 * brightness levels and then restores the brightness it saved beforehand.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.networkingProtocol.RGBLightCMD;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.WLightControlStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Random;

public class WLightControl extends SmartDevice<WLightControlStatus> {

    private static final String TAG = "WLightControl";

    /**
     * Sequence high byte for color commands, allocated on first use. The value 0 means it has not
     * been allocated yet.
     */
    private int colorSeqH;
    /**
     * Brightness is handled as a percentage from MIN to MAX.
     */
    private static final int MAX = 100;
    private static final int MIN = 5;
    private int darkerSeqH;
    private int brighterSeqH;
    private int brightestSeqH;
    private int darkestSeqH;
    /**
     * Seq of the step's pending status query. callbackSuccess compares each reply against it and
     * setCMD writes it back into the reply.
     */
    private int darkerSeqTemp;
    private int brighterSeqTemp;
    private int brightestSeqTemp;
    private int darkestSeqTemp;
    /**
     * Brightness saved just before blinking and restored once blinking ends.
     */
    private WLightControlStatus preStatus;
    private int blinkSeqTemp;
    /**
     * Cycles left to run; the blink thread counts it down.
     */
    private int blinkTimes;
    private int blinkInterval;
    private Thread blinkThread;
    private int freeSeqH;

    public WLightControl(String mac, String serialNo) {
        super(0x10, 0x81, mac, serialNo);
    }

    @Override
    public WLightControlStatus getStatus() {
        return status;
    }

    public String turnOnSyn() {
        String result = "";
        int seq = netService.getSeq(seqH);
        // The latch is registered before the command is sent. requireWait then waits on it, and
        // getResponse reads the JSON that callbackSuccess or callbackFail stored for this seq
        // through addResponse.
        LatchSeqUion latchSeqUion = addLatchSeqUion(seq);
        if (latchSeqUion != null) {
            sendCmd(seq, (byte) 1, null);
            requireWait(latchSeqUion);
            JSONObject obj = getResponse(seq);
            deleteLatchSeqUion(latchSeqUion);
            result = obj.toString();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        return result;
    }

    public String turnOffSyn() {
        String result = "";
        // Uses offSeqH and order 2, while turnOnSyn uses seqH and order 1.
        int seq = netService.getSeq(offSeqH);
        LatchSeqUion latchSeqUion = addLatchSeqUion(seq);
        if (latchSeqUion != null) {
            sendCmd(seq, (byte) 2, null);
            requireWait(latchSeqUion);
            JSONObject obj = getResponse(seq);
            deleteLatchSeqUion(latchSeqUion);
            result = obj.toString();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        return result;
    }

    public void toggle() {
        sendCmd(netService.getSeq(seqH), (byte) 16, null);
    }

    public void setTimer(int seconds) {
        byte[] data = new byte[1];
        // Only the low byte of seconds is sent. For example, 300 becomes 44.
        data[0] = (byte) seconds;
        sendCmd(netService.getSeq(seqH), (byte) 7, data);
    }

    public int setColor(int brightness) {
        // Levels below MIN are sent as 0. For example, 3 becomes 0 while 5 stays 5. Returns the
        // seq that was used.
        return setColor(0, 0, 0, 0, 0, brightness < MIN ? 0 : brightness);
    }

    public void nightLight() {
        sendCmd(netService.getSeq(seqH), (byte) 5, null);
    }

    private int setColor(int fullRed, int fullGreen, int fullBlue, int rgbBrightness, int ywRatio, int ywBrightness) {
        if (colorSeqH == 0) {
            colorSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(colorSeqH);
        GLog.i(TAG, "set color,red:" + fullRed + " green:" + fullGreen + " blue:" + fullBlue + " rgbBrightness:" + rgbBrightness + " ywRatio:" + ywRatio + " ywBrightness:" + ywBrightness + " seq:" + seq);
        setColor(seq, fullRed, fullGreen, fullBlue, rgbBrightness, ywRatio, ywBrightness);
        return seq;
    }

    public int randomColor() {
        if (colorSeqH == 0) {
            colorSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(colorSeqH);
        // nextInt(86) + 15 gives a brightness from 15 to 100.
        setColor(seq, 0, 0, 0, 0, 0, new Random().nextInt(86) + 15);
        return seq;
    }

    /**
     * @param command 1 queries the current status first; any other value applies the new brightness
     */
    public int darker(int command) {
        if (darkerSeqH == 0) {
            darkerSeqH = netService.getSeqH();
        }
        if (command == 1) {
            darkerSeqTemp = netService.getSeq(darkerSeqH);
            sendCmd(darkerSeqTemp, (byte) -1, null);
        } else {
            // Reads the brightness that callbackSuccess stored from the query reply.
            int temp = RGBYWLightControl.darkerCalc(status.getBrightness(), MIN);
            setColor(netService.getSeq(darkerSeqH), 0, 0, 0, 0, 0, temp);
        }
        // After phase two this returns the earlier query seq, not the seq of the set command.
        return darkerSeqTemp;
    }

    /**
     * @param command 1 queries the current status first; any other value applies the new brightness
     */
    public int brighter(int command) {
        if (brighterSeqH == 0) {
            brighterSeqH = netService.getSeqH();
        }
        if (command == 1) {
            brighterSeqTemp = netService.getSeq(brighterSeqH);
            sendCmd(brighterSeqTemp, (byte) -1, null);
        } else {
            int temp;
            // From 0, brightening goes straight to MIN instead of stepping from zero.
            if (status.getBrightness() == 0) {
                status.setBrightness(MIN);
                temp = MIN;
            } else {
                temp = RGBYWLightControl.brighterCalc(status.getBrightness(), MAX);
            }
            setColor(netService.getSeq(brighterSeqH), 0, 0, 0, 0, 0, temp);
        }
        return brighterSeqTemp;
    }

    /**
     * @param command 1 queries the current status first; any other value applies the maximum brightness
     */
    public int brightest(int command) {
        if (brightestSeqH == 0) {
            brightestSeqH = netService.getSeqH();
        }
        if (command == 1) {
            brightestSeqTemp = netService.getSeq(brightestSeqH);
            sendCmd(brightestSeqTemp, (byte) -1, null);
        } else {
            setColor(netService.getSeq(brightestSeqH), 0, 0, 0, 0, 0, MAX);
        }
        return brightestSeqTemp;
    }

    /**
     * @param command 1 queries the current status first; any other value applies the minimum brightness
     */
    public int darkest(int command) {
        if (darkestSeqH == 0) {
            darkestSeqH = netService.getSeqH();
        }
        if (command == 1) {
            darkestSeqTemp = netService.getSeq(darkestSeqH);
            sendCmd(darkestSeqTemp, (byte) -1, null);
        } else {
            setColor(netService.getSeq(darkestSeqH), 0, 0, 0, 0, 0, MIN);
        }
        return darkestSeqTemp;
    }

    private void setColor(int seq, int fullRed, int fullGreen, int fullBlue, int rgbBrightness, int ywRatio, int ywBrightness) {
        // The local brightness is updated before sending, so the next step starts from the new
        // level even before a reply comes back.
        setStatusColor(fullRed, fullGreen, fullBlue, rgbBrightness, ywRatio, ywBrightness);
        sendCmd(seq, (byte) 3, calcData(fullRed, fullGreen, fullBlue, rgbBrightness, ywRatio, ywBrightness));
    }

    @Override
    public void callbackSuccess(WLightControlStatus status) {
        // The status is stored first, so the step methods called below read fresh brightness.
        this.status = status;
        // A reply to a step or blink query starts that action's next phase. It is not stored with
        // addResponse and is not passed to the listener.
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
        } else {
            if (status != null) {
                addResponse(status.getSeq(), status.getModelJSONObj(), true);
            }
            super.callbackSuccess(status);
            if (callbackInterface != null) {
                callbackInterface.onSuccess(status);
            }
        }
    }

    @Override
    public void callbackFail(WLightControlStatus status) {
        super.callbackFail(status);
        if (callbackInterface != null) {
            callbackInterface.onFail(status);
        }
        if (status != null) {
            addResponse(status.getSeq(), status.getModelJSONObj(), false);
        }
    }

    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);
        // The high byte names the command family. For example, a reply whose high byte equals
        // darkerSeqH gets func BRIGHTNESS_LESS and seq darkerSeqTemp, which is the value
        // executeCMD returned from darker(1).
        int temp = (status.getSeq() >> 8) & 0xff;
        if (temp == colorSeqH) {
            status.setFunc(3);
        } else if (temp == darkerSeqH) {
            status.setFunc(RGBLightCMD.BRIGHTNESS_LESS);
            status.setSeq(darkerSeqTemp);
        } else if (temp == brighterSeqH) {
            status.setFunc(RGBLightCMD.BRIGHTNESS_MORE);
            status.setSeq(brighterSeqTemp);
        } else if (temp == brightestSeqH) {
            status.setFunc(RGBLightCMD.BRIGHTNESS_MOST);
            status.setSeq(brightestSeqTemp);
        } else if (temp == darkestSeqH) {
            status.setFunc(RGBLightCMD.BRIGHTNESS_LEAST);
            status.setSeq(darkestSeqTemp);
        }
    }

    @Override
    public int executeCMD(int cmd, String data) {
        int seq;
        // These func codes are the step commands' high byte shifted left 8 with the low byte 3,
        // matching setCMD.
        if (cmd == RGBLightCMD.BRIGHTNESS_LESS) {
            seq = darker(1);
        } else if (cmd == RGBLightCMD.BRIGHTNESS_MORE) {
            seq = brighter(1);
        } else if (cmd == RGBLightCMD.BRIGHTNESS_LEAST) {
            seq = darkest(1);
        } else if (cmd == RGBLightCMD.BRIGHTNESS_MOST) {
            seq = brightest(1);
        } else if (cmd == 3) {
            if (colorSeqH == 0) {
                colorSeqH = netService.getSeqH();
            }
            seq = netService.getSeq(colorSeqH);
            // For func 3, the data string is converted into raw bytes and sent as the order 3
            // payload.
            sendCmd(seq, (byte) cmd, ConvertUtils.boxAddrStringToByteArray(data));
        } else {
            seq = super.executeCMD(cmd, data);
        }
        return seq;
    }

    private void sendCmd(int seq, byte order, byte[] data) {
        sendCMD(false, order, seq, data, null);
    }

    public int blink(int count, int interval) {
        blinkTimes = count;
        blinkInterval = interval;
        // With no status known yet, blink only queries. The reply makes callbackSuccess call blink
        // again with the saved count and interval.
        if (status == null) {
            blinkSeqTemp = queryStatus();
        } else {
            // Blinking needs the light to be on, and a new thread is started only if none is
            // alive. The method returns 0 in every case.
            if (status.isOn()) {
                if (blinkThread == null || !blinkThread.isAlive()) {
                    blinkThread = new Thread() {
                        @Override
                        public void run() {
                            saveStatus();
                            // Each cycle sets a random brightness and then sleeps for interval
                            // milliseconds. An interrupt is printed and the loop carries on.
                            while (blinkTimes > 0) {
                                blinkTimes--;
                                randomColor();
                                try {
                                    Thread.sleep(blinkInterval);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            setColor(0, 0, 0, 0, 0, preStatus.getBrightness());
                        }
                    };
                    blinkThread.start();
                }
            }
        }
        return 0;
    }

    public int alarm(int tune, int time) {
        // 34-byte payload. Bytes 8, 17, 24, 27 and 29 are fixed, the tune goes big-endian into
        // 30..31, and time/40 goes big-endian into 32..33. For example, time 4000 gives t = 100,
        // sent as 0x00 0x64.
        byte[] data = new byte[34];
        int seq = netService.getSeq(seqH);
        data[8] = 2;
        data[17] = 5;
        data[24] = 2;
        data[27] = 2;
        data[29] = 0x10;
        data[30] = (byte) (tune >> 8);
        data[31] = (byte) (tune);
        int t = (time / 40);
        data[32] = (byte) (t >> 8);
        data[33] = (byte) (t);
        sendCmd(seq, (byte) 64, data);
        return seq;
    }

    private void saveStatus() {
        // The snapshot keeps only the brightness, which is all that blink restores.
        preStatus = new WLightControlStatus(null);
        preStatus.setBrightness(status.getBrightness());
    }

    private void setStatusColor(int fullRed, int fullGreen, int fullBlue, int rgbBrightness, int ywRatio, int ywBrightness) {
        // Only ywBrightness is kept; the color arguments are ignored.
        if (status != null) {
            status.setBrightness(ywBrightness);
        }
    }

    // Only the white channel is used: brightness percentage scaled to whitefixfull
    private byte[] calcData(int fullRed, int fullGreen, int fullBlue, int rgbBrightness, int ywRatio, int ywBrightness) {
        int white = 0;
        // The level is clamped to 0..100 and then scaled. For example, 50 becomes
        // round(whitefixfull × 0.5).
        if (ywBrightness <= 0) {
            white = 0;
        } else if (ywBrightness >= MAX) {
            white = 100;
        } else {
            white = ywBrightness;
        }
        white = Math.round(WLightControlStatus.whitefixfull * (white / 100.0F));
        if (white < 0) white = 0;
        if (white > WLightControlStatus.whitefixfull) white = WLightControlStatus.whitefixfull;
        GLog.d("xgw", ",whitenum:" + white);
        // The payload is 5 bytes, with only byte 4 set; bytes 0..3 stay zero.
        byte[] data = new byte[5];
        data[4] = (byte) white;
        return data;
    }
}
