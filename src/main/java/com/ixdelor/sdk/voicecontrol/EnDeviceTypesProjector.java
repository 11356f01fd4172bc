/*
 * Holds projector, the value for the whitespace-delimited English projector key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesProjector extends ArrayList<String> {
    final EnDeviceTypes owner;

    EnDeviceTypesProjector(EnDeviceTypes owner) {
        this.owner = owner;
        add("projector");
    }
}
