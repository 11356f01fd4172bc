/*
 * Holds smart bed, the value for the English key matching that phrase anywhere.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesSmartBed extends ArrayList<String> {
    final EnDeviceTypes owner;

    EnDeviceTypesSmartBed(EnDeviceTypes owner) {
        this.owner = owner;
        add("smart bed");
    }
}
