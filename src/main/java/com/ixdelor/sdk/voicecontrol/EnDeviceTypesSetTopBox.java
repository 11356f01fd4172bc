/*
 * Holds box, the value for the whitespace-delimited English box key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesSetTopBox extends ArrayList<String> {
    final EnDeviceTypes owner;

    EnDeviceTypesSetTopBox(EnDeviceTypes owner) {
        this.owner = owner;
        add("box");
    }
}
