/*
 * Turns a sliding window packet into position, sync flag, target position, grade, an on flag and
 * five 8-byte timer blocks. A non-zero func keeps the packet's data array for getData. It then
 * runs explainData, and sets status 3 only after parsing finishes. A func of 0x00 sets status 0.
 * If parsing throws, the exception is logged, status is not set to 3, and fields written before
 * the failure keep their values.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class WindowSlidingStatus extends Status {

    private static final long serialVersionUID = 1L;

    /**
     * True unless the raw target byte equals 100.
     */
    private boolean isOn = false;

    private int location;//当前位置，0：完全关；100：完全开

    /**
     * Raw second data byte, kept as is.
     */
    private byte syncFlag;

    private int destLocation;

    private int grade;

    /**
     * Five copies taken from data bytes 4 to 43, eight bytes each, in order.
     */
    private byte[] timerOne;
    private byte[] timerTwo;
    private byte[] timerThree;
    private byte[] timerFour;
    private byte[] timerFive;

    /**
     * Holds the array returned by packet.getData(); getData returns this same reference.
     */
    private byte[] data;

    public WindowSlidingStatus(Packet packet) {
        super(packet);
        // A null packet makes getFunc throw, which the catch only logs.
        try {
            if (packet.getFunc() == 0x00) { // 0x00为回调失败，非0x00为回调成功
                GLog.d("CallbackManager", "curtainCallBack 回调失败函数 seq:" + this.seq);
                this.status = 0;
            } else {
                GLog.d("CallbackManager", "curtainCallBack 回调成功函数 seq:" + this.seq);
                byte[] arr = packet.getData();
                data = packet.getData();
                //进行数据解析
                explainData(arr);

                // Placed after explainData, so a short array that throws leaves status unset to 3.
                this.status = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "curtainCallBack 解析数据出错 seq:" + this.seq);
        }
    }


    public int getLocation() {
        return this.location;
    }

    public byte getSyncFlag() {
        return this.syncFlag;
    }

    public int getDestLocation() {
        return this.destLocation;
    }

    public int getGrade() {
        return this.grade;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setSyncFlag(byte syncFlag) {
        this.syncFlag = syncFlag;
    }

    public void setDestLocation(int destLocation) {
        this.destLocation = destLocation;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    @Override
    public boolean isOn(int index) {
        // The index is ignored, so every index gets the same flag.
        return isOn;
    }


    /**
     * Indices 0 to 4 pick a timer block; any other index returns null. The arrays themselves are
     * returned, so a caller's changes show up here.
     */
    public byte[] getTimer(int index) {
        switch (index) {
            case 0:
                return timerOne;
            case 1:
                return timerTwo;
            case 2:
                return timerThree;
            case 3:
                return timerFour;
            case 4:
                return timerFive;
            default:
                return null;
        }
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public JSONObject getModelJSONObj (){
        return ConvertUtils.getValueJSONObj(this);
    }

    private void explainData(byte[] data) {

        GLog.i("WindowSlidingActivity", "------arr[0]:" + data[0]);
        GLog.i("WindowSlidingActivity", "------arr[1]:" + data[1]);
        GLog.i("WindowSlidingActivity", "------arr[2]:" + data[2]);
        GLog.i("WindowSlidingActivity", "------arr[3]:" + data[3]);
        // Raw positions are inverted: raw 0 becomes 100, raw 100 becomes 0, and raw 30 becomes 70.
        this.setLocation(100 - data[0]);
        this.setSyncFlag(data[1]);
        this.setDestLocation(100 - data[2]);
        // The grade is the signed raw byte, so bytes above 0x7F come out negative.
        this.setGrade(data[3]);
        // Tests the raw byte, so isOn is false exactly when destLocation is 0.
        if (data[2] == 100) {
            isOn = false;
        } else {
            isOn = true;
        }
        byte[] arr1 = new byte[8];
        byte[] arr2 = new byte[8];
        byte[] arr3 = new byte[8];
        byte[] arr4 = new byte[8];
        byte[] arr5 = new byte[8];

        // Needs at least 44 bytes (4 + 5 × 8). A shorter array throws IndexOutOfBoundsException
        // here, after the scalar fields are already set.
        System.arraycopy(data, 4, arr1, 0, 8);
        System.arraycopy(data, 12, arr2, 0, 8);
        System.arraycopy(data, 20, arr3, 0, 8);
        System.arraycopy(data, 28, arr4, 0, 8);
        System.arraycopy(data, 36, arr5, 0, 8);

        this.timerOne = arr1;
        this.timerTwo = arr2;
        this.timerThree = arr3;
        this.timerFour = arr4;
        this.timerFive = arr5;
    }

}
