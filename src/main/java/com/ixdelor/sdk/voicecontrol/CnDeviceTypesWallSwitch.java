/*
 * Model identifiers for the Chinese wall-switch key, kept in the order they are added. Each
 * WallSwitch and SmartWallSwitch number from 1 to 4 appears both with and without an s suffix.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesWallSwitch extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesWallSwitch(CnDeviceTypes owner) {
        this.owner = owner;
        add("WallSwitch4");
        add("WallSwitch1");
        add("WallSwitch3");
        add("WallSwitch2");
        add("WallSwitch4s");
        add("WallSwitch1s");
        add("WallSwitch3s");
        add("WallSwitch2s");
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
        // IRMOTE_PLUG is added twice, so the list holds 21 entries with 20 distinct values.
        add("IRMOTE_PLUG");
        add("IRMOTE_PLUG");
        add("SmartHotelRCU");
    }

}
