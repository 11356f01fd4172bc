/*
 * Delivers each pushed message to the app as a command packet.
 */
package com.p2p.rtdoobell;

/**
 * 推送监听
 */
public interface PPCSPushListener {
    void pushMsg(AVIOCmdPacket pkt);

}
