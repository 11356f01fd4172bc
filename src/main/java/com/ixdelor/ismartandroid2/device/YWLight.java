/*
 * Controls a two-channel light with yellow and white levels, at group and index 0x10. Each action
 * draws sequence numbers from its own lazily allocated group, and setCMD maps a reply's group
 * (seq>>8) back to a function code. Relative actions (darker, brighter, brightest, darkest,
 * natural) work in two phases. Type 1 sends command 0xff with no data and remembers its seq. When
 * callbackSuccess later sees that seq, it calls the same method with type 2, which computes new
 * levels from the stored status and sends them as command 0x03. blink likewise queries status
 * first when none is known.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.YwLightStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class YWLight extends SmartDevice<YwLightStatus> {

	private int colorSeqH;
	private int darkerSeqH;
	private int darkerSeqTemp;
	private int brighterSeqH;
	private int brighterSeqTemp;
	private int darkestSeqH;
	private int darkestSeqTemp;
	private int brightestSeqH;
	private int brightestSeqTemp;
	private int naturalSeqH;
	private int naturalSeqTemp;
	private Thread blinkThread;
	private int blinkTimes;
	private int blinkInterval;
	private int blinkSeqTemp;

	@Override
	protected void setCMD(Status status) {
		super.setCMD(status);
		// For relative actions the reply's seq is replaced by the remembered seq of type 1, so it
		// matches the value returned to the caller and checked in callbackSuccess.
		int sH = status.getSeq() >> 8;
		if (sH == colorSeqH) {
			status.setFunc(0x03);
		} else if (sH == darkerSeqH) {
			status.setFunc(0xFC03);
			status.setSeq(darkerSeqTemp);
		} else if (sH == brighterSeqH) {
			status.setFunc(0xFD03);
			status.setSeq(brighterSeqTemp);
		} else if (sH == brightestSeqH) {
			status.setFunc(0xFF03);
			status.setSeq(brightestSeqTemp);
		} else if (sH == darkestSeqH) {
			status.setFunc(0xFE03);
			status.setSeq(darkestSeqTemp);
		} else if (sH == naturalSeqH) {
			status.setFunc(0xC503);
			status.setSeq(naturalSeqTemp);
		}
	}

	/**
	 * Last status received in callbackSuccess; the relative actions and blink read it. preStatus
	 * is the copy that blink restores.
	 */
	private YwLightStatus status;
	private YwLightStatus preStatus;

	public YWLight(String mac, String devinfo) {
		super(0x10, 0x10, mac, devinfo);
	}

	public YwLightStatus getLightStatus() {
		return status;
	}
	
	
	/**
     * @param yellow 0-100
     * @param white 0-100
     * @return seq
     */
	public int setBrightness(int yellow,int white) {
		// The group is allocated once and reused for every color command.
		if (colorSeqH == 0) {
			colorSeqH = netService.getSeqH();
		}
		int seq = netService.getSeq(colorSeqH);
		setBrightness(seq, yellow, white);
		return seq;
	}

	private void setBrightness(int seq, int yellow, int white) {
		sendCmd(seq, (byte) 0x03, calcData(yellow, white));
	}
	
	/**
	 * Scales percentages to 0..yellowfixfull and 0..whitefixfull as big-endian 16-bit values,
	 * leaving bytes 0-3 zero. For example, yellow 50 gives round(0.5*512)=256, so b[4]=1 and
	 * b[5]=0; white 100 gives 512, so b[6]=2 and b[7]=0.
	 */
	public static byte[] calcData(int yellow, int white){
		yellow = Math.round(yellow / 100f * yellowfixfull);
		white= Math.round(white / 100f * whitefixfull);
		
		byte b[] = new byte[8];
		b[4] = (byte) (yellow >> 8);
		b[5] = (byte) (yellow);
		b[6] = (byte) (white >> 8);
		b[7] = (byte) (white);
		return b;
	}

	private void sendCmd(int seq, byte cmd, byte[] data) {
		sendCMD(false, cmd, seq, data, null);
	}

	@Override
	public void callbackSuccess(YwLightStatus newStatus) {
		// Stored before the branches, so the type-2 calculations read the levels just received.
		status = newStatus;
		GLog.v("YWLight", "callbackSuccess");
		// A reply to the first phase of a pending action starts its second phase and returns
		// early, adding no response and notifying no listener.
		if (newStatus.getSeq() == darkerSeqTemp) {
			darker(2);
			return;
		}
		if (newStatus.getSeq() == brighterSeqTemp) {
			brighter(2);
			return;
		}
		if (newStatus.getSeq() == brightestSeqTemp) {
			brightest(2);
			return;
		}
		if (newStatus.getSeq() == darkestSeqTemp) {
			darkest(2);
			return;
		}
		if (newStatus.getSeq() == blinkSeqTemp) {
			blink(blinkTimes, blinkInterval);
			return;
		}
		if (newStatus.getSeq() == naturalSeqTemp) {
			natural(2);
			return;
		}
		if (newStatus != null) {
			addResponse(newStatus.getSeq(), newStatus.getModelJSONObj(), true);
		}
		super.callbackSuccess(newStatus);
		if (callbackInterface != null) {
			callbackInterface.onSuccess(newStatus);
		}
	}

	@Override
	public void callbackFail(YwLightStatus modelStatus) {
		super.callbackFail(modelStatus);
		GLog.v("YWLight", "callbackFail");
		if (callbackInterface != null) {
			callbackInterface.onFail(modelStatus);
		}
		if(modelStatus != null){
			addResponse(modelStatus.getSeq(), modelStatus.getModelJSONObj(), false);
		}
	}

	@Override
	public int executeCMD(int cmd, String jsonString) {
		GLog.v("YWLight", "func=" + cmd);
		int seq = 0;
		switch (cmd) {
		// Preset and relative codes map to methods; code 0x03 forwards jsonString, converted by
		// boxAddrStringToByteArray, as the raw payload.
		case 0xC003:
			seq = yellow();
			break;
		case 0xC103:
			seq = white();
			break;
		case 0xFC03:
			seq = darker(1);
			break;
		case 0xFD03:
			seq = brighter(1);
			break;
		case 0xFE03:
			seq = darkest(1);
			break;
		case 0xFF03:
			seq = brightest(1);
			break;
		case 0xC503:
			seq = natural(1);
			break;
		case 0x03:// color
				if (colorSeqH == 0) {
					colorSeqH = netService.getSeqH();
				}
				seq = netService.getSeq(colorSeqH);
				sendCmd(seq, (byte) cmd, ConvertUtils.boxAddrStringToByteArray(jsonString));
			
			break;
		default:
			seq = super.executeCMD(cmd, jsonString);
			break;
		}
		return seq;
	}


	/**
	 * In type 2, levels are first normalised so the larger channel is 1, then scaled to p.
	 * Example: yellow 80, white 40 gives p=80 and ratios 1 and 0.5; since 70>=50, p=50, which
	 * yields 50 and 25. A p of 40 drops to 5. darkerSeqH must already be allocated by type 1.
	 */
	public int darker(int type) {
		if (type == 1) {
			if (darkerSeqH == 0) {
				darkerSeqH = netService.getSeqH();
			}
			darkerSeqTemp = netService.getSeq(darkerSeqH);
			sendCmd(darkerSeqTemp, (byte) 0xff, null);
		} else {
			float yellow = status.getYellow() / 100f;
			float white = status.getWhite() / 100f;
			float larger;
			if (yellow > white) {
				larger = yellow;
			} else {
				larger = white;
			}
			float p = 100 * larger;
			yellow = yellow / larger;
			white = white / larger;
			if (p > 0) {
				if (p - 10f >= 50) {
					p = 50;
				} else {
					p = 5;
				}
			}
			yellow = p * yellow;
			white = p * white;
			setBrightness(netService.getSeq(darkerSeqH), (int)yellow, (int)white);
			
		}
		return darkerSeqTemp;
	}

	/**
	 * Same normalisation as darker. For example, 30 and 30 give p=30; since 40<50, p=50, which
	 * yields 50 and 50. A p of 45 or more becomes 100.
	 */
	public int brighter(int type) {
		if (type == 1) {
			if (brighterSeqH == 0) {
				brighterSeqH = netService.getSeqH();
			}
			brighterSeqTemp = netService.getSeq(brighterSeqH);
			sendCmd(brighterSeqTemp, (byte) 0xff, null);
		} else {
			float yellow = status.getYellow() / 100f;
			float white = status.getWhite() / 100f;
			float larger;
			if (yellow > white) {
				larger = yellow;
			} else {
				larger = white;
			}
			float p = 100 * larger;
			yellow = yellow / larger;
			white = white / larger;
			if (p > 0) {
				if (p + 10f >= 50) {
					p = 100;
				} else {
					p = 50;
				}
			}
			yellow = p * yellow;
			white = p * white;
			setBrightness(netService.getSeq(brighterSeqH), (int)yellow, (int)white);
			
		}
		return brighterSeqTemp;
	}
	/**
	 * Raw full-scale values that calcData maps 100% onto.
	 */
	public static int whitefixfull = 512;
	public static int yellowfixfull = 512;
	/**
	 * Type 2 scales the larger channel to 100 and keeps the ratio: 40 and 20 become 100 and 50.
	 */
	public int brightest(int type) {
		if (type == 1) {
			if (brightestSeqH == 0) {
				brightestSeqH = netService.getSeqH();
			}
			brightestSeqTemp = netService.getSeq(brightestSeqH);
			sendCmd(brightestSeqTemp, (byte) 0xff, null);
		} else {
			float yellow = status.getYellow() / 100f;
			float white = status.getWhite() / 100f;
			float larger;
			if (yellow > white) {
				larger = yellow;
			} else {
				larger = white;
			}
			yellow = yellow / larger;
			white = white / larger;
			yellow = yellow*100;
			white = white*100;
			setBrightness(netService.getSeq(brightestSeqH), (int)yellow, (int)white);
			
		}
		return brightestSeqTemp;
	}
	
	/**
	 * Type 2 scales the larger channel to 5: 40 and 20 become 5 and 2, since 2.5 is truncated by
	 * the int cast.
	 */
	public int darkest(int type) {
		if (type == 1) {
			if (darkestSeqH == 0) {
				darkestSeqH = netService.getSeqH();
			}
			darkestSeqTemp = netService.getSeq(darkestSeqH);
			sendCmd(darkestSeqTemp, (byte) 0xff, null);
		} else {
			float yellow = status.getYellow() / 100f;
			float white = status.getWhite() / 100f;
			float larger;
			if (yellow > white) {
				larger = yellow;
			} else {
				larger = white;
			}
			yellow = yellow / larger;
			white = white / larger;
			yellow = yellow*5;
			white = white*5;
			setBrightness(netService.getSeq(darkestSeqH), (int)yellow, (int)white);
			
		}
		return darkestSeqTemp;
	}
	
	public int natural(int type) {
		// Allocated for both types, unlike the other relative actions.
		if(naturalSeqH == 0){
			naturalSeqH = netService.getSeqH();
		}
		if (type == 1) {
			
			naturalSeqTemp = netService.getSeq(naturalSeqH);
			sendCmd(naturalSeqTemp, (byte) 0xff, null);
		} else {
			int seq=netService.getSeq(naturalSeqH);
			int temp=25;
			// Both channels are set to 25%, which calcData turns into 128 each.
			setBrightness(seq, temp,temp);
		}
		return naturalSeqTemp;
	}


	public int yellow(){
		return setBrightness(100,0);
	}

	public int white() {
		return setBrightness(0, 100);
	}

	/**
	 * With no status known, it queries first and records the seq, so callbackSuccess reruns blink
	 * with the stored times and interval. With the light on and no live thread, it starts the
	 * thread; when the light is off it does nothing. It always returns 0.
	 */
	public int blink(final int times,final int interval) {
		this.blinkTimes = times;
		this.blinkInterval = interval;
		if (status == null) {
			blinkSeqTemp = queryStatus();
		} else if (status.isOn()) {
			if(blinkThread==null || !blinkThread.isAlive()){
				blinkThread = new Thread() {
					@Override
					public void run() {
						saveStatus();
						// Decrements first, so times 4 gives white, yellow, white, yellow, with a
						// sleep of interval milliseconds after each.
						while (blinkTimes > 0) {
							blinkTimes--;
							if (blinkTimes % 2 == 0) {
								yellow();
							} else {
								white();
							}
							try {
								Thread.sleep(blinkInterval);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Sends the levels saved at the start once the loop ends.
						setBrightness(preStatus.getYellow(), preStatus.getWhite()); // 状态恢复
					}
				};
				blinkThread.start();
			}
		}
		return 0;
	}

	/**
	 * Sends a fixed 34-byte payload under command 0x40. The interval goes big-endian into bytes
	 * 30-31 and repeat/40 into bytes 32-33: a repeat of 200 gives 5, and anything below 40 gives
	 * 0.
	 */
	public int alarm(int interval, int repeat) {
		byte[] data = new byte[34];
		int seq = netService.getSeq(seqH);
		data[8] = 0x02;
		data[17] = 0x05;
		data[24] = 0x02;
		data[27] = 0x02;
		data[29] = 0x10;
		data[30] = (byte) (interval >> 8);
		data[31] = (byte) interval;
		int count = repeat / 40;
		data[32] = (byte) (count >> 8);
		data[33] = (byte) count;
		sendCmd(seq, (byte) 0x40, data);
		return seq;
	}

	/**
	 * Copies only the yellow and white levels, which is all the restore step reads.
	 */
	private void saveStatus() {
		preStatus = new YwLightStatus(null);
		preStatus.setYellow(status.getYellow());
		preStatus.setWhite(status.getWhite());
	}

}
