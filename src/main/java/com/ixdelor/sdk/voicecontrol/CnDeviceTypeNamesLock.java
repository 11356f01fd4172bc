/*
 * Value list for the Chinese 锁 key, holding only that word, with owner set to its table.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesLock extends ArrayList<String> {

    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesLock(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("锁");
    };
}
