/*
 * Value list for the Chinese 空调 type key, holding only that word and its owner table.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesAirConditioner extends ArrayList<String> {

    final CnDeviceTypes owner;

    CnDeviceTypesAirConditioner(CnDeviceTypes owner) {
        this.owner = owner;
        add("空调");
    };
}
