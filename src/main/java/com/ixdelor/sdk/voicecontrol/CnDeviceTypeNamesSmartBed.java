/*
 * Value list for the Chinese 智能床 key, holding only that word; owner is the table that built it.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesSmartBed extends ArrayList<String> {
    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesSmartBed(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("智能床");
    }
}
