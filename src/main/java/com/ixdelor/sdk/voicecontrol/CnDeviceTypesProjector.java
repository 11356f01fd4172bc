/*
 * Value list for the Chinese 投影仪 type key, holding only that word and its owner.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesProjector extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesProjector(CnDeviceTypes owner) {
        this.owner = owner;
        add("投影仪");
    }
}
