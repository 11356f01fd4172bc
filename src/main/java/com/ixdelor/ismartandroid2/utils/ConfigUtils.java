package com.ixdelor.ismartandroid2.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Server endpoints read by PublishHelperServer, keyed DATA_SERVER_URL, CONTROL_SERVER_URL,
 * CONTROL_SERVER_IP, CONTROL_SERVER_PORT, MUSIC_SERVER_URL, HOTEL_SERVER_URL, BULE_LOCK_URL, BUILD.
 */
public class ConfigUtils {
    public static Map<String, String> serverConfigMap = new HashMap<String, String>();
}
