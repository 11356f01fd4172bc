/*
 * Decodes a power-meter reply into live readings, five timer entries and overload thresholds,
 * choosing by payload length. The constructor first builds generalStatus from the same packet. A
 * func of 0x00 then marks it failed, and any other func runs explainData, with exceptions caught
 * and logged. explainData hands the same bytes to three parsers: a 29-byte payload fills
 * generalStatus and a new overload object, a 44-byte payload fills the timer array, and a parser
 * whose length does not match yields null.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Locale;

public class PowerControlCaculatorGroupStatus extends Status{
	private PowerControlCaculatorAlertTime[] alertTimeArray;
	private PowerControlCaculatorOverloadStatus overloadStatus;
	
	private PowerControlCaculatorStatus generalStatus;

	public PowerControlCaculatorGroupStatus(Packet packet) {
		super(packet);
		generalStatus = new PowerControlCaculatorStatus(packet);
		try{
			if(packet.getFunc() == (byte)0x00){
				GLog.d("CallbackManager", "powerControlCaculatorCallBack回调失败函数 seq:"+this.seq);
				// Failure is written into generalStatus's status, not into this object's own
				// status field.
				this.generalStatus.setDeviceStatu(0);
			}else{
				GLog.d("CallbackManager", "powerControlCaculatorCallBack回调成功函数 seq:"+this.seq);
				this.explainData(packet);
			}
		}catch(Exception e){
			e.printStackTrace();
			GLog.d("CallbackManager", "powerControlCaculatorCallBack解析数据出错 seq:"+this.seq);
		}
		
	}

	public PowerControlCaculatorStatus getGeneralStatus() {

		return generalStatus;
	}

	public PowerControlCaculatorAlertTime[] getAlertTimeArray() {
		return alertTimeArray;
	}

	public void setAlertTimeArray(PowerControlCaculatorAlertTime[] alertTimeArray) {
		this.alertTimeArray = alertTimeArray;
	}
	
	
	public PowerControlCaculatorOverloadStatus getOverloadStatus() {
		return overloadStatus;
	}

	public void setOverloadStatus(PowerControlCaculatorOverloadStatus overloadStatus) {
		this.overloadStatus = overloadStatus;
	}

	public void explainData(Packet packet){

		// The return value is ignored because generalStatus is filled in place; on a 44-byte
		// payload it keeps only what its constructor set.
		this.explainPowerControlStatus(this.generalStatus, packet);
		this.setAlertTimeArray(this.explainTimmingData(new PowerControlCaculatorAlertTime[5], packet));
		this.setOverloadStatus(this.explainOverLoadData(new PowerControlCaculatorOverloadStatus(), packet));
		this.mac = ConvertUtils.boxAddrByteArrayToString(packet.getSrcMac()).toUpperCase(Locale.CHINA);
		this.setSignal(packet.getSignal());
	}

/**
 * 将设备传过来的数据进行处理
 * @param pC 控制的状态对象
 * @param p 读到的原始数据
 * @return 返回一个处理以后的对象
 */
	private PowerControlCaculatorStatus explainPowerControlStatus(PowerControlCaculatorStatus pC , Packet p){
		byte[] values = null;
		values = p.getData();
		// Payload layout: byte 0 is device status, byte 1 is alert status with the sync bit, and
		// bytes 4-8 are five alarm flags. Five 4-byte big-endian values follow at offsets 9, 13,
		// 17, 21 and 25, the last ending exactly at 29.
		if(pC == null || values == null || values.length != 29 ){ 		/* 检查地址合法行以及数据的正确性*/
			return null ;
		}
		pC.setSignal(p.getSignal());
		pC.setMac(ConvertUtils.boxAddrByteArrayToString(p.getSrcMac()).toUpperCase(Locale.CHINA));

		pC.setDeviceStatu(values[0]);
		// The device status byte is also copied into this object's status, as a signed value, so
		// 0xFF becomes -1.
		this.status = (int) values[0];
		pC.setDeviceAlertStatus(values[1]);
		// The mask 0x02 gives 0 or 2, so synTime is true when the sync bit is set.
		pC.setSynTime((values[1]&0x02) == 0X02);

		
		pC.setOverVolAlarm(values[0x04]);
		pC.setUnderVolAlarm(values[0x05]);
		pC.setOverLoadAlarm(values[0x06]);
		pC.setUnderLoadAlarm(values[0x07]);
		pC.setLoadLoseAlarm(values[0x08]);

		// One 4-byte buffer is reused for every value, which works because byteToLong reads it
		// before the next copy overwrites it.
		byte[] valueTemp = new byte[4];
		System.arraycopy(values, 0x09, valueTemp, 0, 4);
		pC.setVolVal(byteToLong(valueTemp));

		System.arraycopy(values, 0x0d, valueTemp, 0, 4);
		pC.setCurVal(byteToLong(valueTemp));

		System.arraycopy(values, 0x11, valueTemp, 0, 4);
		pC.setPowerVal(byteToLong(valueTemp));

		System.arraycopy(values, 0x15, valueTemp, 0, 4);
		pC.setEnergyVal(byteToLong(valueTemp));

		System.arraycopy(values, 0x19, valueTemp, 0, 4);
		pC.setTotalEnergy(byteToLong(valueTemp));
		return pC ;
	}

	private PowerControlCaculatorAlertTime[] explainTimmingData(PowerControlCaculatorAlertTime[] pA,Packet po){
		byte[] values = po.getData();
		// 44 is a 4-byte header, which is skipped, plus five 8-byte entries.
		if(values == null || values.length!=44){

			return null;
		}else{

			if(pA == null || pA.length != 5){
				pA = new PowerControlCaculatorAlertTime[] {new PowerControlCaculatorAlertTime(),new PowerControlCaculatorAlertTime(),new PowerControlCaculatorAlertTime(),new PowerControlCaculatorAlertTime(),new PowerControlCaculatorAlertTime()};
			}

			// Entry i starts at 4+i*8 with number, enable flag, repeat flag and weekday, then four
			// bytes of time; for i = 2 these are bytes 20-23 and 24-27. explainData passes an
			// array of five nulls, so each entry is created here.
			for(int i=0;i<pA.length;i++){
				if(pA[i] == null) {
					pA[i] = new PowerControlCaculatorAlertTime();
				}
				pA[i].setSingal(po.getSignal());
				pA[i].setDeviceMac(ConvertUtils.boxAddrByteArrayToString(po.getSrcMac()).toUpperCase(Locale.CHINA));
				pA[i].setNumber(values[4+i*8]);
				pA[i].setSetStatus(values[4+i*8+1]);
				pA[i].setRepeatFlag(values[4+i*8+2]);
				pA[i].setWeek(values[4+i*8+3]);
				byte[] ctmp = new byte[4];
				System.arraycopy(values, 4+i*8+4, ctmp, 0, 4);
				pA[i].setUTCSec(byteToLong(ctmp));

			}
			return pA;
		}


	}

	private  PowerControlCaculatorOverloadStatus explainOverLoadData(PowerControlCaculatorOverloadStatus pO , Packet p){

		byte[] values = null;
		values = p.getData();
		if(pO == null || values == null || values.length != 29){
			return null ;
		}

		pO.setSingal(p.getSignal());
		pO.setDeviceMac(ConvertUtils.boxAddrByteArrayToString(p.getSrcMac()).toUpperCase(Locale.CHINA));

		// Five groups of a flag byte followed by a 4-byte big-endian value: 4/5-8, 9/10-13,
		// 14/15-18, 19/20-23 and 24/25-28.
		pO.setOverVolSet(values[4]);

		byte[] v = new byte[4];
		System.arraycopy(values, 0x05, v, 0, 4);
		pO.setOverVolVal(byteToLong(v));

		pO.setUnderVolSet(values[9]);
		System.arraycopy(values, 0x0A, v, 0, 4);
		pO.setUnderVolVal(byteToLong(v));

		pO.setOverLoadSet(values[14]);
		System.arraycopy(values, 0x0F, v, 0, 4);
		pO.setOverLoadVal(byteToLong(v));

		pO.setUnderLoadSet(values[19]);
		System.arraycopy(values, 0x14, v, 0, 4);
		pO.setUnderLoadVal(byteToLong(v));

		pO.setLoadLoseSet(values[24]);
		System.arraycopy(values, 0x19, v, 0, 4);
		pO.setLoadLoseVal(byteToLong(v));


		return pO ;



	}



	/**
	 * 字节转成长整型
	 */
	private static long byteToLong(byte[] b ){ 
		// Reads b as a big-endian unsigned number: each byte is mapped to 0..255 and scaled by
		// 256^(length-1-i). For example {0x00,0x00,0x01,0xF4} gives 256+244 = 500. An empty array
		// gives 0.
		long s = 0L;    
		long s0;  

		for(int i=0;i<b.length;i++){
			s0 = (long)((b[i]>=0?(long)b[i]:(long)(256+b[i]))*Math.pow(256, b.length-1-i)); 
			s += s0; 
		} 
		return s;  
	} 

	/**
	 * 长整形转成字节码
	 */
	private static byte[] longToByteArr(long n){
		// Splits n into base-256 digits, lowest first, then reverses them into a big-endian 4-byte
		// array. For 500, b becomes {244,1,0,0} and {0,0,1,244} is returned. n is expected in
		// 0..0xFFFFFFFF, which needs at most four digits.
		int i=0;
		byte[] b =new byte[4];
		GLog.v("PowerControlCaculator"," time:"+n);
		while((n/256)>0){
			long remain = n%256;
			b[i]=(byte) remain;
			n=n/256;
			i++;
		}
		b[i]=(byte)(n%256);
		GLog.v("PowerControlCaculator", " "+b[i+1-1]);
		byte[] p_b = new byte[4];
		for(int j=0;j<4;j++){
			p_b[j] = b[4-j-1];
		}
		return p_b;
	}


}
