/*
 * Decodes an environment sensor reply into a smoke alert, seven 16-bit readings and a date-time.
 * func 0 gives status 0; otherwise the signal is kept, status is set to 3 and explainData fills
 * the fields. Because status is set first, a payload of the wrong length still reports 3 with
 * every reading left at 0.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.GLog;

public  class EnvironmentStatus extends Status {

	private int year;
	// 当前时间切割
	private int month;
	private int day;
	private int hour;
	private int minus;
	private int seconds;

	// 解析数据
	private int smokeAlert;                                 //烟雾报警
	private int temperature;
	private int humidity;
	private int PM1_0;
	private int PM2_5;
	private int AQI;
	private int illumination;
	private int lumen;

	public EnvironmentStatus(Packet packet){

		super(packet);

		try {
			if (packet.getFunc() == 0) {
				GLog.d("CallbackManager", "enviromentCallBack回调失败函数" + " seq:" + seq);
				status = 0;
			} else {
				GLog.d("CallbackManager", "enviromentCallBack回调成功函数" + " seq:" + seq);
				setSignal(packet.getSignal());
				status = 3;
				explainData(packet.getData());

			}
		} catch (Exception e) {
			e.printStackTrace();

			GLog.d("CallbackManager", "enviromentCallBack 数据解析错误....回调失败函数" + " seq:" + seq);

		}

	}

	/**
	 * Accessors over the inherited seq field.
	 */
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getSmokeAlert() {
		return smokeAlert;
	}
	public void setSmokeAlert(int smokeAlert) {
		this.smokeAlert = smokeAlert;
	}
	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public int getPM1_0() {
		return PM1_0;
	}

	public void setPM1_0(int pM1_0) {
		PM1_0 = pM1_0;
	}

	public int getPM2_5() {
		return PM2_5;
	}

	public void setPM2_5(int pM2_5) {
		PM2_5 = pM2_5;
	}

	public int getAQI() {
		return AQI;
	}

	public void setAQI(int aQI) {
		AQI = aQI;
	}

	public int getIllumination() {
		return illumination;
	}

	public void setIllumination(int illumination) {
		this.illumination = illumination;
	}

	public int getLumen() {
		return lumen;
	}

	public void setLumen(int lumen) {
		this.lumen = lumen;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinus() {
		return minus;
	}

	public void setMinus(int minus) {
		this.minus = minus;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	private void explainData(byte[] data) {
		// Exactly 21 bytes are accepted: 1 alert byte, 14 bytes for seven readings, then 6
		// date-time bytes.
		if (data == null || (data.length != 21))
			return;

		// The alert byte is taken as a signed byte, so raw values 128 to 255 come out negative.
		setSmokeAlert(data[0]);                                  //0
        // Each reading is big-endian and unsigned: the high byte shifted left by 8 plus the low
        // byte, giving 0..65535. For example, 0x01 and 0x2C give 256 + 44 = 300.
        setTemperature((dataTodecimal(data[1]) << 8)
                + dataTodecimal(data[2]));
        setHumidity((dataTodecimal(data[3]) << 8)
                + dataTodecimal(data[4]));
        setPM1_0((dataTodecimal(data[5]) << 8)
                + dataTodecimal(data[6]));
        setPM2_5((dataTodecimal(data[7]) << 8)
                + dataTodecimal(data[8]));
        setAQI((dataTodecimal(data[9]) << 8)
                + dataTodecimal(data[10]));
        setIllumination((dataTodecimal(data[11]) << 8)
                + dataTodecimal(data[12]));
        setLumen((dataTodecimal(data[13]) << 8)
                + dataTodecimal(data[14]));      //14
		
		// Each date-time field comes from one signed byte, so it ranges from -128 to 127.
		setYear(data[15]);  //15
		setMonth(data[16]);
		setDay(data[17]);
		setHour(data[18]);
		setMinus(data[19]);
		setSeconds(data[20]) ;   //20
		
	}

	/**
	 * Turns a byte into its unsigned value through a hex-string round trip, which gives the same
	 * result as a & 0xFF: -1 becomes "ff" and then 255, and 0x2C becomes "2c" and then 44.
	 */
	public static int dataTodecimal(byte a) {
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.toHexString(a & 0xFF));
		return Integer.valueOf(sb.toString(), 16);
	}
}
