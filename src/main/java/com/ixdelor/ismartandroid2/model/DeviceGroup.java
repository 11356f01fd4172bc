/*
 * A Device standing for a group, whose member list is read and saved through RoomManagerImp using
 * the group's own id and object; it can only be built with the four-field constructor.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroup extends Device {

    private static final long serialVersionUID = 62121725795345298L;

    public DeviceGroup(String name, int devicetype, int ver, String addr) {
        super(name, devicetype, ver, addr);
    }

    /**
     * 获取设备组中的设备列表
     *
     * @param context
     * @return
     */
    public List<Device> getMembers(Context context) {
        List<Device> members = RoomManagerImp.getInstance(context).getDeviceGroup(id);
        // A null answer becomes a fresh empty list so callers can iterate without a null check; a
        // non-null list is returned as given, not copied.
        return (members == null) ? (new ArrayList<Device>()) : members;
    }

    /**
     * 保存设备组
     *
     * @param context
     * @param handler:保存结果反馈
     */
    public void save(Context context, List<Device> members, DataModifyHandler<DeviceGroup> handler) {
        RoomManagerImp.getInstance(context).saveDeviceGroup(this, members, handler);
    }

}
