/*
 * English name table returned by DeviceTypeSetting.getDeviceTypeNames for any nonzero language
 * code. Keys are case-sensitive regular expressions, and values list display names. Most keys need
 * whitespace before the word and whitespace or a period after it, so "turn on the light." matches
 * the light key, while "lights" or text that starts with light does not.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.LinkedHashMap;
import java.util.List;

class EnDeviceTypeNames extends LinkedHashMap<String, List<String>> {
    EnDeviceTypeNames() {
        put(".*\\slight[\\s\\.].*", new EnDeviceTypeNamesLight(this));
        put(".*\\ssocket[\\s\\.].*", new EnDeviceTypeNamesSocket(this));
        put(".*\\stv[\\s\\.].*", new EnDeviceTypeNamesTv(this));
        put(".*\\sbox[\\s\\.].*", new EnDeviceTypeNamesSetTopBox(this));
        put(".*\\sfan[\\s\\.].*", new EnDeviceTypeNamesFan(this));
        put(".*\\sdvd[\\s\\.].*", new EnDeviceTypeNamesDvd(this));
        put(".*\\sair[\\s\\.].*", new EnDeviceTypeNamesAirConditioner(this));
        put(".*\\sswitch[\\s\\.].*", new EnDeviceTypeNamesSwitch(this));
        put(".*\\scurtain[\\s\\.].*" ,new EnDeviceTypeNamesCurtain(this));
        put(".*\\sdefense[\\s\\.].*",new EnDeviceTypeNamesDefense(this));
        put(".*\\sprojector[\\s\\.].*",new EnDeviceTypeNamesProjector(this));
        // Because of the capital S, lowercase "smart power strip" does not match this key.
        put(".*\\sSmart\\spower\\sstrip[\\s\\.].*",new EnDeviceTypeNamesPower(this));
        put(".*\\slock[\\s\\.].*",new EnDeviceTypeNamesLock(this));
        put(".*\\swindow[\\s\\.].*",new EnDeviceTypeNamesWindow(this));
        put(".*\\sdoor[\\s\\.].*", new EnDeviceTypeNamesDoor(this));
        // This key has no whitespace checks, so "the main switch." matches both it and the switch
        // key above.
        put(".*main switch.*", new EnDeviceTypeNamesMainSwitch(this));
        put(".*smart bed.*", new EnDeviceTypeNamesSmartBed(this));
        put(".*audible alarm.*", new EnDeviceTypeNamesAudibleAlarm(this));
    }
}
