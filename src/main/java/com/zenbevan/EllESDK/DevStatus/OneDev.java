package com.zenbevan.EllESDK.DevStatus;

/**
 * One EllE device: its MAC, device type and protocol version.
 */
public class OneDev {
    /**
     * The key DevStatus matches entries by; DataExchange turns it into 8 bytes.
     */
    public long mac;
    public byte type;
    public byte ver;

    public OneDev(long mac, byte type, byte ver) {
        this.mac = mac;
        this.type = type;
        this.ver = ver;
    }
}
