/*
 * Value list for the Chinese 风扇 type key, holding only that word.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesFan extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesFan(CnDeviceTypes owner) {
        this.owner = owner;
        add("风扇");
    }
}
