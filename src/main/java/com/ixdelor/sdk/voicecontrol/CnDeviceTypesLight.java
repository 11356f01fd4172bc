/*
 * Value list for the Chinese 灯 type key, holding only that word.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesLight extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesLight(CnDeviceTypes owner) {
        this.owner = owner;
        add("灯");
    }
}
