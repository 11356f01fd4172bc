/*
 * Holds light, the display name for the key that needs light as a separate word.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesLight extends ArrayList<String> {
	   final EnDeviceTypeNames owner;
	    
	    EnDeviceTypeNamesLight(EnDeviceTypeNames owner) {
	    	this.owner = owner;
        add("light");
    }
}
