/*
 * Decodes a power-control reply into an on/off flag, start and end times, and raw open and close
 * state bytes. A func of 0x00 marks failure with status 0. Otherwise byte 0 sets on, and through
 * setOn status 1 or 2. Bytes 1-4 and 6-9 go through ConvertUtils.byteToInt2, and bytes 5 and 10
 * are kept as they are.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class PowerControlStatus extends Status{
	private boolean on;
	private int startTime;
	private int endTime;
	private byte openstate;
	private byte closestate;
	
	
	public PowerControlStatus(Packet packet) {
		super(packet);
		try{
			if (packet.getFunc() == 0x00) {
				GLog.d("CallbackManager", "powerControlCallBack回调失败函数 seq:"+this.seq);
				this.status = 0;
			} else {
				GLog.d("CallbackManager", "powerControlCallBack回调成功函数 seq:"+this.seq);
				byte[] data = packet.getData();
				
				// Null or empty data returns here, leaving status as the superclass set it and the
				// other fields at their defaults. A payload of 1 to 10 bytes throws at data[5] or
				// data[10] after setOn; the catch logs it, with both times left at 0.
				if(data==null || data.length < 1){
					return ;
				}
				setOn(data[0]==1);
				openstate = data[5];
				closestate = data[10];
				byte startTemp[] = new byte[4];
			    System.arraycopy(data, 1, startTemp, 0, 4);
			    byte endTemp[] = new byte[4];
			    System.arraycopy(data, 6, endTemp, 0, 4);
			    int startT = ConvertUtils.byteToInt2(startTemp);
			    setStartTime(startT);
			    int endT = ConvertUtils.byteToInt2(endTemp);
				setEndTime(endT);
				
				GLog.d("CallbackManager", "PowerControl startTime========"+startT+"   endTime =========== "+endT );

			}
		}catch(Exception e){
			e.printStackTrace();
			GLog.d("CallbackManager", "PowerControl 数据解析错误....回调失败函数 seq:"+this.seq);
		}
	}
	
	
	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
		if (on) {
			this.status = 1;
		} else {
			this.status = 2;
		}
	}
	/**
	 * Returns the raw byte, unlike OutletStatus, which reduces it to a boolean.
	 */
	public byte getOpenstate() {
		return openstate;
	}

	public void setOpenstate(byte openstate) {
		this.openstate = openstate;
	}
	
	public byte getClosestate() {
		return closestate;
	}

	public void setClosestate(byte closestate) {
		this.closestate = closestate;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	
	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}

}
