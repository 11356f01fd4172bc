package com.ixdelor.ismartandroid2.networkingProtocol;

/**
 *
 * 智能家居传感器
 */
public class SmartRoomSenorCMD extends DeviceCMD {

	/**
	 * 读取服务器用户绑定房间
	 */
	public static final byte GET_USER_AND_ROOM = 0x21;

	/**
	 * 配置或修改房间
	 */
	public static final byte CONFIG_USER_AND_ROOM = 0x22;

	/**
	 * 响应读取房间及用户信息
	 */
	public static final byte RETURN_USER_AND_ROOM = 0x23;

	/**
	 * 读取智能传感器联动配置
	 */
	public static final byte GET_SECNES_CONFIG = 0x24;
	/**
	 * 响应读取智能传感器联动配置文件
	 */
	public static final byte RETURN_SECNES_CONFIG = 0x26;
	/**
	 * 联动合成场景配置文件
	 */
	public static final byte CONFIG_SCENES = 0x25;
	/**
	 * 获取场景中文数据
	 */
	public static final byte GET_SCENES_NAME = 0x31;

	/**
	 * 发送场景中文数据
	 */
	public static final byte RETURN_SCENES = 0x32;
	/**
	 * 读取语音命令文件
	 */
	public static final byte READ_VOICE_ORDER = 0x40;
	
	/**
	 * 语音命令文件上传服务器
	 */
	public static final byte RETURN_VOICE_ORDER = 0x52;
	
	/**
	 * 获取服务器语音配置
	 */
	public static final byte GET_VOICE_ORDER = 0x51;
}
