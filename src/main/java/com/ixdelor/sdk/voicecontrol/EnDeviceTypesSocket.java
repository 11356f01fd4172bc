/*
 * Holds socket, the value for the whitespace-delimited English socket key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesSocket extends ArrayList<String> {
	final EnDeviceTypes owner;
    
    EnDeviceTypesSocket(EnDeviceTypes owner) {
    	this.owner = owner;
    	add("socket");
    }
}
