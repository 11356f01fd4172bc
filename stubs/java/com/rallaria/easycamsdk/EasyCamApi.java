package com.rallaria.easycamsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the EasyCam (LinkBell cat-eye camera) SDK binding (native libEasyCamSdk).
 * No native code and no network: a search finds no camera, a login reports the camera
 * offline, a command fails, push subscription fails.
 */
public final class EasyCamApi {

    private static final int ERR_OFFLINE = -1;
    private static final EasyCamApi instance = new EasyCamApi();

    private final Map<Integer, LoginResultCallback> loginCallbacks = new HashMap<>();
    private final Map<Integer, CommandResultCallback> commandCallbacks = new HashMap<>();
    private EasyCamPlaybackStreamCallback pbAVStreamCallback;

    public interface LoginResultCallback {
        void onLoginResult(int sessionHandle, int errorCode, int notificationToken, int isCharging, int batPercent);
    }

    public interface CommandResultCallback {
        void onCommandResult(int sessionHandle, int errorCode, String data, int seq);
    }

    public interface EasyCamPlaybackStreamCallback {
        void receiveAudioStream(int session, byte[] data, int length, int frameNo, long timestamp, int audioSession);

        void receiveVideoStream(int session, byte[] data, int length, int frameNo, long timestamp, int width,
                                int height, int frameType, int arSession);

        void playRecordEnd(int session, int reason);
    }

    public static class DevListInfo {
        public int devType;
        public String uid;
        public String devName;
        public String fwVer;
    }

    public static EasyCamApi getInstance() {
        return instance;
    }

    public void init() {
    }

    public synchronized void addLogInResultCallback(LoginResultCallback callback, int seq) {
        loginCallbacks.put(seq, callback);
    }

    public int logIn(String uid, String password, String broadcastAddr, int seq, int lanTimeout, int p2pTimeout,
                     int rightH, int rightL) {
        LoginResultCallback callback;
        synchronized (this) {
            callback = loginCallbacks.remove(seq);
        }
        if (callback != null) {
            callback.onLoginResult(ERR_OFFLINE, ERR_OFFLINE, 0, 0, 0);
        }
        return ERR_OFFLINE;
    }

    public int logOut(int sessionHandle) {
        return 0;
    }

    public synchronized void addCommandResultCallback(CommandResultCallback callback, int seq) {
        commandCallbacks.put(seq, callback);
    }

    public synchronized void removeCommandResultCallback(CommandResultCallback callback) {
        commandCallbacks.values().remove(callback);
    }

    /** The reply echoes the command text (it carries its cmdId) with the offline error code. */
    public void sendCommand(int sessionHandle, String cmd, int length, int seq) {
        CommandResultCallback callback;
        synchronized (this) {
            callback = commandCallbacks.get(seq);
        }
        if (callback != null) {
            callback.onCommandResult(sessionHandle, ERR_OFFLINE, cmd, seq);
        }
    }

    public int startSearchDev(int timeoutMs, String broadcastAddr) {
        return 0;
    }

    public DevListInfo[] getDevList() {
        return new DevListInfo[0];
    }

    public int subscribeMessage(String uid, String appName, String service, String token, String devName,
                                int channel) {
        return ERR_OFFLINE;
    }

    public int unSubscribe(String uid, String appName, String service, String token, int channel) {
        return ERR_OFFLINE;
    }

    public void setPBAVStreamCallback(EasyCamPlaybackStreamCallback callback) {
        pbAVStreamCallback = callback;
    }
}
