/*
 * Bean for one outlet timer: the outlet's MAC, an on time and an off time kept as strings, and an
 * order number. The id and orders start at -1, and only the two times can be read back here.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * Outlet on/off timer entry, one row of table times.
 */
public class TimesModel extends BaseModel {

	private int id = -1;
	private String devMac;
	private String timeOpen;
	private String timeClose;
	private int orders = -1;

	public void setId(int id) {
		this.id = id;
	}

	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}

	public String getTimeOpen() {
		return timeOpen;
	}

	public void setTimeOpen(String timeOpen) {
		this.timeOpen = timeOpen;
	}

	public String getTimeClose() {
		return timeClose;
	}

	public void setTimeClose(String timeClose) {
		this.timeClose = timeClose;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

}
