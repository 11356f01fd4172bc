package com.evsabex.ismartandroid2.model;

/**
 * Robot id entry of a doorbell.
 */
public class RobootConfigModel {

	/**
	 * null until setCid is called.
	 */
	private String cid;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

}
