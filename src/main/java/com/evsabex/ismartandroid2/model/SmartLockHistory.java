/*
 * Bean for one lock event: the user, the lock's MAC, the time as text, the device's name and room,
 * the event type, how the lock was opened, and a read flag. The id and every int start at -1 until
 * a setter fills them. devMac, room and read have setters but no getters here.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * Door-lock open or alarm record, one row of table smartLockAlarmHistory.
 */
public class SmartLockHistory extends BaseModel {

	private long id = -1;
	private String userName;
	private String devMac;
	/**
	 * The time stays a string, so no date parsing or time zone is applied here.
	 */
	private String time;
	private String devName;
	private String room;
	private int type = -1;
	private int openMethod = -1;
	private int read = -1;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOpenMethod() {
		return openMethod;
	}

	public void setOpenMethod(int openMethod) {
		this.openMethod = openMethod;
	}

	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setRead(int read) {
		this.read = read;
	}

}
