/*
 * Sends every request to the shared data server URL, whatever the gateway, and strips userName
 * from the parameters that getParams returns.
 */
package com.ixdelor.ismartandroid2.remoteControlService.ifttt;

import com.ixdelor.ismartandroid2.utils.PublishHelper;

import java.util.Map;

public class CloundServer extends BaseServer {

    @Override
    public String serverUrl(String gatewayId) {
        return PublishHelper.getDataServerUrl();
    }

    @Override
    public Map<String, String> getParams() {
        params.remove("userName");
        return params;
    }
    
}
