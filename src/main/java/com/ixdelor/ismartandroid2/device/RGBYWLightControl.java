/*
 * Drives a light with red, green, blue, white and yellow channels by sending numbered commands
 * through the inherited network service, and keeps the cached status in step with what was sent.
 * Each operation kind lazily takes its own sequence head, and setCMD reads that head back from a
 * reply's seq to tell which operation the reply answers. The brightness steps and natural run in
 * two phases. Type 1 sends command -1 and records its seq; callbackSuccess matches the reply
 * against that seq and reruns the method with type 2, which derives new levels from the refreshed
 * status and sends them as a colour command. calcData and calcColor convert between
 * percentage-and-colour values and the five raw channel bytes.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.networkingProtocol.RGBLightCMD;
import com.ixdelor.ismartandroid2.response.RGBYWLightControlStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Random;

public class RGBYWLightControl extends SmartDevice<RGBYWLightControlStatus> {
	@SuppressWarnings("unused")
	private final static String TAG = "RGBYWLight";
	/**
	 * NATURAL is the midpoint level, used both as the 50/50 white/yellow ratio and as the single
	 * intermediate step in brighterCalc and darkerCalc. MIN is the lowest level sent as lit; the
	 * public setColor sends anything under it as 0.
	 */
	private final static int NATURAL = 50;
	private final static int MAX = 100;
	private final static int MIN = 5;

	/**
	 * Sequence heads, one per operation kind, fetched from netService on first use, where 0 means
	 * not yet allocated. setCMD compares a reply's head with these to classify the reply.
	 */
	private int freeSeqH;
	private int darkerSeqH;
	private int brighterSeqH;
	private int darkestSeqH;
	private int brightestSeqH;
	private int naturalSeqH;
	private int colorSeqH;
	private RGBYWLightControlStatus preStatus;
	/**
	 * Seqs of the phase-1 query sent by each two-phase operation. callbackSuccess matches reply
	 * seqs against them, and the brightness methods return them as their result.
	 */
	private int blinkSeqTemp;
	private int darkerSeqTemp;
	private int brighterSeqTemp;
	private int brightestSeqTemp;
	private int darkestSeqTemp;
	private int naturalSeqTemp;
	/**
	 * Shared with the blink thread, which reads and decrements them live. Calling blink again
	 * while a blink is running therefore changes the remaining count and pause of that run.
	 */
	private int blinkTimes;
	private int blinkInterval;
	private Thread blinkThread;

	public RGBYWLightControl(String boxMac, String deviceMac) {
		super(16, 133, boxMac, deviceMac);
	}

	@Override
	public RGBYWLightControlStatus getStatus() {
		return status;
	}

	/**
	 * Blocks the caller until the on command is answered, then returns the stored response as JSON
	 * text. The latch is registered for the seq before sending, so a fast reply still finds it. If
	 * no latch can be registered, it returns {"result":false} without sending anything.
	 */
	public String turnOnSyn() {
		int seq = netService.getSeq(seqH);
		LatchSeqUion uion = addLatchSeqUion(seq);
		if (uion != null) {
			sendCmd(seq, (byte) 1, null);
			requireWait(uion);
			JSONObject obj = getResponse(seq);
			deleteLatchSeqUion(uion);
			return obj.toString();
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("result", Boolean.valueOf(false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Same latch-and-wait pattern as turnOnSyn, but with the off head and command 2.
	 */
	public String turnOffSyn() {
		int seq = netService.getSeq(offSeqH);
		LatchSeqUion uion = addLatchSeqUion(seq);
		if (uion != null) {
			sendCmd(seq, (byte) 2, null);
			requireWait(uion);
			JSONObject obj = getResponse(seq);
			deleteLatchSeqUion(uion);
			return obj.toString();
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("result", Boolean.valueOf(false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	public void toggle() {
		int seq = netService.getSeq(seqH);
		sendCmd(seq, (byte) 16, null);
	}

	public void nightLight() {
		int seq = netService.getSeq(seqH);
		sendCmd(seq, (byte) 5, null);
	}

	/**
	 * The payload byte is 1 to enable and 0 to disable. The returned seq lets callers match the
	 * reply, which setCMD tags with function 4.
	 */
	public int setFreeMode(boolean flag) {
		if (freeSeqH == 0)
			freeSeqH = netService.getSeqH();
		int seq = netService.getSeq(freeSeqH);
		byte[] values = new byte[1];
		if (flag)
			values[0] = 1;
		else
			values[0] = 0;
		sendCmd(seq, (byte) 4, values);
		return seq;
	}

	/**
	 * The minute count is truncated to one byte, so values above 255 wrap; for example, 300 is
	 * sent as 44.
	 */
	public void setTimer(int minute) {
		int seq = netService.getSeq(seqH);
		byte[] values = new byte[1];
		values[0] = (byte) minute;
		sendCmd(seq, (byte) 7, values);
	}

	/**
	 * Levels under MIN are sent as 0, so 4 turns a channel group off while 5 stays 5. The returned
	 * seq carries colorSeqH, so setCMD tags the reply as function 3.
	 */
	public int setColor(int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
		if (colorSeqH == 0)
			colorSeqH = netService.getSeqH();
		int seq = netService.getSeq(colorSeqH);
		rgbBrightness = rgbBrightness < MIN ? 0 : rgbBrightness;
		ywBrightness = ywBrightness < MIN ? 0 : ywBrightness;
		setColor(seq, red, green, blue, rgbBrightness, ywRatio, ywBrightness);
		return seq;
	}

	/**
	 * Picks a random level for each RGB channel, then forces one randomly chosen channel to
	 * redfixfull so at least one channel is at full scale. The white/yellow group is left off.
	 */
	public int randomColor() {
		if (colorSeqH == 0)
			colorSeqH = netService.getSeqH();
		int seq = netService.getSeq(colorSeqH);
		int[] color = new int[3];
		Random random = new Random();
		int index = random.nextInt(3);
		// rgbBrightness 5~99
		int rgbBrightness = MIN + random.nextInt(100 - MIN);
		color[0] = random.nextInt(RGBYWLightControlStatus.redfixfull);
		color[1] = random.nextInt(RGBYWLightControlStatus.greenfixfull);
		color[2] = random.nextInt(RGBYWLightControlStatus.bluefixfull);
		color[index] = RGBYWLightControlStatus.redfixfull;
		setColor(seq, color[0], color[1], color[2], rgbBrightness, 0, 0);
		return seq;
	}

	/**
	 * With type 1 it only sends the query and remembers its seq. With type 2, reached from
	 * callbackSuccess, it steps both brightness groups down through darkerCalc from the refreshed
	 * status; for example, 100 becomes 50 and 50 becomes 5. Both types return the phase-1 seq,
	 * which is the seq setCMD assigns to every reply under darkerSeqH.
	 */
	public int darker(int type) {
		if (darkerSeqH == 0)
			darkerSeqH = netService.getSeqH();
		if (type == 1) {
			darkerSeqTemp = netService.getSeq(darkerSeqH);
			sendCmd(darkerSeqTemp, (byte) -1, null);
		} else {
			int rgbBrightness = darkerCalc(status.getRGBBrightness(), MIN);
			int ywBrightness = darkerCalc(status.getYWBrightness(), MIN);
			int seq = netService.getSeq(darkerSeqH);
			setColor(seq, status.getRed(), status.getGreen(), status.getBlue(), rgbBrightness, status.getYWRatio(),
					ywBrightness);
		}
		return darkerSeqTemp;
	}

	/**
	 * Works like darker but steps up through brighterCalc; for example, 30 becomes 50 and 50
	 * becomes 100. When both groups are off, it starts from a 50/50 white/yellow mix with both
	 * levels at MIN. The ratio must be written into status first because the send reads it back
	 * from status.
	 */
	public int brighter(int type) {
		if (brighterSeqH == 0)
			brighterSeqH = netService.getSeqH();
		if (type == 1) {
			brighterSeqTemp = netService.getSeq(brighterSeqH);
			sendCmd(brighterSeqTemp, (byte) -1, null);
		} else {
			int rgbBrightness;
			int ywBrightness;
			if (status.getRGBBrightness() == 0 && status.getYWBrightness() == 0) {
				status.setYWRatio(NATURAL);
				rgbBrightness = MIN;
				ywBrightness = MIN;
				status.setYWBrightness(ywBrightness);
			} else {
				rgbBrightness = brighterCalc(status.getRGBBrightness(), MAX);
				ywBrightness = brighterCalc(status.getYWBrightness(), MAX);
			}
			int seq = netService.getSeq(brighterSeqH);
			setColor(seq, status.getRed(), status.getGreen(), status.getBlue(), rgbBrightness, status.getYWRatio(),
					ywBrightness);
		}

		return brighterSeqTemp;
	}

	/**
	 * Phase 2 sets each lit group to MAX and leaves an unlit group at 0. If both groups are off,
	 * it lights only the white/yellow group at MAX with a 50/50 ratio.
	 */
	public int brightest(int type) {
		if (brightestSeqH == 0)
			brightestSeqH = netService.getSeqH();
		if (type == 1) {
			brightestSeqTemp = netService.getSeq(brightestSeqH);
			sendCmd(brightestSeqTemp, (byte) -1, null);
		} else {
			int seq = netService.getSeq(brightestSeqH);
			int rgbBrightness = status.getRGBBrightness();
			int ywBrightness = status.getYWBrightness();
			if (rgbBrightness == 0 && ywBrightness == 0) {
				status.setYWRatio(NATURAL);
				ywBrightness = MAX;
				status.setYWBrightness(ywBrightness);
			} else {
				rgbBrightness = rgbBrightness > 0 ? MAX : rgbBrightness;
				ywBrightness = ywBrightness > 0 ? MAX : ywBrightness;
			}
			setColor(seq, status.getRed(), status.getGreen(), status.getBlue(), rgbBrightness, status.getYWRatio(),
					ywBrightness);
		}
		return brightestSeqTemp;
	}

	/**
	 * Phase 2 drops each lit group to MIN. If both groups are off, it lights only the white/yellow
	 * group at MIN with a 50/50 ratio. The YW brightness written here is then overwritten by
	 * setStatusColor with the value actually sent.
	 */
	public int darkest(int type) {
		if (darkestSeqH == 0)
			darkestSeqH = netService.getSeqH();
		if (type == 1) {
			darkestSeqTemp = netService.getSeq(darkestSeqH);
			sendCmd(darkestSeqTemp, (byte) -1, null);
		} else {
			int seq = netService.getSeq(darkestSeqH);
			int rgbBrightness = status.getRGBBrightness();
			int ywBrightness = status.getYWBrightness();
			if (rgbBrightness == 0 && ywBrightness == 0) {
				status.setYWRatio(NATURAL);
				ywBrightness = MIN;
				status.setYWBrightness(NATURAL);
			} else {
				rgbBrightness = rgbBrightness > 0 ? MIN : rgbBrightness;
				ywBrightness = ywBrightness > 0 ? MIN : ywBrightness;
			}
			setColor(seq, status.getRed(), status.getGreen(), status.getBlue(), rgbBrightness, status.getYWRatio(),
					ywBrightness);
		}
		return darkestSeqTemp;
	}

	/**
	 * Phase 2 turns RGB off and sends an even white/yellow mix at NATURAL brightness.
	 */
	public int natural(int type) {
		if (naturalSeqH == 0)
			naturalSeqH = netService.getSeqH();
		if (type == 1) {
			naturalSeqTemp = netService.getSeq(naturalSeqH);
			sendCmd(naturalSeqTemp, (byte) -1, null);
		} else {
			int seq = netService.getSeq(naturalSeqH);
			setColor(seq, 0, 0, 0, 0, NATURAL, NATURAL);
		}
		return naturalSeqTemp;
	}

	/**
	 * Updates the cached status before sending, so status holds the requested colour even before
	 * any reply arrives. It then encodes the levels with calcData and sends them as command 3.
	 */
	private void setColor(int seq, int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
		setStatusColor(red, green, blue, rgbBrightness, ywRatio, ywBrightness);
		byte[] data = calcData(red, green, blue, rgbBrightness, ywRatio, ywBrightness);
		sendCmd(seq, (byte) 3, data);
	}

	/**
	 * Replies matching a pending phase-1 seq continue that operation and return early, so they are
	 * neither stored as responses nor passed to callbackInterface. Any other reply is recorded by
	 * seq, where getResponse in the synchronous methods reads it, before the super and listener
	 * callbacks run.
	 */
	@Override
	public void callbackSuccess(RGBYWLightControlStatus status) {
		this.status = status;
		GLog.v("LZP", "callbackSuccess   obj.getSeq():" + status.getSeq());
		if (status.getSeq() == darkerSeqTemp) {
			darker(2);
			return;
		} else if (status.getSeq() == brighterSeqTemp) {
			brighter(2);
			return;
		} else if (status.getSeq() == brightestSeqTemp) {
			brightest(2);
			return;
		} else if (status.getSeq() == darkestSeqTemp) {
			darkest(2);
			return;
		} else if (status.getSeq() == blinkSeqTemp) {
			blink(blinkTimes, blinkInterval);
			return;
		} else if (status.getSeq() == naturalSeqTemp) {
			natural(2);
			return;
		}

		if (status != null)
			addResponse(status.getSeq(), status.getModelJSONObj(), true);
		super.callbackSuccess(status);
		if (callbackInterface != null)
			callbackInterface.onSuccess(status);
	}

	/**
	 * Failures are forwarded and recorded with a false flag. Unlike callbackSuccess, a failure
	 * never resumes a two-phase operation.
	 */
	@Override
	public void callbackFail(RGBYWLightControlStatus status) {
		super.callbackFail(status);
		if (callbackInterface != null)
			callbackInterface.onFail(status);
		if (status != null)
			addResponse(status.getSeq(), status.getModelJSONObj(), false);
	}
	
	@Override
	protected void setCMD(Status status) {
		super.setCMD(status);
		// The head sits in bits 8–15 of the seq; for example, seq 0x0305 has head 3. Replies under
		// a brightness or natural head get that operation's function code and are renumbered to
		// its phase-1 seq, which is what lets callbackSuccess recognise them.
		int seqH = (status.getSeq() >> 8) & 0xFF;
		GLog.v("LZP", "setCMD ---tag:" + seqH);
		if (seqH == freeSeqH) {
			status.setFunc(4);
		} else if (seqH == colorSeqH) {
			status.setFunc(3);
		} else if (seqH == darkerSeqH) {
			status.setFunc(RGBLightCMD.BRIGHTNESS_LESS);
			status.setSeq(darkerSeqTemp);
		} else if (seqH == brighterSeqH) {
			status.setFunc(RGBLightCMD.BRIGHTNESS_MORE);
			status.setSeq(brighterSeqTemp);
		} else if (seqH == brightestSeqH) {
			status.setFunc(RGBLightCMD.BRIGHTNESS_MOST);
			status.setSeq(brightestSeqTemp);
		} else if (seqH == darkestSeqH) {
			status.setFunc(RGBLightCMD.BRIGHTNESS_LEAST);
			status.setSeq(darkestSeqTemp);
		} else if (seqH == naturalSeqH) {
			status.setFunc(RGBLightCMD.COLOR_NATURAL);
			status.setSeq(naturalSeqTemp);
		}
	}

	/**
	 * Maps generic command codes onto this light, and each branch returns the seq it sent. The
	 * brightness and natural branches run only phase 1. Code 3 sends the bytes parsed from param
	 * as a raw colour payload without updating the cached status. Unmatched codes fall through to
	 * the super implementation.
	 */
	@Override
	public int executeCMD(int cmd, String param) {
		if (RGBLightCMD.COLOR_PINK == cmd) {
			return pink();
		} else if (RGBLightCMD.COLOR_PURPLE == cmd) {
			return purple();
		} else if (RGBLightCMD.COLOR_YELLOW == cmd) {
			return yellow();
		} else if (RGBLightCMD.COLOR_WHITE == cmd) {
			return white();
		} else if (RGBLightCMD.COLOR_BLUE == cmd) {
			return blue();
		} else if (RGBLightCMD.COLOR_GREEN == cmd) {
			return green();
		} else if (RGBLightCMD.COLOR_RED == cmd) {
			return red();
		} else if (RGBLightCMD.BRIGHTNESS_LESS == cmd) {
			return darker(1);
		} else if (RGBLightCMD.BRIGHTNESS_MORE == cmd) {
			return brighter(1);
		} else if (RGBLightCMD.BRIGHTNESS_LEAST == cmd) {
			return darkest(1);
		} else if (RGBLightCMD.BRIGHTNESS_MOST == cmd) {
			return brightest(1);
		} else if (4 == cmd) {
			return setFreeMode(true);
		} else if (RGBLightCMD.COLOR_CHANGE == cmd) {
			return randomColor();
		} else if (RGBLightCMD.COLOR_NATURAL == cmd) {
			return natural(1);
		} else if (3 == cmd) {
			if (colorSeqH == 0)
				colorSeqH = netService.getSeqH();
			int seq = netService.getSeq(colorSeqH);
			byte[] color = ConvertUtils.boxAddrStringToByteArray(param);
			sendCmd(seq, (byte) cmd, color);
			return seq;
		}
		return super.executeCMD(cmd, param);
	}

	private void sendCmd(int seq, byte cmd, byte[] data) {
		sendCMD(false, cmd, seq, data, null);
	}

	/**
	 * If no status is cached yet, it only queries status, and callbackSuccess calls blink again
	 * with the saved times and interval once the reply arrives. Otherwise it starts a thread only
	 * when the light is on and no earlier blink thread is alive. It always returns 0.
	 */
	public int blink(int times, int interval) {
		blinkTimes = times;
		blinkInterval = interval;
		if (status == null) {
			blinkSeqTemp = queryStatus();
		} else {
			if (status.isOn() && (blinkThread == null || !blinkThread.isAlive())) {
				blinkThread = new Thread() {
					@Override
					public void run() {
						// Snapshots the current colour first so it can be restored after the last
						// random colour. Restoring goes through the public setColor, so saved
						// levels under MIN come back as 0.
						saveStatus();
						while (blinkTimes > 0) {
							blinkTimes--;
							randomColor();
							try {
								Thread.sleep(blinkInterval);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						setColor(preStatus.getRed(), preStatus.getGreen(), preStatus.getBlue(),
								preStatus.getRGBBrightness(), preStatus.getYWRatio(), preStatus.getYWBrightness());

					}
				};
				blinkThread.start();
			}
		}
		return 0;
	}

	/**
	 * time is written big-endian into bytes 30–31. interval is divided by 40 and the quotient goes
	 * into bytes 32–33; for example, interval 400 gives 10, stored as bytes 0 and 10. All other
	 * unset bytes stay 0.
	 */
	public int alarm(int time, int interval) {
		byte[] value = new byte[34];
		int seq = netService.getSeq(seqH);
		value[8] = 2;// 闹铃状态
		value[17] = 5;// 设置pid
		value[24] = 2;// 渐变方式
		value[27] = 2;// 颜色类型
		value[29] = 0x10;// 暖白
		// 设置开灯时间
		value[30] = (byte) (time >> 8);
		value[31] = (byte) time;
		int ct = interval / 40; // 间隔以40为单位
		value[32] = (byte) (ct >> 8);
		value[33] = (byte) ct;
		sendCmd(seq, (byte) 64, value);
		return seq;
	}

	/**
	 * The RGB presets use brightness 80 with the white/yellow group off.
	 */
	private int pink() {
		return setColor(255, 72, 253, 80, 0, 0);
	}

	private int purple() {
		return setColor(139, 0, 255, 80, 0, 0);
	}

	/**
	 * With RGB off, ratio 100 puts the whole white/yellow range into the yellow byte, and ratio 0
	 * (white, below) puts it into the white byte, both at brightness 80.
	 */
	private int yellow() {
		return setColor(0, 0, 0, 0, 100, 80);
	}

	private int white() {
		return setColor(0, 0, 0, 0, 0, 80);
	}

	private int blue() {
		return setColor(0, 1, 255, 80, 0, 0);
	}

	private int green() {
		return setColor(0, 255, 0, 80, 0, 0);
	}

	private int red() {
		return setColor(255, 0, 0, 80, 0, 0);
	}

	/**
	 * Copies the fields that blink restores into a fresh status object, so later updates to status
	 * leave the snapshot unchanged.
	 */
	private void saveStatus() {
		preStatus = new RGBYWLightControlStatus(null);
		preStatus.setRed(status.getRed());
		preStatus.setGreen(status.getGreen());
		preStatus.setBlue(status.getBlue());
		preStatus.setRGBBrightness(status.getRGBBrightness());
		preStatus.setWhite(status.getWhite());
		preStatus.setYellow(status.getYellow());
		preStatus.setYWRatio(status.getYWRatio());
		preStatus.setYWBrightness(status.getYWBrightness());
	}

	private void setStatusColor(int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
		if (status != null) {
			status.setRed(red);
			status.setGreen(green);
			status.setBlue(blue);
			status.setRGBBrightness(rgbBrightness);
			// Uses the same white/yellow split as calcData; for example, ratio 50 gives white =
			// whitefixfull / 2 by integer division and yellow the remainder.
			int white = (100 - ywRatio) * RGBYWLightControlStatus.whitefixfull / 100;
			int yellow = RGBYWLightControlStatus.whitefixfull - white;
			status.setWhite(white);
			status.setYellow(yellow);
			status.setYWRatio(ywRatio);
			status.setYWBrightness(ywBrightness);
		}
	}

	/**
	 * Each RGB channel is first scaled to its full-scale value times the brightness, then by its
	 * share of the strongest channel, so the hue survives dimming. For example, (255, 0, 0) at 80
	 * gives red round(0.8 × redfixfull) and green and blue 0. When all three inputs are 0 the
	 * shares are NaN, and Math.round turns them into 0. Bytes come out in the order red, green,
	 * blue, white, yellow.
	 */
	public static byte[] calcData(int red, int green, int blue, int rgbBrightness, int ywRatio, int ywBrightness) {
		rgbBrightness = rgbBrightness <= 0 ? 0 : rgbBrightness;
		rgbBrightness = rgbBrightness >= 100 ? 100 : rgbBrightness;
		float rgbPercent = (float) rgbBrightness / 100f;
		float temp1 = (red > green) ? red : green;
		float temp2 = temp1 > blue ? temp1 : blue;
		float redPercent = red / temp2;
		float greenPercent = green / temp2;
		float bluePercent = blue / temp2;
		int redNum = Math.round(RGBYWLightControlStatus.redfixfull * rgbPercent);
		redNum = Math.round(redNum * redPercent);
		redNum = redNum < 0 ? 0 : redNum;
		redNum = redNum > RGBYWLightControlStatus.redfixfull ? RGBYWLightControlStatus.redfixfull : redNum;
		int greenNum = Math.round(RGBYWLightControlStatus.greenfixfull * rgbPercent);
		greenNum = Math.round(greenNum * greenPercent);
		greenNum = greenNum < 0 ? 0 : greenNum;
		greenNum = greenNum > RGBYWLightControlStatus.greenfixfull ? RGBYWLightControlStatus.greenfixfull : greenNum;
		int blueNum = Math.round(RGBYWLightControlStatus.bluefixfull * rgbPercent);
		blueNum = Math.round(blueNum * bluePercent);
		blueNum = blueNum < 0 ? 0 : blueNum;
		blueNum = blueNum > RGBYWLightControlStatus.bluefixfull ? RGBYWLightControlStatus.bluefixfull : blueNum;

		ywRatio = ywRatio <= 0 ? 0 : ywRatio;
		ywRatio = ywRatio >= 100 ? 100 : ywRatio;
		// Integer division splits whitefixfull so the two bytes sum to it before dimming; for
		// example, ratio 100 yields white 0.
		int white = (100 - ywRatio) * RGBYWLightControlStatus.whitefixfull / 100;
		int yellow = RGBYWLightControlStatus.whitefixfull - white;

		ywBrightness = ywBrightness <= 0 ? 0 : ywBrightness;
		ywBrightness = ywBrightness >= 100 ? 100 : ywBrightness;
		float ywPercent = (float) ywBrightness / 100f;
		int whiteNum = Math.round(white * ywPercent);
		whiteNum = whiteNum < 0 ? 0 : whiteNum;
		whiteNum = whiteNum > RGBYWLightControlStatus.whitefixfull ? RGBYWLightControlStatus.whitefixfull : whiteNum;
		int yellowNum = Math.round(yellow * ywPercent);
		yellowNum = yellowNum < 0 ? 0 : yellowNum;
		yellowNum = yellowNum > RGBYWLightControlStatus.yellowfixfull ? RGBYWLightControlStatus.yellowfixfull
				: yellowNum;

		GLog.i("xgw", "rednum:" + redNum + ",greennum:" + greenNum + ",bluenum:" + blueNum + ",whitenum:" + whiteNum
				+ ",yellownum:" + yellowNum);
		return new byte[] { (byte) redNum, (byte) greenNum, (byte) blueNum, (byte) whiteNum, (byte) yellowNum };
	}

	/**
	 * Inverts calcData except for brightness: the RGB channels are rescaled so the strongest
	 * becomes 255, so (100, 50, 0) returns (255, 127, 0). A null or non-5-byte array yields all
	 * zeros. The output puts yellow at index 3 and white at index 4, the reverse of the input
	 * bytes.
	 */
	public static int[] calcColor(byte[] data) {
		int[] status = new int[5];// red,green,blue,yellow,white
		if (data == null || data.length != 5)
			return status;
		int red = Integer.valueOf(data[0]) & 0XFF;
		int green = Integer.valueOf(data[1]) & 0XFF;
		int blue = Integer.valueOf(data[2]) & 0XFF;
		int max = (red > green) ? red : green;
		max = max > blue ? max : blue;
		if (max > 0) {
			red = (int) (red * 255.0 / max);
			green = (int) (green * 255.0 / max);
			blue = (int) (blue * 255.0 / max);
		}
		red = red > 255 ? 255 : red;
		green = green > 255 ? 255 : green;
		blue = blue > 255 ? 255 : blue;

		status[0] = red;
		status[1] = green;
		status[2] = blue;
		GLog.d("xgw", "data---------red:" + red + ",green:" + green + ",blue:" + blue);
		float percent;
		{
			// White is scaled by the combined white+yellow level, and yellow becomes its
			// complement to 255. For example, white 60 and yellow 60 give 47%, then white 127 and
			// yellow 128. A combined level that rounds to 0, such as a sum of 1, is reported as
			// white 255, yellow 0.
			int white = Integer.valueOf(data[3]) & 0XFF;
			int yellow = Integer.valueOf(data[4]) & 0XFF;
			int sum = white + yellow;
			percent = sum / 255f;
			int ywBrightness = Math.round(100 * percent);
			ywBrightness = ywBrightness < 0 ? 0 : ywBrightness;
			ywBrightness = ywBrightness > 100 ? 100 : ywBrightness;
			if (ywBrightness > 0) {
				white = (int) (white / percent);
				white = white > 255 ? 255 : white;

				yellow = 255 - white;
			} else {
				white = 255;
				yellow = 0;
			}
			status[3] = yellow;
			status[4] = white;
		}
		GLog.d("xgw", "data----------white:" + status[4] + ",yellow:" + status[3]);
		return status;
	}

	/**
	 * Only two steps exist above 0: anything that reaches 50 after adding 10 jumps to max, and
	 * anything lower lands on 50. For example, 45 → 55 → max and 20 → 30 → 50. Zero stays 0, so an
	 * unlit group stays unlit.
	 */
	public static int brighterCalc(int brightness, int max) {
		if (brightness > 0) {
			brightness += 10;
			brightness = brightness >= NATURAL ? max : NATURAL;
		}
		return brightness;
	}

	/**
	 * Mirrors brighterCalc downward: after subtracting 10, anything above 50 lands on 50 and the
	 * rest on min. For example, 100 → 90 → 50 and 50 → 40 → min. Values below min are returned
	 * unchanged.
	 */
	public static int darkerCalc(int brightness, int min) {
		if (brightness >= min) {
			brightness -= 10;
			brightness = brightness > NATURAL ? NATURAL : min;
		}
		return brightness;
	}
}
