/*
 * Value list for the Chinese 风扇 key, holding only that word, with owner set to its table.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesFan extends ArrayList<String> {
    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesFan(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("风扇");
    }
}
