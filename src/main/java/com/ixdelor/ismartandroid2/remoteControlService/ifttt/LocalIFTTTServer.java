/*
 * Points requests at the gateway itself on the local network. The address comes from router
 * gateway info when there is any, otherwise from the gateway status when it reports online, and
 * otherwise stays at the loopback address. The URL is always built with port 81.
 */
package com.ixdelor.ismartandroid2.remoteControlService.ifttt;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.model.RouterGatewayInfo;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.controlService.RouterGatewayInfoManager;

public class LocalIFTTTServer extends BaseServer {


    @Override
    public String serverUrl(String gatewayId) {
        return localGatewayUrl(gatewayId);
    }

    private String localGatewayUrl(String gatewayId) {
        String ip = "127.0.0.1";

        RouterGatewayInfo routerGatewayInfo = RouterGatewayInfoManager.getInstance().getLinkageGatewayInfo(gatewayId);

        if(routerGatewayInfo != null) {
            ip = routerGatewayInfo.getLocalIP();
        }else {
            GatewayStatus gatewayStatus = GatewayManager.getInstance().getGatewayStatus(gatewayId);
            // 1 means the gateway is online
            if(gatewayStatus != null && gatewayStatus.getOnlineStatus() == 1) {
                ip = gatewayStatus.getLocalIP();
            }
        }

        GLog.i("IntelGatewayServer", "ip:" + ip);
        return ipToUrl(ip, 81);
    }

    private String ipToUrl(String ip, int port) {
        return "http://"+ ip +":" + port + "/";
    }

}
