/*
 * Turns a pairing reply into status codes. A func of 0 gives status 0 and records the source MAC
 * in upper case; any other func gives status 3 with the signal. The constructor leaves
 * matchSuccess false, and only setMatchSuccess changes it.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Locale;

public class SafetyMatchResponse extends Status {
	private boolean matchSuccess;
	public SafetyMatchResponse(Packet p) {
		super(p);
		if (p == null) return;
		try {// 安全
			if (p.getFunc() == 0) {
				GLog.d("CallbackManager", "safetyCallback回调失败函数 seq:" + this.seq);
				mac = ConvertUtils.boxAddrByteArrayToString(p.getSrcMac()).toUpperCase(Locale.CHINA);
				status = 0;
			} else {
				GLog.d("CallbackManager", "safetyCallback回调成功函数 seq:" + this.seq);
				setSignal(p.getSignal());
				status = 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			GLog.d("CallbackManager", "safetyCallback解析数据出错 seq:" + this.seq);
		}
	}
	
	public boolean isMatchSuccess() {
		return matchSuccess;
	}
	public void setMatchSuccess(boolean matchSuccess) {
		this.matchSuccess = matchSuccess;
	}
	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}
}
