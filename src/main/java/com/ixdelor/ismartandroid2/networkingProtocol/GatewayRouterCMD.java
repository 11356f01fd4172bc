/*
 * Holds command bytes for setting and querying configuration, each with its reply code.
 * getDeviceCMD does not select this class, and names come from DeviceCMD.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class GatewayRouterCMD extends DeviceCMD {
	public static final byte GATEWAY_ROUTER_SET_CONFIG = (byte) 0x10; // 设置配置信息
	public static final byte GATEWAY_ROUTER_QUERY_CONFIG = (byte) 0x11; // 查询配置信息
	public static final byte GATEWAY_ROUTER_SET_CONFIG_BACK = (byte) 0x18; // 设置配置信息返回
	public static final byte GATEWAY_ROUTER_QUERY_CONFIG_BACK = (byte) 0x19; // 查询配置信息返回

}
