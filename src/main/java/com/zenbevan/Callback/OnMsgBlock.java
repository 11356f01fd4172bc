package com.zenbevan.Callback;

/**
 * Handed by MsgSDK to HttpUtils.doPostAsyn for every asynchronous request.
 */
public interface OnMsgBlock {
    //when result,call this method
    public void result(String msg);
}
