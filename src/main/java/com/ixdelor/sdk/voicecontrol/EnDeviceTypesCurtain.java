/*
 * Holds curtain, the value for the whitespace-delimited English curtain key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesCurtain extends ArrayList<String> {

    final EnDeviceTypes owner;

    EnDeviceTypesCurtain(EnDeviceTypes owner) {
        this.owner = owner;
        add("curtain");
    };
}
