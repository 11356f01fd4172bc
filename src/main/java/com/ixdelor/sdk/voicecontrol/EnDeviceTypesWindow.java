/*
 * Holds window, the value for the English key matching window anywhere, including inside windows.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class EnDeviceTypesWindow extends ArrayList<String> {

    final EnDeviceTypes owner;

    EnDeviceTypesWindow(EnDeviceTypes owner) {
        this.owner = owner;
        add("window");
    };
}
