/*
 * Reads temperature, humidity, light level and a presence flag from a sensor reply packet. First
 * it refreshes seq, func, signal and the upper-cased source MAC from the packet.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

import java.util.Locale;

/** 红外传感器表 */
public class PIREnvironmentStatus  extends Status {

	private static final long serialVersionUID = -5137960892034484253L;
	private int temperature;// 温度
	private int humidity;// 湿度
	private int illumination;// 光照强度
	private boolean detected;// 时候有人测量

	
	
	public PIREnvironmentStatus(Packet packet) {
		super(packet);
		
		this.seq = packet.getSeq();
		this.func = packet.getFunc();
		this.signal = packet.getSignal();
		this.mac = ConvertUtils.boxAddrByteArrayToString(packet.getSrcMac())
				.toUpperCase(Locale.CHINA);

		if (packet.getFunc() != 0x00) { // 只有这种情况下才解（请参照Func对象的返回状态）

			byte[] mTemp = packet.getData();

			// Each reading is two big-endian unsigned bytes, so 0x01,0x2C gives 1*256+44 = 300.
			// The presence byte 9 is compared as a signed byte, so only 1..127 count as detected.
			// There is no try/catch here, so data under 10 bytes throws out of the constructor.
			this.detected = mTemp[9] > 0;
			humidity= (mTemp[4]&0xFF)*256+(mTemp[5]&0xFF);
			temperature= (mTemp[2]&0xFF)*256+(mTemp[3]&0xFF);
			illumination= (mTemp[6]&0xFF)*256+(mTemp[7]&0xFF);

		}

	}

	public int getTemperature() {
		return temperature;
	}

	public int getHumidity() {
		return humidity;
	}

	public int getIllumination() {
		return illumination;
	}

	public boolean isDetected() {
		return detected;
	}


	

}
