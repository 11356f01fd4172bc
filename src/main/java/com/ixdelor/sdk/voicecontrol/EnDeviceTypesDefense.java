/*
 * Holds defense, the value for the whitespace-delimited English defense key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesDefense extends ArrayList<String> {
    final EnDeviceTypes owner;

    EnDeviceTypesDefense(EnDeviceTypes owner) {
        this.owner = owner;
        add("defense");
    }
}
