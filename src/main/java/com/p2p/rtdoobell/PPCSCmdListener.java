/*
 * Reports a command's reply packet, or its command code and error code.
 */
package com.p2p.rtdoobell;

public interface PPCSCmdListener {
    void ppcsCmdCallBcakSuccess(AVIOCmdPacket packet);

    void ppcsCmdCallBcakFail(int cmd, int err);
}
