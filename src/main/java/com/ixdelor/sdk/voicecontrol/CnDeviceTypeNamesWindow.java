/*
 * Holds 窗, the value for the key that needs a character other than 帘 after 窗.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesWindow extends ArrayList<String> {

    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesWindow(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("窗");
    };
}
