/*
 * Holds 窗, the value for the key that needs a character other than 帘 after 窗.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesWindow extends ArrayList<String> {

    final CnDeviceTypes owner;

    CnDeviceTypesWindow(CnDeviceTypes owner) {
        this.owner = owner;
        add("窗");
    };
}
