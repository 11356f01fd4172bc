/*
 * Window codes and their log labels. The codes for opening or closing fully put the action in the
 * high nibble (1 open, 2 close) and the window kind in the low one (1 pull-up, 2 side), so 0x22
 * closes a side window fully.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class WindowSlidingCMD extends DeviceCMD {

	/**
	 * CURTAIN_OPEN_BU 上拉窗打开到位
	 */
	public static final byte CURTAIN_OPEN_BU = (byte) 0x11; 
	
	/**
	 * CURTAIN_CLOSE_BU 上拉窗关闭到位
	 */
	public static final byte CURTAIN_CLOSE_BU = (byte) 0x21; 
	
	/**
	 * CURTAIN_OPEN_SA 侧拉窗打开到位
	 */
	public static final byte CURTAIN_OPEN_SA = (byte) 0x12; 
	
	/**
	 * CURTAIN_CLOSE_SA 侧拉窗关闭到位
	 */
	public static final byte CURTAIN_CLOSE_SA = (byte) 0x22; 
	
	/**
	 * STOP 窗户停止
	 */
	public static final byte STOP = (byte) 0x03; 
	
	/**
	 * SET_LOCATION 设置窗户状态到目标状态
	 */
	public static final byte SET_LOCATION = (byte) 0x02; 
	
	/**
	 * SET_GRADE 设置状态等级
	 */
	public static final byte SET_GRADE = (byte) 0x07; 
	
	/**
	 * SET_TIMER 设置定时操作窗户
	 */
	public static final byte SET_TIMER = (byte) 0x04; 
	
	/**
	 * SYNC_TIME 窗户页面进入查询当前状态时向网关发送同步网关时间
	 */
	public static final byte SYNC_TIME = (byte) 0xFB; 

	@Override
	public String getCMDName(int logType,int cmd){
		String cmdName = "";
		if (logType == 0) {
			switch (cmd) {
				case STOP:
					cmdName = "停止";
					break;
			}
			
		} else {
			switch (cmd) {
				case STOP:
					cmdName = " stop ";
					break;
			}
			
		}
		
		// Only STOP is named here; any other code gives an empty label and is handed to
		// DeviceCMD's getCMDName, so SET_LOCATION and the rest get whatever that returns.
		return cmdName.equals("")?super.getCMDName(logType, cmd):cmdName;
	}
	
}
