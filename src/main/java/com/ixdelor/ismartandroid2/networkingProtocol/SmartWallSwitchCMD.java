/*
 * Adds the wired scene setting codes, with the same values as SmartHotelRCUCMD, to the road codes
 * and labels inherited from WallSwitchCMD.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class SmartWallSwitchCMD extends WallSwitchCMD {
	//有线协议场景控制接口
	public static final byte SET_MODE_CONFIG = 0x31;//设置（默认）模式
	public static final byte QUERY_MODE_CONFIG = 0x33;//查询模式设置
	public static final byte RETURN_MODE_CONFIG = 0x32;//返回（响应）模式设置
	
	public static final byte SET_SWITCH_CONFIG = 0x34;//设置开关控制设置
	public static final byte QUERY_SWITCH_CONFIG = 0x36;//查询开关控制设置
	public static final byte RETURN_SWITCH_CONFIG = 0x35;//响应开关控制设置
	
}
