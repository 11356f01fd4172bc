/*
 * Lock command codes held as int rather than byte, with labelling left to DeviceCMD.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class SmartFaceCMD extends DeviceCMD {
	public static final int ADD_USER = 0x20;//电平锁添加用户
	public static final int ADD_USER_DATA_RETURN = 0x21;////电平锁添加用户返回数据
	public static final int SEND_FACE_DATA = 0x22;//电平锁发送下一包指纹数据
	public static final int DELETE_USER = 0x23;//电平锁删除用户数据
	public static final int SET_BAUD_RATE = 0x40;//电平锁设置波特率
	public static final int RESET = 0x36;//电平锁复位
	
	
	/**
	 * Adds nothing over the inherited label, so none of these codes are named here.
	 */
	@Override
	public String getCMDName(int logType,int cmd){
		return super.getCMDName(logType,cmd);
	}
}
