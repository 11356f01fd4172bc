// Stand-in for the vendored RxJava BLE client library's BLEUtils.
package com.ble.utils;

public class BLEUtils {
    public static String addZeroHex(String hex) {
        return hex.length() == 1 ? "0" + hex : hex;
    }
}
