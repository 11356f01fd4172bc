/*
 * Holds projector, the display name for the whitespace-delimited projector key in English text.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesProjector extends ArrayList<String> {
    final EnDeviceTypeNames owner;

    EnDeviceTypeNamesProjector(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("projector");
    }
}
