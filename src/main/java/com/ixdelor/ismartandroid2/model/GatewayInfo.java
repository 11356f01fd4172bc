/*
 * Pairs a gateway's Device record with its GatewayAttribute and routes binding and attribute
 * changes through RoomManagerImp. Binding and attribute calls read deviceInfo's id, so
 * setDeviceInfo must come first or they throw a NullPointerException. The cached gatewayOtherInfo
 * decides whether an attribute is added or updated, and both attribute methods lock on this so
 * that decision and the cache change happen together.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;

import java.util.List;

/**
 * 网关信息 Bean
 */
public class GatewayInfo{
	
	private Device deviceInfo;
	private GatewayAttribute gatewayOtherInfo;
	
	public GatewayInfo() {
		super();
	}

	public Device getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(Device deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public GatewayAttribute getGatewayOtherInfo() {
		return gatewayOtherInfo;
	}

	public void setGatewayOtherInfo(GatewayAttribute gatewayOtherInfo) {
		this.gatewayOtherInfo = gatewayOtherInfo;
	}
	
	public void addBindedDevice(Context context, Device device, DataModifyHandler<Device> handler){
		RoomManagerImp.getInstance(context).bindDeviceToGateway(deviceInfo.getId(), device.getId(), handler);
	}
	
	public void removeBindedDevice(Context context, Device device, DataModifyHandler<Device> handler){
		// Only the device id is passed, so unbinding does not use which gateway this object holds.
		RoomManagerImp.getInstance(context).unbindDeviceToGateway(device.getId(), handler);
	}
	
	public List<Device> getBindedDevice(Context context){
		return RoomManagerImp.getInstance(context).getAllDeviceBindedToGateway(deviceInfo.getId());
	}
	
	public void addOrUpdateGatewayInfo(Context con, GatewayAttribute gatewayAttr, DataModifyHandler<GatewayAttribute> handler){
		synchronized (this) {
			gatewayAttr.setDeviceId(deviceInfo.getId());
			if(gatewayOtherInfo == null){
				RoomManagerImp.getInstance(con).addGatewayInfo(gatewayAttr, handler);
			}else{
				RoomManagerImp.getInstance(con).updateGatewayInfo(gatewayAttr, handler);
			}
			// The cache is replaced right after the call, without checking the handler's result,
			// so the next call goes to update instead of add.
			gatewayOtherInfo = gatewayAttr;
		}
	}
	
	public void deleteGatwayInfo(Context con,  DataModifyHandler<GatewayAttribute> handler){
		synchronized (this) {
			RoomManagerImp.getInstance(con).deleteGatewayInfo(gatewayOtherInfo, handler);
			gatewayOtherInfo = null;
		}
	}
}
