/*
 * Receives a device's status model when a command succeeds or fails.
 */
package com.ixdelor.ismartandroid2.device;

public interface DeviceListener<T> {
	public void onSuccess(T model);
	public void onFail(T model);
}
