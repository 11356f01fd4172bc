/*
 * Decodes an audible alarm reply packet into an on/off state and a minute count. func 0 means
 * failure with status 0; otherwise the signal is kept and the payload decides the status.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class AudibleAlarmStatus extends Status {
	private int minute = 0;

	public AudibleAlarmStatus(Packet packet) {
		super(packet);
		
		try {
			// Keeps only the low byte of the inherited deviceType.
			deviceType &= 0xFF;
			if (packet.getFunc() == 0) {
				GLog.d("AudibleAlarmStatus回调失败函数" + " seq:" + seq);
				status = 0;
			} else {
				GLog.d("AudibleAlarmStatus回调成功函数" + " seq:" + seq);
				setSignal(packet.getSignal());
				// 3 is provisional: explainData overwrites it with 1 or 2 unless the payload is
				// empty.
				status = 3;
				if(!explainData(packet.getData())){
					GLog.d("AudibleAlarmStatus解析数据出错" + " seq:" + seq);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			GLog.d("wallSwtchCallBack解析数据出错" + " seq:" + seq);
		}
	}

	private boolean explainData(byte data[]) {
		if (data == null || data.length == 0)
			return false;

		status = (data[0] == 1) ? 1 : 2;// 设备状态
		// Read after status is set, so a one-byte payload leaves status at 1 or 2 and then throws,
		// which the constructor's catch logs.
		minute = data[1];
		return true;
	}

	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}

	public boolean isOn() {
		return status == 1;
	}

	public int getMinute() {
		return minute;
	}

}
