/*
 * Mutable row object for one custom remote button: label, owning device id, tag, x and y position,
 * and type.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * One button of a user-designed IR remote (label, grid position, IR key tag), one row of table custom.
 */
public class CustomModel extends BaseModel {

	/**
	 * Every int starts at -1, which marks a value that was never set.
	 */
	private int id = -1;
	private String name;
	private int deviceId = -1;
	private int tag = -1;
	/**
	 * x and y are stored exactly as given; nothing here checks them against a grid size.
	 */
	private int x = -1;
	private int y = -1;
	private int type = -1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
