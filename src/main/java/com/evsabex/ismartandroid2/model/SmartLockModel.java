package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * Saved smart-lock credential of one lock device (lock user id, encrypted password, last use), one row of table smartLock.
 */
public class SmartLockModel extends BaseModel {

	/**
	 * -1 in id, deviceId and userId means not yet set; SmartNBLockActivity sets deviceId and
	 * userId before storing a new record.
	 */
	private long id = -1;
	private int deviceId = -1;
	private int userId = -1;
	/**
	 * Holds the DES-encrypted lock password, or an empty string when none is saved.
	 */
	private String pwd;
	// Starts at 0, not -1: the column is NOT NULL and a new record is stored before it is set.
	private long lastTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

}
