/*
 * Holds lowercase dvd, matching the case used in its English key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesDvd extends ArrayList<String> {
    final EnDeviceTypeNames owner;

    EnDeviceTypeNamesDvd(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("dvd");
    }
}
