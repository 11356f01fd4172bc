/*
 * Turns a voice scene box reply packet into a status, a return type, a count, a configured user
 * string and a list of supported command strings. The constructor passes the packet to the Status
 * base constructor. A func byte of 0x00 sets status 0. Any other value sets status 3 and hands the
 * packet to parseData, which switches on the inherited func field. Each case fills different
 * fields. Exceptions raised while parsing are caught and logged, so fields already written before
 * the failure keep their values.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class VoiceSceneBoxResponse extends Status {
    private static final long serialVersionUID = 1L;

    /**
     * Starts at -2 and is replaced by func in parseData. It keeps -2 when the packet is null or
     * func is 0x00, because parseData never runs then.
     */
    private int retrunType = -2;
    /**
     * For func 0xFE this is the count read from the first data byte. For func 0x30 it is the
     * number of commands parsed.
     */
    private int number = 0;
    private String configUser = "";
    private List<String> supportOrders = new ArrayList<>();


    public VoiceSceneBoxResponse(Packet packet) {
        super(packet);
        // With a null packet every field keeps its default.
        if (packet == null) {
            return;
        }
        try {
            if (packet.getFunc() == 0x00) {
                GLog.d("CallbackManager", "VoiceBoxCallBack回调失败函数 seq:" + this.seq);
                this.status = 0;
            } else {
                GLog.d("CallbackManager", "VoiceBoxCallBack回调成功函数 seq:" + this.seq);
                this.status = 3;
                parseData(packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "VoiceBoxCallBack解析数据错误 seq:" + this.seq);
        }
    }

    public int getReturnType() {
        return retrunType;
    }

    public int getNumber() {
        return number;
    }

    public String getConfigUser() {
        return configUser;
    }

    public List<String> getSupportOrders() {
        return supportOrders;
    }

    public void setNumber(int number) {
        this.number = number;
    }


    public void setConfigUser(String configUser) {
        this.configUser = configUser;
    }

    public void setSupportOrders(List<String> supportOrders) {
        this.supportOrders = supportOrders;
    }

    private void parseData(Packet packet) {
        // Becomes 48 for func 0x30; the checksum step may later turn it into 0.
        retrunType = (this.func);
        GLog.d("VoiceBoxResponse", "----func=" + this.func);
        byte[] arr = packet.getData();
        // The case labels are cast to byte, so 0xFE is the signed value -2 and 0x30 is 48,
        // matching the comments.
        switch (this.func) {
            case (byte) 0xFE://-2
                // Masking reads the byte as unsigned, 0 to 255; for example 0xC8 gives 200.
                number = arr[0] & 0xFF;
                GLog.d("VoiceBoxResponse", "--1--number=" + number);
                break;
            case (byte) 0x30://48
                String responseData3 = "";
                try {

                    //解析支持语音命令
                    if (arr != null && arr.length > 0) {
                        // The last byte is a checksum, so the payload is every byte before it.
                        byte[] arrSceneBox2 = new byte[arr.length - 1];//去除最后的校验位
                        System.arraycopy(arr, 0, arrSceneBox2, 0, arrSceneBox2.length);
                        responseData3 = new String(arrSceneBox2, "utf-8");
                        byte nLastByte2 = arr[arr.length - 1];//最后一个字节
                        // The checksum is the byte sum of the payload, wrapping modulo 256. For
                        // example, payload 0x61, 0x2C, 0x62 sums to 0xEF, so the last byte must be
                        // 0xEF.
                        byte nSum2 = 0;
                        for (int i = 0; i < arrSceneBox2.length; i++) {
                            nSum2 += arrSceneBox2[i];
                        }
                        //校验值错误则清空命令，返回类型为错误类型
                        if (nSum2 != nLastByte2) {
                            // A mismatch keeps the command list empty in the finally block below.
                            retrunType = 0;//校验非法
                        }
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } finally {
                    //正常情况添加命令
                    supportOrders.clear();
                    // Commands are added only while the return type is still 48, meaning the
                    // checksum matched.
                    if (retrunType == 48) {
                        if (responseData3.length() > 0) {
                            // For example, "a,b,c" gives three commands. String.split drops
                            // trailing empty strings, so "a,b," gives two.
                            String[] datas = responseData3.split(",");
                            if (datas != null && datas.length > 0) {
                                for (int z = 0; z < datas.length; z++) {
                                    supportOrders.add(datas[z]);
                                }
                            }
                        }
                        // An empty payload with a valid checksum gives 0.
                        number = supportOrders.size();
                    }
                }
                break;
            case (byte) 0x31:
                try {
                    if (arr != null && arr.length > 0) {
                        // Same framing as case 0x30: the last byte is stripped and the rest is
                        // decoded as UTF-8 into configUser. No checksum comparison decides the
                        // result here.
                        byte[] arrSceneBox = new byte[arr.length - 1];// 去除最后的校验位
                        System.arraycopy(arr, 0, arrSceneBox, 0, arrSceneBox.length);
                        configUser = new String(arrSceneBox, "utf-8");
                        byte nLastByte = (byte) (arr[arr.length - 1]); // 最后一个字节
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // For any other func, only the return type changes.
            default:
                break;
        }
    }

    @Override
    public JSONObject getModelJSONObj() {
        // Builds the JSON form by passing this object to ConvertUtils.getValueJSONObj.
        return ConvertUtils.getValueJSONObj(this);
    }
}
