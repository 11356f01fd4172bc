/*
 * Holds five lock model identifiers rather than a Chinese word, as the value for the .*锁.* key in
 * the Chinese type table.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesLock extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesLock(CnDeviceTypes owner) {
        this.owner = owner;
        add("GATEWAY_LOCK");
        add("SMART_LOCK");
        add("SMART_HOTEL_LOCK");
        add("BLUETOOTH_LOCK");
        add("NB_AGREEMENT_SMART_LOCK");
    }
}
