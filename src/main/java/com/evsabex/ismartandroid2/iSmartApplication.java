/*
 * Application object that holds app-wide state: user, current room, camera, device keys, security
 * map and feature flags. Its one-time setup runs in onCreate, only in the main process. That setup
 * covers build type, SDK start, media-button and headset receivers, the environment standard, a
 * keep-alive alarm, the crash handler, push, the image cache and the router gateway info cache.
 * Other components reach the instance through the static getApp.
 */
package com.evsabex.ismartandroid2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.RouterGatewayInfo;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageLoaderUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.ISmartManager;
import com.evsabex.ismartandroid2.adapter.SecurityLightItem;
import com.evsabex.ismartandroid2.broadcastreceiver.MediaButtonBroadcastReceiver;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.controlService.KeepAliveReceiver;
import com.evsabex.ismartandroid2.controlService.RouterGatewayInfoManager;
import com.evsabex.ismartandroid2.manager.RouterGatewayInfoDBManager;
import com.evsabex.ismartandroid2.service.PushHandlerService;
import com.ixdelor.pushclient.GPushManager;
import com.rallaria.easycamsdk.EasyCamApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class iSmartApplication extends Application {
	private final static String TAG = "iSmartApplication";

	private iSmartUser ismartuser;
	private Room currentRoom;
	private List<Map<String, String>> deviceKeys;
	public Map<String, SecurityLightItem> securityMap = new HashMap<String, SecurityLightItem>();
	public boolean enableVibrator = true;
	public boolean enableShake = true;
	public boolean enableFinger = false;
	public boolean isFingerOk = false;
	public boolean newVersion = false;
	public boolean isJustOpen = true;
	private boolean roomFragmentsModify = true;
	/**
	 * Assigned at the start of onCreate, so getApp returns null before then.
	 */
	private static iSmartApplication app;
	private Activity addboxobj;
	private AbstractCamera camera;

	public static iSmartApplication getApp() {
		return app;
	}

	public AbstractCamera getCamera() {
		return camera;
	}

	public void setCamera(AbstractCamera camera) {
		this.camera = camera;
	}

	public boolean getRoomFragmentsModify() {
		return roomFragmentsModify;
	}

	public void setRoomFragmentsModify(boolean b) {
		roomFragmentsModify = b;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs secondary dex files before onCreate runs, so classes in them can be loaded
		// during startup.
		MultiDex.install(base);
	}

	@Override
	public void onCreate() {
		GLog.i(TAG, "onCreate");
		super.onCreate();
		// Set before the process check, so getApp works in every process, even those that skip the
		// rest of setup.
		app = this;
		String name_without_capitals = SystemUtil.getProcessName(this, android.os.Process.myPid());
		GLog.i(TAG, "processName:" + name_without_capitals + "包名" + this.getPackageName());
		// A process whose name differs from the package name stops here without initialising
		// anything else.
		if (!name_without_capitals.equals(this.getPackageName())) {
			return;
		}
		VersionHelper.setUp(this);

		ISmartManager.loadGateway(this);
		ISmartManager.init(this);

		// registerMediaButtonEventReceiver is used only on API level 14 and above.
		if (Build.VERSION.SDK_INT >= 14) {
			ComponentName mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonBroadcastReceiver.class.getName());
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
		}
		MediaButtonBroadcastReceiver mediaButtonReceiver = new MediaButtonBroadcastReceiver();
		IntentFilter headsetFilter = new IntentFilter();
		headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		// Registered on the application context, so the headset-plug receiver stays registered for
		// the life of the process.
		registerReceiver(mediaButtonReceiver, headsetFilter);

		SharedPreferences sp = this.getSharedPreferences("CONFIG", MODE_PRIVATE);
		// Fills the static enviromentStandard from the CONFIG preferences, with 0 when nothing is
		// stored.
		enviromentStandard = sp.getInt("EnviromentDataStandard", 0);
		// The keep-alive alarm repeats every 3 minutes: 3 × 60 × 1000 = 180000 ms.
		setTimer(3);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this, this);

		initPush();
		ImageLoaderUtil.initImageLoader(this, getCacheDir().getAbsolutePath() + "/CacheImage");
		// Loads the gateway cache from the database before the listener is registered, so it
		// starts with the saved rows.
		RouterGatewayInfoManager.getInstance().setLinkageGatewayInfos(
				RouterGatewayInfoDBManager.getInstance().getRouterGatewayInfos());
		// A router gateway a LAN search finds, or whose info changed, is saved and the cache reloaded.
		RouterGatewayInfoManager.getInstance().registerRouterGatewayInfoChangedListener(
				new RouterGatewayInfoManager.RouterGatewayInfoChangedListener() {
			@Override
			public void onRouterGatewayInfoChanged(RouterGatewayInfo info) {
				// The saved row is looked up by MAC. A new MAC is inserted. A known one takes the
				// saved id and is updated, which overwrites the row instead of adding a duplicate.
				RouterGatewayInfo saved = RouterGatewayInfoDBManager.getInstance().getRouterGatewayInfo(info.getMac());
				if (saved == null) {
					RouterGatewayInfoDBManager.getInstance().insertRouterGatewayInfo(info);
				} else {
					info.setId(saved.getId());
					RouterGatewayInfoDBManager.getInstance().updateRouterGatewayInfo(info);
				}
				// The cache is reloaded from the database after each save, so it always mirrors
				// the stored rows.
				RouterGatewayInfoManager.getInstance().setLinkageGatewayInfos(
						RouterGatewayInfoDBManager.getInstance().getRouterGatewayInfos());
			}
		});
		EasyCamApi.getInstance().init();
	}

	/** Starts the push client (it registers once connected) and hands each push on to PushHandlerService. */
	private void initPush() {
		// A dynamic receiver, so push broadcasts reach PushHandlerService only while this process
		// is running.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				context.startService(new Intent(context, PushHandlerService.class)
						.putExtra("data", intent.getStringExtra(GPushManager.BROADCAST_PLAYLOAD)));
			}
		}, new IntentFilter(GPushManager.ACTION_IXDELOR_PUSH));
		GPushManager.getInstance(this).setDebug(SystemUtil.isDebugable(this));
	}

	/**
	 * The interval is minutes × 60000 cast to int, for example 0.5 gives 30000 ms. The first
	 * broadcast fires one interval from now, not at once. Because the PendingIntent has a fixed
	 * request code and FLAG_UPDATE_CURRENT, calling this again replaces the existing alarm rather
	 * than adding a second one.
	 */
	public void setTimer(float minutes) {
		Intent i = new Intent(this, KeepAliveReceiver.class);
		i.setAction("com.ixdelor.keepalive");
		PendingIntent pi = PendingIntent.getBroadcast(iSmartApplication.getApp(), 78787878, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (int) (minutes * 60 * 1000),
				(int) (minutes * 60 * 1000), pi);
	}

	public iSmartUser getIsmartuser() {
		return ismartuser;
	}

	public void setIsmartuser(iSmartUser ismartuser) {
		this.ismartuser = ismartuser;
	}

	public int getMemoryCacheSize() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		// memClass is in megabytes, and one eighth of it is returned in bytes. For example, 64
		// gives 1024 × 1024 × 64 / 8 = 8388608.
		return 1024 * 1024 * memClass / 8;
	}

	public List<Map<String, String>> getDeviceKeys() {
		return deviceKeys;
	}

	public void setDeviceKeys(List<Map<String, String>> deviceKeys) {
		this.deviceKeys = deviceKeys;
	}

	public Room getCurrentRoom() {
		// Loaded lazily from the saved room id, which defaults to 0. If RoomManager returns null,
		// the next call queries again.
		if (currentRoom == null) {
			SharedPreferences sp = getSharedPreferences("CONFIG", MODE_PRIVATE);
			int roomId = sp.getInt("currentRoom", 0);
			currentRoom = RoomManager.getInstance(getApplicationContext()).getRoomById(roomId);
		}
		return currentRoom;
	}

	public void setCurrentRoom(Room current) {
		SharedPreferences sp = getSharedPreferences("CONFIG", MODE_PRIVATE);
		// commit writes synchronously. current must be non-null because its id is read first.
		sp.edit().putInt("currentRoom", current.getId()).commit();
		currentRoom = current;
	}

	/**
	 * Static and shared across the process, and overwritten from preferences in onCreate.
	 */
	public static int enviromentStandard = 0;

	public static String AppVersion = "EN";// "EN":英文版本，"CN":国内版本

	public void setBoxActivity(Activity b) {
		addboxobj = b;
	}

	public void finishBoxActivity() {
		// setBoxActivity must have been called first, or addboxobj is null here.
		addboxobj.finish();
	}

	@Override
	public void onTerminate() {
		GLog.d(TAG, "onTerminate");
		super.onTerminate();
	}

}
