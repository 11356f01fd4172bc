/*
 * Value list for the Chinese 电视 type key, holding only that word.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesTv extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesTv(CnDeviceTypes owner) {
        this.owner = owner;
        add("电视");
    }
}
