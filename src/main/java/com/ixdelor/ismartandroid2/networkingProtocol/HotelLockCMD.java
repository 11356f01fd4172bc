/*
 * Holds hotel lock command bytes; getDeviceCMD picks this class for device type 0x70 with cmd
 * 0x10. Its lookup maps REMOTE_OPENING_OR_CLOSING (0x23) to 1, so DeviceCMD gives it the turn-on
 * label. Other codes pass through unchanged, so only 1 and 2 also get a name.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class HotelLockCMD extends DeviceCMD {
	public static final byte SET_SYSTEM_TIME = 0x41; // 设置系统时间
	public static final byte REMOTE_UNLOCK_BY_PASSWORD = 0x21; // 远程密码开锁
	public static final byte REMOTE_SET_OPEN_MODE = 0x22; // 远程设置开门模式
	public static final byte REMOTE_OPENING_OR_CLOSING = 0x23; // 远程开门或关门

	public static final byte FACTORY_DATA_RESET = 0x31; // 恢复出厂设置
	public static final byte ADD_USER = 0x10;// 增加用户
	public static final byte DELETE_USER = 0x11;// 删除用户
	public static final byte QUERY_REGISTER_USER_ID = 0x12;// 查询注册用户id
	public static final byte CHANGE_PWD = 0x13;// 修改密码
	public static final byte QUERY_USER_STORAGE = 0x14;// 查询用户存储情况
	public static final byte DELETE_ALL_USER = 0x15;// 删除所有用户

	@Override
	public String getCMDName(int deviceType, int cmd) {
		// 开门命令的值与父类不同，转成 1 让父类取对应语言的名称
		return super.getCMDName(deviceType, cmd == REMOTE_OPENING_OR_CLOSING ? 1
				: cmd);
	}
}
