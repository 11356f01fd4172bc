/*
 * Holds one gateway's connection state: how it is reached (LAN, REMOTE, OFFLINE or UNKNOW), its
 * control server address and port, its local address, and a map of device index statuses keyed by
 * string. Identity rests on the MAC alone, so two instances whose MACs differ only in letter case
 * are equal. The public constructor upper-cases the MAC, so instances built through it that are
 * equal also share a hash code.
 */
package com.ixdelor.ismartandroid2.aidl;

import com.ixdelor.ismartandroid2.response.GatewayResponse;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GatewayStatus {
	public static final int LAN = 1;
	public static final int REMOTE = 2;
	public static final int OFFLINE = 0;
	public static final int UNKNOW = -1;
	private int seq;
	private int ver;
	private String mac;
	private int onlineStatus = OFFLINE;
	private String controlSrvIpaddr;
	private int controlSrvPort;
	/**
	 * Defaults to the IPv4 limited broadcast address and port 3000 until a setter supplies the
	 * gateway's own local address.
	 */
	private String localIP = "255.255.255.255";
	private int localPort = 3000;
	/**
	 * Package-visible and replaced wholesale by setDeviceList; getDeviceList returns this same
	 * map, not a copy.
	 */
	Map<String, GatewayResponse.DeviceIndexStatus> deviceList = new HashMap<String, GatewayResponse.DeviceIndexStatus>();
	
	GatewayStatus() {
		
	}
	
	public GatewayStatus(String mac, int onlineStatus) {
		// Upper-cases with a fixed locale so the stored MAC does not depend on the phone's default
		// locale; a null mac throws here.
		this.mac = mac.toUpperCase(Locale.CHINA);
		this.onlineStatus = onlineStatus;
	}
	
	public int getSeq() {
		return seq;
	}
	
	public void setSeq(int seq) {
		this.seq = seq;
	}
	
	public int getVer() {
		return ver;
	}
	
	public void setVer(int ver) {
		this.ver = ver;
	}
	
	public String getMac() {
		return mac;
	}
	
	public int getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public String getControlSrvIpaddr() {
		return controlSrvIpaddr;
	}
	
	public void setControlSrvIpaddr(String controlSrvIpaddr) {
		this.controlSrvIpaddr = controlSrvIpaddr;
	}
	
	public int getControlSrvPort() {
		return controlSrvPort;
	}
	
	public void setControlSrvPort(int controlSrvPort) {
		this.controlSrvPort = controlSrvPort;
	}

	public String getLocalIP() {
		return localIP;
	}

	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null){
			return false;
		}
		if (!(o instanceof GatewayStatus)) {
			return false;
		}
		GatewayStatus vo = (GatewayStatus) o;
		if (mac.equalsIgnoreCase(vo.mac)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return mac.hashCode();
	}
	
	public Map<String, GatewayResponse.DeviceIndexStatus> getDeviceList() {
		return deviceList;
	}
	
	public void setDeviceList(Map<String, GatewayResponse.DeviceIndexStatus> deviceList) {
		this.deviceList = deviceList;
	}
}
