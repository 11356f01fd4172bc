// Stand-in for the vendored RxJava BLE client library's Hex helper.
package com.ble.utils;

public class Hex {
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
