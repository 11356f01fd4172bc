/*
 * Value list for the Chinese 机顶盒 key, holding only that word; owner is the table that built it.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesSetTopBox extends ArrayList<String> {
    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesSetTopBox(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("机顶盒");
    }
}
