/*
 * Parses a gateway reply packet into a command byte, an execution result and, for one reply
 * layout, a device's long address and on/off state. The constructor first lets the superclass read
 * the packet. It then treats func 0 as failure with status 0. Any other func keeps the raw data
 * and hands the packet to explainData, which picks a byte layout by func. Parsing errors, such as
 * a too-short payload, are caught and logged, leaving whatever fields were already set.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class FeiBiGatewayResponse extends Status {
    private static final String TAG = "FeiBiGatewayResponse";
    private static final long serialVersionUID = 1750160747276759879L;

    private byte cmd;
    private int replay;//执行状态

    /**
     * Set to 0 for func -2 replies and 1 for func 1 replies, so callers can tell which layout
     * filled the fields; other func values leave it 0.
     */
    private int cmdSeq;//协议序列表示
    private String longMac = "";//设备长地址
    private int deviceStatus;//设备状态
    public int getCmdSeq() {
        return cmdSeq;
    }

    public int getReplay() {
        return replay;
    }

    public void setReplay(int replay) {
        this.replay = replay;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public FeiBiGatewayResponse(Packet packet) {
        super(packet);
        try {
            if (packet.getFunc() == 0) {
                GLog.d("CallbackManager", "FeiBiGatewayResponse 回调失败函数 seq:" + this.seq);
                this.status = 0;
            } else {
                GLog.d("CallbackManager", "FeiBiGatewayResponse 回调成功函数 seq:" + this.seq);
                this.data = packet.getData();
                explainData(packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "FeiBiGatewayResponse 解析数据出错 seq:" + this.seq);
        }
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

    public String getLongMac() {
        return longMac;
    }
    public void setLongMac(String longMac) {
        this.longMac = longMac;
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }
    
    
    
    /**
     * @param packet 要解析的包
     * 设置status、cmd、replay
     */
    private void explainData(Packet packet) {
        byte[] arr = packet.getData();
        GLog.i(TAG, "func:" + packet.getFunc() + "------arr[0]:" + arr[0]);
        // In both layouts arr[0] maps 0 to status 2 and 1 to status 1, and any other value leaves
        // status unchanged. arr[1] is the command and arr[2] is the result read unsigned, so 0xFF
        // gives 255 rather than -1.
        switch (packet.getFunc()) {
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

            // The literal 01 is octal one. This layout needs at least 12 bytes: bytes 3 to 10 are
            // the long address and byte 11 is the device state.
            case 01:
                switch (arr[0]) {
                    case 0:
                        this.status = 2;
                        break;

                    case 1:
                        this.status = 1;
                        break;

                    default:
                        break;
                }

                this.cmd = arr[1];
                this.replay = (arr[2] & 0xFF);
                byte[] longAddr = new byte[8];
                System.arraycopy(arr, 3, longAddr, 0, 8);
                longMac = byteArrayToHexString2(longAddr);

                // Byte 11 is compared as signed, so 0x01 to 0x7F give deviceStatus 1, while 0x00
                // and 0x80 to 0xFF give 2.
                if (arr[11] > 0){
                    this.deviceStatus = 1;
                } else {
                    this.deviceStatus = 2;
                }
                this.cmdSeq = 1;
                break;
            default:
                break;
        }

    }
    /**
     * 将字节数组转换为16进制字符串，字节之间用"-"分隔
     */
    public static String byteArrayToHexString2(byte[] bArray){
        // Null yields null, and an empty array yields an empty string.
        if(bArray == null){
            return null;
        }
        StringBuilder sb = new StringBuilder("");
        String temp;
        for(int i=0; i<bArray.length;i++){
            // Masking with 0xFF makes the byte unsigned, and single hex digits get a leading zero.
            // For example {0x0A, 0xFF} becomes "0a-ff", with a dash only between bytes.
            temp = Integer.toHexString(0xFF &bArray[i]);
            if(temp.length()<2){
                sb.append(0);
            }
            sb.append(temp);
            if(i<bArray.length-1){
                sb.append("-");
            }
        }
        return sb.toString();
    }
}
