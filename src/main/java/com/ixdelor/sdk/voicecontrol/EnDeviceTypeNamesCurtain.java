/*
 * Holds curtain, the display name for the whitespace-delimited curtain key in English text.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypeNamesCurtain extends ArrayList<String> {

    final EnDeviceTypeNames owner;

  EnDeviceTypeNamesCurtain(EnDeviceTypeNames owner) {
        this.owner = owner;
        add("curtain");
    };
}
