/*
 * Value list for the Chinese 总闸 type key, holding only that word and its owner.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesMainSwitch extends ArrayList<String> {

    final CnDeviceTypes owner;

    CnDeviceTypesMainSwitch(CnDeviceTypes owner) {
        this.owner = owner;
        add("总闸");
    };
}
