/*
 * Pairs a Device with a display name and a switch count, all public fields filled by the
 * constructor.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.Device;

public class DeviceStatus {
			
		public int switchNum=0;		
		public Device deviceMap;
		public String name;
		
		
		public DeviceStatus(int num,Device deviceMap,String name){
			this.switchNum=num;
			this.deviceMap=deviceMap;
			this.name=name;		
		}
	}
