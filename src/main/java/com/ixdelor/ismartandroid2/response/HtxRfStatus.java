/*
 * Parses a device reply into an operation code, room-card state, minute count, start and end
 * states, a lock flag and a set-result code. The constructor treats func 0 as failure with status
 * 0. Otherwise it stores the data, presets status 3, and lets explainData overwrite status and
 * fields according to func. A parse exception is caught and logged, keeping status 3 and any
 * fields already set.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class HtxRfStatus extends Status {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "HtxRfStatus";
    private int Operation;
    private int RoomCardStatus;
    private int Minute;
    private int StartStatus;
    private int EndStatus;
    private int SetHtxRfResult;

    public int getOperation() {
        return Operation;
    }

    public void setOperation(int operation) {
        Operation = operation;
    }

    public int getRoomCardStatus() {
        return RoomCardStatus;
    }

    public void setRoomCardStatus(int roomCardStatus) {
        RoomCardStatus = roomCardStatus;
    }

    public int getMinute() {
        return Minute;
    }

    public void setMinute(int minute) {
        Minute = minute;
    }

    public int getStartStatus() {
        return StartStatus;
    }

    public void setStartStatus(int startStatus) {
        StartStatus = startStatus;
    }


    public int getEndStatus() {
        return EndStatus;
    }

    public void setEndStatus(int endStatus) {
        EndStatus = endStatus;
    }

    public int getSetHtxRfResult() {
        return SetHtxRfResult;
    }

    public void setSetHtxRfResult(int setHtxRfResult) {
        SetHtxRfResult = setHtxRfResult;
    }

    private boolean LockStatus;


    public boolean isLockStatus() {
        return LockStatus;
    }

    public void setLockStatus(boolean lockStatus) {
        LockStatus = lockStatus;
    }

    /**
     * 处理消息的构造方法
     *
     * @param packet
     */
    public HtxRfStatus(Packet packet) {
        super(packet);
        try {
            if (packet.getFunc() == 0) {
                GLog.d(TAG, "HtxRfStatus 回调失败函数 seq:" + this.seq);
                this.status = 0;
            } else {
                GLog.d(TAG, "HtxRfStatus 回调成功函数 seq:" + this.seq);
                this.data = packet.getData();
                // Preset before parsing, so func values without their own status assignment, such
                // as 4 or unknown ones, report 3.
                this.status = 3;
                explainData(packet);
            }

        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "OpenDoorMachineStatus 解析数据出错 seq:" + this.seq);
        }
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }

    /**
     * @param packet 要解析的包
     *               设置status及各项状态
     */
    private void explainData(Packet packet) {
        byte[] arr = packet.getData();
        // A null or empty payload throws at this log line, and the constructor catches it.
        GLog.i(TAG, "func:" + packet.getFunc() + "------arr[0]:" + arr[0]);
        switch (packet.getFunc()) {
            // Needs six bytes, all read unsigned. Status is 1 only when the first byte is 1 and 2
            // otherwise, and the lock flag is true only when byte 5 equals 1.
            case -2:
                this.status = arr[0] == 1 ? 1 : 2;
                this.setOperation(arr[0] & 0xFF);
                this.setRoomCardStatus(arr[1] & 0xFF);
                this.setMinute(arr[2] & 0xFF);
                this.setStartStatus(arr[3] & 0xFF);
                this.setEndStatus(arr[4] & 0xFF);
                this.setLockStatus((arr[5] & 0xFF) == 1 ? true : false);

                break;

            // Func 4, 17 and 18 all read only the first byte as the result. Func 17 also sets
            // status 1 and func 18 sets status 2, while func 4 keeps 3.
            case 4:
                this.setSetHtxRfResult(arr[0] & 0xFF);
                break;

            case 18:
                this.setSetHtxRfResult(arr[0] & 0xFF);
                this.status = 2;
                break;

            case 17:
                this.setSetHtxRfResult(arr[0] & 0xFF);
                this.status = 1;
                break;

            default:
                break;
        }
    }

}
