// Stand-in for the TUTK IOTC SDK's Camera (P2P session to an IP camera over libIOTCAPIs/libAVAPIs):
// there is no camera, so a LAN search finds none and commands go nowhere (the last IO control of
// each type is kept: lastIOCtrl).
package com.tutk.IOTC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Camera {
    public static final int DEFAULT_AV_CHANNEL = 0;
    public static final int CONNECTION_STATE_NONE = 0;

    public static int init() {
        return 0;
    }

    public static st_LanSearchInfo[] SearchLAN() {
        return new st_LanSearchInfo[0];
    }

    public int getSessionState() {
        return CONNECTION_STATE_NONE;
    }

    private final Map<Integer, byte[]> sentIOCtrl = new ConcurrentHashMap<>();

    public void sendIOCtrl(int avChannel, int type, byte[] data) {
        sentIOCtrl.put(type, data);
    }

    /** The data of the last IO control of this type sent (no camera took it), or null. */
    public byte[] lastIOCtrl(int type) {
        return sentIOCtrl.get(type);
    }

    private String mUID;

    /** Opens the P2P session to the camera with this UID; here no camera answers, so it stays offline. */
    public void connect(String uid) {
        mUID = uid;
    }

    public String getUID() {
        return mUID;
    }

    public void start(int avChannel, String viewAccount, String viewPassword) {
    }

    public void startShow(int avChannel, boolean runSoftwareDecode) {
    }

    public void stopShow(int avChannel) {
    }

    public void startListening(int avChannel) {
    }

    public void stopListening(int avChannel) {
    }

    public void stop(int avChannel) {
    }
}
