/*
 * Decodes a curtain reply packet into position bytes and five 8-byte timer blocks. func 0 gives
 * status 0; otherwise the payload is stored and parsed, and status becomes 3 only if parsing did
 * not throw. getTimer hands out the parsed blocks by index.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class CurtainStatus extends Status {

	// Report status
	private byte location;
	private byte syncFlag;
	private byte destLocation;
	
	/**
	 * Parsing never writes this; only setDestLocation2 changes it.
	 */
	private byte destLocation2;
	
	private int seq;
	
	private byte[] timerOne;
	private byte[] timerTwo;
	private byte[] timerThree;
	private byte[] timerFour;
	private byte[] timerFive;
	/**
	 * Hides the inherited data field; getData is overridden so callers receive the payload stored
	 * by this constructor.
	 */
	private byte[] data;

	@Override
	public byte[] getData() {
		return data;
	}
	
	public void setLocation(byte location) {
		this.location = location;
	}

	public void setSyncFlag(byte syncFlag) {
		this.syncFlag = syncFlag;
	}

	public byte getDestLocation() {
		return destLocation;
	}

	public void setDestLocation(byte destLocation) {
		this.destLocation = destLocation;
	}

	public byte getDestLocation2() {
		return destLocation2;
	}

	public void setDestLocation2(byte destLocation2) {
		this.destLocation2 = destLocation2;
	}

	public byte getLocation() {
		return location;
	}

	public byte getSyncFlag() {
		return syncFlag;
	}

	public CurtainStatus(Packet packet) { 
		super(packet);
		
		try {
			if (packet.getFunc() == 0) {
				GLog.d("CallbackManager", "curtainCallBack 回调失败函数" + " seq:" + seq);
				status = 0;
			} else {
				GLog.d("CallbackManager", "curtainCallBack 回调成功函数" + " seq:" + seq);
				data = packet.getData();
				explainData(packet.getData());
				status = 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			GLog.d("CallbackManager", "curtainCallBack 解析数据出错" + " seq:" + seq);
		}
	}

	/**
	 * Layout: byte 0 is location, byte 1 the sync flag, byte 2 the destination, byte 3 is not
	 * read, then timers start at offsets 4, 12, 20, 28 and 36. The last block ends at index 43, so
	 * a payload shorter than 44 bytes makes arraycopy throw, which the constructor catches.
	 */
	private void explainData(byte data[]) {
		int i = 0;

		this.setLocation(data[i++]);
		this.setSyncFlag(data[i++]);
		this.setDestLocation(data[i++]);
		byte one[] = new byte[8];
		byte two[] = new byte[8];
		byte three[] = new byte[8];
		byte four[] = new byte[8];
		byte five[] = new byte[8];
		System.arraycopy(data, 4, one, 0, 8);
		System.arraycopy(data, 12, two, 0, 8);
		System.arraycopy(data, 20, three, 0, 8);
		System.arraycopy(data, 28, four, 0, 8);
		System.arraycopy(data, 36, five, 0, 8);
		// The blocks are new arrays, so later writes to the packet payload do not change them.
		timerOne = one;
		timerTwo = two;
		timerThree = three;
		timerFour = four;
		timerFive = five;
	}

	/**
	 * Index 0 to 4 selects timer one to five. Any other index, or a call after parsing failed,
	 * returns null.
	 */
	public byte[] getTimer(int i) {
		byte[] data = null;
		switch (i) {
		case 0:
			data = timerOne;
			break;
		case 1:
			data = timerTwo;
			break;
		case 2:
			data = timerThree;
			break;
		case 3:
			data = timerFour;
			break;
		case 4:
			data = timerFive;
			break;
		default:
			data = null;
			break;
		}
		return data;
	}

	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}
}
