/*
 * Holds 窗帘, 纱帘 and 布帘, matching the three characters allowed before 帘 in the curtain key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypesCurtain extends ArrayList<String> {

    final CnDeviceTypes owner;

    CnDeviceTypesCurtain(CnDeviceTypes owner) {
        this.owner = owner;
        add("窗帘");
        add("纱帘");
        add("布帘");
    };
}
