/*
 * Holds fan, the display name for the whitespace-delimited fan key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesFan extends ArrayList<String> {
    final EnDeviceTypeNames owner;

    EnDeviceTypeNamesFan(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("fan");
    }
}
