/*
 * Holds the fixed base address that MsgSDK prefixes to every request.
 */
package com.zenbevan.ELLEWebSDK;

public class WebServerConfig
{

    public final static String HistoryMsgServer = "http://history-server.example";

    public WebServerConfig()
    {
    }

}
