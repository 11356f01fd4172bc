// Stand-in for the CS2 PPCS NDT SDK's network info struct (filled by NetworkDetect; the stand-in leaves it empty).
package com.ndt.ppcs_api;

public class st_NDT_NetInfo {
    public byte bServerHelloAck;
    String lanIP = "", wanIP = "";
    int lanPort, wanPort;

    public String getLanIP() {
        return lanIP;
    }

    public int getLanPort() {
        return lanPort;
    }

    public String getWanIP() {
        return wanIP;
    }

    public int getWanPort() {
        return wanPort;
    }
}
