/*
 * Base class for infrared devices. Learning mode is entered with func 0x01 and left with 0x03. Key
 * sends go through sendIRCmd: code type 2 builds a 10-byte frame with explainHxwData and sends it
 * as func 0x14; other types convert the code string directly and send it as func 0x04, or 0x14 for
 * type 3. Every key send ends in sendCMD(byte[], byte), which takes a sequence from the seqH
 * family and returns it, or returns 0 when there is nothing to send. Replies are forwarded to the
 * listener and recorded with addResponse.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * 红外设备基类
 * 
 * 
 */
public class IRemoteBase extends AbstarctDevice<Status> {
	private final static String TAG = "IRemoteBase";

	public IRemoteBase(int deviceType, int ver, String deviceMac, String name) {
		super(deviceType, ver, deviceMac, name);
		this.deviceType = deviceType;
		this.deviceMac = deviceMac;
		this.ver = ver;
		this.deviceMac = deviceMac;
	}

	public boolean sendLearningCMD() {
		GLog.d(TAG, "DEVICEVERSION " + getDeviceVersion());
		// This is the only send here that passes true as the first argument, and the method
		// reports true whatever the outcome.
		sendCMD(true, (byte) 0x01, netService.getSeq(seqH), null, null);
		return true;
	}

	public void exitLearningCMD() {
		try {
			GLog.d("coco", "DEVICEVERSION " + getDeviceVersion());
			sendCMD(false, (byte) 0x03, netService.getSeq(seqH), null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送红外数据，名字为数字，指红外数据
	 * 
	 * @param irkey
	 *            红外按键
	 */
	public int sendIRKey(final IRKey irkey) {
		return sendIRCmd(irkey.getName(), irkey.getCode(),
				irkey.getCodeType());
	}

	/**
	 * 发送红外数据，名字为数字，指红外数据
	 * 
	 * @param cmdIndex
	 * @param irdata
	 * @param type
	 *            红外码类型，2为海信网红外
	 */
	public int sendIRCmd(int cmdIndex, String irdata, int type) {
		if (type != 2) {

			return sendIRCmd(irdata, type);
		}
		return sendIRCmd(cmdIndex, irdata);
	}

	/**
	 * 海信网红外
	 * 
	 * @param cmdIndex
	 * @param hxwdata
	 */
	protected int sendIRCmd(int cmdIndex, String hxwdata) {

		GLog.v(TAG, "irdata:" + hxwdata);
		return sendCMD(explainHxwData(cmdIndex, hxwdata), (byte) 0x14);
	}

	/**
	 * 溧阳红外,传进来的的是未解析的红外数据
	 */
	protected int sendIRCmd(String irdata, int type) {
		byte func = 0x04;
		if (type == 3) {
			func = 0x14;
		}
		if (null == irdata) {
			return 0;
		}
		return sendCMD(ConvertUtils.boxAddrStringToByteArray(irdata), func);
	}

	/**
	 * 发送红外的底层接口
	 * 
	 * @param cmd
	 *            红外数据
	 * @param func
	 */
	protected int sendCMD(byte[] cmd, byte func) {
		if (null == cmd || cmd.length == 0)
			return 0;
		GLog.v(TAG, "byteCmd:" + cmd.length);
		String str = "";
		for (int i = 0; i < cmd.length; i++) {
			str += cmd[i] + " ";
		}
		GLog.v(TAG, "Send:" + str);
		GLog.d(TAG, "func " + func);
		GLog.d(TAG, "seqH " + seqH);
		int seq = netService.getSeq(seqH);
		GLog.d(TAG, "seq " + seq);
		sendCMD(false, func, seq, cmd, null);
		return seq;
	}

	/**
	 * 
	 * @param cmdIndex
	 *            具体按钮位置
	 * @param hxwdata
	 *            数据
	 */
	protected byte[] explainHxwData(int cmdIndex, String hxwdata) {
		byte[] data = new byte[10];
		data[0] = 0x30;
		data[1] = 0x00;
		byte[] ir_data = ConvertUtils.boxAddrStringToByteArray(hxwdata);
		if (null == ir_data) {
			return null;
		}

		data[2] = ir_data[0];

		// Each key owns two bytes after the leading byte, so slot 6 reads ir_data[13] and
		// ir_data[14]. The frame is 0x30, 0x00, the first code byte, the two key bytes, the last
		// four code bytes, then a checksum.
		int keyPosition = getKeyPosition(cmdIndex) * 2 + 1;
		if (keyPosition > ir_data.length) {
			return null;
		}

		System.arraycopy(ir_data, keyPosition, data, 3, 2);
		System.arraycopy(ir_data, ir_data.length - 4, data, 5, 4);

		int sum = 0;
		// The checksum is the sum of bytes 0 to 8 kept to its low 8 bits, and signed bytes do not
		// change that; e.g. a sum of 0x130 gives 0x30.
		for (int i = 0; i < data.length - 1; i++) {
			sum += data[i];
		}
		data[9] = (byte) sum;
		return data;
	}

	/**
	 * The base class always uses slot 0; subclasses such as IPTV map real keys.
	 */
	protected int getKeyPosition(int index) {
		return 0;
	}

	@Override
	public void callbackSuccess(Status status) {
		if (null != callbackInterface) {
			callbackInterface.onSuccess(status);
		}
		if (null != status) {
			addResponse(status.getSeq(), status.getModelJSONObj(), true);
		}
	}

	@Override
	public void callbackFail(Status status) {
		if (null != callbackInterface) {
			callbackInterface.onFail(status);
		}
		if (null != status) {
			addResponse(status.getSeq(), status.getModelJSONObj(), false);
		}
	}

	public void setTemprature(int temp) {

	}

	public void setIRBox(DeviceInfo irbox) {
		deviceMac = irbox.getAddr();
		ver = irbox.getVer();
	}
}
