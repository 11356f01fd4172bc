/*
 * Parses a reply from a colour light whose red, green, blue and white levels arrive as two-byte
 * values. parseData sets the on flag and mode, and only while the light is on does it go further.
 * In that case, resultMaxNum reads the levels, calcBrightness derives a percentage, and the
 * colours are rescaled so the brightest reaches 255. The full-scale constants act as the
 * brightness divisors.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class RgbLightStatus extends Status {
	private static final long serialVersionUID = 3706665843158557213L;
	//红绿蓝满全值
	public static int redfixfull = 0x200;
	public static int greenfixfull = 0x200;
	public static int bluefixfull = 0x200;
	// 白光满全值
	public static int whitefixfull = 0x200;

	private boolean ison;
	private boolean freedommode;
	private int red = 0;
	private int green = 0;
	private int blue = 0;
	private int white = 0;
	private int brightness;
	private int maxNum = 0;

	public RgbLightStatus(Packet p) {
		super(p);
		if (p == null) return;
		// A func of 0 leaves every field at its default; a parse exception keeps fields already
		// written and skips setSignal.
		try {
			if (p.getFunc() == 0) {
				GLog.d("CallbackManager", "rgbLightCallBack回调失败函数 seq:" + this.seq);
			} else {
				GLog.d("CallbackManager", "rgbLightCallBack回调成功函数 seq:" + this.seq);
				parseData(p.getData(), true);
				setSignal(p.getSignal());
			}
		} catch (Exception e) {
			e.printStackTrace();
			GLog.d("CallbackManager", "rgbLightCallBack解析数据错误 seq:" + this.seq);
		}
	}

	public void setIson(boolean ison) {
		this.ison = ison;
	}

	public void setFreeMode(boolean freedommode) {
		this.freedommode = freedommode;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public void setWhite(int white) {
		this.white = white;
	}
	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}
	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getMaxNum() {
		return maxNum;
	}
	public int getBrightness() {
		return brightness;
	}

	public boolean isOn() {
		return ison;
	}

	public boolean isFreeMode() {
		return freedommode;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	public int getWhite() {
		return white;
	}

	// status[0] on/off; status[1] mode;
	// status[2][3] rgb_red;
	// status[4][5] rgb_green;
	// status[6][7] rgb_blue;
	// status[8][9] yw_white;
	private void parseData(byte[] data, boolean isgateway) {

		if (!isgateway) {
			this.ison = false;
			this.status = 0;
			this.freedommode = false;
			maxNum = 0;
			white = 0;
			blue = 0;
			green = 0;
			red = 0;
		} else {
			if (data[0] > 1) {
				this.ison = false;
				this.status = 2;
			} else {
				this.ison = true;
				this.status = 1;
			}

			// Mode values up to 1, including negative bytes, set freedom mode; 2 to 127 clear it.
			if (data[1] > 1) {
				this.freedommode = false;
			} else {
				this.freedommode = true;
			}

			// When the light is off, the colour, white, brightness and maximum fields keep their
			// defaults of 0.
			if(ison) {
				// resultMaxNum must run first, because it fills red, green, blue and white, which
				// calcBrightness and the rescaling then read.
				maxNum = resultMaxNum(data);

				calcBrightness();

				GLog.d("xgw", "red:" + red + ",green:" + green + ",blue:" + blue + ",white:" + white + ",bright:" + brightness);

				// Example: red 256, green 128, blue 0 and white 0 give a maximum of 256 and
				// brightness 50, then red 255, green 127 and blue 0. When white is set,
				// calcBrightness has already zeroed the colours, so they stay 0.
				if (maxNum != 0) {
					red = (int) ((255.0 * red) / maxNum);
					green = (int) ((255.0 * green) / maxNum);
					blue = (int) ((255.0 * blue) / maxNum);
				}
			}
		}
	}

	// red,green,blue,white 各两字节，高位在前
	private int resultMaxNum(byte[] data) {
		this.red = (data[2]&0xff) * 256 + (data[3]&0xff);
		this.green = (data[4]&0xff) * 256 + (data[5]&0xff);
		this.blue = (data[6]&0xff) * 256 + (data[7]&0xff);
		this.white = (data[8]&0xff) * 256 + (data[9]&0xff);

		// Only the colour channels count toward the maximum; white is left out.
		int mRGB = this.red > this.green ? this.red : this.green;
		int mMaxNum = mRGB > this.blue ? mRGB : this.blue;
		return mMaxNum;
	}

	private void calcBrightness() {
		if (white > 0) {
			// Rounds as the colour levels do, so the level sent reads back the same. Example: white 256 gives 50.
			brightness = Math.round(((float)white / whitefixfull) * 100);
			red = 0;
			green = 0;
			blue = 0;
		} else {
			// 亮度数 = MAX值 / 满全值 * 100
			brightness = Math.round(((float)maxNum / redfixfull) * 100);
		}
	}

	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}
}
