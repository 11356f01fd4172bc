/*
 * Holds tv, the value for the lowercase English tv key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesTv extends ArrayList<String> {
    final EnDeviceTypes owner;

    EnDeviceTypesTv(EnDeviceTypes owner) {
        this.owner = owner;
        add("tv");
    }
}
