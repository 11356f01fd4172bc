/*
 * Value list for the Chinese 机顶盒 type key, holding only that word and its owner.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesSetTopBox extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesSetTopBox(CnDeviceTypes owner) {
        this.owner = owner;
        add("机顶盒");
    }
}
