/*
 * Holds main switch, the display name for the key that matches that phrase anywhere.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesMainSwitch extends ArrayList<String> {
	final EnDeviceTypeNames owner;
    EnDeviceTypeNamesMainSwitch(EnDeviceTypeNames owner) {
    	this.owner = owner;
        add("main switch");
    }
    ;
}
