/*
 * Holds box, the display name for the key that needs box between whitespace and whitespace or a
 * period.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesSetTopBox extends ArrayList<String> {
    final EnDeviceTypeNames owner;

    EnDeviceTypeNamesSetTopBox(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("box");
    }
}
