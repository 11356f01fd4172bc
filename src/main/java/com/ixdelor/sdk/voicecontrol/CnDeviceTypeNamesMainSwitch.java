/*
 * Value list for the Chinese 总闸 key, holding only that word; owner is the table that built it.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesMainSwitch extends ArrayList<String> {
	
	final CnDeviceTypeNames owner;

    CnDeviceTypeNamesMainSwitch(CnDeviceTypeNames owner) {
    	this.owner = owner;
        add("总闸");
    };
}
