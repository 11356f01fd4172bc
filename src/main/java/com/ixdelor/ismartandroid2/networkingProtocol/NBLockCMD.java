/*
 * Holds lock command bytes; getDeviceCMD picks this class for type 0x70 with cmd 0x30. Like
 * HotelLockCMD, the lookup maps 0x23 to 1 for the base turn-on name. SET_REMOTE_PWD is negative as
 * a byte.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class NBLockCMD extends DeviceCMD{
    // 设置远程密码
    public static final byte SET_REMOTE_PWD=(byte)0xf3;
    public static final byte QUERY_BATTERY=(byte)0x22;
    public static final byte REMOTE_OPENING_OR_CLOSING = 0x23; // 远程开门或关门
    public static final byte ADD_USER = 0x10;// 增加用户
    public static final byte DELETE_ALL_USER = 0x15;// 删除所有用户
    public static final byte FACTORY_DATA_RESET = 0x31; // 恢复出厂设置
    public static final byte SET_SYSTEM_TIME = 0x41; // 设置系统时间

    @Override
    public String getCMDName(int deviceType, int cmd) {
        // 开门命令的值与父类不同，转成 1 让父类取对应语言的名称
        return super.getCMDName(deviceType, cmd == REMOTE_OPENING_OR_CLOSING ? 1
                : cmd);
    }
}
