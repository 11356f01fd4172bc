/*
 * Hotel room control unit codes with no label lookup of its own. Mode and switch settings each use
 * a set, response and query code, and the response sits between the other two: mode 0x31, 0x32,
 * 0x33 and switch 0x34, 0x35, 0x36.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class SmartHotelRCUCMD extends DeviceCMD {

	public static final byte TURN_ON_ALL 	= 0x09;//全开
	public static final byte TURN_OFF_ALL 	= 0x0A;//全关
	public static final byte TOGGLE = 0x11;//请求获取控制模式
	public static final byte TIMING = 0x13;// 定时支持
	
	//有线协议场景控制接口
	public static final byte SET_MODE_CONFIG = 0x31;//设 置控制模式设置
	public static final byte QUERY_MODE_CONFIG = 0x33;//查询控制模式设置
	public static final byte RETURN_MODE_CONFIG = 0x32;//响应控制模式设置
	
	public static final byte SET_SWITCH_CONFIG = 0x34;//设置开关控制设置
	public static final byte QUERY_SWITCH_CONFIG = 0x36;//查询开关控制设置
	public static final byte RETURN_SWITCH_CONFIG = 0x35;//响应开关控制设置
}
