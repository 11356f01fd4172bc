/*
 * Holds outlet command bytes only, with no lookup of its own, and getDeviceCMD does not return
 * this class. SET_TIMER and NONE share 0x03, and UPLOAD_STATUS_DATA is negative once cast to a
 * byte.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

/**
 * 指令参考 DeviceCMD
 */
public class OutletCMD extends DeviceCMD {
	public static final byte ON_ALL = (byte) 0x09;
	public static final byte OFF_ALL = (byte) 0x0A;
	public static final byte ON = (byte) 0x01;
	public static final byte OFF = (byte) 0x02;
	public static final byte SET_TIMER = (byte) 0x03;
	public static final byte NONE = (byte) 0x03;
	public static final byte CANCLE = (byte) 0x04;
	public static final byte REVERSE = (byte) 0x10;
	public static final byte UPLOAD_STATUS_DATA = (byte) 0xFC;

}
