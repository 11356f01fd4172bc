/*
 * Mutable row object for one doorbell event message: device name and MAC, event id, time and
 * record id.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * Stored cat-eye doorbell event message, one row of table DoorBellCatMsg.
 */
public class CatMsgItemModel extends BaseModel {

	/**
	 * Every int field starts at -1, so a field that was never set reads -1 rather than 0, which
	 * could be a real value.
	 */
	private int id = -1;
	private String devName;
	private String mac;
	private int EventId = -1;
	/**
	 * Unlike the string times of DoorBell, time is an int here; nothing in this class fixes its
	 * unit.
	 */
	private int time = -1;
	private int recordId = -1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public int getEventId() {
		return EventId;
	}

	public void setEventId(int EventId) {
		this.EventId = EventId;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

}
