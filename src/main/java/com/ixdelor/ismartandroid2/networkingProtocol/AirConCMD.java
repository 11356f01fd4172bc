/*
 * Names air-conditioner commands for display. Codes 99 and 100 get power labels, in Chinese when
 * deviceType is 0 and in English otherwise. Codes 16 to 30 get a temperature label, and any other
 * code falls back to DeviceCMD. getDeviceCMD returns this class for device type 0xF220.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class AirConCMD extends DeviceCMD {

	@Override
	public String getCMDName(int deviceType, int cmd) {
		if (deviceType == 0) {
			switch (cmd) {
			case 99:
				return "打开";
			case 100:
				return "关闭";
			}
		} else {
			switch (cmd) {
			case 99:
				return " turn on ";
			case 100:
				return " turn off ";
			}
		}
		// Temperature labels are the same in both languages, e.g. cmd 24 gives 24℃ for any
		// deviceType.
		switch (cmd) {
			case 16:
				return "16℃";
			case 17:
				return "17℃";
			case 18:
				return "18℃";
			case 19:
				return "19℃";
			case 20:
				return "20℃";
			case 21:
				return "21℃";
			case 22:
				return "22℃";
			case 23:
				return "23℃";
			case 24:
				return "24℃";
			case 25:
				return "25℃";
			case 26:
				return "26℃";
			case 27:
				return "27℃";
			case 28:
				return "28℃";
			case 29:
				return "29℃";
			case 30:
				return "30℃";
		}

		return super.getCMDName(deviceType, cmd);
	}
}
