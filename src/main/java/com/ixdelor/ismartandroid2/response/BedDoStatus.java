/*
 * Decodes a bed controller reply packet. func 0 marks failure with status 0; otherwise the raw
 * payload is kept and explainData reads it according to func. status is set to 3 only after
 * parsing returns, so a payload that throws leaves status as the superclass set it. func -2
 * carries the bed's switch flags and code, and func 10 carries a result code.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class BedDoStatus extends Status {
    private static final String TAG = BedDoStatus.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    private boolean upBed;
    private boolean downBed;
    private boolean powerBed;
    private boolean lightBed;
    private String codeBed;

    public boolean isUpBed() {
        return upBed;
    }

    public void setUpBed(boolean upBed) {
        this.upBed = upBed;
    }

    public boolean isDownBed() {
        return downBed;
    }

    public void setDownBed(boolean downBed) {
        this.downBed = downBed;
    }

    public boolean isPowerBed() {
        return powerBed;
    }

    public void setPowerBed(boolean powerBed) {
        this.powerBed = powerBed;
    }

    public boolean isLightBed() {
        return lightBed;
    }

    public void setLightBed(boolean lightBed) {
        this.lightBed = lightBed;
    }

    public String getCodeBed() {
        return codeBed;
    }

    public void setCodeBed(String codeBed) {
        this.codeBed = codeBed;
    }

    public boolean isResultOpCode() {
        return resultOpCode;
    }

    public void setResultOpCode(boolean resultOpCode) {
        this.resultOpCode = resultOpCode;
    }

    /**
     * Set only for func 10; true when the first payload byte is 0x01.
     */
    private boolean resultOpCode;


    public BedDoStatus(Packet packet) {
        super(packet);

        try {
            if (packet.getFunc() == 0) {

                GLog.d("CallbackManager", "BedDoStatus 回调失败函数" + " seq:" + seq);
                status = 0;
            } else {
                GLog.d("CallbackManager", "BedDoStatus 回调成功函数" + " seq:" + seq);
                data = packet.getData();
                explainData(packet);
                status = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "BedDoStatus 解析数据出错" + " seq:" + seq);
        }
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }

    private void explainData(Packet packet) {
        byte arr[] = packet.getData();
        // arr[0] is read for this log before the switch, so an empty payload throws here whatever
        // func is.
        GLog.i(TAG, "func:" + packet.getFunc()+"------arr[0]:"+arr[0]);
        switch (packet.getFunc()){
            case -2:
                //床铺控制
                setPowerBed(arr[0]==0x01);
                setUpBed(arr[1] == 0x01) ;
                setDownBed(arr[2] == 0x01);
                setLightBed(arr[3] == 0x01);
                // Each of bytes 4 to 7 is masked to 0..255 and appended in decimal with no
                // separator, so bytes 1, 23, 0, 255 give "1230255"; the pieces vary in width and
                // cannot be split apart again.
                setCodeBed(new StringBuffer("").append(arr[4] & 0xff).append(arr[5] & 0xff).append(arr[6] & 0xff).append(arr[7] & 0xff).toString());
                break;
            case 10:
                //返回结果码
                setResultOpCode((arr[0] & 0xff) == 0x01);

                break;
            // Any other func leaves every flag false, codeBed null and resultOpCode false.
            default:
                break;
        }



    }
}
