package com.ixdelor.pushclient.network;

/**
 * One frame of the push protocol: version, command, frame number and the JSON data (TCPManager puts them
 * on the wire).
 */
public class Package {
    /**
     * All fields start at 0 and data at null; the setters check nothing, so ranges are up to the
     * caller.
     */
    private int ver;
    private int cmd;
    private int rid;
    /**
     * ip has no setter and nothing in this class assigns it.
     */
    private int ip;
    private String data;

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getIp() {
        return ip;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
