/*
 * Holds 防, the value for the key that matches any text containing 防 anywhere.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesDefense extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesDefense(CnDeviceTypes owner) {
        this.owner = owner;
        add("防");
    }
}
