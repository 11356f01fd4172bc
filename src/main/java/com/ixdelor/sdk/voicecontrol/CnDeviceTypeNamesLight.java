/*
 * Value list for the Chinese 灯 key, holding only that word, with owner set to its table.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.ArrayList;

class CnDeviceTypeNamesLight extends ArrayList<String>
{
    final CnDeviceTypeNames owner;

    CnDeviceTypeNamesLight(CnDeviceTypeNames owner)
    {
        this.owner = owner;
        add("灯");
    }
}
