package com.ixdelor.pushclient.network;

/**
 * Callbacks run on TCPManager's send executor or receive thread, never on the main thread.
 */
public interface NetworkDataHandler {

	public void handleData(Package mPkt);

	public void onSendFail(Package mPkt);

	public void onConnectionClose(String e);

	public void onConnected();

}
