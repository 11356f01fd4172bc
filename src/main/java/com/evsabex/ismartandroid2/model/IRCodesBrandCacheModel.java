package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * Cached IR brand entry (display name per device type and language), one row of table IRCodesBrandCache.
 */
public class IRCodesBrandCacheModel extends BaseModel {

	/**
	 * CodeID starts at -1 and the strings at null until set.
	 */
	private int CodeID = -1;
	private String DisplayName;
	private String language;
	private String iremoteType;
	private String DeviceType;

	public void setCodeID(int CodeID) {
		this.CodeID = CodeID;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String DisplayName) {
		this.DisplayName = DisplayName;
	}

	public void setDeviceType(String DeviceType) {
		this.DeviceType = DeviceType;
	}

	public void setIremoteType(String iremoteType) {
		this.iremoteType = iremoteType;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

}
