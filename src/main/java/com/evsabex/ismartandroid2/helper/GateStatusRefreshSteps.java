/*
 * Holds four int codes, numbered 1 to 4 in order, for the steps of a gateway status refresh.
 */
package com.evsabex.ismartandroid2.helper;

/**
 * 网关状态刷新步骤的常量值
 */
public class GateStatusRefreshSteps {
    public final static int SEND_ACK_TO_LAN_BOX = 1;
    public final static int LAN_BOX_RESPONSE = 2;
    public final static int SEND_ACK_REQUEST_TO_SERVER = 3;
    public final static int REMOTE_ACK_REQUEST_RESPONSE = 4;
}
