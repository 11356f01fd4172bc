/*
 * Value list for the Chinese 智能床 type key, holding only that word and its owner.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesSmartBed extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesSmartBed(CnDeviceTypes owner) {
        this.owner = owner;
        add("智能床");
    }
}
