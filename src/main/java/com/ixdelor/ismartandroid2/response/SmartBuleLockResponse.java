/*
 * Reads a lock reply: on a non-zero func, parseData takes the func from data[1] and sets status 3
 * when data[2] is 1, otherwise 6. The battery, nbrssi, lastTime and nbPacketId fields are filled
 * only through their setters.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.GLog;

public class SmartBuleLockResponse extends Status {

	private int battery;
	private int nbrssi;
	private String lastTime;
	private int nbPacketId;
	
	public SmartBuleLockResponse(Packet p) {
		super(p);
		if (p == null) return;
		try {
			// A func of 0 and any parse exception only log, leaving status untouched by this
			// class.
			if (p.getFunc() == 0) {
				GLog.d("CallbackManager", "SmartBuleLockResponse 回调失败函数 seq:" + this.seq);
			} else {
				GLog.d("CallbackManager", "SmartBuleLockResponse回调成功函数 seq:" + this.seq);
				parseData(p.getData());
				setSignal(p.getSignal());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseData(byte[] data) {
		func = data[1];
		status = data[2] == 0x01 ? 3 : 6;
		if(func == 4){

		}

	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public int getNbrssi() {
		return nbrssi;
	}

	public void setNbrssi(int nbrssi) {
		this.nbrssi = nbrssi;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getNbPacketId() {
		return nbPacketId;
	}

	public void setNbPacketId(int nbPacketId) {
		this.nbPacketId = nbPacketId;
	}
}
