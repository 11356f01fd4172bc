// Stand-in for the vendored RxJava BLE client library's BLEDevice bean (a scanned device).
package com.ble.bean;

public class BLEDevice {
    private String mac;
    private String deviceName;
    private String blueBrdInfoStr;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getBlueBrdInfoStr() {
        return blueBrdInfoStr;
    }

    @Override
    public String toString() {
        return "BLEDevice{mac=" + mac + ", deviceName=" + deviceName + "}";
    }
}
