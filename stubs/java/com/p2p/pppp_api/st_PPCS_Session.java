package com.p2p.pppp_api;

/**
 * Stand-in for the CS2 PPCS session-info struct that the native PPCS_Check fills in.
 * The stand-in never connects, so it keeps its empty values.
 */
public class st_PPCS_Session {

    private int skt;
    private String remoteIP = "";
    private int remotePort;
    private String myLocalIP = "";
    private int myLocalPort;
    private String myWanIP = "";
    private int myWanPort;
    private int connectTime;
    private String DID = "";
    private int corD;
    private int mode;

    public int getSkt() { return skt; }
    public String getRemoteIP() { return remoteIP; }
    public int getRemotePort() { return remotePort; }
    public String getMyLocalIP() { return myLocalIP; }
    public int getMyLocalPort() { return myLocalPort; }
    public String getMyWanIP() { return myWanIP; }
    public int getMyWanPort() { return myWanPort; }
    public int getConnectTime() { return connectTime; }
    public String getDID() { return DID; }
    public int getCorD() { return corD; }
    public int getMode() { return mode; }
}
