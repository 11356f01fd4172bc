package com.zenbevan.EllESDK.Protocol;

import android.content.Context;

import java.net.InetAddress;

/**
 * Stand-in for the EllE SDK's wire packet and its LAN send to a device. packData keeps the
 * header fields and payload; nothing is sent.
 */
public class BasicPacket {

    public long mac;
    public byte type;
    public byte ver;
    public byte fun;
    public byte[] uuid;
    public byte[] seq;
    public byte[] xdata;

    protected Context mContext;
    protected InetAddress serviceAddr;
    protected int servicePort;

    public BasicPacket(Context context, InetAddress serviceAddr, int servicePort) {
        this.mContext = context;
        this.serviceAddr = serviceAddr;
        this.servicePort = servicePort;
    }

    public void packData(byte fun, byte[] uuid, byte[] seq, byte[] xdata, boolean isLocal, long userId,
                         byte type, byte ver) {
        this.fun = fun;
        this.uuid = uuid;
        this.seq = seq;
        this.xdata = xdata;
        this.type = type;
        this.ver = ver;
    }
}
