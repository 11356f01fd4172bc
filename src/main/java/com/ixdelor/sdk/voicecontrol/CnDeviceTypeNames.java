/*
 * Chinese name table: each key is a regular expression over spoken text, and each value lists the
 * display word for one device kind. DeviceTypeSetting.getDeviceTypeNames returns it for language
 * code 0. As a LinkedHashMap it iterates keys in the order they are put here, so for text like 门锁
 * the 锁 key comes before 门.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.LinkedHashMap;
import java.util.List;

class CnDeviceTypeNames extends LinkedHashMap<String, List<String>>
{
    CnDeviceTypeNames()
    {
        put(".*灯.*", new CnDeviceTypeNamesLight(this));
        put(".*插座.*", new CnDeviceTypeNamesSocket(this));
        put(".*电视.*", new CnDeviceTypeNamesTv(this));
        put(".*机顶盒.*", new CnDeviceTypeNamesSetTopBox(this));
        put(".*风扇.*", new CnDeviceTypeNamesFan(this));
        put(".*DVD.*", new CnDeviceTypeNamesDvd(this));
        put(".*空调.*", new CnDeviceTypeNamesAirConditioner(this));
        // One character other than 总 or 分 must come right before 开关: 客厅开关 matches, 总开关 does not,
        // and text starting with 开关 does not either.
        put(".*[^总分]开关.*", new CnDeviceTypeNamesSwitch(this));
        put(".*[纱布窗]帘.*", new CnDeviceTypeNamesCurtain(this));
        put(".*投影仪.*", new CnDeviceTypeNamesProjector(this));
        put(".*排插.*", new CnDeviceTypeNamesPowerStrip(this));
        put(".*锁.*", new CnDeviceTypeNamesLock(this));
        put(".*窗[^帘].*", new CnDeviceTypeNamesWindow(this));
        put(".*门.*", new CnDeviceTypeNamesDoor(this));
        put(".*总闸.*", new CnDeviceTypeNamesMainSwitch(this));
        put(".*智能床.*", new CnDeviceTypeNamesSmartBed(this));
        put(".*报警器.*", new CnDeviceTypeNamesAudibleAlarm(this));
    }
}
