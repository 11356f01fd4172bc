/*
 * Parses a smart-lock reply packet. The constructor lets the superclass read the packet and marks
 * func 0 as failure with status 0. Otherwise it keeps the raw data, runs explainData with a fresh
 * lock-response object, and then sets status 3. explainData either reads a short command/result
 * reply (func -2) or fills the lock-response object field by field from an 11-byte frame (func
 * -90) and attaches it. Exceptions during parsing are caught and logged.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.GLog;

public class FeiBiSmartLockResponse extends Status {
    private static final String TAG = "FeiBiSmartLockResponse";
    private static final long serialVersionUID = -9124464426064096527L;

    private byte cmd;
    private int replay;//执行状态

    private int cmdSeq;//协议序列表示
    /**
     * Stays null unless a func -90 reply was parsed successfully.
     */
    private FBLockResponse fbLockResponse;
    private int gwStatus;//智能锁的状态
    
    
    
    public int getCmdSeq() {
        return cmdSeq;
    }
    
    

    public FBLockResponse getFbLockResponse() {
        return fbLockResponse;
    }

    public void setFbLockResponse(FBLockResponse fbLockResponse) {
        this.fbLockResponse = fbLockResponse;
    }

    /**
     * 获取返回命令类型
     * return
     */
    public byte getCmd() {
        return cmd;
    }

    /**
     * 设置返回命令类型
     * param  cmd 命令类型
     * return void
     */
    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public int getReplay() {
        return replay;
    }

    public void setReplay(int replay) {
        this.replay = replay;
    }

    public int getGwStatus() {
        return gwStatus;
    }

    public void setGwStatus(int gwStatus) {
        this.gwStatus = gwStatus;
    }

    public FeiBiSmartLockResponse(Packet packet) {
        super(packet);
        try {
            if (packet.getFunc() == 0) {
                GLog.d("CallbackManager", "FeiBiGatewayResponse 回调失败函数 seq:" + this.seq);
                this.status = 0;
            } else {
                GLog.d("CallbackManager", "FeiBiGatewayResponse 回调成功函数 seq:" + this.seq);
                this.data = packet.getData();
                explainData(packet,new FBLockResponse());
                // Assigned after explainData, so every nonzero func that parses without throwing
                // ends with status 3.
                this.status = 3;
            }

        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "FeiBiGatewayResponse 解析数据出错 seq:" + this.seq);
        }
    }


    /**
     * @param packet 要解析的包
     *               设置status、cmd、replay
     */
    private void explainData(Packet packet,FBLockResponse feiBiSmartLockResponse) {
        byte[] arr = packet.getData();
        GLog.i(TAG, "func:" + packet.getFunc() + "------arr[9]:" + arr.length);
        switch (packet.getFunc()) {
            // arr[0] of 0 or 1 maps to status 2 or 1, and other values leave status as it was. The
            // result byte arr[2] is read unsigned.
            case -2:
                switch (arr[0]) {
                    case 0:
                        this.status = 2;
                        break;
                    case 1:
                        this.status = 1;
                        break;
                }
                this.cmd = arr[1];
                this.replay = (arr[2] & 0xFF);
                this.cmdSeq = 0;

                break;

            // The frame needs at least 11 bytes: start sign, effective length, response command, a
            // 4-byte ID at bytes 3 to 6, then lock response, response status, XOR check and end
            // sign. A shorter array throws before the object is attached.
            case -90:

                feiBiSmartLockResponse.setStartSign((byte)arr[0]);
                feiBiSmartLockResponse.setEffeLenth((byte)arr[1]);
                feiBiSmartLockResponse.setResponseCmd((byte)arr[2]);
                byte[] creID = new byte[4];
                System.arraycopy(arr, 3, creID, 0, 4);

                feiBiSmartLockResponse.setCreID(byteToLong(creID));
                feiBiSmartLockResponse.setLockResponse((byte)arr[7]);
                feiBiSmartLockResponse.setRespStatus((byte)arr[8]);
                feiBiSmartLockResponse.setXorCheck((byte)arr[9]);
                feiBiSmartLockResponse.setEndSign((byte)arr[10]);

                this.setFbLockResponse(feiBiSmartLockResponse);

                this.cmdSeq = 1;
                break;
            default:
                break;
        }

    }

    /**
     * 把字节数组转换成长整型
     * param b 字节数组
     * return 长整型
     */
    private static long byteToLong(byte[] b) {
        // Reads the bytes big-endian as unsigned values: each step multiplies by 256 and adds the
        // byte, with negative bytes shifted up by 256. For {0x00, 0x00, 0x01, 0x02} the total goes
        // 0, 0, 1, 258. Four bytes top out at 4294967295, well inside a long, and an empty array
        // gives 0.
        long s = 0L;
        int i = 0;
        while (i < b.length) {
            int s0 = 0;
            if (b[i] < 0) {
                s0 = 256 + b[i];
            } else {
                s0 = b[i];
            }
            s = s * 256 + s0;
            i++;
        }
        return s;
    }

}
