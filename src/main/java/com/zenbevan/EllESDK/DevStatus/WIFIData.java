package com.zenbevan.EllESDK.DevStatus;

/**
 * WiFi credentials written to or read back from a device.
 */
public class WIFIData {
    public String ssid;
    public String pwd;

    /**
     * Both values are kept as given, with no check.
     */
    public WIFIData(String ssid, String pwd) {
        this.ssid = ssid;
        this.pwd = pwd;
    }
}
