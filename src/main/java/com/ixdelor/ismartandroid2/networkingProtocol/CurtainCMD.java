/*
 * Holds curtain command bytes and labels them. Cases 17, 18, 33 and 34 equal the open and close
 * constants for the two curtain layers, and 3 is STOP. Other codes, such as SET_LOCATION or
 * SET_TIMER, fall back to DeviceCMD. getDeviceCMD selects this class when the low byte of the
 * device type is 0x42.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class CurtainCMD extends DeviceCMD {
	public static final byte CURTAIN_OPEN_BU = 0x11;
	public static final byte CURTAIN_OPEN_SA = 0x12;
	public static final byte CURTAIN_CLOSE_BU = 0x21;
	public static final byte CURTAIN_CLOSE_SA = 0x22;
	public static final byte STOP = 0x03;
	public static final byte SET_LOCATION = 0x02;
	public static final byte SET_TIMER = 0x04;

	@Override
	public String getCMDName(int deviceType, int cmd) {
		if (deviceType == 0) {
            switch (cmd) {
                case 17:
                    return " 打开布帘 ";
                case 18:
                    return " 打开纱帘 ";
                case 33:
                    return " 关闭布帘 ";
                case 34:
                    return " 关闭纱帘 ";
                case 3:
                    return "停止";
            }
        } else {
            switch (cmd) {
                case 17:
                    return " open布帘 ";
                case 18:
                    return " open纱帘 ";
                case 33:
                    return " close布帘 ";
                case 34:
                    return " close纱帘 ";
                case 3:
                    return " stop ";
            }
        }
		// Codes 1 and 2 still get the generic on/off names from the base.
		return super.getCMDName(deviceType, cmd);
	}

}
