/*
 * Holds socket, the display name for the whitespace-delimited socket key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesSocket extends ArrayList<String> {
    final EnDeviceTypeNames owner;

    EnDeviceTypeNamesSocket(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("socket");
    }
}
