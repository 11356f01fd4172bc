/*
 * Picks the Status subclass that parses a received packet. The device type selects a family, and
 * for several families the device version byte picks the exact model. The chosen constructor does
 * all the parsing, and the result is cast to whatever type the caller assigns it to; a device type
 * with no case yields null.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.GLog;

public class ResponseFactory {
    /**
     * Because of the unchecked cast, a caller expecting the wrong subclass gets a
     * ClassCastException at its own assignment, not here; a null packet fails at getSeq.
     */
    public static <T> T getResponse(Packet packet) {
        Status res = null;
        int seq = packet.getSeq();
        switch (packet.getDeviceType()) {
            // On a failed gateway reply, the destination MAC is copied into the source MAC before
            // GatewayResponse reads the packet, so the response carries the destination address as
            // its source.
            case 0:
                if (packet.getFunc() == 0) {
                    GLog.d("CallbackManager", "gatewayCallBack回调失败函数 seq:" + seq);
                    packet.setSrcMac(packet.getDstMac());
                } else {
                    GLog.d("CallbackManager", "gatewayCallBack回调成功函数 seq:" + seq);
                }
                res = new GatewayResponse(packet);
                break;
            case 1:
                res = new FeiBiGatewayResponse(packet);
                break;
            // Eight consecutive types share one wall-switch family; versions 48 and 16 pick
            // special models, and any other version gets the plain WallSwitchStatus.
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                // Versions are masked to their low eight bits so that values above 127, such as
                // 129, 130 and 133 below, compare as unsigned.
                if((packet.getDeviceVersion() & 0xff) == 48){
                    res = new HtxRfStatus(packet);
                }else if((packet.getDeviceVersion() & 0xff) == 16){
                    res = new SmartWallSwitchStatus(packet);
                }else{
                    res = new WallSwitchStatus(packet);
                }
                break;
            // Versions 16 and 32 share YwLightStatus, while 129, 130 and 133 each have their own
            // controller class; every other version falls back to RgbLightStatus.
            case 16:
                if ((packet.getDeviceVersion() & 0xff) == 16
                        || (packet.getDeviceVersion() & 0xff) == 32) {
                    res = new YwLightStatus(packet);
                } else if ((packet.getDeviceVersion() & 0xff) == 129) {
                    res = new WLightControlStatus(packet);
                }	else if ((packet.getDeviceVersion() & 0xff) == 130) {
                    res = new YWLightControlStatus(packet);
                } else if ((packet.getDeviceVersion() & 0xff) == 133) {
                    res = new RGBYWLightControlStatus(packet);
                } else {
                    res = new RgbLightStatus(packet);
                }
                break;
            case 65:
                if ((packet.getDeviceVersion() & 0xff) == 16){
                    res = new LampHolderStatus(packet);
                }else if((packet.getDeviceVersion() & 0xff) == 32) {
                	res = new PowerControlStatus(packet);
                } else {
                    res = new OutletStatus(packet);
                }
                break;
            case 66:
                res = new CurtainStatus(packet);
                break;
            case 67:
                res = new WindowSlidingStatus(packet);
                break;
            case 98:
                res = new TouchSwitchStatus(packet);
                break;
            case 80:
                res = new RobotStatus(packet);
                break;
            case 20:
                res = new SmartHotelRCUStatus(packet);
                break;
            case 99:
                res = new VoiceSceneBoxResponse(packet);
                break;
            // Lock replies split by version: 16, then 32 or 64 together, then 48, with any other
            // version handled by SmartLockResponse.
            case 112:
                // 智能门锁返回
                if ((packet.getDeviceVersion() & 0xff) == 16) {
                    res = new SmartHotelLockResponse(packet);
                } else if ((packet.getDeviceVersion() & 0xff) == 32 ||
                        (packet.getDeviceVersion() & 0xff) == 64) {
                	res = new SmartBuleLockResponse(packet);
				}else if ((packet.getDeviceVersion() & 0xff) == 48) {
					res = new SmartNBLockResponse(packet);
                } else {
                    res = new SmartLockResponse(packet);
                }
                break;
            case 113:
                res = new FeiBiSmartLockResponse(packet);
                break;
            case 21:
                res = new SmartAirSwitchStatus(packet);
                break;
            case 48:
                // 环境传感器
                if ((packet.getDeviceVersion() & 0xff) == 16){
                    res = new PIREnvironmentStatus(packet);
                }else{
                    res = new EnvironmentStatus(packet);
                }
                break;
            case 100:
                res = new SmartRoomSenorResponse(packet);
                break;
            case 70:
                res = new OpenDoorMachineStatus(packet);
                break;
            case 32:
                res = new IRemoteResponse(packet);
                break;
            // Negative labels match device types whose value is negative as returned by
            // getDeviceType.
            case -112:
                res = new AudibleAlarmStatus(packet);
                break;
            case 73:
                res = new BedDoStatus(packet);
                break;
            case -96:
                res = new SmartFaceResponse(packet);
                break;
            // Several non-consecutive types share SafetyMatchResponse; 50 and 52 are not among
            // them and drop to the default.
            case 49:
            case 51:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                res = new SafetyMatchResponse(packet);
                break;
            case 64:
                res = new PowerControlCaculatorGroupStatus(packet);
                break;
            // Unlisted types return null, so callers must check before use.
            default:
                res = null;
                break;
        }

        return (T) res;
    }

}
