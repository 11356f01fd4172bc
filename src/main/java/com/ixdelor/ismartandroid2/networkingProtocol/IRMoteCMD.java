/*
 * Holds codes for an infrared remote adapter: entering and leaving learn mode, learned-data
 * replies and sends, in a first and a V2 set, plus fixed learning payloads and M315 and M433
 * codes. getDeviceCMD returns this class when the low byte of the device type is 0x20, except for
 * exact 0xF220. The lookup names the power, mute, 0x12d and channel codes in Chinese for
 * deviceType 0 and in English otherwise, then defers to DeviceCMD.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class IRMoteCMD extends DeviceCMD {
    public static final byte IRLEARNING_MODE = 0x01; // 学习模式
    public static final byte IRLEARNED_DATA_BACK = 0x02; // 红外已学习数据返回
    public static final byte IRLEARNING_MODE_EXIT = 0x03; // 退出学习模式
    public static final byte SEND_IR_DATA = 0x04; // 发送红外数据
    /**
     * Shares 0x14 with SEND_IR_DATA_V2, so the value alone does not tell the two apart.
     */
    public static final byte SEND_M315_DATA = 0x14;// 发送 M315 数据

    /* 遥控转接器新增操作码 */
    public static final byte IRLEARNING_MODE_V2 = 0x11; // 学习模式
    public static final byte IRLEARNED_DATA_BACK_V2 = 0x12; // 红外已学习数据返回
    public static final byte IRLEARNING_MODE_EXIT_V2 = 0x13; // 退出学习模式
    public static final byte SEND_IR_DATA_V2 = 0x14; // 发送红外数据

    /* 学习方法一的数据 */
    public static final byte[] _IRREMOTE_V2_LEARNING_DATA_METHOD_ONE = {0x03, 0x30, 0x10, 0x40, 0x03, 0x30, 0x52, 0x31};

    /* 学习方法二的数据 */
    public static final byte[] _IRREMOTE_V2_LEARNING_DATA_METHOD_TWO = {0x03, 0x30, 0x20, 0x50, 0x03, 0x30, 0x62, 0x31};

    public static final byte IRREMOTE_PLUG_DATA_BACK = 0x42;// 插座数据返回
    public static final byte IRREMOTE_PLUG_SEND_V2 = 0x44; // 遥控转接器发送数据给 plug

    /**
     * Shares 0x12 with IRLEARNED_DATA_BACK_V2.
     */
    public static final byte M315LEARNED_DATA_BACK = 0x12; // M315已学习数据返回
    public static final byte M433LEARNED_DATA_BACK = 0x22;
    public static final byte SEND_M433_DATA = 0x24;// 发送 M433 数据 主要是窗帘

    @Override
    public String getCMDName(int deviceType, int cmd) {
        if (deviceType == 0) {
            // 0x12d is 301, outside both the 99 to 101 and the 200 to 209 ranges, and gets its own
            // label.
            if (cmd == 0x12d) {
                return "设置摇头";
            } else {
                switch (cmd) {
                    case 99:
                        return "打开";
                    case 100:
                        return "关闭";
                    case 101:
                        return "静音";
                }
                // All ten codes from 200 to 209 share one label, so the name does not say which
                // channel.
                switch (cmd) {
                    case 200:
                    case 201:
                    case 202:
                    case 203:
                    case 204:
                    case 205:
                    case 206:
                    case 207:
                    case 208:
                    case 209:
                        return "频道切换";
                }
            }
        } else {
            if (cmd == 0x12d) {
                return "shake";
            } else {
                switch (cmd) {
                    case 99:
                        return " turn on ";
                    case 100:
                        return " turn off ";
                    case 101:
                        return "mute";
                }
                switch (cmd) {
                    case 200:
                    case 201:
                    case 202:
                    case 203:
                    case 204:
                    case 205:
                    case 206:
                    case 207:
                    case 208:
                    case 209:
                        return " channel switch ";
                }
            }
        }
        // Codes 1 and 2 still get the base on/off names, and any other unmatched code gives an
        // empty string.
        return super.getCMDName(deviceType, cmd);
    }
}
