/*
 * Tracks the commands sent on behalf of one listener, identified by a seq number, so that failures
 * can be reported back to it. addCMD records or refreshes a command keyed by its code and payload,
 * and removeCMD drops it once handled. Two sweeps split pending commands by age at 10 seconds:
 * removeCMDTimeOut fails older ones with code -3, and removeErrorOut fails newer ones with the
 * given error code. Each failure goes to the listener's ppcsCmdCallBcakFail, and the removed codes
 * are returned.
 */
package com.p2p.rtdoobell;

import com.p2p.util.DoorBellUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * save cmd sequence
 * 
 */
public class AvCmdSeq {

    private int seq = 0;
    private PPCSCmdListener cmdListener = null;
    private List<AVIOCMD> cmdList = null;

    public AvCmdSeq(int seq, PPCSCmdListener cmdListener) {
        this.seq = seq;
        this.cmdListener = cmdListener;
        this.cmdList = new ArrayList<AVIOCMD>();
    }

    public int getSeq() {
        return seq;

    }

    public PPCSCmdListener getListener() {
        return cmdListener;
    }

    public List<AVIOCMD> getAvIoCmds() {
        return cmdList;
    }

    /**
     * Resending a command with the same code and payload updates the existing entry's time and
     * data instead of adding a duplicate, so at most one entry per code-and-payload pair is kept.
     * The same code with a different payload adds a new entry.
     */
    public void addCMD(int cmdCode, byte[] data) {
        long time = System.currentTimeMillis();

        AVIOCMD avIoCmd = isExistCmd(cmdCode, data);
        if (avIoCmd != null) {
            avIoCmd.cmdSendTime = time;
            avIoCmd.cmdData = data;
        } else {
            AVIOCMD cmd = new AVIOCMD();
            cmd.cmdCode = cmdCode;
            cmd.cmdSendTime = time;
            cmd.cmdData = data;
            this.cmdList.add(cmd);
        }
    }

    /**
     * Works the same as the other addCMD but uses a send time given by the caller.
     */
    public void addCMD(int cmdCode, byte[] data, long time) {

        AVIOCMD avIoCmd = isExistCmd(cmdCode, data);
        if (avIoCmd != null) {
            avIoCmd.cmdSendTime = time;
            avIoCmd.cmdData = data;
        } else {
            AVIOCMD cmd = new AVIOCMD();
            cmd.cmdCode = cmdCode;
            cmd.cmdSendTime = time;
            cmd.cmdData = data;
            this.cmdList.add(cmd);
        }
    }

    /**
     * Removes only the first entry with this code, whatever its payload.
     */
    public void removeCMD(int cmdCode) {

        AVIOCMD avIoCmd = isExistCmd(cmdCode);
        if (avIoCmd != null) {
            this.cmdList.remove(avIoCmd);
        }
    }

    public void removeCMD(int cmdCode, byte[] data) {

        AVIOCMD avIoCmd = isExistCmd(cmdCode, data);
        if (avIoCmd != null) {
            this.cmdList.remove(avIoCmd);
        }
    }

    public List<Integer> removeErrorOut(int errorCode) {
        // get the current time
        long currentTime = System.currentTimeMillis();
        List<Integer> removeList = new ArrayList<Integer>();

        for (int i = 0; i < cmdList.size(); i++) {
            AVIOCMD cmd = cmdList.get(i);
            // Entries with a send time of 0 or less are skipped by both sweeps and stay in the
            // list.
            if (cmd.cmdSendTime > 0) {
                long timer = currentTime - cmd.cmdSendTime;
                // only commands sent within the last 10s fail with the error
                if (timer >= 10000)
                    continue;

                // remove command
                cmdList.remove(cmd);
                // Stepping i back after a removal stops the next entry, which has shifted into
                // slot i, from being skipped.
                i--;
                if (cmdListener != null) {
                    cmdListener.ppcsCmdCallBcakFail(cmd.cmdCode, errorCode);
                }
                removeList.add(cmd.cmdCode);
            }
        }
        return removeList;
    }

    public List<Integer> removeCMDTimeOut() {
        // get the current time
        long currentTime = System.currentTimeMillis();
        List<Integer> removeList = new ArrayList<Integer>();

        for (int i = 0; i < cmdList.size(); i++) {
            AVIOCMD cmd = cmdList.get(i);
            // An entry sent at 1000 ms and checked at 12000 ms has aged 11000 ms, so it is removed
            // with code -3. One sent at 5000 ms has aged 7000 ms and is left for removeErrorOut.
            if (cmd.cmdSendTime > 0) {
                long timer = currentTime - cmd.cmdSendTime;
                // more than 10s
                if (timer < 10000)
                    continue;

                // remove command
                cmdList.remove(cmd);
                // Steps back for the same reason as in removeErrorOut, since the list shrinks
                // under the loop.
                i--;
                if (cmdListener != null) {
                    cmdListener.ppcsCmdCallBcakFail(cmd.cmdCode, -3);
                }
                removeList.add(cmd.cmdCode);
            }
        }
        return removeList;
    }

    /**
     * Payloads are compared as hex strings, so two arrays match when they hold the same bytes. A
     * null payload matches only an entry whose payload is also null; null never matches non-null.
     */
    public AVIOCMD isExistCmd(int cmdCode, byte[] data) {

        for (int i = 0; i < this.cmdList.size(); i++) {
            AVIOCMD cmd = this.cmdList.get(i);
            if (cmd.cmdCode == cmdCode) {
                if (data == null && cmd.cmdData == null) {
                    return cmd;
                }
                if (data != null && cmd.cmdData != null) {
                    String cmdHex = DoorBellUtil.byteArrayToHexString2(cmd.cmdData);
                    String dataHex = DoorBellUtil.byteArrayToHexString2(data);
                    if (cmdHex.equalsIgnoreCase(dataHex)) {
                        return cmd;
                    }
                }
            }
        }
        return null;
    }

    public AVIOCMD isExistCmd(int cmdCode) {

        for (int i = 0; i < this.cmdList.size(); i++) {
            AVIOCMD cmd = this.cmdList.get(i);
            if (cmd.cmdCode == cmdCode) {
                return cmd;
            }
        }
        return null;
    }

    /**
     * Holds one pending command: its code, the time it was recorded in milliseconds, and its
     * payload.
     */
    public class AVIOCMD {

        public int cmdCode;
        public long cmdSendTime;
        public byte[] cmdData;
    }
}
