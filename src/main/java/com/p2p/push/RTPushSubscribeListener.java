/*
 * Callback for reporting a push subscription step's result, its success flag and an error type.
 */
package com.p2p.push;

public interface RTPushSubscribeListener {
	public void rtPushSubscribeResult(RTPushDoorBellManager.SubscribleStep rtPushSubscribeStep,
			boolean bResult, int errType);
}
