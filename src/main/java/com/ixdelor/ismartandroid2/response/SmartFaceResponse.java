/*
 * Turns a face-recognition reply packet into this response. A failure callback (packet function 0)
 * records the uppercased source MAC and status 0. Otherwise the signal is stored, the payload is
 * decoded and status becomes 3. The decoder overwrites the inherited func with the unsigned byte
 * at index 2 and fills result and pageIndex from the bytes after it; pageTotal and userId change
 * only through their setters.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Locale;

/**
 * 人脸识别响应
 */
public class SmartFaceResponse extends Status {

    private int result; // 操作结果
    private int pageIndex; // 人脸索引号
    private int pageTotal; // 返回需要上传人脸的数量
    private int userId; // 返回人脸用户id

    public SmartFaceResponse(Packet packet) {
        super(packet);
        // A null packet returns straight after the superclass constructor, leaving every field at
        // its default.
        if (packet == null)
            return;
        // Any exception, such as a payload too short for an index read, is printed and swallowed;
        // on the success path it also skips status = 3.
        try {
            if (packet.getFunc() == 0) {
                GLog.d("SmartFaceResponse回调失败函数 seq:" + seq);
                mac = ConvertUtils.boxAddrByteArrayToString(packet.getSrcMac()).toUpperCase(Locale.CHINA);
                status = 0;
            } else {
                GLog.d("SmartFaceResponse回调成功函数 seq:" + seq);
                setSignal(packet.getSignal());
                explainData(packet.getData());
                status = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void explainData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        // func is logged before the next line overwrites it, so the logged value is the one held
        // before decoding.
        GLog.d("func:" + func + "  data:" + ConvertUtils.boxAddrByteArrayToString(data));
        func = data[2] & 0xff;
        switch (func) {
            case 14:
                // 成功时按功能码 33 上报
                if (data[3] == 0x01) {
                    this.func = 33;
                }
                break;
            case 33:
                // result keeps byte 3 signed, so 0xFF reads as -1, while pageIndex is masked to
                // 0..255.
                result = data[3];
                pageIndex = data[4] & 0xff;
                break;
            case 35:
                result = data[3];
                break;
        }
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }
}
