/*
 * Runs a home scene based on the user's location each time the service is started. It checks the
 * stored login, takes the first location scene and its gateway's coordinates, loads the enter and
 * leave configs, then asks the Baidu LocationClient for one fix. The fix is compared with the
 * gateway position and a previously stored distance: crossing the trigger distance outward runs
 * the leave scene, and crossing it inward runs the enter scene. SceneRunner pulls the scene's
 * actions through the SceneAdapter methods and reports each result to onActionStateChange; once
 * all have reported, mHandler posts a notification. The wake lock from onStartCommand is released
 * where a run ends, and most ends also set the application timer for the next check.
 */
package com.evsabex.ismartandroid2.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.GatewayAttribute;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.model.LocationSceneConfig;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.android.network.NetworkManager;
import com.ixdelor.sdk.scene.ActionData;
import com.ixdelor.sdk.scene.ActionListener;
import com.ixdelor.sdk.scene.SceneAdapter;
import com.ixdelor.sdk.scene.SceneRunner;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.SceneActionManager;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据位置信息执行场景
 */
public class SenceAutoExcuteByLocationService extends Service implements ActionListener, SceneAdapter {
	protected static final String TAG = "SenceAutoExcuteByLocationService";
	private MagicManager mMagicManger;
	private SharedPreferences spf;
	private WakeLock wakeLock;
	private PowerManager pm;
	/**
	 * Actions of the scene being executed. The SceneAdapter methods read from this list, so it
	 * must be loaded before mSceneRunner.execute is called.
	 */
	private List<PerformSceneActivity.ActionView> mActionData;

	/**
	 * Maps each action id to its latest send state. It is rebuilt for each scene run and handed to
	 * PerformSceneActivity as "devicesData" in the notification.
	 */
	private Map<Integer, Integer> map;
	private int successCount = 0;// 执行成功动作数
	private int failedCount = 0;// 执行失败动作数
	private int totalCount = 0;// 总共动作数

	private SceneRunner mSceneRunner;
	private static final int CALLBACK_MSG_CONTROL_SUCCESS = 1;
	private Scene mScene;
	private boolean isSendNotification = false;// 是否已发消息通知

	private String longitude;
	private String latitude;
	private String altitude;
	private String nameCN;
	private String nameEN;
	private LocationClient mLocationClient = null;
	private LocationManager mLocationManager;
	/**
	 * Static, and overwritten from each location scene's distance in LocationSceneHandler, so the
	 * 100 only holds until a scene is loaded.
	 */
	private static int DISTANCE = 100;// 位置信息触发距离(米)
	private LocationScene mLocationScene;
	private LocationSceneConfig mEnterConfig;
	private LocationSceneConfig mLeaveConfig;
	private static final int MAX_FREQUENCY = 30;// 最大定时频率
	private static final float MIN_FREQUENCY =  1f;// 最小定时频率
	private GatewayInfo mGatewayInfo;
	/**
	 * Set on each start command; chooseExcuteSence reads it after the fix, clears it and sets the
	 * longest interval.
	 */
	private boolean isConnectedWifi = false;
	/**
	 * Distance saved at the last registered crossing. chooseExcuteSence reads it from preferences
	 * at the start and does not reassign it after saving, so mHandler can use it to tell which way
	 * the user moved; 0 means nothing has been saved yet.
	 */
	private float preExeDistance = 0.0f;

	/**
	 * The runner gets this service as both its listener and its adapter. No fix is requested here;
	 * that waits until getLocation calls start.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mMagicManger = MagicManager.getInstance(this);
		mSceneRunner = new SceneRunner();
		mSceneRunner.setListener(this);
		mSceneRunner.setAdapter(this);
		spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mLocationClient.registerLocationListener(mbdLocationListener); // 注册监听函数
		initLocation();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Because each start() yields only one fix, getLocation must start the client again on every
	 * run.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，设置定位模式，默认高精度
		// LocationMode.Hight_Accuracy：高精度；
		// LocationMode. Battery_Saving：低功耗；
		// LocationMode. Device_Sensors：仅使用设备；
		option.setScanSpan(0);// 可选，设置发起定位请求的间隔，int类型，单位ms
		// 如果设置为0，则代表单次定位，即仅定位一次，默认为0
		// 如果设置非0，需设置1000ms以上才有效
		option.setIsNeedAddress(false);// 可选，设置是否使用地址信息，默认不需要地址信息，返回的定位结果不包含地址信息
		option.setOpenGps(false);// 可选，设置是否使用gps，默认false，使用gps时，对设备的要求高、耗电多
		option.setLocationNotify(false);// 可选，默认false，设置是否当卫星定位有效时按照1S/1次频率输出卫星定位结果
		option.setIsNeedLocationDescribe(false);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation
		// .getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(false);// 可选，默认false，设置是否需要POI结果，可以在BDLocation
		// .getPoiList里得到
		option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
		option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any pending fix request and drops a wake lock still held, for instance when the
		// service is stopped mid-run.
		mLocationClient.stop();
		releaseLock();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A wake lock is acquired on a start command unless one is still held. Each exit path has to call
		// releaseLock, which releases it and clears the field.
		if (wakeLock == null) {
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SenceAutoExcuteByLocationService.class.getName());
			wakeLock.acquire();
		}
		GLog.v(TAG, "Requrire wake lock");
		// The intent is not read; login is judged only from the name and password stored in
		// CONFIG. Returning 2, the value of START_NOT_STICKY, means the system does not recreate
		// the service for this start.
		if (!isUserLogin(intent)) {
			GLog.v(TAG, "用户未登录");
			sendUpdateTime(MAX_FREQUENCY);
			releaseLock();
			return 2;
		}
		// The Wi-Fi state is captured now and consumed after the fix, where it forces the
		// MAX_FREQUENCY interval.
		if (!isConnectedWIFI()) {
			isConnectedWifi = false;
		} else {
			isConnectedWifi = true;
		}
		// This call is asynchronous: the chain continues in LocationSceneHandler and then
		// configHandler, and whichever step ends the run releases the lock.
		mMagicManger.getLocationSceneList(LocationSceneHandler);
		return START_STICKY;
	}

	/**
	 * Only the first location scene is used. Its gateway must be known to RoomManager and carry
	 * other info with coordinates, otherwise the run ends with the longest interval.
	 */
	private DataModifyHandler<List<LocationScene>> LocationSceneHandler = new DataModifyHandler<List<LocationScene>>() {
		@Override
		public void onResult(List<LocationScene> data, Exception e) {
			if (e != null) {
				sendUpdateTime(MAX_FREQUENCY);
				releaseLock();
			} else {
				if (data.size() == 0) {
					sendUpdateTime(MAX_FREQUENCY);
					releaseLock();
					return;
				}
				mLocationScene = data.get(0);
                mGatewayInfo = RoomManager.getInstance(SenceAutoExcuteByLocationService.this).
                        getGateway(mLocationScene.getGatewayId());
				if (mGatewayInfo == null) {
					sendUpdateTime(MAX_FREQUENCY);
					releaseLock();
					return;
				}
				DISTANCE = mLocationScene.getDistance();
				GatewayAttribute gatewayOtherInfo = mGatewayInfo.getGatewayOtherInfo();
				if (gatewayOtherInfo != null) {
					longitude  = gatewayOtherInfo.getLongitude();
					latitude  = gatewayOtherInfo.getLatitude();
					altitude = gatewayOtherInfo.getAltitude();
					mMagicManger.getLocationcSceneConfigList(mLocationScene, configHandler);
				} else {
					sendUpdateTime(MAX_FREQUENCY);
					releaseLock();
				}
			}
		}
	};

	private DataModifyHandler<List<LocationSceneConfig>> configHandler = new DataModifyHandler<List<LocationSceneConfig>>() {
		@Override
		public void onResult(List<LocationSceneConfig> data, Exception e) {
			if (e != null) {
				sendUpdateTime(MAX_FREQUENCY);
				releaseLock();
			} else {
				if (data.size() == 0) {
					sendUpdateTime(MAX_FREQUENCY);
					releaseLock();
					return;
				}
				// Schema type 1 is taken as the enter config and any other type as the leave
				// config, and a later entry of the same kind replaces an earlier one. A fix is
				// requested only if at least one config has status 1.
				boolean isStart = false;
				for (LocationSceneConfig c : data) {
					if (c.getSchemaType() == 1) {
						mEnterConfig = c;
					} else {
						mLeaveConfig = c;
					}
					if (c.getStatus() == 1) {
						isStart = true;
					}
				}
				if (isStart) {
					// Posted to mHandler so that the LocationClient is started from the main
					// thread, whichever thread delivers this callback.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							getLocation();
						}
					});
				} else {
					sendUpdateTime(MAX_FREQUENCY);
					releaseLock();
				}
			}
		}
	};

	private boolean isUserLogin(Intent intent) {
		String userName = spf.getString("login_name", "");
		String password = spf.getString("login_password", "");
		if (userName != "" && password != "") {
			GLog.v(TAG, "登录");
			return true;
		}
		GLog.v(TAG, "没登录");
		return false;
	}

	/**
	 * Guards chooseExcuteSence, which parses longitude and latitude right after. It is true only
	 * with a gateway, non-empty gateway longitude and latitude, and a config whose status is 1.
	 */
	private boolean isUserOpen() {
		if (mGatewayInfo == null) {
			return false;
		}
		if (mEnterConfig == null && mLeaveConfig == null) {
			return false;
		}
		if (longitude == null || "".equals(longitude) ||
                latitude == null || "".equals(latitude)) {
			return false;
		}
		if (mEnterConfig != null && mEnterConfig.getStatus() == 1) {
			return true;
		}
		if (mLeaveConfig != null && mLeaveConfig.getStatus() == 1) {
			return true;
		}
		return false;
	}

	private boolean isLocationProviderAvliable() {
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Side effect: when on Wi-Fi it also stores level 1 in the CONFIG preferences.
	 */
	private boolean isConnectedWIFI() {
		NetworkManager mNetworkManager = NetworkManager.getInstance(this);
		GConstant.NetworkType networkType = mNetworkManager.getNetworkType();
		if (networkType.equals(GConstant.NetworkType.WifiConnected)) {
			GLog.v(TAG, "连接上WIFI");
			Editor et = spf.edit();
			et.putInt("level", 1);
			et.commit();
			return true;
		}
		return false;
	}

	/**
	 * Clearing the field makes repeated calls do nothing and lets the next onStartCommand take a
	 * new lock.
	 */
	private void releaseLock() {
		if (wakeLock != null) {
			GLog.v(TAG, "Release wake lock");
			wakeLock.release();
			wakeLock = null;
		}
	}

	private void getLocation() {
		mLocationClient.start();
	}

	/**
	 * 选择执行场景
	 * @param location
	 */
	private void chooseExcuteSence(BDLocation location) {
		GLog.v(TAG, "chooseExcuteSence");
		// Stays true unless a scene is started; in that case the lock is left for mHandler or
		// executeSence to release.
		boolean releaseLock = true;
		preExeDistance = spf.getFloat("preExeDistance", 0.0f);
		if (!isUserOpen()) {
			sendUpdateTime(MAX_FREQUENCY);
			releaseLock();
			return;
		}
		float[] result = new float[1];
		Double gwLon = Double.valueOf(longitude);
		Double gwLat = Double.valueOf(latitude);
		GLog.v(TAG, "gw Longitude:" + gwLon + " Latitude:" + gwLat + " current Longitude:" + location.getLongitude() + " latitude:" + location.getLatitude());
		// Straight-line distance in metres between the gateway and the fix, written into
		// result[0].
		Location.distanceBetween(gwLat, gwLon, location.getLatitude(), location.getLongitude(), result);
		// Subtracts a fortieth of the accuracy radius, so a vaguer fix counts slightly nearer: 150
		// m with a radius of 400 m gives 140 m.
		result[0] = result[0] - location.getRadius()/40;
		GLog.v(TAG, "currentDis:" + result[0] + " preExeDistance:" + preExeDistance);
		// A stored 0 means there is no previous distance. A measured 0 is saved as 1 so that this
		// branch is not taken again.
		if (preExeDistance == 0f) {// 第一次安装，第一次定位
			Editor et = spf.edit();
			et.putFloat("preExeDistance", (result[0] == 0f ? 1.0f : result[0]));
			GLog.v(TAG, "第一次定位");
			et.commit();
		} else if (preExeDistance < DISTANCE && result[0] > DISTANCE + 10) {//向外移动
			// The new distance is saved even when there is no leave config or it is disabled, so the
			// boundary crossing is used up and does not fire again on the next fix.
			Editor et = spf.edit();
			et.putFloat("preExeDistance", result[0]);
			et.commit();
			// The 10 m margin on each side of DISTANCE keeps jitter from firing scenes. With
			// DISTANCE 100 and a stored 80, a fix at 105 changes nothing, while a fix at 115
			// stores 115 and runs the leave scene.
			if (mLeaveConfig != null) {
				if (mLeaveConfig.getStatus() == 1) {
					GLog.v(TAG, "leave sence excute");
					executeSence(mLeaveConfig.getSceneId());
					releaseLock = false;
				}
			}
		} else if (preExeDistance > DISTANCE && result[0] < DISTANCE - 10 && mEnterConfig != null) {// 向内移动
			// Unlike the outward case, this branch needs an enter config to exist. Without one the
			// stored distance stays unchanged and the crossing remains pending.
			Editor et = spf.edit();
			et.putFloat("preExeDistance", result[0]);
			et.commit();
			if (mEnterConfig.getStatus() == 1) {
				GLog.v(TAG, "back sence excute");
				executeSence(mEnterConfig.getSceneId());
				releaseLock = false;
			}
		}
		// On Wi-Fi the longest interval is set and the lock is released here, even when a scene
		// was just started.
		if (isConnectedWifi) {
			isConnectedWifi = false;
			GLog.i(TAG, "连上wifi，设置为最大间隔30");
			sendUpdateTime(MAX_FREQUENCY);
			releaseLock();
			return;
		}
		// The interval grows with distance from the boundary. With DISTANCE 100, a fix at 1100 m
		// gives 1000/500 = 2, while 20000 m gives 39.8, which is capped to 30.
		float fre = Math.abs(result[0] - DISTANCE)/500;

		GLog.v(TAG, "频率:" + fre + "分钟");
		sendUpdateTime(((fre > MAX_FREQUENCY) ? MAX_FREQUENCY : fre));
		if (releaseLock) {
			releaseLock();
		}
	}

	/**
	 * The negated test also catches NaN, so the timer always gets at least 0.1; for example, 0.04
	 * is raised to 0.1.
	 */
	private void sendUpdateTime(float fre) {
		if (!(fre > 0.1f)) {
			fre = 0.1f;
		}
		iSmartApplication.getApp().setTimer(fre);
	}

	private BDLocationListener mbdLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopped first because each start() is meant to deliver a single fix.
			mLocationClient.stop();
			int locType = location.getLocType();
			// These failure types, and a radius of 0 or above 20000, end the run by releasing the
			// lock without calling sendUpdateTime.
			if (locType == BDLocation.TypeNetWorkException ||
					locType== BDLocation.TypeCriteriaException ||
					locType== BDLocation.TypeOffLineLocationFail) {
				GLog.i(TAG, "定位失败");
				releaseLock();
				return;
			}
			float radius = location.getRadius();
			GLog.v(TAG, "精度:" + radius);
			if (radius == 0.0f || radius > 20000) {
				releaseLock();
				return;
			}

			chooseExcuteSence(location);
		}
	};

	/**
	 * 开始执行场景
	 * @param sceneId	场景ID
	 */
	private void executeSence(final int sceneId) {
		// The scene lookup and action load run on a new thread. The lock is released here only
		// when the scene is missing or has no actions; otherwise mHandler releases it after the
		// last action reports.
		new Thread() {
			@Override
			public void run() {
				// 获取场景，加载动作
				mScene = SceneManager.getInstance(SenceAutoExcuteByLocationService.this).getSceneById(sceneId);
				if (mScene != null) {
					GLog.v(TAG, "exctureSence sceneName:" + mScene.getName());
					SceneActionManager sdb = SceneActionManager.getInstance(SenceAutoExcuteByLocationService.this);
					mActionData = sdb.loadActions(mScene);
					totalCount = mActionData.size();
					if (totalCount == 0) {
						releaseLock();
						return;
					} else {
						// The counters, the notification flag and the map are reset before
						// execute, because onActionStateChange reads them on every report.
						successCount = 0;
						failedCount = 0;
						isSendNotification = false;
						map = new HashMap<Integer, Integer>();
						mSceneRunner.execute(true);
					}
				} else {
					GLog.v(TAG, "scene " + sceneId + "not exist");
					releaseLock();
				}
			}
		}.start();

	}

	/**
	 * Created with the service on the main thread, so notifications are built there. msg.what is
	 * not checked.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GLog.v(TAG, "Send Notification");
			String text = getResources().getString(R.string.zq_notice);
			final Intent intent = new Intent(SenceAutoExcuteByLocationService.this, PerformSceneActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle b = new Bundle();
			b.putSerializable("devicesData", (Serializable) map);
			b.putSerializable("scene", mScene);
			intent.putExtras(b);
			String resultText = null;
			// preExeDistance still holds the value read before the crossing was saved, so a value
			// below DISTANCE means the user moved out and the leave texts apply.
			if (preExeDistance < DISTANCE) {
				if (failedCount == 0) {
					resultText = getResources().getString(R.string.leave_home_tip);
				} else {
					resultText = getResources().getString(R.string.leave_home_failed_tip);
				}
			} else {
				if (failedCount == 0) {
					resultText = getResources().getString(R.string.back_home_tip);
				} else {
					resultText = getResources().getString(
							R.string.back_home_failed_tip);
				}
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(SenceAutoExcuteByLocationService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			SystemUtil.sendNotification(SenceAutoExcuteByLocationService.this, pendingIntent, getResources().getString(R.string.app_name) + 
					getResources().getString(R.string.zq_notice), resultText);
			GLog.i(TAG, resultText);
			if (isConnectedWifi) {
				isConnectedWifi = false;
				sendUpdateTime(MAX_FREQUENCY);
			}
			releaseLock();
		}
	};

	/**
	 * 动作状态回调方法
	 * @param actiondata actiondata  动作数据
	 */
	@Override
	public void onActionStateChange(ActionData actiondata) {
		// 统计执行成功和失败
		int state = actiondata.getSendState();
		// Send state 2 counts as success and 3 as failure; any other state only updates the map.
		if (state == 2) {
			successCount++;
		} else if (state == 3) {
			failedCount++;
		}
		// 如果已执行的总数大于等于总共数，发送通知
		if (successCount + failedCount >= totalCount && !isSendNotification) {
			// success notofication
			mHandler.sendEmptyMessage(CALLBACK_MSG_CONTROL_SUCCESS);
			// The flag ensures only one notification goes out, even if more reports arrive after
			// the total is reached.
			isSendNotification = true;
		}
		map.put(actiondata.getActionId(), actiondata.getSendState());
	}

	/**
	 * 适配器方法，场景执行需要
	 * 获取总共需要执行的动作数
	 * @return 需要执行的动作数
	 */
	@Override
	public int getActionCount() {
		// SceneRunner reads this count; it is 0 before any scene has loaded.
		if (mActionData != null) {
			return mActionData.size();
		}
		return 0;
	}

	/**
	 * 适配器方法
	 * 根据传入的动作下标，获取动作数据
	 * @param index     动作下标
	 * @return 相应下标的动作数据，未找到为null
	 */
	@Override
	public ActionData getActionData(int index) {
		// Hands the runner the status ActionData held by the ActionView at that index, or null
		// past the end of the list.
		if (mActionData != null && index < mActionData.size()) {
			return mActionData.get(index).status;
		} else {
			return null;
		}
	}
}
