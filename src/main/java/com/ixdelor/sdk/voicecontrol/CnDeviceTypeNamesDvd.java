/*
 * Value list for the Chinese DVD key, holding only DVD, with owner set to its table.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesDvd extends ArrayList<String> {
    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesDvd(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("DVD");
    }
}
