// Stand-in for the CS2 PPCS NDT SDK (native P2P datagrams to device IDs). There is no P2P network:
// initializing succeeds, and detecting the network or sending to a device fails with -1.
package com.ndt.ppcs_api;

public class NDT_API {
    private static final int NO_NETWORK = -1;

    public static String NDT_PPCS_GetAPIVersion(int[] version) {
        version[0] = 0;
        return "0.0.0.0 (stand-in)";
    }

    public static int NDT_PPCS_Initialize(String initString, int udpPort, String bindIp, String aes128Key) {
        return 0;
    }

    public static int NDT_PPCS_DeInitialize() {
        return 0;
    }

    public static int NDT_PPCS_NetworkDetect(st_NDT_NetInfo info, int timeoutMs) {
        return NO_NETWORK;
    }

    public static int NDT_PPCS_SendTo(String did, byte[] data, int size, int sendMode) {
        return NO_NETWORK;
    }

    public static int NDT_PPCS_RecvFrom(int handle, byte[] buf, int[] size, int timeoutMs) {
        return NO_NETWORK;
    }

    public static int NDT_PPCS_CloseHandle(int handle) {
        return 0;
    }
}
