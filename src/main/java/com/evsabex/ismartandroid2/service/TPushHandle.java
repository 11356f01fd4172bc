/*
 * Turns push messages (JSON text) into app reactions: handlePush reads the integer pushType and
 * sends the parsed object to one handler per kind of push. Most handlers look the device up by its
 * devMac through RoomManager and then start an activity straight from the application context with
 * FLAG_ACTIVITY_NEW_TASK. Some handlers also change shared state: security alarms are written to
 * the alarm history store, and a user push clears the logged-in user and the saved password.
 * Broadcasts tell the open screens to refresh. A single shared instance, created through
 * getInstance, holds the only context used.
 */
package com.evsabex.ismartandroid2.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.ui.activity.DeviceInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.PowerCaculatorActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchAlarmHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniDetailInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockAlarmHistoryActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TPushHandle {
	private static final String TAG = "TPushHandle";
    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a reference to a half-built instance.
     */
    private static volatile TPushHandle mInstance = null;

    private Context mContext;
    //单例模式
    public TPushHandle(Context context) {
    	// Keeping the application context rather than the caller's context means the long-lived
    	// singleton does not hold on to an activity.
    	mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking: only the first call creates the instance, so the context passed on
     * later calls is ignored.
     */
    public static TPushHandle getInstance(Context context) {
        if (mInstance == null) {
            synchronized (TPushHandle.class) {
                if (mInstance == null) {
                    mInstance = new TPushHandle(context);
                   
                }
            }
        }
        return mInstance;
    }

	//安全设备推送
	public static final int PUSH_TYPE_SECURITY=1;
	//智能插座
	public static final int PUSH_TYPE_OUTLET=2;
	//智能门锁
	public static final int PUSH_TYPE_LOCK=3;
	//更新Ifttt情景及状态
	public static final int PUSH_TYPE_IFTTT=4;
	//用户操作推送
	public static final int PUSH_TYPE_USER=5;
	//设备升级推送
	public static final int PUSH_TYPE_DEIVCE_UPDATE=6;
	//门铃推送
	public static final int PUSH_TYPE_MINI_DOORBELL=7;
	//空开报警记录推送
	public static final int PUSH_TYPE_AIRSWITCH=9;

	/**
	 * A null parse result is ignored. fastjson's getIntValue returns 0 when pushType is missing,
	 * and 0 matches no constant. Value 8 and any other unlisted value also fall through every
	 * branch, so nothing happens for them.
	 */
	public void handlePush(String str){
		JSONObject jsonResult = JSONObject.parseObject(str);
		GLog.i(TAG, str);
		if (jsonResult == null) return;

		int type = jsonResult.getIntValue("pushType");
		GLog.i(TAG, "pushType:"+type);
		// Outlet and security pushes share one handler; the pushType passed in decides which
		// screen it opens.
		if (type == PUSH_TYPE_OUTLET || type == PUSH_TYPE_SECURITY) {
			handleAlarm(mContext, jsonResult, type);
		}else if(type == PUSH_TYPE_LOCK){
			handlLockPush(mContext, jsonResult, type);
		}else if(type == PUSH_TYPE_IFTTT){
			handleIFTTTMsg(mContext, jsonResult);
		}else if(type == PUSH_TYPE_USER){
			handleUserMsg(mContext, jsonResult);
		}else if(type == PUSH_TYPE_DEIVCE_UPDATE){
			handleDeviceUpdateMsg(mContext, jsonResult);
		}else if(type == PUSH_TYPE_MINI_DOORBELL){
			handleMiniDoorMsg(mContext, jsonResult);
		}else if(type == PUSH_TYPE_AIRSWITCH){
			handleAirSwitchHistory(mContext, jsonResult);
		}
	}
	
	private void handleMiniDoorMsg(Context context , JSONObject push){
		GLog.i(push.toString());
		String devMac = push.getString("devMac");
		int type = push.getIntValue("type");
		String operation = push.getString("operation");
		String pushId = push.getString("pushId");
		String sourceHttpAddr = "http://" + PublishHelper.getControlServerIP() + operation;
		GLog.d(TAG, "mac:" + devMac);
		DoorBell doorbell = new DoorBell();
		doorbell.setServerId(pushId);
		doorbell.setDeviceType(1);
		doorbell.setMac(devMac);
		doorbell.setPath(sourceHttpAddr);
		doorbell.setFun(type);
		Date m_date = new Date(System.currentTimeMillis());
		// The record's time is when the push is handled, in Date.toString's default format, not a
		// time sent in the push.
		doorbell.setTime(m_date.toString());
		doorbell.setData("");
		// The screen opens only when the mac matches a known device; otherwise the built DoorBell
		// is discarded.
		Device source = RoomManager.getInstance(context).searchDevice(devMac);
		if(source != null){
			GLog.i(source.getName());
			Intent i = new Intent(context, DoorBellMiniDetailInfoActivity.class);
			Bundle bundle=new Bundle();
	    	bundle.putSerializable("doorbell", doorbell);
	        i.putExtras(bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
	
	/**
	 * Firmware update notice: nothing happens for an unknown mac; for a known device
	 * DeviceInfoActivity opens with no extras attached.
	 */
	private void handleDeviceUpdateMsg(Context context , JSONObject push){
		String devMac = push.getString("devMac");
		String version = push.getString("newVersion");
		GLog.d(TAG, "mac:" + devMac);
		GLog.d(TAG, "ver:" + version);
		Device source = RoomManager.getInstance(context).searchDevice(devMac);
		if(source != null){
			String notice = context.getString(R.string.zq_notice);
			String str = source.getName() + context.getString(R.string.device_update_tip) + version;
			Intent i = new Intent(context, DeviceInfoActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			context.startActivity(i);
		}
	}

	/**
	 * Only type 1 is acted on; it forces a logout. The early return means a push that arrives
	 * while nobody is logged in changes nothing.
	 */
	private void handleUserMsg(Context context , JSONObject push){
		int type = push.getIntValue("type");
		if(type == 1){
			if(iSmartApplication.getApp().getIsmartuser()==null){
				GLog.i(TAG, "未登陆");
				return;
			}
			iSmartApplication.getApp().setIsmartuser(null);
			SharedPreferences sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
			// Putting null in SharedPreferences removes the key. commit writes synchronously, so
			// the password is gone before the splash screen starts.
			sp.edit().putString("login_password", null).commit();
			Intent i = new Intent(context, SplashActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			context.startActivity(i);
			
			// The broadcast is sent after the splash screen is launched, so any receiver for the
			// password change sees the user already cleared.
			Intent userChange = new Intent();
			userChange.setAction("com.ixdelor.user.passwordchange");
        	context.sendBroadcast(userChange);
		}
	}
	
	/**
	 * Only type 4, a finished scene run, is handled; failCount is read but has no effect on what
	 * is shown.
	 */
	private void handleIFTTTMsg(Context context , JSONObject push){
		int type = push.getIntValue("type");
		if(type == 4){
			String operation = push.getString("operation");
			int failcount = push.getIntValue("failCount");
			String tmp = operation;
			// Operations prefixed "ixdelor_" are resource names and are resolved to a localized
			// string. Other values are shown as sent.
			if(tmp.startsWith("ixdelor_")){
				tmp = SystemUtil.getStringByName(context, operation);
			}
			String notice = context.getString(R.string.zq_notice);
			String str = tmp + context.getString(R.string.scene_execution_completed);
			// The scene-change broadcast goes out before the splash screen launches, so open
			// screens can reload their scene state.
			context.sendBroadcast(new Intent("com.ixdelor.ui.scenechange"));
			Intent i = new Intent(context, SplashActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			context.startActivity(i);
		}
		
	}

	/**
	 * Unlike the other handlers, there is no device lookup here. The mac is passed under "devAddr"
	 * as received, even when it is null.
	 */
	private void handleAirSwitchHistory(Context context,JSONObject json) {
		String mac = json.getString("devMac");
		Intent i = new Intent(context, AirSwitchAlarmHistoryActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("devAddr", mac);
		context.startActivity(i);
	}

	/**
	 * Returns quietly for an unknown lock. openMethod is read only when type is 4; otherwise
	 * openType stays 0. The history screen opens with no extras.
	 */
	private void handlLockPush(Context context , JSONObject push,int type2){
		String mac =push.getString("devMac");
		Device device = RoomManager.getInstance(context).searchDevice(mac);
		if(device == null){
			return;
		}

		String devName = device.getName();
		RoomManager.getInstance(context).getRoomById(device.getRoomId());
		 String operatePeoName = "";
        if(push.containsKey("openLockUser")) {
            operatePeoName = push.getString("openLockUser");
        }
        String time = push.getString("time");
        int openType = 0;
        if(push.getIntValue("type") == 4){
        	openType = push.getIntValue("openMethod");
        }
        
        GLog.i(TAG, "---userName="+operatePeoName);
		Intent i = null;
		i = new Intent(context, SmartLockAlarmHistoryActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		context.startActivity(i);
	}
	
	/**
	 * Returns true when a screen was launched. It returns false when the device is unknown or when
	 * a smart lock alarm is held back by the time check below.
	 */
	private boolean handleAlarm(Context context , JSONObject push,int pushType){
		Device device = RoomManager.getInstance(context).searchDevice(push.getString("devMac"));
		if(device!=null){
			String devName = device.getName();
			if(device.getRctype().equals("SMART_LOCK")){
				SmartLockModel smartlock=DeviceManager.getInstance().getSmartLockInfoSyn(device.getId());
				if(smartlock!=null){
					long lastpickTime=smartlock.getLastTime();
					// getLastTime is treated as seconds, since it is compared with
					// currentTimeMillis divided by 1000. With now at 1000 and lastTime at 996, the
					// difference is 4 and the alarm is dropped. With lastTime at 994, the
					// difference is 6 and the alarm goes on.
					long timeCha=System.currentTimeMillis()/1000-lastpickTime;
					// ignore alarms arriving within 6 seconds of the lock's last recorded time
					if(timeCha<6){
						return false;
					}
				}
			}
			String tipStr="";
			 // When the push has a type, the message comes from getPowerControlAlertMsg; otherwise
			 // the generic alert format gets the name and null.
			 if(push.getString("type") != null) {
				 String type = push.getString("type");
				 tipStr= getPowerControlAlertMsg(context, devName, type);
			 }else {
				 tipStr=String.format(context.getResources().getString(R.string.accpet_a_alert), devName,null);
		            
			 }
			Intent i = null;
			// Outlet alarms pass the Device as a Serializable under "deviceinfo". Security alarms
			// instead store a history record before their history screen opens.
			if(pushType == PUSH_TYPE_OUTLET){
				 i=new Intent(context, PowerCaculatorActivity.class);
				 Bundle bundle=new Bundle();
			     bundle.putSerializable("deviceinfo", device);
			     i.putExtras(bundle);    
			}else
			{
				 i=new Intent(context, SecurityAlermHistoryActivity.class);
				 insertAlertData(context, push);
			}
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			context.startActivity(i);	
			
			
			return true;
		}else{
			return false;
		}	
		
	}
	
	/**
	 * Writes one unread ("0") alarm record and broadcasts NEED_REFRESH_DATA so open lists reload.
	 * It looks the device up again and uses it without a null check, so callers must already know
	 * the mac matches a device, as handleAlarm does.
	 */
	private void insertAlertData(Context context , JSONObject push) {
		Device device = RoomManager.getInstance(context).searchDevice(push.getString("devMac"));
		String devMac = push.getString("devMac");
        String time = push.getString("time");
        SafetyDeviceAlarmHistoryModel alarm = new SafetyDeviceAlarmHistoryModel();
        alarm.setDevMac(devMac);
        // The room name comes from the device's roomId via RoomManager.
        alarm.setRoom(RoomManager.getInstance(context).getRoomById(device.getRoomId()).getName());
        alarm.setTime(time);
        alarm.setRead("0");
        alarm.setDevType(device.getRctype());
        alarm.setDevName(device.getName());
        alarm.setType(getAlarmType(push.getString("type")));
        SharedPreferences sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        // The stored login name is used as the record's user; it is "" when none has been saved.
        String loginname = sp.getString("login_name", "");
        alarm.setUserName(loginname);
        List<SafetyDeviceAlarmHistoryModel> alarmlist = new ArrayList<SafetyDeviceAlarmHistoryModel>();
        alarmlist.add(alarm);
        SecurityAlermHistoryManager csm = SecurityAlermHistoryManager.getInstance();
        csm.insertAlermHistory(alarmlist);
        
        Intent intent = new Intent();
    	intent.setAction("NEED_REFRESH_DATA");
    	context.sendBroadcast(intent);
	}
    
    /**
     * Matching is exact and case-sensitive. For example, "PICK_LOCK_ALARM_FORMAT" gives 1, while a
     * null, a lower-case or an unlisted type such as "OVER_VOL_ALARM_FORMAT" gives 0.
     */
    private int getAlarmType(String type) {
        int typeInt = 0;
        if (type == null) {
            return typeInt;
        }
        switch (type) {
            case "PICK_LOCK_ALARM_FORMAT":
                typeInt = 1;
                break;
            case "TRY_SIXTIMES_ALARM_FORMAT":
                typeInt = 2;
                break;
            case "LOWER_POWER_ALARM_FORMAT":
                typeInt = 3;
                break;
            case "OPEN_LOCK_ALARM_FORMAT":
                typeInt = 4;
                break;
        }
        return typeInt;
    }

    /**
     * Type names here match case-insensitively. Most branches fill the shared accpet_a_alert
     * format with the device name and a reason string. SECURITY and PICK_LOCK use their own
     * formats, which take only the name. An unknown type gets null as its second argument, and
     * String.format prints that as "null" wherever the format shows it.
     */
    private String getPowerControlAlertMsg(Context context, String name, String type) {
        GLog.i(TAG, "alarm type:"+type);
        String tipStr="";
        if(type.equalsIgnoreCase("OVER_VOL_ALARM_FORMAT")) {
            String tip = context.getResources().getString(R.string.string_over_voltage_1);
            tipStr = String.format(context.getResources().getString(R.string.accpet_a_alert), name,tip);
            
        } else if(type.equalsIgnoreCase("UNDER_VOL_ALARM_FORMAT")) {
            String tip = context.getResources().getString(R.string.string_less_voltage_1);
            tipStr = String.format(context.getResources().getString(R.string.accpet_a_alert), name, tip);
        } else if(type.equalsIgnoreCase("OVER_LOAD_ALARM_FORMAT")) {
            String tip = context.getResources().getString(R.string.string_heavy_voltage_1);
            tipStr = String.format(context.getResources().getString(R.string.accpet_a_alert), name, tip);
        } else if(type.equalsIgnoreCase("UNDER_LOAD_ALARM_FORMAT")) {
            String tip = context.getResources().getString(R.string.string_light_voltage_1);
            tipStr = String.format(context.getResources().getString(R.string.accpet_a_alert), name, tip);
        } else if(type.equalsIgnoreCase("LOAD_LOSE_ALARM_FORMAT")) {
            String tip = context.getResources().getString(R.string.string_unuseless_1);
            tipStr = String.format(context.getResources().getString(R.string.accpet_a_alert), name,tip);
        } else if(type.equalsIgnoreCase("OPEN_LOCK_ALARM_FORMAT")) {
            String tip = context.getResources().getString(R.string.open);
            tipStr = String.format(context.getResources().getString(R.string.accpet_a_alert), name, tip);
        } else if(type.equalsIgnoreCase("SECURITY_ALARM_FORMAT")) {
            tipStr = String.format(context.getResources().getString(R.string.SECURITY_ALARM_FORMAT_TIP), name);
        } else if(type.equalsIgnoreCase("PICK_LOCK_ALARM_FORMAT")) {
            tipStr = String.format(context.getResources().getString(R.string.PICK_LOCK_ALARM_FORMAT_TIP), name);
        } else {
        	tipStr=String.format(context.getResources().getString(R.string.accpet_a_alert), name,null);
           
        }
		return tipStr;
    }

}
