package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.PIREnvironmentStatus;

/**
 * Forwards each sensor reply to the registered callback without storing it as the device status or
 * calling the base class.
 */
public class PIREnvironment extends SmartDevice<PIREnvironmentStatus> {

    public PIREnvironment(String mac, String name) {
        super(0x30, 0x10, mac, name);
    }

    @Override
    public void callbackSuccess(PIREnvironmentStatus status) {
        if (callbackInterface != null)
            callbackInterface.onSuccess(status);

    }

    @Override
    public void callbackFail(PIREnvironmentStatus status) {
        if (callbackInterface != null)
            callbackInterface.onFail(status);
    }

}
