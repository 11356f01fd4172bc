/*
 * Value list for the Chinese 投影仪 key, holding only that word; owner is the table that built it.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesProjector extends ArrayList<String> {
    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesProjector(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("投影仪");
    }
}
