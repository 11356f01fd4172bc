/*
 * Power command codes for a card-reader-driven air switch, with log labels for the off and on
 * codes.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class SmartAirSwitchCMD extends DeviceCMD {

	public static final byte TURN_OFF = 0x04;//读卡器通知空开断电
	public static final byte TURN_ON = 0x14;//回复用户刷卡恢复供电操作
	
	//请求状态返回格式：
	public static final byte TURN_RETURN_STATUS = 0x24;// 空开状态返回
	
	/**
	 * TURN_RETURN_STATUS and any unknown code give an empty label; English labels carry leading
	 * and trailing spaces.
	 */
	@Override
	public String getCMDName(int logType,int cmd){
		String cmdName = "";
		if (logType == 0) {
			switch (cmd){
				case TURN_OFF:
					cmdName = "关闭";
					break;
				case TURN_ON:
					cmdName = "打开";
					break;
			}
			
		}else{
			switch (cmd){
				case TURN_OFF:
					cmdName = " turn off ";
					break;
				case TURN_ON:
					cmdName = " turn on ";
					break;
			}
		}
		return cmdName;
	}
	
}
