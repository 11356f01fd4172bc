// Stand-in for HiSilicon's HisiLink library (sends Wi-Fi credentials to a device by UDP multicast,
// native): nothing is sent; startMulticast returns at once.
package com.hisilicon.hisilinkapi;

public class HisiLibApi {
    public static int setNetworkInfo(int secType, int userInfo, int reserved, int localIp, String ssid, String pwd, String ext) {
        return 0;
    }

    public static int startMulticast() {
        return 0;
    }

    public static int stopMulticast() {
        return 0;
    }
}
