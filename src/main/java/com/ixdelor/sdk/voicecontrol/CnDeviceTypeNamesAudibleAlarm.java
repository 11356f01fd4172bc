/*
 * Value list for the Chinese 报警器 key, holding only that word; owner is the table that built it.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesAudibleAlarm extends ArrayList<String> {
    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesAudibleAlarm(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("报警器");
    }
}
