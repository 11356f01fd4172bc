/*
 * Links the SDK to the phone's network state and to the stored gateways. init gives GatewayManager
 * the current network type, then registers one listener that passes each later change to it and
 * asks NetworkServiceConnector to refresh gateway status. loadGateway replaces the connector's
 * gateway list with the version and address of each gateway RoomManager returns.
 */
package com.ixdelor.sdk;

import android.content.Context;

import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.sdk.android.network.NetworkManager;

/**
 * Entry of the SDK: hands the gateways kept in the database to the connection layer, and keeps the
 * gateway manager told of the phone's connectivity.
 */
public class ISmartManager {
    /**
     * Kept statically so that repeated init calls register the listener only once.
     */
    private static NetworkManager.NetworkListener networkListener;

    public static synchronized void init(Context context) {
        NetworkManager networkManager = NetworkManager.getInstance(context);
        // Set before listening, so the gateway manager has a type even if no connectivity
        // broadcast ever arrives.
        GatewayManager.getInstance().setNetworkType(networkManager.getNetworkType());
        if (networkListener == null) {
            networkListener = new NetworkManager.NetworkListener() {
                @Override
                public void onNetworkStateChange(GConstant.NetworkType type) {
                    GatewayManager.getInstance().setNetworkType(type);
                    NetworkServiceConnector.getInstance().refreshGatewayStatus();
                }
            };
            networkManager.addListener(networkListener);
        }
    }

    public static void loadGateway(Context context) {
        NetworkServiceConnector connector = NetworkServiceConnector.getInstance();
        // Cleared first so that gateways gone from the database do not stay in the connector's
        // list.
        connector.clearGateway();
        for (GatewayInfo gateway : RoomManager.getInstance(context).getGateways()) {
            connector.addGateway(gateway.getDeviceInfo().getVer(), gateway.getDeviceInfo().getAddr());
        }
    }
}
