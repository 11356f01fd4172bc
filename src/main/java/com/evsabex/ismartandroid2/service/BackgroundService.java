/*
 * Handles start intents that carry a "business" code. For every code except the media-button one,
 * it asks the magic manager for the reminder list. It then fetches the items of the first reminder
 * only when that reminder's status is 1. The shared dataHandler callback receives those items and
 * blinks each item's light if the item's gateway has a status other than 2. The service cannot be
 * bound and does its work only through start requests.
 */
package com.evsabex.ismartandroid2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.RGBLight;
import com.ixdelor.ismartandroid2.device.RGBYWLightControl;
import com.ixdelor.ismartandroid2.device.WLightControl;
import com.ixdelor.ismartandroid2.device.YWLight;
import com.ixdelor.ismartandroid2.device.YWLightControl;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Reminder;
import com.ixdelor.ismartandroid2.model.ReminderItem;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.List;

public class BackgroundService extends Service{
	/**
	 * backgroundservice应用的服务请求的广播
	 */
	public final static String ACTION_Service = "com.evsabex.backgroundService";
	
	/**
	 * phone 业务
	 */
	public final static  int Background_phone = 1;
	/**
	 * msg 业务
	 */
	public final static  int Background_msg = 2;
	/**
	 * Qq 业务
	 */
	public final static  int Backgroud_qq = 3;
	/**
	 * webchat 业务
	 */
	public final static  int Background_webchat = 4;
	
	/**
	 * mediabutton 业务
	 */
	public final static  int Background_mediabtn = 5;
	
	private static final String TAG = "BackgroundService";
	/**
	 * Read from the "business" extra on each start. A missing extra yields 0, which still triggers
	 * the reminder lookup because only the media-button code skips it.
	 */
	private int businessType;

	private MagicManager mMagicManager;
	 PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate() {
		super.onCreate();
		mMagicManager = MagicManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no business code, so nothing is looked up.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		
		businessType = intent.getIntExtra("business", 0);
		
		if (businessType != Background_mediabtn) {
			mMagicManager.getReminderList(new DataModifyHandler<List<Reminder>>() {

				@Override
				public void onResult(List<Reminder> object, Exception e) {
					if (e != null) {
						// A lookup error is logged and the reminder work is skipped.
						GLog.e(TAG, "======reminder lookup failed: " + e);
						return;
					}
					// Only the first reminder is consulted. An empty list stops here so that
					// get(0) cannot throw.
					if (object.size() == 0) {
						GLog.e(TAG, "======no reminder!");
						return;
					}
					// Status 1 means the reminder is on. Any other value stops before its items
					// are fetched.
					if (object.get(0).getStatus() != 1) {
						GLog.e(TAG, "======reminder is off!");
						return;
					}
					// The items go to dataHandler, which does the blinking.
					mMagicManager.getReminderItemList(object.get(0),
							dataHandler);

				}
			});
		}
		GLog.e("tag", "onStartCommand");
		// Every path returns the default start mode from the superclass.
		return super.onStartCommand(intent, flags, startId);
	}

/**
 * Shared by all start requests. It resolves each reminder item's device and that device's gateway,
 * then blinks the light when the gateway is usable.
 */
private DataModifyHandler<List<ReminderItem>> dataHandler = new DataModifyHandler<List<ReminderItem>>() {

	@Override
	public void onResult(List<ReminderItem> object, Exception e) {
		if (e != null) {
			GLog.e(TAG, "======reminder item lookup failed: " + e);
			return;
		}
		
		GLog.i(TAG, "====start to blink...");
		for (ReminderItem reminderItem : object) {
			Device device = RoomManager.getInstance(BackgroundService.this).searchDevice(reminderItem.getDeviceId());
			// The gateway address serves both the status lookup and the construction of the
			// controllable device.
			Device gatewayDevice = RoomManager.getInstance(BackgroundService.this).searchGatewayByDeviceId(reminderItem.getDeviceId());
			// Items whose gateway cannot be found are skipped.
			if(gatewayDevice!=null){
				GatewayStatus status = NetworkServiceConnector.getInstance().getGatewayStatus(gatewayDevice.getAddr());
				// A missing status or an online status of 2 makes the item be skipped instead of
				// blinked.
				if(status==null||status.getOnlineStatus()==2){
					continue;
				}
				IDevice magicDevice = DeviceFactory.buildDevice(device, gatewayDevice.getAddr());
				// Only these five light types are blinked, each with the same arguments (5, 1000).
				// Any other device type is left untouched.
				if(magicDevice instanceof RGBLight){
					((RGBLight)magicDevice).blink(5, 1000);
				}else if(magicDevice instanceof YWLight){
					((YWLight)magicDevice).blink(5, 1000);
				}else if(magicDevice instanceof RGBYWLightControl){
					((RGBYWLightControl)magicDevice).blink(5, 1000);
				}else if(magicDevice instanceof YWLightControl){
					((YWLightControl)magicDevice).blink(5, 1000);
				}else if(magicDevice instanceof WLightControl){
					((WLightControl)magicDevice).blink(5, 1000);
				}
			}
			
		}
		
	}
};

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients can reach the service only through start intents.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GLog.i(TAG, "onDestroy");
		// The wake lock is released only when one has been set.
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

}
