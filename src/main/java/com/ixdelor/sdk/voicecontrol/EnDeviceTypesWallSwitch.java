/*
 * Model identifiers for the English switch key, in the order they are added: WallSwitch 1 to 4
 * with no suffix, SmartWallSwitch 1 to 4 with and without s, then POWERCONTROL1, POWERCONTROL_V2
 * and SmartHotelRCU, 15 entries in all.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesWallSwitch extends ArrayList<String> {

    final EnDeviceTypes owner;

    EnDeviceTypesWallSwitch(EnDeviceTypes owner) {
        this.owner = owner;
        add("WallSwitch4");
        add("WallSwitch1");
        add("WallSwitch3");
        add("WallSwitch2");
        add("SmartWallSwitch4");
        add("SmartWallSwitch1");
        add("SmartWallSwitch3");
        add("SmartWallSwitch2");
        add("SmartWallSwitch4s");
        add("SmartWallSwitch1s");
        add("SmartWallSwitch3s");
        add("SmartWallSwitch2s");
        add("POWERCONTROL1");
        add("POWERCONTROL_V2");
        add("SmartHotelRCU");
    };

}
