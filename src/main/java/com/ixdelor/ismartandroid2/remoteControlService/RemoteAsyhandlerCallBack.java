package com.ixdelor.ismartandroid2.remoteControlService;

/**
 * Result of a cloud request reduced to its seq and success flag (see AsyncHttpResponseHandlerRealize).
 */
public interface RemoteAsyhandlerCallBack {
    void onCallBack(int seq, boolean success, boolean enable);
}
