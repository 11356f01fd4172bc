/*
 * Holds light, the value for the English key that needs light as a separate word.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesLight extends ArrayList<String> {
	   final EnDeviceTypes owner;
	    
	    EnDeviceTypesLight(EnDeviceTypes owner) {
	    	this.owner = owner;
        add("light");
    }
}
