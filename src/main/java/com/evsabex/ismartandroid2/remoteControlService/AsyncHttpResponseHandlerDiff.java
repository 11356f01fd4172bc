/*
 * Adapts the HTTP response handler to a brand-aware callback. The brand name given at construction
 * is prepended to every failure or success, so one callback object can serve many requests and
 * still tell which brand each reply belongs to.
 */
package com.evsabex.ismartandroid2.remoteControlService;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;

public class AsyncHttpResponseHandlerDiff implements AsyncHttpResponseHandler{
	
	private String brandName;
	private RemoteAsyhandlerCallBackIRmoteBrand handler;
	
	public AsyncHttpResponseHandlerDiff(RemoteAsyhandlerCallBackIRmoteBrand handler,String brandName){
		this.brandName=brandName;
		this.handler=handler;
	}

	@Override
	public void onFailure(Throwable e, String data) {
		handler.onFailure(brandName, e, data);
		
	}

	@Override
	public void onSuccess(int statusCode, String content) {

		handler.onSuccess(brandName, statusCode, content);
		
	}

}
