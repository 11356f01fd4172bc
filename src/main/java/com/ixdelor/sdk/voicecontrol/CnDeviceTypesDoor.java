/*
 * Value list for the Chinese 门 type key, holding only that word.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesDoor extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesDoor(CnDeviceTypes owner) {
        this.owner = owner;
        add("门");
    }
}
