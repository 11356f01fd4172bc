/*
 * Holds gateway upgrade entry points whose bodies do nothing.
 */
package com.evsabex.ismartandroid2.interaction;

public class GatewayUpdateControl {

	public void getUpgradeInfo(String addr){
	}

	public void downloadUpgradeData(String addr){
	}
}
