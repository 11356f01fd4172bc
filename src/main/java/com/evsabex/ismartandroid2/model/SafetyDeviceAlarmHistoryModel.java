/*
 * Mutable row object for one security-sensor alarm: owning user, device MAC, type and name, room,
 * time, an int alarm type and a read flag.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * Security-sensor alarm record, one row of table alarmHistory.
 */
public class SafetyDeviceAlarmHistoryModel extends BaseModel {

	/**
	 * id and type start at -1 to mark them unset, while every string field starts null.
	 */
	private int id = -1;
	private String userName;
	private String devMac;
	private String time;
	private String devType;
	private String devName;
	private String room;
	private int type = -1;
	/**
	 * read is a String rather than a boolean, so isRead returns the stored text, or null if it was
	 * never set.
	 */
	private String read;

	public void setId(int id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDevMac() {
		return devMac;
	}

	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String isRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

}
