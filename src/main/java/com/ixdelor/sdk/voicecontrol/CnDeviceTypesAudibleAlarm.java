/*
 * Value list for the Chinese 报警器 type key, holding only that word and its owner table.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesAudibleAlarm extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesAudibleAlarm(CnDeviceTypes owner) {
        this.owner = owner;
        add("报警器");
    }
}
