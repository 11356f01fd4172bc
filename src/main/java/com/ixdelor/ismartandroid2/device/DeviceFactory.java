/*
 * Maps a device type code, and for some types a version number, to the device object that handles
 * it. The DeviceInfo and Object[] overloads unpack their arguments and call the int, int, String,
 * String overload; only the DeviceInfo one attaches the info. Unknown types fall to the default
 * branch and yield null.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.DeviceInfo;

public class DeviceFactory {

	public static IDevice buildDevice(DeviceInfo deviceInfo, String key){
		IDevice device=buildDevice(deviceInfo.getDevicetype(),deviceInfo.getVer(),deviceInfo.getAddr(),key);
		// Info is attached only to a built device; an unknown type returns null with no info set.
		if (device!=null) {
			device.setInfo(deviceInfo);
		}
		return device;
	}
	
	/**
	 * args holds the mac and the key, in that order.
	 */
	public static IDevice buildDevice(int devicetype,int vernumber,Object[] args){
		// Fewer than two elements throws ArrayIndexOutOfBoundsException, and a non-String element
		// throws ClassCastException.
		return buildDevice(devicetype,vernumber,(String) args[0],(String) args[1]);
	}

	public static IDevice buildDevice(int devicetype,int vernumber,String mac,String key){
		AbstarctDevice device=null;
		switch (devicetype) {
		case 0:
			//虚拟接入设备
			switch (vernumber) {
			case 32:
				device = new GatewayLock(mac, key);
				break;
				
			case 48:
				//iSmartBox
				device = new GatewayInterBox(mac);
				break;
			case 16:
				device = new OutletGateway(mac, key);
				break;
			case 64:
			case 144:
				//网关路由器
				device = new GatewayRouter(devicetype, vernumber, mac);
				break;
			default:
				device = new Gateway(mac);
				break;
			}
			break;
		case 1:
			device = new FeiBiGateway(mac);
			break;
		case 51:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 62001:
		case 62257:
		case 62322:
			//安全设备
			device = new Safety(devicetype, vernumber, mac, key);
			break;
		case 100:
			device = new SmartRoomSenor(mac, key);
			break;
		case 20:
			device = new SmartHotelRCU(devicetype,vernumber,mac, key);
			break;
		case 21:
			//智能空开
			device = new SmartAirSwitch(devicetype, vernumber, mac, key);
			break;
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
			// Types 24 to 31 choose by version only: 16 and 48 have their own classes, and every
			// other version is a WallSwitch.
			switch (vernumber) {
			case 16:
				device = new SmartWallSwitch(devicetype, vernumber, mac, key);
				break;
			case 48:
				device = new HtxRf(mac, key);
				break;
			default:
				device = new WallSwitch(devicetype, vernumber, mac, key);
				break;
			}
			break;	
		case 65:
			switch (vernumber) {
			case 16:
				device=new LampHolder(mac,key);//智简灯座
				break;
			case 32:
				device = new PowerControl(mac, key);
				break;
			default:
				device = new Outlet(mac, key);
				break;
			}
			break;
		case 113:
			device = new FeiBiSmartLock(mac, key);
			break;
		case 112:
			switch (vernumber) {
				case 16:
					device = new SmartHotelLock(mac, key);
					break;
				case 32:
					device = new SmartBuleLock(mac, mac);
					break;
				case 64:
					device = new SmartBuleLock(mac, key);
					break;
				case 80:
					device = new SmartBuleLock(devicetype,vernumber,mac,key);
					break;
				case 48:
					device = new SmartNBLock(mac, key);
					break;
				default:
					device = new SmartLock(mac, key);
					break;
			}
			break;
		case 16:
			// Versions 16, 32 and 33 share YWLight; any version not listed gets RGBLight.
			switch (vernumber) {
			case 16:
			case 32:
			case 33:
				device = new YWLight(mac,key);
				break;	
			case 129:
				//蓝盘单控
				device = new WLightControl(mac, key);
				break;
			case 130:
				//蓝盘双控
				device = new YWLightControl(mac, key);
				break;
			case 133:
				//蓝盘多控
				device = new RGBYWLightControl(mac, key);
				break;
			default:
				//蓝盘rgb单控
				device = new RGBLight(mac, key);
				break;
			}
			break;
			
		case 144:
			device = new AudibleAlarm(devicetype, vernumber, mac, key);
			break;
		case 80:
			device = new Robot(mac, key);
			break;
		case 99:
			device = new VoiceSceneBox(mac, key);
			break;
		case 98:
			device = new TouchSwitch(mac, key);
			break;
		case 48: 
			//新风系统
			switch (vernumber) {
			case 16: 
				//新风系统PIR升级模块
				device = new PIREnvironment(mac, key);
				break;
			default:
				device = new Environment(mac, key);
			}
			break;
		case 160:
			device = new SmartFace(mac,key);
			break;
		case 62786:
		case 63298:
			//mac 含两个地址时为双窗帘
			String str[] = mac.split("&");
			if(str.length==2) {
				device=new DoubleCurtain(66, 0, mac,key);
			} else {
				device=new Curtain(66, 0, mac,key);
			}
			break;
		case 66:
		case 62530:
		case 63042:
			// These three codes also map to type 66, version 0.
			device = new Curtain(66, 0, mac, key);
			break;
		case 67:
			device = new WindowSliding(devicetype, vernumber, mac, key);
			break;
		case 62752: // 风扇
			device = new Fan(mac, key);
			break;
		case 62240:
			device = new DVD(mac,key);
			break;
		case 63776: // 投影机
			device=new Projector(mac,key);
		    break;
		case 61728: // 电视
			device = new Television(mac, key);
			break;
		case 73:
			device = new BEDDO(mac, key);
			break;
		case 63616: // 音响
			device = new Music(devicetype, vernumber, mac, key);
			break;
		case 32:
		case 63008:
		case 63520:
		case 64288:
			// The generic remote keeps the incoming type and version codes.
			device = new IRemoteBase(devicetype, vernumber, mac, key);
			break;
		case 61984: // 空调
			device = new Aircondition(mac,key);
			break;
		case 61985:
			device = new CellingLamp(mac, key);
			break;
		case 61986:
			device = new CellingLampMulti(mac, key);
			break;
		case 64032:
			device = new IPTV(mac, key);
			break;
		case 62496:
			device = new TVBOX(mac, key);
			break;
		case 70:
			device=new OpenDoorMachine(devicetype, vernumber, mac, key);
			break;
		case 64:
		case 69:
			device=new PowerControlCaculator(mac, key);
			break;
		// No match leaves device null, which is returned.
		default:
			break;
		}
		return device;
	}
	
}
