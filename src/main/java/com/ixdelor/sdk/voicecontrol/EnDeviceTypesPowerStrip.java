/*
 * Holds power, the value for the case-sensitive Smart power strip key in the English type table.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesPowerStrip extends ArrayList<String> {
    final EnDeviceTypes owner;

    EnDeviceTypesPowerStrip(EnDeviceTypes owner) {
        this.owner = owner;
        add("power");
    }
}
