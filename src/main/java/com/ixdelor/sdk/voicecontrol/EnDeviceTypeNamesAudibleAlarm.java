/*
 * Holds the two-word name audible alarm, which its key matches anywhere in the text.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesAudibleAlarm extends ArrayList<String> {
    final EnDeviceTypeNames owner;

    EnDeviceTypeNamesAudibleAlarm(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("audible alarm");
    }
}
