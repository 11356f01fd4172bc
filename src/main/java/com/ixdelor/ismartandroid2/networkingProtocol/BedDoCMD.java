/*
 * Holds bed control command bytes and turns a command code into a label, in Chinese when
 * deviceType is 0 and in English otherwise. getDeviceCMD returns this class for device type 0x49,
 * and its lookup never calls DeviceCMD.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

/**
 * 床护<br>
 */
public class BedDoCMD extends DeviceCMD {
	public static final byte ACTION_UP = (byte) 0x01;// 床体上升
	public static final byte STOP = (byte) 0x02;// 床体停止
	public static final byte OPEN_POWER = (byte) 0x03;// 电源打开
	public static final byte CLOSE_POWER = (byte) 0x04;// 电源关闭
	public static final byte ACTION_DOWN = (byte) 0x05;// 床体下降
	public static final byte TURN_ON_LIGHT = (byte) 0x07;// 打开床头灯
	public static final byte TURN_OFF_LIGTH = (byte) 0x08;// 关闭床头灯

	public static final byte SET_PWD = (byte) 0x09;// 设置床功能密码

	public static final byte RETURN_SET_PWD = (byte) 0x0A;// 返回床功能密码

	@Override
	public String getCMDName(int deviceType, int cmd) {
		// Every byte constant here is positive, so it widens to the same int a caller passes, e.g.
		// 5 matches ACTION_DOWN.
		if (deviceType == 0) {
			switch (cmd) {
			case ACTION_UP:
				return "向上";
			case STOP:
				return "停止";
			case OPEN_POWER:
				return "打开";
			case CLOSE_POWER:
				return "关闭";
			case ACTION_DOWN:
				return "向下";
			case TURN_ON_LIGHT:
				return "打开床头灯";
			case TURN_OFF_LIGTH:
				return "关闭床头灯";
			}
		} else {
			switch (cmd) {
			case ACTION_UP:
				return " Up ";
			case STOP:
				return " stop ";
			case OPEN_POWER:
				return " turn on ";
			case CLOSE_POWER:
				return " turn off ";
			case ACTION_DOWN:
				return " down ";
			case TURN_ON_LIGHT:
				return " turn on bedside light ";
			case TURN_OFF_LIGTH:
				return " trun off bedside light ";
			}
		}
		// SET_PWD, RETURN_SET_PWD and any unknown code get an empty string here.
		return "";
	}
}
