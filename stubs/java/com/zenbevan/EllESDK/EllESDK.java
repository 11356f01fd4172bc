package com.zenbevan.EllESDK;

import android.content.Context;

import com.zenbevan.Callback.WifiMsgListener;
import com.zenbevan.EllESDK.DevStatus.OneDev;
import com.zenbevan.EllESDK.DevStatus.WIFIData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EllE device SDK's LAN link (UDP search, WiFi configuration of devices).
 * Nothing is sent: a search finds no device and WiFi requests get no reply.
 */
public class EllESDK {

    private static final EllESDK instance = new EllESDK();

    private final List<OneDev> newDevs = new ArrayList<>();
    private EllE_Listener listener;
    private WifiMsgListener wifiMsgListener;

    public static EllESDK getInstance() {
        return instance;
    }

    public void InitEllESDK(Context context, EllE_Listener listener) {
        this.listener = listener;
    }

    public void setWifiMsgListener(WifiMsgListener listener) {
        this.wifiMsgListener = listener;
    }

    public void startSearchDevs() {
    }

    public void stopSearchDevs() {
    }

    public void closeQurey() {
    }

    public List<OneDev> getNewDevs() {
        return newDevs;
    }

    public void setDevWiFiConfigWithMac(long mac, byte type, byte ver, WIFIData data) {
    }

    public void getDevWiFiConfigWithMac(long mac, byte type, byte ver) {
    }
}
