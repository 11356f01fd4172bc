/*
 * Value list for the Chinese 插座 type key, holding only that word and its owner.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesSocket extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesSocket(CnDeviceTypes owner) {
        this.owner = owner;
        add("插座");
    }
}
