/*
 * Holds one device-search reply: an 8-byte header made of length, two command bytes and a sign
 * field, plus one device-info record created together with the packet.
 */
package com.p2p.rtdoobell;

import java.io.Serializable;

public class AVIODevSearchPacket  implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Eight bytes is the total size of the header fields: short len 2, two command bytes 1 each,
	 * and int sign 4.
	 */
	public static final int HEAD_LENGTH = 8;

    public short len;
    
    public byte maincmd;
    public byte assisitcmd;

    public int sign;

    public DevInfo devInfo;
    
    public AVIODevSearchPacket(){
		this.devInfo = new DevInfo();
    }
    
    public  DevInfo getDevList()
    {
    	return this.devInfo;
    }
    
    /**
     * An inner rather than static class, so each DevInfo needs an enclosing packet; the
     * constructor creates the one instance that getDevList returns.
     */
    public class DevInfo{
        public String uuid;
        public String  ip;
        public String devMod;
        public int  doornum;
        public String sofrVer;
    }

}
