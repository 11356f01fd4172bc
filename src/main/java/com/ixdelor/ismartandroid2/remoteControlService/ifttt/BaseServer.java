package com.ixdelor.ismartandroid2.remoteControlService.ifttt;

import java.util.Map;

/**
 * Where an IFTTT request goes (the cloud or a gateway on the LAN) and which params it carries.
 */
public abstract class BaseServer {
    protected Map<String, String> params;

    public abstract String serverUrl(String gatewayId);

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
