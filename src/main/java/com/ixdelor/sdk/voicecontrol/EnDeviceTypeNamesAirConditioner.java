/*
 * Holds air, the display name when air stands as a separate word in English text.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesAirConditioner extends ArrayList<String> {

    final EnDeviceTypeNames owner;

  EnDeviceTypeNamesAirConditioner(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("air");
    };
}
