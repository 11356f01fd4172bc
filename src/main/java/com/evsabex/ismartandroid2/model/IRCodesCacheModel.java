/*
 * Cache record for one infrared code: code, model and brand ids, key, enable flag, code length,
 * device type, display name, code data as text and a remote type. Each int starts at -1 and each
 * string at null until set.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

public class IRCodesCacheModel extends BaseModel{

	/**
	 * Unlike the private fields below, these two status values are public with no accessors; they
	 * also start at -1.
	 */
	public int  TestStatu = -1;
	public int  DownloadStatu = -1;
	
	private int  CodeID = -1;
	private int  ModelID = -1;
	private int  KeyName = -1;
	private int  Enable = -1;
	private int  CodeLen = -1;
	private int brandId = -1;
	private String  DeviceType;
	private String  DisplayName;
	private String  CodeData;
	private String  iremoteType;
	
	
	
	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public String getIremoteType() {
		return iremoteType;
	}

	public void setIremoteType(String iremoteType) {
		this.iremoteType = iremoteType;
	}

	public int getCodeID() {
		return CodeID;
	}

	/**
	 * The parameter name is lowercase, so the assignment reaches the capitalised field without
	 * needing this.
	 */
	public void setCodeID(int codeID) {
		CodeID = codeID;
	}

	public int getModelID() {
		return ModelID;
	}

	public void setModelID(int modelID) {
		ModelID = modelID;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}

	public int getKeyName() {
		return KeyName;
	}

	public void setKeyName(int keyName) {
		KeyName = keyName;
	}

	public String getCodeData() {
		return CodeData;
	}

	public void setCodeData(String codeData) {
		CodeData = codeData;
	}

	public int getEnable() {
		return Enable;
	}

	public void setEnable(int enable) {
		Enable = enable;
	}

	public int getCodeLen() {
		return CodeLen;
	}

	public void setCodeLen(int codeLen) {
		CodeLen = codeLen;
	}

	public String getDeviceType() {
		return DeviceType;
	}

	public void setDeviceType(String deviceType) {
		DeviceType = deviceType;
	}
	
	
	
}
