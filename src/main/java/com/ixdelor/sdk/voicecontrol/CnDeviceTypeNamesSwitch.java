/*
 * Value list for the Chinese switch key, holding only 开关, with owner set to its table.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesSwitch extends ArrayList<String> {

    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesSwitch(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("开关");
    };
}
