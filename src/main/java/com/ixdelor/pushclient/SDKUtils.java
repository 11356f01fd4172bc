/*
 * Device and network helpers for the push client: a client id built from a device identifier, a
 * network-availability check, and a blocking ping that TCPManager runs before each send.
 */
package com.ixdelor.pushclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.lang.reflect.Method;

public class SDKUtils {
	/**
	 * 返回机器的唯一标示
	 */
	public static String getCID(Context context) {
		TelephonyManager tpm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tpm.getDeviceId();
		if (deviceId == null) {
			deviceId = getSN(context);
		}
		// The package name's hash is appended in decimal, so two apps on one device get different
		// ids. For example, a hash of -42 turns id abc into abc-42; with no identifier at all, the
		// id is the hash alone.
		return deviceId+context.getPackageName().hashCode();
	}

	public static boolean isNetworkConnected(Context context){
		// A null context or no active network gives false; otherwise the active network's
		// availability decides.
		if(context!=null){
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
			if(activeNetworkInfo!=null){
				return activeNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Fallback order is the two serial-number properties in turn, then the Wi-Fi MAC address, then
	 * an empty string, so the result is never null.
	 */
	public static String getSN(Context context) {
		String[] props = {
				"ro.boot.serialno",
				"ro.serialno"
		};
		for (String prop : props) {
			String value = getAndroidOsSystemProperties(prop);
			if (value != null && !value.isEmpty()) {
				return value;
			}
		}

		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMan.getConnectionInfo();

		String mac = info.getMacAddress();
		if (mac != null && !mac.isEmpty()) {
			return mac;
		}
		return "";
	}

	/**
	 * android.os.SystemProperties.get方法
	 */
	public static String getAndroidOsSystemProperties(String propertyName) {
		String propertyValue = "";
		// Reached by reflection; any failure, such as the class being absent off Android, returns
		// null, and a null value becomes an empty string; getSN treats both as missing.
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getMethod("get", String.class);
			propertyValue = (String) method.invoke(null, propertyName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (propertyValue != null) {
			return propertyValue;
		} else {
			return "";
		}
	}

    public static final boolean pingSync() {
        boolean success = false;
        String result = null;
        synchronized (new byte[1]) {
            Process process = null;
            try {
                // Pings three times with a 30-second deadline, the host taken from the
                // ismart.gateway.host property or a default. Only exit status 0 counts as success;
                // an I/O error or an interrupt gives false.
                process = Runtime.getRuntime().exec("ping -c 3 -w 30 " + System.getProperty("ismart.gateway.host", "www.baidu.com"));
                int status = process.waitFor();
                System.out.println("status = " + status);
                if (status == 0) {
                    result = "success";
                    success = true;
                } else {
                    result = "failed";
                }
            } catch (IOException e) {
                result = "IOException";
            } catch (InterruptedException e) {
                result = "InterruptedException";
            } finally {
                System.out.println("result = " + result);
            }
        }
        return success;
    }
}
