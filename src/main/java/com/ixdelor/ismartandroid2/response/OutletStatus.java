/*
 * Decodes an outlet's on/off state and its open and close timer settings from a reply packet. A
 * func of 0x00 marks failure with status 0. Otherwise byte 0 gives the on flag, and bytes 1-4 and
 * 6-9 go through ConvertUtils.byteToInt2 to give the open and close times. Bytes 5 and 10 are kept
 * as raw state codes.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class OutletStatus extends Status{

	private boolean on;
	private int startTime;
	private int endTime;
	private byte openstate;
	private byte closestate;
	
	
	public OutletStatus(Packet packet) {
		super(packet);
		try{
			if (packet.getFunc() == 0x00) {
				GLog.d("CallbackManager", "ontletCallBack回调失败函数 seq:"+this.seq+" mac:"+this.mac);
				this.status = 0;
			} else {
				GLog.d("CallbackManager", "ontletCallBack回调成功函数 seq:"+this.seq+" mac:"+this.mac);

				byte[] data = packet.getData();
				
				// Null or empty data returns before setOn, so status keeps whatever the superclass
				// set. Data of 1 to 10 bytes passes this check but throws at data[5] or data[10]
				// after setOn has run; the catch logs it, leaving on and status set and both times
				// at 0.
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
			    setOpenTime(startT);
			    int endT = ConvertUtils.byteToInt2(endTemp);
				setCloseTime(endT);
			    
				GLog.d("CallbackManager", "ontletCallBack startTime========"+startT+"   endTime =========== "+endT );

			}
		}catch(Exception e){
			e.printStackTrace();
			GLog.d("CallbackManager", "ontletCallBack 数据解析错误....回调失败函数 seq:"+this.seq);
		}
	}
	
	public boolean isOn() {
		return on;
	}

	/**
	 * Keeps status in step with on: 1 for on, 2 for off.
	 */
	public void setOn(boolean on) {
		this.on = on;
		if (on) {
			this.status = 1;
		} else {
			this.status = 2;
		}
	}
	
	/**
	 * True only for the raw byte 0x01, while getClosestate is true only for 0x02.
	 */
	public boolean getOpenstate() {
		return openstate==0x01;
	}
	
	public boolean getClosestate() {
		return closestate==0x02;
	}
	
	public int getOpenTime() {
		return startTime;
	}

	public void setOpenTime(int startTime) {
		this.startTime = startTime;
	}
	
	public int getCloseTime() {
		return endTime;
	}

	public void setCloseTime(int endTime) {
		this.endTime = endTime;
	}

	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}

}
