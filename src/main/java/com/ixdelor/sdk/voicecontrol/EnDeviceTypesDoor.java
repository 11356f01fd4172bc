/*
 * Holds door, the value for the English key matching door anywhere.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesDoor extends ArrayList<String> {
    final EnDeviceTypes owner;

    EnDeviceTypesDoor(EnDeviceTypes owner) {
        this.owner = owner;
        add("door");
    }
}
