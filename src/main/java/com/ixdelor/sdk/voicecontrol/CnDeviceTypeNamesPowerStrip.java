/*
 * Value list for the Chinese 排插 key, holding only that word; owner is the table that built it.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesPowerStrip extends ArrayList<String> {
    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesPowerStrip(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("排插");
    }
}
