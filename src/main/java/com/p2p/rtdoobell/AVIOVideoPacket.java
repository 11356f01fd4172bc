/*
 * Plain holder of one video packet's header fields and its payload fragment; the accessors only
 * store and return values. Per the header layout, packageCnt and curPackage give the fragment's
 * place among the frame's packets. Nothing here checks that dataSize matches the data array.
 */
package com.p2p.rtdoobell;

/**
 * Video stream packet of the doorbell: a 24-byte header (sign 4, stream/encode/frame type and
 * frame rate 1 each, width 2, height 2, package count 2, current package 2, time stamp 4,
 * data size 2, reserved 2) followed by one fragment of an H.264 frame.
 */
public class AVIOVideoPacket {

    /**
     * The 4-byte sign field of the header; no value is checked here.
     */
    private int sign;
    /**
     * The four one-byte header fields after sign; as Java bytes they are signed, so values above
     * 127 show as negative.
     */
    private byte SType;
    private byte EType;
    private byte FType;
    private byte FRate;
    /**
     * width and height are signed shorts, so sizes above 32767 would show as negative.
     */
    private short width;
    private short height;
    /**
     * packageCnt and curPackage are signed shorts as well; nothing here checks that curPackage is
     * below packageCnt.
     */
    private short packageCnt;
    private short curPackage;
    /**
     * The header's 4-byte time stamp.
     */
    private int tsnap;
    /**
     * Size of this fragment's data, also a signed short.
     */
    private short dataSize;
    private short reserve;
    /**
     * The fragment bytes, kept as given and not copied.
     */
    private byte[] data;

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public byte getSType() {
        return SType;
    }

    public void setSType(byte SType) {
        this.SType = SType;
    }

    public byte getEType() {
        return EType;
    }

    public void setEType(byte EType) {
        this.EType = EType;
    }

    public byte getFType() {
        return FType;
    }

    public void setFType(byte FType) {
        this.FType = FType;
    }

    public byte getFRate() {
        return FRate;
    }

    public void setFRate(byte FRate) {
        this.FRate = FRate;
    }

    public short getWidth() {
        return width;
    }

    public void setWidth(short width) {
        this.width = width;
    }

    public short getHeight() {
        return height;
    }

    public void setHeight(short height) {
        this.height = height;
    }

    public short getPackageCnt() {
        return packageCnt;
    }

    public void setPackageCnt(short packageCnt) {
        this.packageCnt = packageCnt;
    }

    public short getCurPackage() {
        return curPackage;
    }

    public void setCurPackage(short curPackage) {
        this.curPackage = curPackage;
    }

    public int getTsnap() {
        return tsnap;
    }

    public void setTsnap(int tsnap) {
        this.tsnap = tsnap;
    }

    public short getDataSize() {
        return dataSize;
    }

    public void setDataSize(short dataSize) {
        this.dataSize = dataSize;
    }

    public short getReserve() {
        return reserve;
    }

    public void setReserve(short reserve) {
        this.reserve = reserve;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
