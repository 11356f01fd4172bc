/*
 * Holds the single identifier SmartHotelSwitch, the value for the English key that matches any
 * text containing smart card.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesSmartCardSwitch extends ArrayList<String> {
    final EnDeviceTypes owner;

    EnDeviceTypesSmartCardSwitch(EnDeviceTypes owner) {
        this.owner = owner;
        add("SmartHotelSwitch");
    }
}
