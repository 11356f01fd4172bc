/*
 * Holds switch, the display name for the whitespace-delimited switch key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesSwitch extends ArrayList<String> {

    final EnDeviceTypeNames owner;

  EnDeviceTypeNamesSwitch(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("switch");
    };
}
