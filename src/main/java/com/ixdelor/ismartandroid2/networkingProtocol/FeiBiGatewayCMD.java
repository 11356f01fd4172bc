/*
 * Holds command bytes for the gateway that getDeviceCMD returns for device type 0x01, with names
 * coming from DeviceCMD. RECEIVED_INFO_ON_NETWORK_WQUIP shares the value 1 with TURN_ON.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class FeiBiGatewayCMD extends DeviceCMD {
	public static final byte RESET_GW = (byte) 0xa1; // 重置和恢复出厂设置

	public static final byte GET_ONLINE_DEVICE = (byte) 0x81; // 得到在线设备
	public static final byte ALLOW_GATEWAY_TO_NETWORK = (byte) 0x9f; // 允许网关入网

	public static final byte WATTING_NETWORK_EQUIP_RETURN = (byte) 0x9e; // 等待网络设备返回
	public static final byte RECEIVED_INFO_ON_NETWORK_WQUIP = 0x01; // 收到入网信息的设备
}
