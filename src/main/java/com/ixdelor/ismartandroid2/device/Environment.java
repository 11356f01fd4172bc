/*
 * Environment device of type 48, version 0, that forwards status replies to the listener and
 * stores their JSON by seq.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.EnvironmentStatus;

public class Environment extends SmartDevice<EnvironmentStatus>{
	private static final String TAG = "Environment";

	public Environment(String mac,String key) {
		super(48,0,mac,key);
	}
	
	@Override
	public void callbackSuccess(EnvironmentStatus model) {
		// A null reply is treated as a failure: the listener gets null and nothing is stored.
		if (model == null) {
			callbackFail(model);
			return;
		}
		if (callbackInterface != null)
			callbackInterface.onSuccess(model);
		if(model!=null)addResponse(model.getSeq(), model.getModelJSONObj(), true);
	}

	@Override
	public void callbackFail(EnvironmentStatus model) {
		if (callbackInterface != null)
			callbackInterface.onFail(model);
		if(model!=null)addResponse(model.getSeq(), model.getModelJSONObj(), false);
	}
}
