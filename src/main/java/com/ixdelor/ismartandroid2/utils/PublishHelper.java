package com.ixdelor.ismartandroid2.utils;

/**
 * The server addresses of the build. The getters are PublishHelperServer's, read from
 * ConfigUtils.serverConfigMap; a custom domain (host or host:port) overrides the data server URL and the
 * control server IP there.
 */
public class PublishHelper extends PublishHelperServer {
    public enum BuildType {
        Test, Release, Custom
    }

    public static void setCustomDomain(String domain) {
        String url = domain.contains("://") ? domain : "http://" + domain;
        ConfigUtils.serverConfigMap.put("DATA_SERVER_URL", url.endsWith("/") ? url : url + "/");
        // The host alone, without the port.
        ConfigUtils.serverConfigMap.put("CONTROL_SERVER_IP", android.net.Uri.parse(url).getHost());
    }
}
