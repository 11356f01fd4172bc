package com.zenbevan.EllESDK.DevStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the EllE devices the SDK knows (bound to the user), one entry per MAC.
 */
public class DevStatus {

    /**
     * One shared registry for the whole SDK.
     */
    public static DevStatus devs = new DevStatus();

    public final List<OneDev> devList = new ArrayList<>();

    /**
     * A MAC that is already known gets its type and version replaced in place and keeps its place
     * in the list.
     */
    public synchronized void addDevWithMac(long mac, byte type, byte ver) {
        for (OneDev dev : devList) {
            if (dev.mac == mac) {
                dev.type = type;
                dev.ver = ver;
                return;
            }
        }
        devList.add(new OneDev(mac, type, ver));
    }
}
