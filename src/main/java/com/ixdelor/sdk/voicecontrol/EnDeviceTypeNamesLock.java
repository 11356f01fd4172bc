/*
 * Holds lock, the display name for the whitespace-delimited lock key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesLock extends ArrayList<String> {
    final EnDeviceTypeNames owner;

    EnDeviceTypeNamesLock(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("lock");
    }
}
