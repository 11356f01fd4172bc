/*
 * Holds window, the display name for the whitespace-delimited window key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesWindow extends ArrayList<String> {
    final EnDeviceTypeNames owner;

    EnDeviceTypeNamesWindow(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("window");
    }
}
