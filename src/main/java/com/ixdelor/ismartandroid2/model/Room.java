/*
 * Adds to RoomInfo operations that forward to the RoomManagerImp instance for a context: device
 * add, remove and lookups keyed by the room's id, gateway lookup keyed by devId, and saving the
 * room itself. Results come back through a DataModifyHandler or as return values.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;

import java.util.List;

/**
 * 房間信息Bean
 *
 */
public class Room extends RoomInfo {

    private static final long serialVersionUID = 893270029845883531L;


    /**
     * 为房间添加设备
     *
     * @param context:应用上下文
     * @param device:待添加的设备
     * @param handler:添加结果反馈
     */
    public void addDevice(Context context, Device device, DataModifyHandler<Device> handler) {
        RoomManagerImp.getInstance(context).addDevice(this, device, handler);
    }

    /**
     * 从房间中移除设备
     *
     * @param context
     * @param device
     * @param handler:移除结果反馈
     */
    public void removeDevice(Context context, Device device, DataModifyHandler<Device> handler) {
        // Only the device is passed; this room is not part of the call.
        RoomManagerImp.getInstance(context).deleteDevice(device, handler);
    }

    /**
     * 获取房间下的所有设备
     * @param context
     * @return
     */
    public List<Device> getAllDevice(Context context) {
        return RoomManagerImp.getInstance(context).getDeviceAtRoom(this.id);
    }

    /**
     * 获取房间下的指定类型的设备
     * @param context
     * @param deviceType:待查询的设备类型
     * @return
     */
    public List<Device> getDeviceByType(Context context, String deviceType) {
        // The type is a String here, and the room id goes second.
        return RoomManagerImp.getInstance(context).getDeviceByTypeAtRoom(deviceType, id);
    }

    /**
     * 获取房间所属的网关
     *
     * @param con
     */
    public GatewayInfo getGateway(Context con) {
        // The gateway is looked up by devId, not by the room's id.
        return RoomManagerImp.getInstance(con).getGateway(this.devId);
    }

    /**
     * 更新房间信息
     *
     * @param context
     * @param handler:更新结果反馈
     */
    public void update(Context context, DataModifyHandler<Room> handler) {
        RoomManagerImp.getInstance(context).updateRoom(this, handler);
    }

}
