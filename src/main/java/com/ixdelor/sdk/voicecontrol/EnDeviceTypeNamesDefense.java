/*
 * Holds defense, the display name for the whitespace-delimited defense key in English text.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesDefense extends ArrayList<String> {
    final EnDeviceTypeNames owner;

    EnDeviceTypeNamesDefense(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("defense");
    }
}
