/*
 * Holds generic lock codes; getDeviceCMD returns this class for type 0x70 when cmd is not 0x10,
 * 0x20 or 0x30. TURN_ON and TURN_OFF here hide the base values 1 and 2 with 0x48 and 0x49. The
 * lookup maps SMART_LOCK_OPEN_LIMIT (3) to 1, so it reads as turn-on.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class LockCMD extends DeviceCMD {
    public static final byte TURN_ON = (byte)0x48; // 打开
    public static final byte TURN_OFF = (byte)0x49; // 关闭

    public static final int SMART_LOCK_OPEN_LIMIT = 0x03;// 开锁，直接上锁
    public static final int PERMISSION_ONCE = 0x04; // 关锁,点常开，
    public static final int PERMISSION_PERMANENCE = 0x05; // 开锁，点常闭
    public static final int PERMISSION_LIMIT = 0x06; // 拍门自动上锁
    public static final int READ_STATUS = 0x08; // 读取状态
    public static final int READ_OPEN_RECORD = 0x09; // 读取开锁记录
    public static final int FORTIFICATION = 0x0c; // 设防

    @Override
    public String getCMDName(int deviceType, int cmd) {
        // 开锁命令的值与父类不同，转成 1 让父类取对应语言的名称
        return super.getCMDName(deviceType, cmd == SMART_LOCK_OPEN_LIMIT ? 1 : cmd);
    }
}
