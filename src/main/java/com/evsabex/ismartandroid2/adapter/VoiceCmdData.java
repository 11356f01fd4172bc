/*
 * Holds one voice-command exchange: the recognized text built up fragment by fragment, the target
 * device with its type and version bytes, the command sent, and flags for display side and reply
 * success. The static isChinese switch decides whether fragments are separated by spaces.
 */
package com.evsabex.ismartandroid2.adapter;

import com.ixdelor.ismartandroid2.model.Device;

public class VoiceCmdData {
	// 发送当前指令序号
	private int seq;
	// 设备模型
	private Device deviceModel;
	// 设备类型
	private byte device_type;
	// 设备版本
	private byte device_version;
	// 向设备发送的指令
	private String cmdData;
	// 识别结果
	private StringBuffer result = new StringBuffer();
	// true=接收， false=发送
	private boolean isLeft = false;
	// 设备回复是否成功
	private boolean isOk = false;
	// 二级动作指令
	private int secondaryAction = -1;
	/**
	 * Shared by every instance. When it is false, each appended fragment gets a trailing space, so
	 * it must be set before results are built.
	 */
	public static boolean isChinese;

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	/**
	 * deviceModel must be non-null. Type and version are narrowed to byte, so values over 127
	 * wrap, e.g. version 200 is stored as -56.
	 */
	public VoiceCmdData(Device deviceModel, String result) {
		this.deviceModel = deviceModel;
		this.device_version = (byte) this.deviceModel.getVer();
		this.device_type = (byte) this.deviceModel.getDevicetype();
		this.result.append(result);
		if (!isChinese) {
			this.result.append(" ");
		}
	}

	/**
	 * Leaves the device fields unset. Unlike the other constructor and addResult, it adds no
	 * trailing space even when isChinese is false.
	 */
	public VoiceCmdData(String result) {
		this.result.append(result);
	}

	public void setCmdData(String cmdData) {
		this.cmdData = cmdData;
	}

	public String getCmdData() {
		return this.cmdData;
	}

	public byte getDeviceVersion() {
		return device_version;
	}

	public void setDeviceVersion(String device_version) {
		// Parses a decimal string. Non-numeric input throws NumberFormatException, and "300" wraps
		// to 44 on the byte cast.
		this.device_version = (byte) Integer.parseInt(device_version);
	}

	public Device getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(Device deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void addResult(String result) {
		this.result.append(result);
		if (!isChinese) {
			this.result.append(" ");
		}
	}

	public void setResult(String result) {
		// Replaces all accumulated text, with no trailing space added.
		this.result = new StringBuffer(result);
	}

	public String getResult() {
		// 去掉识别结果中的通配符 .*
		return this.result.toString().replace(".*", "");
	}

	public void setDeviceType(byte device_type) {
		this.device_type = device_type;
	}

	public byte getDeviceType() {
		return device_type;
	}

	public void setIsLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}

	public boolean getIsLeft() {
		return isLeft;
	}

	public void setIsOk(boolean isOk) {
		this.isOk = isOk;
	}

	public boolean getIsOk() {
		return isOk;
	}

	public void setSecondaryAction(int secondaryAction) {
		this.secondaryAction = secondaryAction;
	}

	public int getSecondaryAction() {
		return secondaryAction;
	}

}
