/*
 * Callback interface for handing a received BasicPacket to a listener.
 */
package com.zenbevan.EllESDK.Protocol;

public interface OnRecvListener {
	public void OnRecvData(BasicPacket pack);
}
