/*
 * Turns a reply packet from an RGB plus warm/white light controller into readable state. The
 * constructor checks the packet's func, then parseData reads the on flag, mode and timer. After
 * that, resultRGB and resultYW turn the raw channel levels into brightness percentages and
 * full-scale colour values. Both helpers write the same instance fields that the getters and
 * ConvertUtils.getValueJSONObj later read, and setters let callers overwrite any parsed value.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class RGBYWLightControlStatus extends Status {
	private static final long serialVersionUID = 3706665843158557214L;
	//红绿蓝满全值
	public static int redfixfull = 0xff;
	public static int greenfixfull = 0xff;
	public static int bluefixfull = 0xff;
	// 白暖满全值
	public static int whitefixfull = 0xff;
	public static int yellowfixfull = 0xff;

	private boolean ison;
	private boolean freedommode;
	private int red = 0;
	private int green = 0;
	private int blue = 0;
	private int rgbBrightness = 0;
	private int yellow = 0;
	private int white = 0;
	private int ywRatio = 0;
	private int ywBrightness = 0;
	/**
	 * Largest raw RGB level before rescaling; ywMaxNum holds the larger of the rebuilt white and
	 * yellow values.
	 */
	private int rgbMaxNum = 0;
	private int ywMaxNum = 0;
	private int timer = 0;

	public RGBYWLightControlStatus(Packet p) {
		super(p);
		if (p == null) return;
		// A func of 0 only logs, leaving every field at its default; an exception while parsing
		// keeps whatever fields were already written and skips setSignal.
		try {
			if (p.getFunc() == 0) {
				GLog.d("CallbackManager", "rgbywLightCallBack回调失败函数 seq:" + this.seq);
			} else {
				GLog.d("CallbackManager", "rgbywLightCallBack回调成功函数 seq:" + this.seq);
				parseData(p.getData(), true);
				setSignal(p.getSignal());
			}
		} catch (Exception e) {
			e.printStackTrace();
			GLog.d("CallbackManager", "rgbywLightCallBack解析数据错误 seq:" + this.seq);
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

	public void setRGBBrightness(int rgbBrightness) {
		this.rgbBrightness = rgbBrightness;
	}

	public void setYellow(int yellow) {
		this.yellow = yellow;
	}

	public void setWhite(int white) {
		this.white = white;
	}

	public void setYWRatio(int ywRatio) {
		this.ywRatio = ywRatio;
	}

	public void setYWBrightness(int ywBrightness) {
		this.ywBrightness = ywBrightness;
	}

	public void setTimer(int timer) {
		this.timer = timer;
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

	public int getRGBBrightness() {
		return rgbBrightness;
	}

	public int getWhite() {
		return white;
	}

	public int getYellow() {
		return yellow;
	}

	public int getYWRatio() {
		return ywRatio;
	}

	public int getYWBrightness() {
		return ywBrightness;
	}

	public int getTimer() {
		return timer;
	}

	// status[0] on/off; status[1] mode; status[2] timer; status[3] rgb_red;
	// status[4] rgb_green; status[5] rgb_blue; status[6] yw_white;
	// status[7] yw_yellow;
	private void parseData(byte[] data, boolean isgateway) {

		// The constructor always passes true, so this reset branch runs only if another caller
		// passes false.
		if (!isgateway) {
			this.ison = false;
			this.status = 0;
			this.freedommode = false;
			rgbMaxNum = 0;
			blue = 0;
			green = 0;
			red = 0;
			ywMaxNum = 0;
			yellow = 0;
			white = 0;
		} else {
			GLog.d("xgw", "data---------status[0]:" + (data[0] & 0xff));
			// data[0] is compared as a signed byte: 2 to 127 mean off with status 2, and anything
			// else means on with status 1.
			if (data[0] > 1) {
				this.ison = false;
				this.status = 2;
			} else {
				this.ison = true;
				this.status = 1;
			}
			GLog.d("xgw", "data---------ison:" + this.ison);

			if (data[1] == 0) {
				this.freedommode = false;
			} else {
				this.freedommode = true;
			}

			this.timer = data[2] & 0xff;
			GLog.d("xgw", "data---------timer:" + this.timer);
			resultRGB(data);
			resultYW(data);
		}
	}

	// red,green,blue 0～255 0%~100%
	private void resultRGB(byte[] data) {
		this.red = Integer.valueOf(data[3]) & 0xff;
		this.green = Integer.valueOf(data[4]) & 0xff;
		this.blue = Integer.valueOf(data[5]) & 0xff;

		GLog.d("xgw", "data---------red:" + red + ",green:" + green + ",blue:" + blue);

		// Example: raw 128, 64, 0 gives a maximum of 128 and brightness round(128 / 255 * 100) =
		// 50, then the channels rescale to 255, 127 and 0 so the brightest one reaches full scale.
		int mRED = this.red > this.green ? this.red : this.green;
		rgbMaxNum = mRED > this.blue ? mRED : this.blue;

		// 亮度数 = MAX值 / 255(最大值，亮度100%) * 100
		rgbBrightness = Math.round(((float) (rgbMaxNum) / redfixfull) * 100);

		// With all channels at 0 there is nothing to scale, and the colour stays black rather than
		// dividing by zero.
		if (rgbMaxNum > 0) {
			red = (int) ((255.0 * red) / rgbMaxNum);
			green = (int) ((255.0 * green) / rgbMaxNum);
			blue = (int) ((255.0 * blue) / rgbMaxNum);
		}

		this.red = red > 255 ? 255 : red;
		this.green = green > 255 ? 255 : green;
		this.blue = blue > 255 ? 255 : blue;
		GLog.d("xgw", "red:" + red + ",green:" + green + ",blue:" + blue + ",rgbBrightness:" + rgbBrightness);
	}

	// white,yellow 0～255 0%~100%
	private void resultYW(byte[] data) {
		this.white = Integer.valueOf(data[6]) & 0xff;
		this.yellow = Integer.valueOf(data[7]) & 0xff;
		GLog.d("xgw", "data----------white:" + white + ",yellow:" + yellow);

		// The warm and white levels are summed, so brightness is their combined share of full
		// scale, clamped to 0..100; for example, white 100 and yellow 50 give 150 / 255 and a
		// brightness of 59.
		float mWhite = (float) (white + yellow) / whitefixfull;

		ywBrightness = Math.round((mWhite) * 100);
		ywBrightness = (ywBrightness < 0 ? 0 : ywBrightness);
		ywBrightness = (ywBrightness <= 100 ? ywBrightness : 100);

		// White is divided back by that share to rebuild a pair totalling whitefixfull: the
		// example gives white 170, yellow 85 and a ratio of 33. With no light at all, white is set
		// to full and yellow to 0.
		if (ywBrightness > 0) {
			white = (int) (white / mWhite);
			white = (white <= 255 ? white : 255);
		} else {
			white = whitefixfull;
		}

		yellow = whitefixfull - white;

		ywMaxNum = white > yellow ? white : yellow;

		ywRatio = Math.round(((float) (yellow) / whitefixfull) * 100);

		GLog.d("xgw", "white:" + white + ",yellow:" + yellow + ",ywBrightness:" + ywBrightness + ",ywRatio:" + ywRatio);
	}

	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}
}
