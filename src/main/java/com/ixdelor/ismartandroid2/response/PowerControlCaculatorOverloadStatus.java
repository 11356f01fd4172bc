/*
 * Holds the five alarm thresholds of a power-meter device, each a raw setting byte paired with a
 * value, plus source MAC, signal and seq. PowerControlCaculatorGroupStatus.explainOverLoadData
 * fills it from a 29-byte reply, setting MAC and signal but not seq. getModelJSONObj passes the
 * object to ConvertUtils.getValueJSONObj.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

import java.io.Serializable;

public class PowerControlCaculatorOverloadStatus implements Serializable{

	/**
	 * Fixed stream version for Java serialization; changing it stops previously serialized copies
	 * from deserializing.
	 */
	private static final long serialVersionUID = -5642246028692755759L;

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
	
	public byte getOverVolSet() {
		return OverVolSet;
	}
	public void setOverVolSet(byte OverVolSet) {
		this.OverVolSet = OverVolSet;
	}
	
	
	public long getOverVolVal() {
		return OverVolVal;
	}
	public void setOverVolVal(long OverVolVal) {
		this.OverVolVal = OverVolVal;
	}

	
	
	public byte getUnderVolSet() {
		return UnderVolSet;
	}
	public void setUnderVolSet(byte UnderVolSet) {
		this.UnderVolSet = UnderVolSet;
	}
	
	
	public long getUnderVolVal() {
		return UnderVolVal;
	}
	public void setUnderVolVal(long UnderVolVal) {
		this.UnderVolVal = UnderVolVal;
	}
	
	
	public byte getOverLoadSet() {
		return OverLoadSet;
	}
	/**
	 * The parameter is named OverSet, but the field assigned is OverLoadSet; setUnderLoadSet
	 * follows the same pattern.
	 */
	public void setOverLoadSet(byte OverSet) {
		this.OverLoadSet = OverSet;
	}
	
	
	public long getOverLoadVal() {
		return OverLoadVal;
	}
	public void setOverLoadVal(long OverVal) {
		this.OverLoadVal = OverVal;
	}
	
	
	public byte getUnderLoadSet() {
		return UnderLoadSet;
	}
	public void setUnderLoadSet(byte UnderSet) {
		this.UnderLoadSet = UnderSet;
	}
	
	public long getUnderLoadVal() {
		return UnderLoadVal;
	}
	public void setUnderLoadVal(long UnderVal) {
		this.UnderLoadVal = UnderVal;
	}
	
	public byte getLoadLoseSet() {
		return LoadLoseSet;
	}
	public void setLoadLoseSet(byte LoadLoseSet) {
		this.LoadLoseSet = LoadLoseSet;
	}
	
	public long getLoadLoseVal() {
		return LoadLoseVal;
	}
	public void setLoadLoseVal(long LoadLoseVal) {
		this.LoadLoseVal = LoadLoseVal;
	}


	public JSONObject getModelJSONObj(){
		return ConvertUtils.getValueJSONObj(this);
	}

	/**
	 * Static accessor for the serialization constant, not tied to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}


	private int seq;//序列
	private String deviceMac;//Mac地址
	private int singal;//信号

	/**
	 * Each *Set byte is copied unchanged from the frame, so values above 0x7F read as negative.
	 */
	private byte OverVolSet;          /* 过压设置*/
	/**
	 * Each *Val is decoded from four big-endian unsigned bytes into the range 0..4294967295.
	 */
	private long OverVolVal;          /* 过压值*/
	private byte UnderVolSet;         /* 欠压设置*/
	private long UnderVolVal;         /* 欠压值*/
	private byte OverLoadSet;            /* 过载设置*/
	private long OverLoadVal;            /* 过载值*/
	private byte UnderLoadSet;        /* 欠载设置*/
	private long UnderLoadVal;        /* 欠载值*/
	private byte LoadLoseSet;		  /* 负载丢失设置*/
	private long LoadLoseVal;		  /* 负载丢失值*/
}
