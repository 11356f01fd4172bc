package com.p2p.pppp_api;

/**
 * Stand-in for the CS2 PPCS P2P library binding (native libPPCS_API). No native code and no
 * network: initialising succeeds, every device is reported offline, reads and writes fail.
 */
public class PPCS_APIs {

    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;

    public static int PPCS_GetAPIVersion() {
        return 0;
    }

    public static int PPCS_Initialize(byte[] initString) {
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_DeInitialize() {
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
        return ERROR_PPCS_DEVICE_NOT_ONLINE;
    }

    public static int PPCS_Check(int handle, st_PPCS_Session session) {
        return ERROR_PPCS_DEVICE_NOT_ONLINE;
    }

    public static int PPCS_Close(int handle) {
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Write(int handle, byte channel, byte[] data, int size) {
        return ERROR_PPCS_DEVICE_NOT_ONLINE;
    }

    public static int PPCS_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
        size[0] = 0;
        return ERROR_PPCS_DEVICE_NOT_ONLINE;
    }
}
