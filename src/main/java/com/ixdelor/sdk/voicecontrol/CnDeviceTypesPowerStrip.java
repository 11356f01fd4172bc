/*
 * Value list for the Chinese 排插 type key, holding only that word and its owner.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesPowerStrip extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesPowerStrip(CnDeviceTypes owner) {
        this.owner = owner;
        add("排插");
    }
}
