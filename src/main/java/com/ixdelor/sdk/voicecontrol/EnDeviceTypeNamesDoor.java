/*
 * Holds door, the display name for the whitespace-delimited door key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesDoor extends ArrayList<String> {
    final EnDeviceTypeNames owner;

    EnDeviceTypeNamesDoor(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("door");
    }
}
