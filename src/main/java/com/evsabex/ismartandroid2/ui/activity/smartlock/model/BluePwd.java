/*
 * Plain data holder for a temporary Bluetooth-lock password: a config id, a user name, the
 * password data and a start and end time, each read and written through a getter and setter with
 * no checks or conversion.
 */
package com.evsabex.ismartandroid2.ui.activity.smartlock.model;

/**
 * Temporary Bluetooth-lock password as the server returns it.
 */
public class BluePwd {

	private String configId;
	private String userName;
	private String data;
	/**
	 * The start and end times are kept as raw long values; nothing here checks that the start
	 * comes before the end.
	 */
	private long startTime;
	private long endTime;

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
