/*
 * Keeps the registry of AvCmdSeq entries, one per registered listener, and runs lookups and
 * cleanup sweeps across them. A listener registers to get its seq number, and that seq later finds
 * its AvCmdSeq for recording commands. getAvCmdSeqList finds every entry still holding a given
 * command code, and the two remove methods run each entry's timeout or error sweep. Registration
 * and unregistration are synchronized; the lookups and sweeps are not.
 */
package com.p2p.rtdoobell;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * save avcommon sequence
 * 
 */
public class AvCmdSeqQuene {

    private LinkedList<AvCmdSeq> mAvCmdSeqList = new LinkedList<AvCmdSeq>();

    /**
     * Holds the last seq handed out. It only increases, so the first listener gets 1 and a seq
     * freed by unregistering is not handed out again.
     */
    private int mLastSeq = 0;

    /**
     * register cmd listener
     * 
     * @param cmdListener
     *            cmd callback
     * @return seq
     */
    public synchronized int regPPCSCmdListener(PPCSCmdListener cmdListener) {

        // Registering the same listener twice returns its existing seq rather than adding a second
        // entry; listeners are matched with equals.
        AvCmdSeq avCmdSeq = getAvCmdSeq(cmdListener);
        if (avCmdSeq != null) {
            return avCmdSeq.getSeq();
        }

        avCmdSeq = new AvCmdSeq(++mLastSeq, cmdListener);
        mAvCmdSeqList.addLast(avCmdSeq);

        return avCmdSeq.getSeq();
    }

    /**
     * unregister listener
     * 
     * @param unCmdListener
     *            unCmd listener
     */
    public synchronized void unregPPCSCmdListener(PPCSCmdListener unCmdListener) {

        AvCmdSeq avCmdSeq = getAvCmdSeq(unCmdListener);
        if (avCmdSeq != null) {
            mAvCmdSeqList.remove(avCmdSeq);
        }
    }

    public List<AvCmdSeq> getAvCmdSeqAllList() {

        return this.mAvCmdSeqList;
    }

    public List<AvCmdSeq> getAvCmdSeqList(int cmdCode) {

        List<AvCmdSeq> avCmdSeqList = null;
        // Returns null, not an empty list, when nothing is registered; otherwise the result is
        // empty if no entry holds the code.
        if (mAvCmdSeqList == null || mAvCmdSeqList.size() <= 0) {
            return null;
        }

        avCmdSeqList = new ArrayList<AvCmdSeq>();
        for (int i = 0; i < mAvCmdSeqList.size(); i++) {
            AvCmdSeq avCmdSeq = mAvCmdSeqList.get(i);
            if (avCmdSeq.isExistCmd(cmdCode) != null) {
                avCmdSeqList.add(avCmdSeq);
            }
        }
        return avCmdSeqList;
    }

    public AvCmdSeq getAvCmdSeq(int seq) {

        if (mAvCmdSeqList == null || mAvCmdSeqList.size() <= 0) {
            return null;
        }

        for (int i = 0; i < mAvCmdSeqList.size(); i++) {
            AvCmdSeq avCmdSeq = mAvCmdSeqList.get(i);
            if (seq == avCmdSeq.getSeq()) {
                return avCmdSeq;
            }
        }
        return null;
    }

    private AvCmdSeq getAvCmdSeq(PPCSCmdListener cmdListener) {

        if (mAvCmdSeqList == null || mAvCmdSeqList.size() <= 0) {
            return null;
        }

        for (int i = 0; i < mAvCmdSeqList.size(); i++) {
            AvCmdSeq avCmdSeq = mAvCmdSeqList.get(i);
            // A null listener matches nothing, so each registration of null adds a new entry.
            if (cmdListener != null
                    && cmdListener.equals(avCmdSeq.getListener())) {
                return avCmdSeq;
            }
        }
        return null;
    }

    public void removeTimeOutCmd() {

        if (mAvCmdSeqList == null || mAvCmdSeqList.size() <= 0) {
            return;
        }

        // Each entry's list of removed codes is discarded here; callers learn of the failures only
        // through the listeners.
        for (int i = 0; i < mAvCmdSeqList.size(); i++) {
            AvCmdSeq avCmdSeq = mAvCmdSeqList.get(i);
            avCmdSeq.removeCMDTimeOut();
        }
    }

    public void removeErrorCmd(int errorCode) {

        if (mAvCmdSeqList == null || mAvCmdSeqList.size() <= 0) {
            return;
        }

        for (int i = 0; i < mAvCmdSeqList.size(); i++) {
            AvCmdSeq avCmdSeq = mAvCmdSeqList.get(i);
            avCmdSeq.removeErrorOut(errorCode);
        }
    }
}
