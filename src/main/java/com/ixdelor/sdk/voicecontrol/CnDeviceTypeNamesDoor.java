/*
 * Value list for the Chinese 门 key, holding only that word, with owner set to its table.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesDoor extends ArrayList<String> {
    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesDoor(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("门");
    }
}
