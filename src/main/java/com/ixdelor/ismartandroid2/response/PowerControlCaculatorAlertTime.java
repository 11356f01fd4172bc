/*
 * Holds one timer entry of a power-meter device: entry number, enable flag, repeat flag, weekday
 * and time, plus the source MAC and signal. PowerControlCaculatorGroupStatus fills five of these
 * from a 44-byte reply. getModelJSONObj hands the object to ConvertUtils.getValueJSONObj.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

public class PowerControlCaculatorAlertTime {

	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	 
	
	public String getDeviceMac() {
		return deviceMac;
	}
	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	
	public int getSingal() {
		return singal;
	}
	public void setSingal(int singal) {
		this.singal = singal;
	}
	
	public byte getNumber() {
		return number;
	}
	public void setNumber(byte number) {
		this.number = number;
	}
	
	public byte getSetStatus() {
		return setStatus;
	}
	public void setSetStatus(byte setStatus) {
		this.setStatus = setStatus;
	}
	
	
	public byte getRepeatFlag() {
		return RepeatFlag;
	}
	public void setRepeatFlag(byte repeatFlag) {
		RepeatFlag = repeatFlag;
	}
	
	public byte getWeek() {
		return Week;
	}
	public void setWeek(byte week) {
		Week = week;
	}


	public long getUTCSec() {
		return UTCSec;
	}
	public void setUTCSec(long uTCSec) {
		UTCSec = uTCSec;
	}


	/**
	 * The group parser never sets seq, so it stays 0 in parsed entries.
	 */
	private int seq;//序列
	private String deviceMac;//Mac地址
	private int singal;//信号
	private byte number; /* 这个地方是用来显示定时的次数的*/

	private byte setStatus;    /* 0x00，关闭；0x01，开启；*/
	private byte RepeatFlag;   /* 0 单次有效 1重复有效*/
	private byte Week;         /* 星期 例如0x00（星期日）,0x01（星期一），依此类推*/
	/**
	 * Decoded from four big-endian unsigned bytes, so it ranges from 0 to 4294967295 and is never
	 * negative.
	 */
	private long UTCSec;       /* 定时时间单位为UTCSec*/

	public JSONObject getModelJSONObj(){
		return ConvertUtils.getValueJSONObj(this);
	}

}
