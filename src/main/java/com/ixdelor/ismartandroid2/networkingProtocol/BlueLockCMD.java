/*
 * Holds the command bytes for the lock that getDeviceCMD returns for device type 0x70 with cmd
 * 0x20. It has no getCMDName override, so names come from DeviceCMD, which labels only codes 1 and
 * 2.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class BlueLockCMD extends DeviceCMD {
	public static final byte UPLOAD_CMD = (byte) 0x03;// 上传密码,情况码
	public static final byte SEND_CMD = (byte) 0x04;// 发送密码，清除密码，锁关闭，常开
	public static final byte REMOTE_OPEN = 0x10;// 远程开锁
	public static final byte ADD_PWD = 0x11;// 添加，配置密码
	public static final byte DELETE_PWD = 0x12;// 删除密码
	public static final byte ADD_IDCARD = 0x13;// 添加ID卡
	public static final byte DELETE_IDCARD = 0x14;// 删除ID卡
	public static final byte ADD_CARD = 0x15;// 添加IC卡
	public static final byte DELETE_CARD = 0x16;// 删除IC卡
	public static final byte DELETE_FINGER = 0x18;// 删除指纹
	public static final byte ADD_FINGER = 0x17;// 添加指纹
	public static final byte SYNC_CMD = 0x41;// 蓝牙同步数据

}
