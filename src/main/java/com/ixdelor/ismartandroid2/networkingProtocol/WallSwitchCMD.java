/*
 * Codes for a four-road wall switch and log labels for the per-road on and off codes. Road n is
 * turned on with 2n-1 and off with 2n, so road three uses 0x05 and 0x06, while taking back road n
 * uses 0x10+n.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class WallSwitchCMD extends DeviceCMD {

	public static final byte TURN_ON_ROAD_ONE = 0x01;//打开1路
	public static final byte TURN_OFF_ROAD_ONE = 0x02;//关闭1路
	public static final byte TURN_ON_ROAD_TWO = 0x03;
	public static final byte TURN_OFF_ROAD_TWO = 0x04;
	public static final byte TURN_ON_ROAD_THREE = 0x05;
	public static final byte TURN_OFF_ROAD_THREE = 0x06;
	public static final byte TURN_ON_ROAD_FOUR = 0x07;
	public static final byte TURN_OFF_ROAD_FOUR = 0x08;
	public static final byte TURN_ON_ALL = 0x09;
	public static final byte TURN_OFF_ALL = 0x0A;
	
	public static final byte TAKE_BACK_ROAD_ONE = 0x11;//撤回一路
	public static final byte TAKE_BACK_ROAD_TWO = 0x12;
	public static final byte TAKE_BACK_ROAD_THREE = 0x13;
	public static final byte TAKE_BACK_ROAD_FOUR = 0x14;
	
	/**
	 * The label says only on or off, never which road, so 0x01 and 0x07 give the same text;
	 * TURN_ON_ALL, TURN_OFF_ALL, the take-back codes and unknown codes give an empty string.
	 * logType 0 selects Chinese, any other value English.
	 */
	@Override
	public String getCMDName(int logType,int cmd){
		String cmdName = "";
		if (logType == 0) {
			switch (cmd){
				case TURN_ON_ROAD_ONE:
					cmdName = "打开" ;
					break;
				case TURN_OFF_ROAD_ONE:
					cmdName = "关闭";
					break;
				case TURN_ON_ROAD_TWO:
					cmdName = "打开" ;
					break;
				case TURN_OFF_ROAD_TWO:
					cmdName = "关闭";
					break;
				case TURN_ON_ROAD_THREE:
					cmdName = "打开" ;
					break;
				case TURN_OFF_ROAD_THREE:
					cmdName = "关闭";
					break;
				case TURN_ON_ROAD_FOUR:
					cmdName = "打开" ;
					break;
				case TURN_OFF_ROAD_FOUR:
					cmdName = "关闭";
					break;

			}
			
		} else {
			switch (cmd){
				case TURN_ON_ROAD_ONE:
					cmdName = " turn on ";
					break;
				case TURN_OFF_ROAD_ONE:
					cmdName = " turn off ";
					break;
				case TURN_ON_ROAD_TWO:
					cmdName = " turn on ";
					break;
				case TURN_OFF_ROAD_TWO:
					cmdName = " turn off ";
					break;
				case TURN_ON_ROAD_THREE:
					cmdName = " turn on ";
					break;
				case TURN_OFF_ROAD_THREE:
					cmdName = " turn off ";
					break;
				case TURN_ON_ROAD_FOUR:
					cmdName = " turn on ";
					break;
				case TURN_OFF_ROAD_FOUR:
					cmdName = " turn off ";
					break;
			}
		}

		return cmdName;
	}

}
