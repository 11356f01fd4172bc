/*
 * Adds to DeviceInfo a constructor from name, type, ver and address, plus operations that hand
 * this device or its id to the RoomManagerImp instance for the given context, with results
 * reported through a DataModifyHandler or returned directly.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;

/**
 * 设备信息Bean
 *
 */
public class Device extends DeviceInfo {

    public static final long serialVersionUID = -7619015984818292610L;

    public Device() {
        super();
    }

    public Device(String name, int devicetype, int ver, String addr) {
        // These four fields are inherited from DeviceInfo; id is not set here.
        super();
        this.name = name;
        this.devicetype = devicetype;
        this.ver = ver;
        this.addr = addr;
    }

    /**
     * 更新设备信息
     *
     * @param context:应用上下文环境
     * @param handler:修改结果反馈
     */
    public void update(Context context, DataModifyHandler<Device> handler) {
        RoomManagerImp.getInstance(context).updateDevice(this, handler);
    }

    /**
     * 获取该设备的网关设备
     *
     * @return
     */
    public GatewayInfo getBindedGateway(Context context) {
        return RoomManagerImp.getInstance(context).getBindedGateway(this.id);
    }

    /**
     * 将设备绑定到某个网关上
     * @param context
     * @param gatewayId:网关id
     * @param handler:绑定反馈结果
     */
    public void bindToGateway(Context context, int gatewayId, DataModifyHandler<Device> handler) {
        // Argument order is gateway id first, then this device's id; GatewayInfo.addBindedDevice
        // makes the same call from the gateway side.
        RoomManagerImp.getInstance(context).bindDeviceToGateway(gatewayId, this.id, handler);
    }

}
