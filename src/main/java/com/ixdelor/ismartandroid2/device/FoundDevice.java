/*
 * Holds one device reported by a gateway, parsed from a packed reply buffer or built from known
 * values.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.utils.ConvertUtils;

public class FoundDevice {
	public int deviceType;
	public int deviceVersion;
	public String deviceMac;
	


	// each device record takes 10 bytes: type, version, 8-byte address
	public FoundDevice(byte[] data,int num) {

		// Record num starts at byte 10*num; e.g. num 2 reads bytes 20–29. Type is read unsigned,
		// version as a signed byte.
		this.deviceType =data[0+(10*num)]&0xff;
		this.deviceVersion =data[1+(10*num)];

		byte[] d = new byte[8];
		System.arraycopy(data, 2+(10*num), d, 0, d.length);
		deviceMac = ConvertUtils.boxAddrByteArrayToString(d);
	}

	public FoundDevice(String mac, int type, int version) {
		deviceMac = mac;
		deviceType = type;
		deviceVersion = version;

	}
}
