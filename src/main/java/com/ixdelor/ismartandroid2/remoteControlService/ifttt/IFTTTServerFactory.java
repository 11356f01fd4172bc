/*
 * Maps a numeric server type to a BaseServer: 1 gives a LocalIFTTTServer, and any other value,
 * including 0, falls back to a CloundServer. Each call builds a new instance.
 */
package com.ixdelor.ismartandroid2.remoteControlService.ifttt;

public class IFTTTServerFactory {

    private static final int CLOUND_SERVER = 0;
    private static final int LOCAL_IFTTTT_SERVER = 1;

    public static BaseServer createServer(int serverType) {
        BaseServer server;
        switch (serverType) {
            case LOCAL_IFTTTT_SERVER:
                server = new LocalIFTTTServer();
                break;
            default:
                server = new CloundServer();
                break;
        }

        return server;
    }

}
