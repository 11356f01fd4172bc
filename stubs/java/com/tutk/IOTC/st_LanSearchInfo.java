// Stand-in for the TUTK IOTC SDK's LAN search result: the camera UID as bytes.
package com.tutk.IOTC;

public class st_LanSearchInfo {
    public byte[] UID = new byte[21];
}
