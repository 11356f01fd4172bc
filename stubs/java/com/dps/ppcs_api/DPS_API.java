// Stand-in for the CS2 PPCS DPS SDK (device push service): there is no push server, so
// initializing and acquiring a token fail with -1.
package com.dps.ppcs_api;

public class DPS_API {
    public static int DPS_Initialize(String server, int port, String aesKey, int reserved) {
        return -1;
    }

    public static int DPS_DeInitialize() {
        return 0;
    }

    public static int DPS_TokenAcquire(byte[] token, int size) {
        return -1;
    }
}
