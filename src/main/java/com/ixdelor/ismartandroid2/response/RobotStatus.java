/*
 * Holds a robot's reply: the packet's destination IP and its source MAC formatted as text, both
 * read once in the constructor.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

/**
 * 机器人
 */
public class RobotStatus extends Status {

    private String ip;

    public RobotStatus(Packet p) {
        super(p);
        this.ip = p.getDestIp();
        mac = ConvertUtils.boxAddrByteArrayToString(p.getSrcMac());
    }

    public String getIp() {
        return ip;
    }
}
