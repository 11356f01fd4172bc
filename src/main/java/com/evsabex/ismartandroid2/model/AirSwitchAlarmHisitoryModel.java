/*
 * Mutable bean for one air-switch alarm record. Each field is null or 0 until its setter runs, and
 * the three int codes are stored as given, so their meaning rests with the code that fills and
 * reads them.
 */
package com.evsabex.ismartandroid2.model;

/**
 * Smart air-switch alarm record fetched from the server, with the local device name and room.
 */
public class AirSwitchAlarmHisitoryModel {

	private String id;
	private String deviceAddr;
	private String devName;
	private String room;
	private String alarmTime;
	/**
	 * These codes default to 0, unlike the -1 defaults of the table models, so an unset code reads
	 * as 0.
	 */
	private int airSwitch;
	private int alarmType;
	private int switchStatus;

	public void setId(String id) {
		this.id = id;
	}

	public void setDeviceAddr(String deviceAddr) {
		this.deviceAddr = deviceAddr;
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

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public int getAirSwitch() {
		return airSwitch;
	}

	public void setAirSwitch(int airSwitch) {
		this.airSwitch = airSwitch;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public int getSwitchStatus() {
		return switchStatus;
	}

	public void setSwitchStatus(int switchStatus) {
		this.switchStatus = switchStatus;
	}

}
