/*
 * Base of the device command vocabulary. It holds the command bytes shared by all devices: status
 * queries, time sync, firmware update steps and replies, on/off, and outlet timer and power codes.
 * It also picks the subclass for a device and provides the fallback name lookup that most
 * subclasses reach through super.getCMDName. Callers get an object from getDeviceCMD, then ask
 * that object for a command's label.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class DeviceCMD {
    /**
     * The (byte) casts make values above 0x7f negative in Java, e.g. GET_STATUS is -1 and SYS_TIME
     * is -5. An unmasked int 0xff read from a packet therefore does not equal GET_STATUS.
     */
    public static final byte GET_TRANSMIT_STATUS = (byte) 0xfd;
    public static final byte GET_STATUS = (byte) 0xff;
    public static final byte GET_STATUS_BACK = (byte) 0xfe;
    public static final byte GET_INDEX_STATUS = (byte) 0x8;
    public static final byte GET_INDEX_STATUS_BACK = (byte) 0x9;

    public static final byte SYS_TIME = (byte) 0xfb;
    public static final byte UPDATE_CMD = (byte) 0xf9;
    public static final byte UPDATE_CMD_BACK = (byte) 0xf8;
    public static final byte ROBOT_STATUS = (byte) 0xf6;
    public static final byte ROBOT_STATUS_BACK = (byte) 0xf7;

    /**
     * The update sub-codes reuse low values found elsewhere in this class, e.g. UPDATE_START and
     * GET_INDEX_STATUS are both 8, so the value alone does not tell them apart.
     */
    public static final byte UPDATE_CHECK_PAGE = (byte)0x03;
    public static final byte UPDATE_ERASE_PAGE = (byte)0x01;
    public static final byte UPDATE_PAGE_FLAG = (byte)0x06;
    public static final byte UPDATE_PAGE_READY = (byte)0x04;
    public static final byte UPDATE_PAGE_READ = (byte)0x05;
    public static final byte UPDATE_SEND_PAGE = (byte)0x02;
    public static final byte UPDATE_GET_DEVICE_VERSION = (byte)0x07;
    public static final byte UPDATE_LOCK = (byte)0x09;
    public static final byte UPDATE_UNLOCK = (byte)0x0A;
    public static final byte UPDATE_START = (byte)0x08;

    public static final byte UPDATE_CMD_SUCCESS_BACK = (byte)0x0f;
    public static final byte UPDATE_CMD_FAIL_BACK = (byte)0x0c;
    public static final byte UPDATE_CMD_CRC_ERROR_BACK = (byte)0x0d;
    public static final byte UPDATE_CMD_PARAMETER_ERROR_BACK = (byte)0x0e;

    public static final byte GET_STATUS_FAIL = (byte) 0x0;

    /**
     * MATCH_DEVICE, TURN_ON and POWER_CONTROL_ON all equal 1, and TOGGLE equals
     * POWER_CONTROL_TAKE_BACK. getCMDName only names 1 and 2.
     */
    public static final byte MATCH_DEVICE = 0x01;// 配对
    public static final byte TOGGLE = (byte) 0x10;
    // 开关状态
    public static final byte TURN_ON = (byte) 0x01;
    public static final byte TURN_OFF = (byte) 0x02;
    // 以下为插座指令
    // 定时器操作
    public static final byte POWER_CONTROL_ON = (byte) 0x01; // 打开
    public static final byte POWER_CONTROL_OFF = (byte) 0x02; // 关闭
    public static final byte POWER_CONTROL_TIMMING = (byte) 0x03; // 定时
    public static final byte POWER_CONTROL_QUERY_TIMMING = (byte) 0x04; // 查询定时信息
    public static final byte POWER_CONTROL_CLEARN = (byte) 0x07; // 清除定时

    // 功率监测
    public static final byte POWER_CONTROL_SET_SUPERVISE = (byte) 0x05; // 设置电器功率
    public static final byte POWER_CONTROL_QUERY_SUPERVISE = (byte) 0x06; // 查询状态信息

    // 收藏
    public static final byte POWER_CONTROL_TAKE_BACK = (byte) 0x10;

    /**
     * Tests run in order and the first match returns. Exact 0x10 gives RGBLightCMD before any
     * masking. Next, the low byte picks CurtainCMD (0x42) or WindowSlidingCMD (0x43), so 0xF242 is
     * a curtain. Exact 0xF220 is checked before the low-byte 0x20 test, which would otherwise give
     * IRMoteCMD. cmd is read only for the wall switch types, where 0x10 gives SmartWallSwitchCMD,
     * and for type 0x70, where 0x10, 0x20 and 0x30 give HotelLockCMD, BlueLockCMD and NBLockCMD,
     * else LockCMD. Unmatched types get a new plain DeviceCMD, never null.
     */
    public static DeviceCMD getDeviceCMD(int deviceTypeInt, int cmd) {
        // 因为灯设备的类型都不一样.所以这里要单独处理
        if (deviceTypeInt == 0x10) {
            return new RGBLightCMD();
        }

        // Keeps only the low byte, e.g. 0xF242 becomes 0x42.
        int type = (0xff) & deviceTypeInt;

        if (type == 0x42) {
            return new CurtainCMD();
        } else if (type == 0x43) {
            return new WindowSlidingCMD();
        } else if (deviceTypeInt == 0xF220) {
			return new AirConCMD();
		}else if (type == 0x20) {
            return new IRMoteCMD();
        } else if (((0xffff) & deviceTypeInt) == 0xF120 || ((0xffff) & deviceTypeInt) == 0xF420) {
            return new IRMoteCMD();
        } else if (deviceTypeInt == 0xF231 || deviceTypeInt == 0xF331 || deviceTypeInt == 0x33 || deviceTypeInt == 0xF372) {
            return new SecurityCMD();
        } else if (deviceTypeInt == 0x1C || deviceTypeInt == 0x1D
                || deviceTypeInt == 0x1F || deviceTypeInt == 0x1E
                || deviceTypeInt == 0x1B || deviceTypeInt == 0x18
                || deviceTypeInt == 0x1a || deviceTypeInt == 0x19) {
            if (cmd == 0x10) {
                return new SmartWallSwitchCMD();
            } else {
                return new WallSwitchCMD();
            }
        } else if (deviceTypeInt == 0x00) {
            return new GatewayOutletCMD();
        } else if (deviceTypeInt == 0x70) {
            if (cmd == 0x10) {
                return new HotelLockCMD();
            } else if (cmd == 0x20) {
                return new BlueLockCMD();
            } else if (cmd == 0x30) {
                return new NBLockCMD();
            } else {
                return new LockCMD();
            }

        } else if (deviceTypeInt == 0x43) {
            return new WindowSlidingCMD();
        } else if (deviceTypeInt == 0x46) {
            return new OpenDoorMachineCMD();
        } else if (deviceTypeInt == 0xF880) {
            return new MusicCMD();
        } else if (deviceTypeInt == 0x01) {
            return new FeiBiGatewayCMD();
        } else if (deviceTypeInt == 0x00) {
            return new LockBellGatewayCMD();
        } else if (deviceTypeInt == 0x15) {
            return new SmartAirSwitchCMD();
        } else if (deviceTypeInt == 0x49) {
            return new BedDoCMD();
        } else {
            return new DeviceCMD();
        }
    }

    /**
     * A deivceType of 0 yields the Chinese names and any other value the space-padded English
     * ones. Codes other than 1 and 2 give an empty string rather than null.
     */
    public String getCMDName(int deivceType, int cmd) {
        if (deivceType == 0) {
            switch (cmd) {
                case 1:
                    return "打开";
                case 2:
                    return "关闭";
            }
        } else {
            switch (cmd) {
                case 1:
                    return " turn on ";
                case 2:
                    return " turn off ";
            }
        }
        return "";
    }
}
