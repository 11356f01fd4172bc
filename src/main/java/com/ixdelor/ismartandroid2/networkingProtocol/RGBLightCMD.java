/*
 * Holds light command codes and their labels; getDeviceCMD returns this class only for the exact
 * device type 0x10, before any masking. The brightness and color codes are ints whose low byte is
 * 0x03, while the mode codes are bytes. The lookup mixes both kinds in one switch.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class RGBLightCMD extends DeviceCMD {
	/**
	 * RGB暖白调亮
	 */
	public static final int BRIGHTNESS_MORE = 0xFD03;
	/**
	 * RGB暖白调暗
	 */
	public static final int BRIGHTNESS_LESS = 0xFC03;
	/**
	 * RGB暖白取最亮值
	 */
	public static final int BRIGHTNESS_MOST = 0xFF03;
	/**
	 * RGB暖白取最暗值
	 */
	public static final int BRIGHTNESS_LEAST = 0xFE03;
	/**
	 * RGB暖白设置白色
	 */
	public static final int COLOR_WHITE = 0xC103;
	/**
	 * RGB暖白设置黄色
	 */
	public static final int COLOR_YELLOW = 0xC003;
	/**
	 * RGB暖白设置暖色
	 */
	public static final int COLOR_PINK = 0xFA03;
	/**
	 * RGB暖白自然色
	 */
	public static final int COLOR_NATURAL = 0xC503;
	/**
	 * RGB暖白变换色
	 */
	public static final int COLOR_CHANGE = 0xFB03;
	/**
	 * RGB暖白由浅至深蓝
	 */
	public static final int COLOR_BLUE = 0xC203;
	/**
	 * RGB暖白自变绿色
	 */
	public static final int COLOR_GREEN = 0xC303;
	/**
	 * RGB暖白由淺至深红
	 */
	public static final int COLOR_RED = 0xC403;
	/**
	 * RGB暖白自变青紫(紫色红色由浅到深)
	 */
	public static final int COLOR_PURPLE = 0xF003;
	public static final byte SET_TIME = (byte) 0x07;
	public static final byte SETCOLOR = (byte) 0x03;
	public static final byte FREEDOM_MODE = (byte) 0x04;
	public static final byte NIGHT_LIGHT_MODE = (byte) 0x05;
	public static final byte BLINK = (byte) 0x40;// 灯闪

	@Override
	public String getCMDName(int deviceType, int cmd) {
		// SETCOLOR is 3 and every int code here is above 0xFF, so no two cases collide. A caller
		// must pass the full 16-bit value to match, e.g. 0xFD03 gives the brighten label.
		if (deviceType == 0) {
			switch (cmd) {
				case BRIGHTNESS_LESS:
					return "调暗";
				case BRIGHTNESS_MORE:
					return "调亮";
				case BRIGHTNESS_MOST:
					return "设到最亮";
				case BRIGHTNESS_LEAST:
					return "设为最暗";
				case COLOR_NATURAL:
					return "自然色";
				case SETCOLOR:
					return "设置颜色";
				case FREEDOM_MODE:
					return "自由";
			}
		} else {
			switch (cmd) {
				case BRIGHTNESS_LESS:
					return "dim";
				case BRIGHTNESS_MORE:
					return "brighten";
				case BRIGHTNESS_MOST:
					return "set to brightest";
				case BRIGHTNESS_LEAST:
					return "set to darkest";
				case COLOR_NATURAL:
					return "natural color";
				case SETCOLOR:
					return "set color";
				case FREEDOM_MODE:
					return "free";
			}
		}
		// Colors other than COLOR_NATURAL, such as COLOR_RED, and the codes 5, 7 and 0x40 fall
		// through here. The base names only 1 and 2.
		return super.getCMDName(deviceType, cmd);
	}
}
