/*
 * Callback for HTTP results that also carries the brand name each request was made for.
 */
package com.evsabex.ismartandroid2.remoteControlService;

public interface RemoteAsyhandlerCallBackIRmoteBrand {
	
    public void onFailure(String brandName, Throwable e, String data);
	public void onSuccess(String brandName, int statusCode, String content);
	
}
