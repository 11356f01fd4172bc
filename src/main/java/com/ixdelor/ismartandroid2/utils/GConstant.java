package com.ixdelor.ismartandroid2.utils;

/**
 * SDK constants.
 */
public class GConstant {

    /**
     * Connectivity state, as NetworkTypes.NONET / WIFI / NOWIFI.
     */
    public enum NetworkType {
        NoNetwork, WifiConnected, MobileConnected
    }
}
