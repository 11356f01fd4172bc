/*
 * Holds power, the display name for the key that needs the phrase Smart power strip.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesPower extends ArrayList<String> {
    final EnDeviceTypeNames owner;

    EnDeviceTypeNamesPower(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("power");
    }
}
