/*
 * Chinese type table returned by DeviceTypeSetting.getDeviceTypes for language code 0. Keys are
 * regular expressions over spoken text, and values list device-type identifiers or words.
 * Iteration follows insertion order, so the 取电开关 key is visited last.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.LinkedHashMap;
import java.util.List;

class CnDeviceTypes extends LinkedHashMap<String, List<String>> 
{
    CnDeviceTypes() {
        put(".*灯.*", new CnDeviceTypesLight(this));
        put(".*插座.*", new CnDeviceTypesSocket(this));
        put(".*电视.*", new CnDeviceTypesTv(this));
        put(".*机顶盒.*", new CnDeviceTypesSetTopBox(this));
        put(".*风扇.*", new CnDeviceTypesFan(this));
        put(".*DVD.*", new CnDeviceTypesDvd(this));
        put(".*空调.*", new CnDeviceTypesAirConditioner(this));
        // The brackets form a one-character class that excludes 总, 分, 取, 电 and both parentheses,
        // so 取电开关 skips this key and matches only the last one.
        put(".*[^总分(取电)]开关.*", new CnDeviceTypesWallSwitch(this));
        put(".*[纱布窗]帘.*", new CnDeviceTypesCurtain(this));
        put(".*防.*", new CnDeviceTypesDefense(this));
        put(".*投影仪.*", new CnDeviceTypesProjector(this));
        put(".*排插.*", new CnDeviceTypesPowerStrip(this));
        put(".*锁.*", new CnDeviceTypesLock(this));
        put(".*窗[^帘].*", new CnDeviceTypesWindow(this));
        put(".*门.*", new CnDeviceTypesDoor(this));
        put(".*总闸.*", new CnDeviceTypesMainSwitch(this));
        put(".*智能床.*", new CnDeviceTypesSmartBed(this));
        put(".*报警器.*", new CnDeviceTypesAudibleAlarm(this));
        put(".*取电开关.*",new CnDeviceTypesSmartCardSwitch(this));
    }
}
