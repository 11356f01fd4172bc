/*
 * Value list for the Chinese 电视 key, holding only that word, with owner set to its table.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesTv extends ArrayList<String> {
    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesTv(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("电视");
    }
}
