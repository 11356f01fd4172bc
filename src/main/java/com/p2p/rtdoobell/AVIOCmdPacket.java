package com.p2p.rtdoobell;

/**
 * Command packet of the doorbell: a 16-byte header (sync code 4, command code 2, reserved 2,
 * reserved 4, payload length 4) followed by the payload (JSON text).
 * syncCode is 1 for a question/answer command, 2 for a push from the device.
 */
public class AVIOCmdPacket {

    /**
     * Field order and widths match the header: 4+2+2+4+4 = 16 bytes.
     */
    private int syncCode;
    /**
     * A signed short, so a command code over 32767 reads as negative.
     */
    private short cmdCode;
    private short resevedW1;
    private int resevedW2;
    private int cmdLength;
    private byte[] cmdData;

    public AVIOCmdPacket() {
    }

    public AVIOCmdPacket(int syncCode, short cmdCode, byte[] cmdData) {
        this.syncCode = syncCode;
        this.cmdCode = cmdCode;
        this.cmdData = cmdData;
        // Set from the payload given here, 0 for null; setCmdData does not update it.
        this.cmdLength = cmdData == null ? 0 : cmdData.length;
    }

    public int getSyncCode() {
        return syncCode;
    }

    public void setSyncCode(int syncCode) {
        this.syncCode = syncCode;
    }

    public short getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(short cmdCode) {
        this.cmdCode = cmdCode;
    }

    public short getResevedW1() {
        return resevedW1;
    }

    public void setResevedW1(short resevedW1) {
        this.resevedW1 = resevedW1;
    }

    public int getResevedW2() {
        return resevedW2;
    }

    public void setResevedW2(int resevedW2) {
        this.resevedW2 = resevedW2;
    }

    public int getCmdLength() {
        return cmdLength;
    }

    public void setCmdLength(int cmdLength) {
        this.cmdLength = cmdLength;
    }

    public byte[] getCmdData() {
        return cmdData;
    }

    public void setCmdData(byte[] cmdData) {
        this.cmdData = cmdData;
    }
}
