/*
 * Keeps one lazily created shared instance. Its initialize step hands the given Android context to
 * the room manager, so callers fetch the instance and then call initialize.
 */
package com.ixdelor.ismartandroid2;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.utils.GLog;

public class ISmartData {
	private static ISmartData instance;

	public static ISmartData getInstance() {
		if(instance==null) {
			synchronized (ISmartData.class) {
				GLog.v("ISmartData", "call getInstance");
				instance = new ISmartData();
			}
		}
		return instance;
	}
	
	public void initialize(Context context) {
		GLog.v("ISmartData", "ISmartLib initialize");
		RoomManagerImp.getInstance(context);
	}
}
