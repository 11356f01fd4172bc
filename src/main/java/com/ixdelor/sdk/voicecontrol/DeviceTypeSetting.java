package com.ixdelor.sdk.voicecontrol;

import java.util.List;
import java.util.Map;

public class DeviceTypeSetting {

    // Keys are regular expressions matched against the spoken text
    static Map<String, List<String>> DEVICE_TYPE_CN = new CnDeviceTypes();
    static Map<String, List<String>> DEVICE_TYPE_EN = new EnDeviceTypes();
    static Map<String, List<String>> DEVICE_TYPE_NAME_CN = new CnDeviceTypeNames();
    static Map<String, List<String>> DEVICE_TYPE_NAME_EN = new EnDeviceTypeNames();

    // 0 selects the Chinese table, any other value the English one
    public static Map<String, List<String>> getDeviceTypes(int languageCode) {
        // Any language code other than 0 falls through to English, so negative or unknown codes
        // never fail.
        return languageCode == 0 ? DEVICE_TYPE_CN : DEVICE_TYPE_EN;
    }

    /**
     * The same rule applies here: 0 gives the Chinese display names, and any other value gives the
     * English ones.
     */
    public static Map<String, List<String>> getDeviceTypeNames(int languageCode) {
        return languageCode == 0 ? DEVICE_TYPE_NAME_CN : DEVICE_TYPE_NAME_EN;
    }
}
