/*
 * Holds the same five lock identifiers as the Chinese table, as the value for the English .*lock.*
 * key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesLock extends ArrayList<String> {

    final EnDeviceTypes owner;

    EnDeviceTypesLock(EnDeviceTypes owner) {
        this.owner = owner;
        add("GATEWAY_LOCK");
        add("SMART_LOCK");
        add("SMART_HOTEL_LOCK");
        add("BLUETOOTH_LOCK");
        add("NB_AGREEMENT_SMART_LOCK");
    };
}
