/*
 * Drives a lock behind a remote gateway. Three operations each build a framed payload and send it
 * under one command code, each in its own lazily allocated sequence group. setCMD maps replies
 * back to a function code per operation. A frame starts with 0xAA, ends with 0x55 and has an XOR
 * checksum just before the end. Each send sets SendEable, which lets the next successful reply
 * take the acknowledged code.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.FeiBiSmartLockResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FeiBiSmartLock extends SmartDevice<FeiBiSmartLockResponse> {

	/**
	 * One group per operation; each is 0 until its first send, then fixed for the instance.
	 */
	public int SetTempPwdSeqH, DelTempPwdSeqH, ReAlarmSeqH;
	public static byte Back = (byte) 0x99;
	private long SendDelTime, SendAlarmTime, SendSetPwdTime;
	private boolean SendEable;
	private byte remote[] = new byte[] { (byte) 0x03, (byte) 0x01 };

	public FeiBiSmartLock(String deviceMac, String fatherDeviceMac) {
		super(113, 0x0, deviceMac,
				ConvertUtils.macFillZero(fatherDeviceMac));
		setRemoteMode(true);

	}

	/**
	 * Times are Unix seconds, split into Shanghai-zone fields by paserTimeToBeijing; pwd is
	 * encoded with the platform default charset.
	 */
	public int SetTempPwd(int num, long timeStart, long timeEnd, int type,
			String pwd) {
		if (SetTempPwdSeqH == 0) {
			SetTempPwdSeqH = netService.getSeqH();
		}

		int seq = netService.getSeq(SetTempPwdSeqH);
		// Layout: the header takes 0–7 and the slot number 8. Start time is 9–14 and end time
		// 15–20, each beginning with a two-digit year. Type is 21, the password starts at 22, the
		// checksum is 28 and the end byte 29.
		byte[] mPwdByte = new byte[30];
		mPwdByte[0] = (byte) 0xAA;
		mPwdByte[1] = (byte) (0x14);
		mPwdByte[2] = (byte) 0xA0;
		mPwdByte[3] = (byte) 0x00;
		mPwdByte[4] = (byte) 0x00;
		mPwdByte[5] = (byte) 0x00;
		mPwdByte[6] = (byte) 0x01;
		mPwdByte[7] = (byte) 0x00;
		mPwdByte[8] = (byte) num;

		mPwdByte[9] = paserTimeToBeijing(timeStart, "yyyy");
		mPwdByte[10] = paserTimeToBeijing(timeStart, "MM");
		mPwdByte[11] = paserTimeToBeijing(timeStart, "dd");
		mPwdByte[12] = paserTimeToBeijing(timeStart, "HH");
		mPwdByte[13] = paserTimeToBeijing(timeStart, "mm");
		mPwdByte[14] = paserTimeToBeijing(timeStart, "ss");

		mPwdByte[15] = paserTimeToBeijing(timeEnd, "yyyy");
		mPwdByte[16] = paserTimeToBeijing(timeEnd, "MM");
		mPwdByte[17] = paserTimeToBeijing(timeEnd, "dd");
		mPwdByte[18] = paserTimeToBeijing(timeEnd, "HH");
		mPwdByte[19] = paserTimeToBeijing(timeEnd, "mm");
		mPwdByte[20] = paserTimeToBeijing(timeEnd, "ss");

		mPwdByte[21] = (byte) type;
		byte buf[] = pwd.getBytes();

		// The password must fit in six bytes: a seventh or eighth byte is overwritten by the
		// checksum and end byte, and more than eight make arraycopy throw.
		System.arraycopy(buf, 0, mPwdByte, 22, buf.length);
		// Bytes 28 and 29 are still zero here, so the XOR effectively covers bytes 0–27.
		mPwdByte[28] = getXor(mPwdByte);
		mPwdByte[29] = (byte) (0x55);

		sendCMD(false, (byte) -89, seq, mPwdByte, remote);
		SendSetPwdTime = System.currentTimeMillis();
		SendEable = true;
		GLog.d("FeiBiSmartLock", "设置临时密码");
		return seq;
	}

	public int DeleteTempPwd(int num) {
		if (DelTempPwdSeqH == 0) {
			DelTempPwdSeqH = netService.getSeqH();
		}

		int seq = netService.getSeq(DelTempPwdSeqH);
		// Eleven-byte frame: header at 0–7, slot number at 8, then the checksum over the preceding
		// bytes at 9 and the end byte at 10.
		byte[] motempByte = new byte[11];
		motempByte[0] = (byte) 0xAA;
		motempByte[1] = (byte) (0x01);
		motempByte[2] = (byte) 0xA1;
		motempByte[3] = (byte) 0x00;
		motempByte[4] = (byte) 0x00;
		motempByte[5] = (byte) 0x00;
		motempByte[6] = (byte) 0x01;
		motempByte[7] = (byte) 0x00;
		motempByte[8] = (byte) num;
		motempByte[9] = (byte) getXor(motempByte);
		motempByte[10] = (byte) (0x55);

		sendCMD(false, (byte) -89, seq, motempByte, remote);
		SendDelTime = System.currentTimeMillis();
		SendEable = true;
		GLog.d("FeiBiSmartLock", "删除临时密码");
		return seq;
	}

	public int ReleaseTheAlarm(byte num) {

		if (ReAlarmSeqH == 0) {
			ReAlarmSeqH = netService.getSeqH();
		}

		int seq = netService.getSeq(ReAlarmSeqH);
		// Same eleven-byte layout as DeleteTempPwd, with a different code at byte 2.
		byte[] motempByte = new byte[11];
		motempByte[0] = (byte) 0xAA;
		motempByte[1] = (byte) (0x01);
		motempByte[2] = (byte) 0x29;
		motempByte[3] = (byte) 0x00;
		motempByte[4] = (byte) 0x00;
		motempByte[5] = (byte) 0x00;
		motempByte[6] = (byte) 0x01;
		motempByte[7] = (byte) 0x00;
		motempByte[8] = num;
		motempByte[9] = (byte) getXor(motempByte);
		motempByte[10] = (byte) (0x55);

		sendCMD(false, (byte) -89, seq, motempByte,
				remote);
		SendAlarmTime = System.currentTimeMillis();
		SendEable = true;
		GLog.d("FeiBiSmartLock", "");
		return seq;
	}

	/**
	 * XORs all bytes together; for example {0xAA, 0x01} gives 0xAB. An empty array makes datas[0]
	 * throw.
	 */
	public static byte getXor(byte[] datas) {
		byte temp = datas[0];
		for (int i = 1; i < datas.length; i++) {
			temp ^= datas[i];
		}
		return temp;
	}

	/*
	 * 将时间转换为东八区时间
	 */
	public byte paserTimeToBeijing(long sysTime, String type) {
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// sysTime is in seconds, so it is scaled to milliseconds for Date.
		Date date = new Date(sysTime * 1000);

		SimpleDateFormat sf = new SimpleDateFormat(type);
		sf.setTimeZone(tz);
		String time = sf.format(date);
		// Only the last two digits of the year are kept. For example, 1700000000 is 2023-11-15
		// 06:13:20 in Shanghai, so "yyyy" yields 23 and "HH" yields 6.
		if (type.equalsIgnoreCase("yyyy"))
			time = time.substring(2, 4);
		// Every field fits in a signed byte: two-digit years reach at most 99, the rest 59.
		byte setTime = Integer.valueOf(time).byteValue();
		return setTime;
	}

	public void callbackSuccess(FeiBiSmartLockResponse obj) {
		super.callbackSuccess(obj);
		if (obj != null) {

			addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
		}
		if (callbackInterface != null) {
			callbackInterface.onSuccess(obj);
		}

	}

	@Override
	public void callbackFail(FeiBiSmartLockResponse obj) {
		// A null reply skips the base handler and storing, but the listener is still told with
		// null.
		if (obj != null) {
			super.callbackFail(obj);
			GLog.i(
					"FeiBiSmartLock",
					"obj.getSeq()："
							+ ((obj.getSeq() >> 8) & 0x000000ff) + "-----Func:" + obj.getFunc());
		}

		if (callbackInterface != null) {
			callbackInterface.onFail(obj);
		}
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
		}

	}

	@Override
	protected void setCMD(Status status) {
		super.setCMD(status);
		int seqH = (status.getSeq() >> 8) & 0x000000ff;
		int cmdSeq = ((FeiBiSmartLockResponse) status).getCmdSeq();
		// cmdSeq 1 and 0 pick two code sets for the same three groups; replies from other groups
		// keep the code super.setCMD left.
		if (cmdSeq == 1) {
			if (seqH == SetTempPwdSeqH) {
				status.setFunc(-96);
			} else if (seqH == DelTempPwdSeqH) {
				status.setFunc(-95);
			} else if (seqH == ReAlarmSeqH) {
				status.setFunc(41);
			}

		} else if (cmdSeq == 0) {
			GLog.i("", "---setCMDsetCMDsetCMD");
			if (seqH == SetTempPwdSeqH) {
				status.setFunc(-16);
			} else if (seqH == DelTempPwdSeqH) {
				status.setFunc(-15);
			} else if (seqH == ReAlarmSeqH) {
				status.setFunc(-14);
			}
		}

		// The first status-0 reply after a send takes the cmdSeq 1 code whatever cmdSeq it
		// carries.
		if (SendEable && status.getStatus() == 0) {
			if (seqH == SetTempPwdSeqH) {
				status.setFunc(-96);
			} else if (seqH == DelTempPwdSeqH) {
				status.setFunc(-95);
			} else if (seqH == ReAlarmSeqH) {
				status.setFunc(41);
			}
			SendEable = false;

		} else {
			if (seqH == SetTempPwdSeqH) {

				if (cmdSeq != 1) {
					System.currentTimeMillis();
				}
			} else if (seqH == DelTempPwdSeqH) {

				if (cmdSeq != 1) {
					System.currentTimeMillis();
				}
			} else if (seqH == ReAlarmSeqH) {

				if (cmdSeq != 1) {
					System.currentTimeMillis();
				}
			}
			// SendEable is cleared on both paths, so any reply after a send, successful or not,
			// ends the override.
			SendEable = false;

		}

	}

}
