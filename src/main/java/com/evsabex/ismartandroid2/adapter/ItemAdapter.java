/*
 * Holds the data for one list entry: a title or title resource id, a background id and a
 * highlighted background id, a boolean state, an attached View, a host name and MAC, a device type
 * and a vendor id. It has no adapter behaviour of its own. The constructors each fill a different
 * subset of these; fields left unset stay null, 0 or false. MyArrayAdapter uses it as its element
 * type.
 */
package com.evsabex.ismartandroid2.adapter;

import android.view.View;

public class ItemAdapter {

	private String title;
	private int bgID;
	private int bgHighLightID;
	private int titleId;
	private boolean state = false;
	private View view;

	private String hostName;
	private String hostMac;
	private String deviceType;

	/**
	 * Set only by the four-argument constructor; there is no setter.
	 */
	private String vendorId;

	public ItemAdapter() {

	}

	public ItemAdapter(String title) {
		this.title = title;
	}

	/**
	 * Overloads are chosen by the second argument's type. ItemAdapter("A", 1, 2) sets bgID and
	 * bgHighLightID, while ItemAdapter("A", "x", 1) sets deviceType and bgID.
	 */
	public ItemAdapter(String title, int bgID, int bgHighLightID) {
		this.title = title;
		this.bgID = bgID;
		this.bgHighLightID = bgHighLightID;
	}

	public ItemAdapter(String title, String deviceType, int bgID) {
		this.title = title;
		this.deviceType = deviceType;
		this.bgID = bgID;
	}

	public ItemAdapter(String title, String deviceType, int bgID, String vendorId) {
		this.title = title;
		this.deviceType = deviceType;
		this.bgID = bgID;
		this.vendorId = vendorId;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setHostMac(String hostMac) {
		this.hostMac = hostMac;
	}

	public String getHostMac() {
		return hostMac;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostName() {
		return hostName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBgId(int bgId) {
		this.bgID = bgId;
	}

	public int getBgId() {
		return bgID;
	}

	/**
	 * Only the (String, int, int) constructor sets this; every other way of building the item
	 * leaves it 0.
	 */
	public int getBgHighLightId() {
		return bgHighLightID;
	}

	public int getTitleId() {
		return titleId;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public boolean getState() {
		return state;
	}

	public void setView(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
