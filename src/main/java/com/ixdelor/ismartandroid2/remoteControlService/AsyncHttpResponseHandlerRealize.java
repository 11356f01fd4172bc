/*
 * Turns an HTTP reply into at most one call on RemoteAsyhandlerCallBack, passing along the enable
 * flag given at construction. A transport failure, or a body whose result is false, reports the
 * stored seq with false. A true result reports the seq read from the body with true.
 */
package com.ixdelor.ismartandroid2.remoteControlService;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class AsyncHttpResponseHandlerRealize implements AsyncHttpResponseHandler {
    private int seq;
    private RemoteAsyhandlerCallBack callBack;
    private boolean enable;

    public AsyncHttpResponseHandlerRealize(int seq, RemoteAsyhandlerCallBack callBack, boolean enable) {
        super();
        this.seq = seq;
        this.callBack = callBack;
        this.enable = enable;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        if (callBack != null) {
            callBack.onCallBack(seq, false, enable);
        }
    }

    @Override
    public void onSuccess(int statusCode, String content) {
        try {
            JSONObject jObj = JSONObject.parseObject(content);
            if (jObj.getBoolean("result")) {
                int seq = jObj.getIntValue("seq");
                if (callBack != null) {
                    callBack.onCallBack(seq, true, enable);
                }
            } else {
                if (callBack != null) {
                    callBack.onCallBack(seq, false, enable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
