/*
 * Holds one set of live power-meter readings: sync flag, alert status, five alarm flags and five
 * measured values. The device status has no field of its own; it lives in the inherited status
 * field behind getDeviceStatu and setDeviceStatu. The constructor only passes the packet to the
 * superclass, and PowerControlCaculatorGroupStatus fills the rest through the setters.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

public class PowerControlCaculatorStatus extends  Status{

	/**
	 * Set from bit 0x02 of payload byte 1.
	 */
	private boolean synTime ;           /*判断时间是否同步*/
	/**
	 * Holds all of payload byte 1, sync bit included, as a signed value, so a set sync bit alone
	 * makes it 2.
	 */
	private int deviceAlertStatus;  /*设备工作状态 0正常 其他不正常*/
	
	/**
	 * Alarm flags are raw payload bytes widened to int, so 0x80..0xFF arrive as -128..-1.
	 */
	private int overVolAlarm ;      /*过压告警 0 无告警 其他告警*/
	private int UnderVolAlarm ;     /*欠压告警 0 无告警 其他告警*/
	private int OverLoadAlarm ;     /*过载告警 0 无告警 其他告警*/
	private int UnderLoadAlarm ;    /*欠载告警 0 无告警 其他告警*/
	private int LoadLoseAlarm ;     /*负载丢失告警 0 无告警 其他告警*/
	/**
	 * Measured values are unsigned 32-bit big-endian numbers, 0..4294967295, held in a long.
	 */
	private long VolVal;            /*电压值 (单位mV) */
	private long CurVal;            /*电流值 (单位mA)*/
	private long PowerVal;          /*有功功率 (单位mW)*/
	private long EnergyVal;         /*无功功率 (单位mW)*/
    private long TotalEnergy;       /*总电量 (单位：度)*/

    public boolean hasSynTime() {
		return synTime;
	}
	public void setSynTime(boolean synTime) {
		this.synTime = synTime;
	}

	public int getDeviceStatu() {
		return this.status;
	}
	public void setDeviceStatu(int deviceStatu) {
		this.status = deviceStatu;
	}

	public int getDeviceAlertStatus() {
		return deviceAlertStatus;
	}
	public void setDeviceAlertStatus(int deviceAlertStatus) {
		this.deviceAlertStatus = deviceAlertStatus;
	}
	
	@Override
	public void setMac(String mac){
		this.mac = mac;
	}
	
	public int getOverVolAlarm()
	{
		return this.overVolAlarm;
	}
	public void setOverVolAlarm(int val)
	{
		this.overVolAlarm = val;	
	}
	public int getUnderVolAlarm()
	{
		return this.UnderVolAlarm;
	}
	public void setUnderVolAlarm(int val)
	{
		this.UnderVolAlarm = val;	
	}
	public int getOverLoadAlarm()
	{
		return this.OverLoadAlarm;
	}
	public void setOverLoadAlarm(int val)
	{
		this.OverLoadAlarm = val;
			
	}
	public int getUnderLoadAlarm()
	{
		return this.UnderLoadAlarm;
	}
	public void setUnderLoadAlarm(int val)
	{
		this.UnderLoadAlarm = val;	
	}
	public int getLoadLoseAlarm()
	{
		return this.LoadLoseAlarm;
	}
	public void setLoadLoseAlarm(int val)
	{
		this.LoadLoseAlarm = val;
	}
	public long getVolVal()
	{
		return this.VolVal;
	}
	public void setVolVal(long val)
	{
		this.VolVal = val;
	}
	public long getCurVal()
	{
		return this.CurVal;
	}
	public void setCurVal(long val)
	{
		this.CurVal = val;
	}
	public long getPowerVal()
	{
		return this.PowerVal;
	}
	public void setPowerVal(long val)
	{
		this.PowerVal = val;
	}
	public long getEnergyVal()
	{
		return this.EnergyVal;
	}
	public void setEnergyVal(long val)
	{
		this.EnergyVal = val;
	}
	public long getTotalEnergy()
	{
		return this.TotalEnergy;
	}
	public void setTotalEnergy(long val)
	{
		this.TotalEnergy = val;
	}


	public PowerControlCaculatorStatus(Packet packet) {
		super(packet);
		
			
		
	}

    @Override
    public JSONObject getModelJSONObj(){
		return ConvertUtils.getValueJSONObj(this);
	}
 
}
