/*
 * Voice scene box codes: requests 0x20 to 0x22 are bytes, while responses 0x30 and 0x31, answering
 * 0x20 and 0x21, are ints.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class VoiceSceneBoxCMD extends DeviceCMD {


	public static final byte VOICE_BOX_QUERY_ORDERS = 0x20;// 获取语音命令

	public static final byte VOICE_BOX_QUERY_CONFIG_USER = 0x21;// 获取用户信息

	public static final byte VOICE_BOX_SET_CONFIG_USER = 0x22;// 替换用户信息
	public static final int VOICE_BOX_RETURN_ALL_ORDERS = 0x30;// 响应获取语音命令
	public static final int VOICE_BOX_RETURN_CONFIG_USER = 0x31;// 响应获取用户信息
}
