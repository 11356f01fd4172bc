/*
 * Holds the single identifier SmartHotelSwitch, the value for the .*取电开关.* key in the Chinese type
 * table.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesSmartCardSwitch extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesSmartCardSwitch(CnDeviceTypes owner) {
        this.owner = owner;
        add("SmartHotelSwitch");
    }
}
