/*
 * Value list for the Chinese DVD type key, holding only DVD.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesDvd extends ArrayList<String> {
    final CnDeviceTypes owner;

    CnDeviceTypesDvd(CnDeviceTypes owner) {
        this.owner = owner;
        add("DVD");
    }
}
