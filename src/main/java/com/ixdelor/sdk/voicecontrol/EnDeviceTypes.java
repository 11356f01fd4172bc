/*
 * English type table returned by DeviceTypeSetting.getDeviceTypes for any nonzero language code.
 * Keys are case-sensitive regular expressions over spoken text, and values list device identifiers
 * or words in insertion order. The keys from light to projector need whitespace around the word,
 * while the lock, window and door keys match it anywhere, even inside unlock or windows.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.LinkedHashMap;
import java.util.List;

class EnDeviceTypes extends LinkedHashMap<String, List<String>>
{
    EnDeviceTypes() {
      put(".*\\slight[\\s\\.].*",new EnDeviceTypesLight(this));
      put(".*\\ssocket[\\s\\.].*",new EnDeviceTypesSocket(this));
      put(".*\\stv[\\s\\.].*",new EnDeviceTypesTv(this));
      put(".*\\sbox[\\s\\.].*",new EnDeviceTypesSetTopBox(this));
      put(".*\\sfan[\\s\\.].*",new EnDeviceTypesFan(this));
      put(".*\\sdvd[\\s\\.].*",new EnDeviceTypesDvd(this));
      put(".*\\sair[\\s\\.].*",new EnDeviceTypesAirConditioner(this));
      // The lookahead rejects any text containing main, which then falls to the main switch key;
      // any other text containing switch matches here.
      put("^(?!.*main)^.*(switch).*$",new EnDeviceTypesWallSwitch(this));
      put(".*\\scurtain[\\s\\.].*" ,new EnDeviceTypesCurtain(this));
      put(".*\\sdefense[\\s\\.].*",new EnDeviceTypesDefense(this));
      put(".*\\sprojector[\\s\\.].*",new EnDeviceTypesProjector(this));
      put(".*\\sSmart\\spower\\sstrip[\\s\\.].*",new EnDeviceTypesPowerStrip(this));
      put(".*lock.*",new EnDeviceTypesLock(this));
      put(".*window.*",new EnDeviceTypesWindow(this));
      put(".*door.*", new EnDeviceTypesDoor(this));
      put(".*main switch.*", new EnDeviceTypesMainSwitch(this));
      put(".*smart bed.*", new EnDeviceTypesSmartBed(this));
      put(".*audible alarm.*", new EnDeviceTypesAudibleAlarm(this));
      put(".*smart card.*", new EnDeviceTypesSmartCardSwitch(this));
    }
}
