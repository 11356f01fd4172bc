/*
 * Value list for the Chinese 空调 key, holding only that word; owner is the table that built it.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesAirConditioner extends ArrayList<String> {

    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesAirConditioner(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("空调");
    };
}
