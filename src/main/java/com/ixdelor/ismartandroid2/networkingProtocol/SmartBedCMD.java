/*
 * Smart bed command codes and their log labels, Chinese when logType is 0 and English otherwise.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class SmartBedCMD extends DeviceCMD {

	public static final byte MOVE_UP = 0x01;// 向上移动
	public static final byte STOP = 0x02;// 停止
	public static final byte TURN_ON = 0x03 ;// 打开
	public static final byte TURN_OFF = 0x04;// 关闭
	public static final byte MOVE_DOWN = 0x05;// 向下移动
	public static final byte OPEN_LIGHT = 0x07;// 打开床头灯
	public static final byte CLOSE_LIGHT = 0x08;// 关闭床头灯
	public static final byte SET_PWD = 0x09;// 设置密码
	
	/**
	 * Only the movement and power codes 0x01 to 0x05 are named; OPEN_LIGHT, CLOSE_LIGHT, SET_PWD
	 * and unknown codes return an empty string, with no fallback to the DeviceCMD label as
	 * WindowSlidingCMD has.
	 */
	@Override
	public String getCMDName(int logType,int cmd){
		String cmdName = "";
		if (logType == 0) {
			switch (cmd) {
				case MOVE_UP:
					cmdName = "向上移动";
					break;
				case STOP:
					cmdName = "停止";
					break;
				case TURN_ON:
					cmdName = "打开";
					break;
				case TURN_OFF:
					cmdName = "关闭";
					break;
				case MOVE_DOWN:
					cmdName = "向下移动";
					break;
			}
			
		} else {
			switch (cmd) {
				case MOVE_UP:
					cmdName = " move up ";
					break;
				case STOP:
					cmdName = " stop ";
					break;
				case TURN_ON:
					cmdName = " turn on ";
					break;
				case TURN_OFF:
					cmdName = " turn off ";
					break;
				case MOVE_DOWN:
					cmdName = " move down ";
					break;
			}
			
		}
		
		return cmdName;
	}
}
