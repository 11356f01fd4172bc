/*
 * Represents a robot device whose timer task sends a find-device command carrying its MAC,
 * skipping the send while no device MAC is set. Every reply is stored and passed straight to the
 * registered listener.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.RobotStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.TimerTask;

public class Robot extends AbstarctDevice<RobotStatus>{

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	private String ip;
	
	public Robot(String boxMac, String deviceMac) {
		super(80, 0, boxMac, deviceMac);
	}

	/**
	 * Sends a find-device command carrying the device type, version and this device's MAC, under a
	 * seq drawn from the given head.
	 */
	public void sentAckToBox(int seqH){
		int seq = netService.getSeq(seqH);
		GLog.d("LZP","发送查找语音盒子请求"+",seq:"+seq);
		sendFindDeviceCMD((byte)deviceType, (byte)ver,(byte)-1, seq, ConvertUtils.boxAddrStringToByteArray(deviceMac),null);
	}

	@Override
	protected TimerTask createTimeTask() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if(getDeviceMac() == null){
					return;
				}
				GLog.v("LZP", "RobotDevice createTimeTask");
				sentAckToBox(seqH);
				}
			};
		return  task ;
	};
	/**
	 * Stores the reply and notifies the listener without calling the super implementation.
	 */
	@Override
	public void callbackSuccess(RobotStatus obj) {
		status = obj;
		if (callbackInterface != null)
			callbackInterface.onSuccess(status);
		
	}

	@Override
	public void callbackFail(RobotStatus obj) {
		status = obj;
		if(callbackInterface!=null)
			callbackInterface.onFail(status);
	}

}
