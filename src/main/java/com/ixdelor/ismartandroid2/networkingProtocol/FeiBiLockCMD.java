/*
 * Holds lock command bytes as constants only. The class does not extend DeviceCMD, so getDeviceCMD
 * never returns it and it has no name lookup. Every value matches the like-named constant in
 * LockBellGatewayCMD.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class FeiBiLockCMD {
	public static final byte RETURN_RESULT = (byte) 0x8f; // 返回的结果
	public static final byte SEND_DATA = (byte) 0xa7; // 下发数据
	public static final byte SET_TEMP_PWD = (byte) 0xa0; // 设置一次性密码
	public static final byte WAIT_TEMP_PWD = (byte) 0xa6; // 等待一次性密码到来
	public static final byte RELEASE_THE_ALARM = (byte) 0x29; // 解除报警
	public static final byte RELEASE_ALARM_BACK = (byte) 0xf2; // 解除报警返回
	public static final byte LOCK_ADD_PWD_INTER_BACK = (byte) 0xf0; // 锁添加密码某一个窗口
	public static final byte LOCK_DEL_PWD_INTER_BACK = (byte) 0xf1; // 锁删除密码某个窗口
	public static final byte DELETE_TEMP_PWD = (byte) 0xa1; // 删除一次性密码
}
