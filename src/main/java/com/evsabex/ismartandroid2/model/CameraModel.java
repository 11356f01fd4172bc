/*
 * Mutable row object for one stored camera login: the camera DID, login name and password, and a
 * reserve text, on top of BaseModel.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * Stored IP-camera credentials: camera DID and login, one row of table camera.
 */
public class CameraModel extends BaseModel {

	/**
	 * Starts at -1, so a model that was never given an id can be told apart from one that has a
	 * real id.
	 */
	private int id = -1;
	private String cameraId;
	private String loginName;
	private String loginPwd;
	private String reserve;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCameraID() {
		return cameraId;
	}

	public void setCameraID(String cameraId) {
		this.cameraId = cameraId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getReserve() {
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

}
