/*
 * Serializable holder for the fields of a lock response frame. It does no parsing or checking
 * itself, so every value is whatever a caller sets and defaults to 0. creID is a long, unlike the
 * other fields, which are int.
 */
package com.ixdelor.ismartandroid2.response;

import java.io.Serializable;

public class FBLockResponse implements Serializable{
	/**
	 * Fixed, so serialized instances stay readable after changes that keep the fields compatible,
	 * instead of relying on an identifier computed from the class.
	 */
	private static final long serialVersionUID = 5806261997573530209L;
	private int startSign;
	private int effeLenth;
	private int responseCmd;
	private long creID;
	private int lockResponse;
	private int respStatus;
	private int xorCheck;
	private int endSign;

	public int getStartSign() {
		return startSign;
	}

	public void setStartSign(int startSign) {
		this.startSign = startSign;
	}

	public int getEffeLenth() {
		return effeLenth;
	}

	public void setEffeLenth(int effeLenth) {
		this.effeLenth = effeLenth;
	}

	public int getResponseCmd() {
		return responseCmd;
	}

	public void setResponseCmd(int responseCmd) {
		this.responseCmd = responseCmd;
	}

	public long getCreID() {
		return creID;
	}

	public void setCreID(long creID) {
		this.creID = creID;
	}

	public int getLockResponse() {
		return lockResponse;
	}

	public void setLockResponse(int lockResponse) {
		this.lockResponse = lockResponse;
	}

	public int getRespStatus() {
		return respStatus;
	}

	public void setRespStatus(int respStatus) {
		this.respStatus = respStatus;
	}

	public int getXorCheck() {
		return xorCheck;
	}

	public void setXorCheck(int xorCheck) {
		this.xorCheck = xorCheck;
	}

	public int getEndSign() {
		return endSign;
	}

	public void setEndSign(int endSign) {
		this.endSign = endSign;
	}

}
