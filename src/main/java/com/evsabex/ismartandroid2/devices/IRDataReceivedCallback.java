/*
 * Declares a callback with one no-argument method, called when IR data arrives.
 */
package com.evsabex.ismartandroid2.devices;

public interface IRDataReceivedCallback {

    void callbackCall();
}
