/*
 * Holds air, the value for the English key that needs air as a separate word.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesAirConditioner extends ArrayList<String> {

    final EnDeviceTypes owner;

    EnDeviceTypesAirConditioner(EnDeviceTypes owner) {
        this.owner = owner;
        add("air");
    };
}
