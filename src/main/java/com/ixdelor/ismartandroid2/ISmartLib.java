/*
 * Loads the native library when the shared instance is first created, then starts the network
 * service connector when initialize is called. A failed load is only printed, and getInstance
 * still creates and returns the instance.
 */
package com.ixdelor.ismartandroid2;

import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GLog;

public class ISmartLib {
	private static ISmartLib instance;
	private static boolean loadLibary(String libPath) {
		try {
			GLog.v("ISmartLib", "Start Load lib path:"+libPath);
			// A null path loads the library by name from the app's library directories; otherwise
			// the path is loaded as a file.
			if(libPath == null) {
				System.loadLibrary("iSmartAndroid2");
			}else {
				System.load(libPath);
			}
			return true;
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return false;
	}

	public static ISmartLib getInstance(String libPath) {
		if(instance==null) {
			synchronized (ISmartLib.class) {
				loadLibary(libPath);
				GLog.v("ISmartLib", "call getInstance");
				instance = new ISmartLib();
			}
		}
		return instance;
	}
	
	public void initialize() {
		GLog.v("ISmartLib", "ISmartLib initialize");
		NetworkServiceConnector.getInstance();
	}
}
