/*
 * A location scene tied to a gateway id and a distance, whose turnOn and turnOff load the scene's
 * config list from MagicManager, then set every config's status to 1 or 2 and save each one. Both
 * methods report only through the handler passed in.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;

import java.util.List;

public class LocationScene extends BaseModel{

	private int id;
    private String name;
    private int gatewayId;
    private int distance;	//距离网关的距离
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getGatewayId() {
		return gatewayId;
	}
	public void setGatewayId(int gatewayId) {
		this.gatewayId = gatewayId;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
    
	public void turnOn(Context context, final DataModifyHandler<LocationSceneConfig> handler){
		// Declared final so the anonymous callback can use it.
		final MagicManager mm = MagicManager.getInstance(context);
		mm.getLocationcSceneConfigList(this, new DataModifyHandler<List<LocationSceneConfig>>() {
			@Override
			public void onResult(List<LocationSceneConfig> result, Exception e) {
				// A failed lookup or a null result list is reported to the handler.
				if(e != null || result == null){
					if(handler != null){
						handler.onResult(null, e);
					}
					return;
				}
				// The same handler goes to every update, so it may be called once per config; an
				// empty list means it is never called.
				for(LocationSceneConfig item:result){
					item.setStatus(1);
					mm.updateLocationSceneConfig(item, handler);
				}
			}
		});
	}
	
	public void turnOff(Context context, final DataModifyHandler<LocationSceneConfig> handler){
		final MagicManager mm = MagicManager.getInstance(context);
		mm.getLocationcSceneConfigList(this, new DataModifyHandler<List<LocationSceneConfig>>() {
			@Override
			public void onResult(List<LocationSceneConfig> result, Exception e) {
				if(e != null || result == null){
					if(handler != null){
						handler.onResult(null, e);
					}
					return;
				}
				for(LocationSceneConfig item:result){
					// Apart from status 2 instead of 1, this follows turnOn step for step.
					item.setStatus(2);
					mm.updateLocationSceneConfig(item, handler);
				}
			}
		});
	}
}
