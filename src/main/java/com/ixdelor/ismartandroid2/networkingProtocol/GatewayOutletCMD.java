/*
 * Holds command bytes for a gateway outlet with a main and a secondary switch, and labels them;
 * getDeviceCMD returns this class for device type 0. Only the secondary-switch on and off codes,
 * 0x23 and 0x24, get their own label here, in Chinese when deviceType is 0 and in English
 * otherwise. Every other code, including the main-switch codes, goes to DeviceCMD.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class GatewayOutletCMD extends DeviceCMD {
	public static final byte GATEWAY_OUTLET_TURN_ON_MAIN_SWITCH = 0x21; // 打开主开关
	public static final byte GATEWAY_OUTLET_TURN_OFF_MAIN_SWITCH = 0x22; // 关闭主开关
	public static final byte GATEWAY_OUTLET_TURN_ON_SECONDARY_SWITCH = 0x23; // 打开分开关
	public static final byte GATEWAY_OUTLET_TURN_OFF_SECONDARY_SWITCH = 0x24; // 关闭分开关

	public static final byte GATEWAY_OUTLET_TAKE_BACK_MAIN_SWITCH = 0x31; // 回收主开关
	public static final byte GATEWAY_OUTLET_TAKE_BACK_SECONDARY_SWITCH = 0x32; // 回收分开关

	public static final byte GATEWAT_OUTLET_QUERY_TIMER = 0x42; // 查询定时
	public static final byte GATEWAT_OUTLET_SET_TIMER = 0x43; // 设置定时
	public static final byte GATEWAT_OUTLET_TIMER_BACK = 0x54; // 设置定时返回

	public static final byte GATEWAT_OUTLET_OPEN_DEVICE_FIND = 0x44; // 打开设备寻找
	public static final byte GATEWAT_OUTLET_CLOSE_DEVICE_FIND = 0x45; // 关闭设备寻找
	public static final byte GATEWAT_OUTLET_DEVICE_ALREAD_FOUND_BACK = 0x46; // 设备已经找的到返回
	public static final byte GATEWAT_OUTLET_QUERY_DEVICE_ALREAD_FOUND = 0x47; // 设备已经找的到查询

	@Override
	public String getCMDName(int deviceType, int cmd) {
		if(deviceType == 0){
			switch (cmd) {
			case GATEWAY_OUTLET_TURN_ON_SECONDARY_SWITCH:
				return "打开分开关";
			case GATEWAY_OUTLET_TURN_OFF_SECONDARY_SWITCH:
				return "关闭分开关";
		}
		}else{
			switch (cmd) {
				case GATEWAY_OUTLET_TURN_ON_SECONDARY_SWITCH:
					return "turn on branch";
				case GATEWAY_OUTLET_TURN_OFF_SECONDARY_SWITCH:
					return "turn off branch";
			}
		}
		// The main-switch codes 0x21 and 0x22 are neither 1 nor 2, so the base returns an empty
		// string for them.
		return super.getCMDName(deviceType, cmd);
	}
}
