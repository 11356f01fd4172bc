/*
 * Holds 窗帘, 纱帘 and 布帘, one for each character of the [纱布窗] class in the curtain key.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesCurtain extends ArrayList<String> {

    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesCurtain(CnDeviceTypeNames owner) {
        this.owner = owner;
        add("窗帘");
        add("纱帘");
        add("布帘");
    };
}
