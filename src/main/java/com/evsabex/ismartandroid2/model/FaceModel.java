/*
 * Mutable row object for one registered face: its uid, user info text, image path and group id,
 * all strings that stay null until set.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * Face registered on a mini doorbell, one row of table FaceGroupConfig.
 */
public class FaceModel extends BaseModel {

	private String uid;
	private String userInfo;
	private String imagePath;
	private String groupId;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

}
