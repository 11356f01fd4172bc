/*
 * Holds main switch, the value for the English key matching that phrase anywhere.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesMainSwitch extends ArrayList<String> {

    final EnDeviceTypes owner;

    EnDeviceTypesMainSwitch(EnDeviceTypes owner) {
        this.owner = owner;
        add("main switch");
    };
}
