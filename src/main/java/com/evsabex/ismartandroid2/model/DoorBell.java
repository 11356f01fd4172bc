/*
 * Mutable row object for one doorbell event of a MAC: a local id and a server id, device type,
 * function code, a path, a time string and a data text.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * Mini-doorbell visitor or push event of one doorbell MAC, one row of table DoorBellConfig.
 */
public class DoorBell extends BaseModel {

	/**
	 * The int fields start at -1 to mark them unset, and the strings start null.
	 */
	private int id = -1;
	private String serverId;
	private int deviceType = -1;
	private String mac;
	private int fun = -1;
	private String path;
	/**
	 * time is kept as text; this class neither parses nor checks it.
	 */
	private String time;
	private String data;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getFun() {
		return fun;
	}

	public void setFun(int fun) {
		this.fun = fun;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setData(String data) {
		this.data = data;
	}

}
