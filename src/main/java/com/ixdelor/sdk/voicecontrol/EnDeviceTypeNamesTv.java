/*
 * Holds lowercase tv, so "TV" in text does not match its key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesTv extends ArrayList<String> {
    final EnDeviceTypeNames owner;

    EnDeviceTypeNamesTv(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("tv");
    }
}
