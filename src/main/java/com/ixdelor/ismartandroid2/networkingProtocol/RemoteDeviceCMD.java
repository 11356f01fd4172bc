/*
 * Command codes for remote device traffic, each written as a high byte and a low byte. The high
 * byte picks the group: 0x01 for device control and 0x02 for gateway status. Each return code
 * keeps its request's high byte, with the low byte one higher, e.g. QUERY_CMD_STATUS 0x01/0x03 is
 * answered by 0x01/0x04.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class RemoteDeviceCMD {

	/**
	 * SEND_CMD 发送控制命令
	 */
	public static final byte SEND_CMD_H = (byte) 0x01;
	public static final byte SEND_CMD_L = (byte) 0x01;
	
	/**
	 * SEND_CMD_BACK 发送控制命令后U2S显示器返回
	 */
	public static final byte SEND_CMD_BACK_H = (byte) 0x01;
	public static final byte SEND_CMD_BACK_L = (byte) 0x02;
	
	/**
	 * QUERY_CMD_STATUS 控制单品发送状态查询命令
	 */
	public static final byte QUERY_CMD_STATUS_H = (byte) 0x01;
	public static final byte QUERY_CMD_STATUS_L = (byte) 0x03;
	
	/**
	 * QUERY_CMD_STATUS_BACK 控制单品发送状态查询返回命令
	 */
	public static final byte QUERY_CMD_STATUS_BACK_H = (byte) 0x01;
	public static final byte QUERY_CMD_STATUS_BACK_L = (byte) 0x04;
	
	/**
	 * QUERY_GATEWAY_STATUS 查询网关状态命令
	 */
	public static final byte QUERY_GATEWAY_STATUS_H = (byte) 0x02;
	public static final byte QUERY_GATEWAY_STATUS_L = (byte) 0x01;
	
	/**
	 * QUERY_GATEWAY_STATUS_BACK 查询网关状态返回
	 */
	public static final byte QUERY_GATEWAY_STATUS_BACK_H = (byte) 0x02;
	public static final byte QUERY_GATEWAY_STATUS_BACK_L = (byte) 0x02;

}
