/*
 * Value list for the Chinese 插座 key, holding only that word, with owner set to its table.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesSocket extends ArrayList<String> {
    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesSocket(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("插座");
    }
}
