/*
 * Holds dvd, the value for the lowercase English dvd key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesDvd extends ArrayList<String> {
    final EnDeviceTypes owner;

    EnDeviceTypesDvd(EnDeviceTypes owner) {
        this.owner = owner;
        add("dvd");
    }
}
