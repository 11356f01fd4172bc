/*
 * Bean for one key of a wall switch: the owning device id, the key's index in num, a config mode,
 * and a string value that goes with the mode. Every int starts at -1 until set.
 * SmartWallSwitchConfigActivity stores num from 0, with mode 1 and the key's name as the value.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * Configuration of one key of a smart wall switch, one row of table smartWallSwitchConfig.
 */
public class SmartWallSwitchConfigModel extends BaseModel {

	private int id = -1;
	private int deviceId = -1;
	private int configMode = -1;
	private int num = -1;
	private String value;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getConfigMode() {
		return configMode;
	}

	public void setConfigMode(int configMode) {
		this.configMode = configMode;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
