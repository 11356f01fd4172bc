/*
 * Holds audible alarm, the value for the English key that matches that phrase anywhere.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesAudibleAlarm extends ArrayList<String> {
    final EnDeviceTypes owner;

    EnDeviceTypesAudibleAlarm(EnDeviceTypes owner) {
        this.owner = owner;
        add("audible alarm");
    }
}
