/*
 * Plain holder of one audio packet's header fields and payload; the accessors only store and
 * return values, and nothing here keeps length and data in step.
 */
package com.p2p.rtdoobell;

/**
 * Audio stream packet of the doorbell: a 12-byte header (head 2, length 2, time stamp 4,
 * format 1, reserved 1, reserved 2) followed by length bytes of audio.
 */
public class AVIOAudioPacket {

    private short head;
    /**
     * A signed short, so a length above 32767 would show as negative.
     */
    private short length;
    private int tsnap;
    private byte format;
    private byte reservel1;
    private short reservel2;
    /**
     * The array is kept as given, not copied.
     */
    private byte[] data;

    public short getHead() {
        return head;
    }

    public void setHead(short head) {
        this.head = head;
    }

    public short getLength() {
        return length;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public int getTsnap() {
        return tsnap;
    }

    public void setTsnap(int tsnap) {
        this.tsnap = tsnap;
    }

    public byte getFormat() {
        return format;
    }

    public void setFormat(byte format) {
        this.format = format;
    }

    public byte getReservel1() {
        return reservel1;
    }

    public void setReservel1(byte reservel1) {
        this.reservel1 = reservel1;
    }

    public short getReservel2() {
        return reservel2;
    }

    public void setReservel2(short reservel2) {
        this.reservel2 = reservel2;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
