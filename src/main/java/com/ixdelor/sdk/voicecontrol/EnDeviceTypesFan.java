/*
 * Holds fan, the value for the whitespace-delimited English fan key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesFan extends ArrayList<String> {
    final EnDeviceTypes owner;

    EnDeviceTypesFan(EnDeviceTypes owner) {
        this.owner = owner;
        add("fan");
    }
}
