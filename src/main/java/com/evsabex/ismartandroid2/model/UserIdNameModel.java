package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * Name of one lock user id on one lock (by lock MAC), one row of table lockUserIdIdentify.
 */
public class UserIdNameModel extends BaseModel {

	/**
	 * -1 means the row has no id yet.
	 */
	private long id = -1;
	private String deviceAddr;
	/**
	 * Kept as text, unlike the int user id in SmartLockModel; together with deviceAddr it says
	 * which lock the name belongs to.
	 */
	private String lockUserId;
	private String userName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public void setDeviceAddr(String deviceAddr) {
		this.deviceAddr = deviceAddr;
	}

	public String getLockUserId() {
		return lockUserId;
	}

	public void setLockUserId(String lockUserId) {
		this.lockUserId = lockUserId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
