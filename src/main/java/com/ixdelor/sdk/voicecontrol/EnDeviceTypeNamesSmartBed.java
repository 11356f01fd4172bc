/*
 * Holds smart bed, the display name for the key that matches that phrase anywhere.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesSmartBed extends ArrayList<String> {
    final EnDeviceTypeNames owner;

    EnDeviceTypeNamesSmartBed(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("smart bed");
    }
}
