/*
 * Holds door-opener codes for device type 0x46. Only STOP (4) gets a label here. OPEN and CLOSE
 * equal 1 and 2, so DeviceCMD names them, while OPEN_AUTO and CMD_RETURN get an empty string.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class OpenDoorMachineCMD extends DeviceCMD {
	public static final byte OPEN = (byte) 0x01;
	public static final byte CLOSE = (byte) 0x02;
	public static final byte OPEN_AUTO = (byte) 0x03;// 自动开门
	public static final byte STOP = (byte) 0x04;
	public static final byte CMD_RETURN = (byte) 0x05;// 回传指令


	@Override
	public String getCMDName(int deviceType, int cmd) {
		if (deviceType == 0) {
			switch (cmd) {
				case STOP:
					return "停止";
			}
		} else {
			switch (cmd) {
				case STOP:
					return " stop ";
			}
		}
		return super.getCMDName(deviceType, cmd);
	}
}
