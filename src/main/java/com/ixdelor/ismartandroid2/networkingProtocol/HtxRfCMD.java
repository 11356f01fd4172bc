/*
 * Holds command bytes for an on/off device that also reports its state and timer. The lookup names
 * only TURN_ON_HTXRF and TURN_OFF_HTXRF (1 and 2). Any other code gets an empty string without
 * DeviceCMD being called.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

// 控制操作符
public class HtxRfCMD extends DeviceCMD {
	public static final byte TURN_ON_HTXRF = (byte) 0x01;
	public static final byte TURN_OFF_HTXRF = (byte) 0x02;
	public static final byte SET_TIMED_HTXRF_STATE = (byte) 0x03; // 设置定时
	public static final byte RETURN_TIMED_HTXRF_STATE = (byte) 0x04; // 返回定时
	public static final byte RETURN_HTXRF_ON_STATE = (byte) 0x11; // 返回状态打开
	public static final byte RETURN_HTXRF_OFF_STATE = (byte) 0x12; // 返回状态关闭

	@Override
	public String getCMDName(int deviceType, int cmd) {
		if (deviceType == 0) {
			switch (cmd) {
			case TURN_ON_HTXRF:
				return "打开";
			case TURN_OFF_HTXRF:
				return "关闭";
			}
		} else {
			switch (cmd) {
			case TURN_ON_HTXRF:
				return " turn on ";
			case TURN_OFF_HTXRF:
				return " turn off ";
			}
		}
		return "";
	}
}
