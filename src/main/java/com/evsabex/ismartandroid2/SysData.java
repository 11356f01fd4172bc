/*
 * Converts the app's local tables into fastjson arrays under fixed keys, and rebuilds those tables
 * from such a JSON object. The tables are custom icons, RGB colors, cameras, smart locks, lock
 * user IDs, wall-switch configs and router gateway info. getAllData gathers the local sections,
 * and getJSONData merges in what DataSync returns. updateDataBase first passes the whole object to
 * DataSync, then replaces each local table through clearAndInsertWithTransaction, and the MDB
 * value decides which tables it touches. The two smart-lock reads block the calling thread until
 * DeviceManager's callback has delivered its list.
 */
package com.evsabex.ismartandroid2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.DataSync;
import com.ixdelor.ismartandroid2.model.RouterGatewayInfo;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.db.DbHelper;
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.manager.ColorManager;
import com.evsabex.ismartandroid2.manager.CustomManager;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.RouterGatewayInfoDBManager;
import com.evsabex.ismartandroid2.manager.SmartWallSwitchConfigManager;
import com.evsabex.ismartandroid2.model.CameraModel;
import com.evsabex.ismartandroid2.model.ColorModel;
import com.evsabex.ismartandroid2.model.CustomModel;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;
import com.evsabex.ismartandroid2.model.UserIdNameModel;

import java.util.ArrayList;
import java.util.List;

public class SysData {
	public static final String TAG = "SysData";
	private Context context;
	/**
	 * Built once in the constructor and used only by updateDataBase; getJSONData creates its own
	 * DataSync.
	 */
	private DataSync ds;

	/**
	 * The context is kept for the DbHelper and DataSync instances made later.
	 */
	public SysData(Context ctx) {
		context = ctx;
		ds = new DataSync(ctx);
	}

	/**
	 * Several JSON keys differ from the model names: name becomes iconName, x becomes xIndex, y
	 * becomes yIndex and tag becomes iconTag. updateCustomDataBaseWithTransaction maps them back
	 * to the column names.
	 */
	public JSONArray getCustomsData() {
		JSONArray customData = new JSONArray();
		List<CustomModel> customlist = CustomManager.getInstance().getAllCustom();
		for (CustomModel custom : customlist) {
			JSONObject obj = new JSONObject();
			obj.put("id", custom.getId());
			obj.put("deviceId", custom.getDeviceId());
			obj.put("iconName", custom.getName());
			obj.put("xIndex", custom.getX());
			obj.put("yIndex", custom.getY());
			obj.put("iconTag", custom.getTag());
			obj.put("type", custom.getType());
			customData.add(obj);
		}
		return customData;
	}

	/**
	 * One object per stored color. perc stays a string, while the four channels and orders are
	 * ints.
	 */
	public JSONArray getColorsData() {
		JSONArray colorData = new JSONArray();
		List<ColorModel> colorlist = ColorManager.getInstance().getAllColor();
		for (ColorModel color : colorlist) {
			JSONObject obj = new JSONObject();
			obj.put("id", color.getId());
			int red = color.getRed();
			obj.put("red", red);
			int green = color.getGreen();
			obj.put("green", green);
			int blue = color.getBlue();
			obj.put("blue", blue);
			int white = color.getWhite();
			obj.put("white", white);
			String perc = color.getPerc();
			obj.put("perc", perc);
			int orders = color.getOrders();
			obj.put("orders", orders);
			colorData.add(obj);
		}
		return colorData;
	}

	/**
	 * The login name and password of each camera are copied into the output as they are.
	 */
	public JSONArray getCameraData() {

		JSONArray cameraData = new JSONArray();
		List<CameraModel> cameraList = CameraManager.getInstance().getAllCamera();
		for (CameraModel camera : cameraList) {
			JSONObject obj = new JSONObject();
			obj.put("id", camera.getId());
			obj.put("cameraId", camera.getCameraID());
			obj.put("loginName", camera.getLoginName());
			obj.put("loginPwd", camera.getLoginPwd());
			obj.put("reserve", camera.getReserve());
			cameraData.add(obj);
		}
		return cameraData;
	}

	/**
	 * Turns the asynchronous DeviceManager query into a blocking call. The caller holds the
	 * array's monitor while it starts the query and then waits on it. wait() releases the monitor,
	 * which lets the callback enter, fill the array and notify. Because the lock is held from
	 * before the request, a callback on another thread cannot notify before the caller is waiting.
	 */
	public JSONArray getSmartLockData() throws InterruptedException {

		final JSONArray smartlockData = new JSONArray();
		// A one-element array lets the anonymous callback hand an exception back through a final
		// local.
		final Exception[] error = new Exception[1];
		synchronized (smartlockData) {
			DeviceManager.getInstance().getSmartLockInfoList(new DataModifyHandler<List<SmartLockModel>>() {
				@Override
				public void onResult(List<SmartLockModel> smartLocks, Exception e) {
					// An error is handed to the waiting caller, which rethrows it once woken.
					if (e != null) {
						synchronized (smartlockData) {
							error[0] = e;
							smartlockData.notify();
						}
						return;
					}
					// Both add and notify run under the same monitor, and notify outside it would
					// throw IllegalMonitorStateException.
					synchronized (smartlockData) {

						for (SmartLockModel smartLock : smartLocks) {
							JSONObject obj = new JSONObject();
							obj.put("id", smartLock.getId());
							obj.put("deviceId", smartLock.getDeviceId());
							obj.put("userId", smartLock.getUserId());
							obj.put("pwd", smartLock.getPwd());
							obj.put("lastTime", smartLock.getLastTime());
							smartlockData.add(obj);
						}
						smartlockData.notify();
					}
				}
			});
			// block until the callback has filled the array
			smartlockData.wait();
		}
		// A callback error ends the call with a RuntimeException that wraps it, instead of
		// returning a partly filled array.
		if (error[0] != null) {
			throw new RuntimeException(error[0]);
		}
		return smartlockData;
	}

	/**
	 * Uses the same blocking wait/notify pattern as getSmartLockData. deviceAddr is exported as
	 * devMac and lockUserId as lockId, and updateLockUserIdentifyDatabaseWithTransaction reverses
	 * that mapping.
	 */
	public JSONArray getLockUserIdData() throws InterruptedException {
		final JSONArray lockUserIdentfyData = new JSONArray();
		final Exception[] error = new Exception[1];
		synchronized (lockUserIdentfyData) {
			DeviceManager.getInstance().getAllSmartLockUserID(new DataModifyHandler<List<UserIdNameModel>>() {
				@Override
				public void onResult(List<UserIdNameModel> allLockUserID, Exception e) {
					if (e != null) {
						synchronized (lockUserIdentfyData) {
							error[0] = e;
							lockUserIdentfyData.notify();
						}
						return;
					}
					synchronized (lockUserIdentfyData) {
						for (UserIdNameModel lockUserIdentfy : allLockUserID) {
							JSONObject obj = new JSONObject();
							obj.put("id", lockUserIdentfy.getId());
							obj.put("devMac", lockUserIdentfy.getDeviceAddr());
							obj.put("lockId", lockUserIdentfy.getLockUserId());
							obj.put("userName", lockUserIdentfy.getUserName());
							lockUserIdentfyData.add(obj);
						}
						lockUserIdentfyData.notify();
					}

				}
			});
			// The caller sleeps here until the callback notifies, whether with rows or with an
			// error.
			lockUserIdentfyData.wait();
		}
		if (error[0] != null) {
			throw new RuntimeException(error[0]);
		}
		return lockUserIdentfyData;
	}

	public JSONArray getSmartWallSwitchConfig() throws InterruptedException {
		JSONArray smartWallSwitchConfigData = new JSONArray();
		List<SmartWallSwitchConfigModel> smartWallSwitchConfigs = SmartWallSwitchConfigManager.getInstance().getAllSmartWallSwitchConfigs();
		// A null or empty list from the manager yields an empty array rather than null.
		if (smartWallSwitchConfigs != null && smartWallSwitchConfigs.size() > 0) {
			for (SmartWallSwitchConfigModel smartWallSwitchConfig : smartWallSwitchConfigs) {
				JSONObject obj = new JSONObject();
				obj.put("id", smartWallSwitchConfig.getId());
				obj.put("deviceId", smartWallSwitchConfig.getDeviceId());
				obj.put("num", smartWallSwitchConfig.getNum());
				obj.put("configMode", smartWallSwitchConfig.getConfigMode());
				obj.put("value", smartWallSwitchConfig.getValue());
				smartWallSwitchConfigData.add(obj);
			}
		}
		return smartWallSwitchConfigData;
	}

	/**
	 * JSON keys match the model's getter names, for example deviceID and iftttEnable, and are read
	 * back unchanged on import.
	 */
	public JSONArray getRouterGatewayInfoConfig() throws InterruptedException {
		JSONArray routerGatewayInfoConfigData = new JSONArray();
		List<RouterGatewayInfo> routerGatewayInfos = RouterGatewayInfoDBManager.getInstance().getRouterGatewayInfos();
		for (RouterGatewayInfo routerGatewayInfo : routerGatewayInfos) {
			JSONObject obj = new JSONObject();
			obj.put("id", routerGatewayInfo.getId());
			obj.put("deviceID", routerGatewayInfo.getDeviceID());
			obj.put("mac", routerGatewayInfo.getMac());
			obj.put("localIP", routerGatewayInfo.getLocalIP());
			obj.put("lanIP", routerGatewayInfo.getLanIP());
			obj.put("wanIP", routerGatewayInfo.getWanIP());
			obj.put("wifiName", routerGatewayInfo.getWifiName());
			obj.put("iftttEnable", routerGatewayInfo.getIftttEnable());
			obj.put("isConfig", routerGatewayInfo.getIsConfig());
			routerGatewayInfoConfigData.add(obj);
		}
		return routerGatewayInfoConfigData;
	}

	/**
	 * The two smart-lock sections block, and either one can throw, which aborts the whole export.
	 */
	public JSONObject getAllData() throws InterruptedException {
		JSONObject data = new JSONObject();
		data.put("RGBLightColor", getColorsData());
		data.put("custom", getCustomsData());
		data.put("camera", getCameraData());
		data.put("smartLock", getSmartLockData());
		data.put("lockUserIdIdentify", getLockUserIdData());
		data.put("smartWallSwitchConfig", getSmartWallSwitchConfig());
		data.put("routerGatewayInfoConfig", getRouterGatewayInfoConfig());
		return data;
	}


	public String getJSONData() throws Exception {
		JSONObject data = getAllData();

		DataSync ds = new DataSync(context);
		// putAll replaces entries that have the same key. Any section DataSync also returns, such
		// as a custom key, overrides the local one built above.
		data.putAll(ds.getAllData());
		String jsonData = data.toString();

		return jsonData;
	}


	/**
	 * DataSync's tables are written first, then each local table in its own transaction. A failure
	 * partway leaves the tables already replaced in their new state. custom, camera and smartLock
	 * are always passed on, and a missing key gives null. The other three are skipped when their
	 * key is absent. Thresholds: custom and camera need MDB 35, the lock tables 39, and
	 * wall-switch and router info 40.
	 */
	public void updateDataBase(JSONObject data, int MDB) throws Exception {
		ds.updateDataBase(data, MDB);
		//update data for local module
		updateCustomDataBaseWithTransaction(data.getJSONArray("custom"), MDB);
		updateCameraDataBaseWithTransaction(data.getJSONArray("camera"), MDB);
		updateSmartLockDatabaseWithTransaction(data.getJSONArray("smartLock"), MDB);
		if (data.containsKey("lockUserIdIdentify")) {
			updateLockUserIdentifyDatabaseWithTransaction(data.getJSONArray("lockUserIdIdentify"), MDB);
		}
		if (data.containsKey("smartWallSwitchConfig")) {
			updateSmartWallSwitchConfigDatabaseWithTransaction(data.getJSONArray("smartWallSwitchConfig"), MDB);
		}

		if (data.containsKey("routerGatewayInfoConfig")) {
			updateRouterGatewayInfoConfigDatabaseWithTransaction(data.getJSONArray("routerGatewayInfoConfig"), MDB);
		}
	}

	private void updateRouterGatewayInfoConfigDatabaseWithTransaction(JSONArray routerGatewayInfoConfigData, int MDB) {
		GLog.i(TAG, "routerGatewayInfoConfigData:" + routerGatewayInfoConfigData + " ver:" + MDB);
		// For example, MDB 39 returns here and the existing RouterGatewayInfo rows stay untouched.
		if (routerGatewayInfoConfigData == null || MDB < 40)
			return;
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (int i = 0; i < routerGatewayInfoConfigData.size(); i++) {
			JSONObject iro = routerGatewayInfoConfigData.getJSONObject(i);
			ContentValues cv = new ContentValues();
			// getIntValue gives 0 for a missing field, so an incomplete entry is still inserted
			// with zeros.
			cv.put("id", iro.getIntValue("id"));
			cv.put("deviceID", iro.getIntValue("deviceID"));
			cv.put("mac", iro.getString("mac"));
			cv.put("localIP", iro.getString("localIP"));
			cv.put("lanIP", iro.getString("lanIP"));
			cv.put("wanIP", iro.getString("wanIP"));
			cv.put("wifiName", iro.getString("wifiName"));
			cv.put("iftttEnable", iro.getIntValue("iftttEnable"));
			cv.put("isConfig", iro.getIntValue("isConfig"));
			rows.add(cv);
		}
		String tableName = "RouterGatewayInfo";
		clearAndInsertWithTransaction(tableName, rows);
	}

	private void updateSmartWallSwitchConfigDatabaseWithTransaction(JSONArray smartWallSwitchConfigData, int MDB) {
		GLog.i(TAG, "smartWallSwitchConfigData:" + smartWallSwitchConfigData + " ver:" + MDB);
		if (smartWallSwitchConfigData == null || MDB < 40)
			return;
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (int i = 0; i < smartWallSwitchConfigData.size(); i++) {
			JSONObject iro = smartWallSwitchConfigData.getJSONObject(i);
			ContentValues cv = new ContentValues();
			cv.put("id", iro.getIntValue("id"));
			// deviceId is stored as a string in this table, while the custom, smart-lock and
			// router tables use ints.
			cv.put("deviceId", iro.getString("deviceId"));
			cv.put("num", iro.getIntValue("num"));
			cv.put("configMode", iro.getString("configMode"));
			cv.put("value", iro.getString("value"));
			rows.add(cv);
		}
		String tableName = "smartWallSwitchConfig";
		clearAndInsertWithTransaction(tableName, rows);
	}

	private void updateLockUserIdentifyDatabaseWithTransaction(JSONArray lockUserIdentifyData, int MDB) {
		GLog.i(TAG, "lockUserIdentifyData:" + lockUserIdentifyData + " ver:" + MDB);
		// MDB 39 or higher is needed. Null data or an older MDB leaves the table as it is.
		if (lockUserIdentifyData == null || MDB < 39)
			return;
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (int i = 0; i < lockUserIdentifyData.size(); i++) {
			JSONObject iro = lockUserIdentifyData.getJSONObject(i);
			ContentValues cv = new ContentValues();
			cv.put("id", iro.getIntValue("id"));
			// devMac and lockId are the export names; the columns are deviceAddr and lockUserId.
			cv.put("deviceAddr", iro.getString("devMac"));
			cv.put("lockUserId", iro.getIntValue("lockId"));
			cv.put("userName", iro.getString("userName"));
			rows.add(cv);
		}
		String tableName = "lockUserIdIdentify";
		clearAndInsertWithTransaction(tableName, rows);
	}

	private void updateSmartLockDatabaseWithTransaction(JSONArray smartlockData, int MDB) {
		// only the count is logged, the rows hold lock passwords
		GLog.i(TAG, "smartlock count:" + (smartlockData == null ? 0 : smartlockData.size()) + " ver:" + MDB);
		// Unlike the camera and custom paths, null data returns here without clearing the
		// smartLock table.
		if (smartlockData == null || MDB < 39)
			return;
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (int i = 0; i < smartlockData.size(); i++) {
			JSONObject iro = smartlockData.getJSONObject(i);
			ContentValues cv = new ContentValues();
			cv.put("id", iro.getIntValue("id"));
			cv.put("deviceId", iro.getIntValue("deviceId"));
			cv.put("userId", iro.getIntValue("userId"));
			cv.put("pwd", iro.getString("pwd"));
			// lastTime is read as a long, and a missing value becomes 0.
			cv.put("lastTime", iro.getLongValue("lastTime"));
			rows.add(cv);
		}
		String tableName = "smartLock";
		clearAndInsertWithTransaction(tableName, rows);
	}

	private void updateCameraDataBaseWithTransaction(JSONArray cameraData, int MDB) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		// Null data or MDB below 35 still reaches clearAndInsertWithTransaction with no rows. For
		// example, MDB 34 empties the camera table.
		if (cameraData != null && MDB >= 35) {
			for (int i = 0; i < cameraData.size(); i++) {
				JSONObject cd = cameraData.getJSONObject(i);
				ContentValues cv = new ContentValues();
				cv.put("id", cd.getString("id"));
				String thecameraId = cd.getString("cameraId");
				// Entries whose cameraId is null or empty are dropped and never inserted.
				if (thecameraId != null && !thecameraId.equals("")) {
					cv.put("cameraId", thecameraId);
					cv.put("loginName", cd.getString("loginName"));
					cv.put("loginPwd", cd.getString("loginPwd"));
					cv.put("reserve", cd.getString("reserve"));
					rows.add(cv);
				}
			}
		}
		String tableName = "camera";
		clearAndInsertWithTransaction(tableName, rows);
	}

	private void updateCustomDataBaseWithTransaction(JSONArray customData, int MDB) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		// As with cameras, null data or MDB below 35 still clears the custom table and inserts
		// nothing.
		if (customData != null && MDB >= 35) {
			for (int i = 0; i < customData.size(); i++) {
				JSONObject iro = customData.getJSONObject(i);
				ContentValues cv = new ContentValues();
				cv.put("id", iro.getIntValue("id"));
				cv.put("deviceId", iro.getIntValue("deviceId"));
				cv.put("name", iro.getString("iconName"));
				cv.put("x", iro.getIntValue("xIndex"));
				cv.put("y", iro.getIntValue("yIndex"));
				cv.put("tag", iro.getIntValue("iconTag"));
				cv.put("type", iro.getIntValue("type"));
				rows.add(cv);
				GLog.i(TAG, "insert into Custom, device id:" + iro.getString("deviceId") + "tag:"
						+ iro.getString("iconTag"));
			}
		}
		String tableName = "custom";
		clearAndInsertWithTransaction(tableName, rows);
	}

	/**
	 * Deletes every row of the table and inserts the given rows in a single transaction. If
	 * anything throws before setTransactionSuccessful, endTransaction rolls back and the old rows
	 * remain. SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
	 * that row is skipped and the rest still commit. Each call opens a new DbHelper and closes the
	 * database afterwards.
	 */
	private void clearAndInsertWithTransaction(String tableName, List<ContentValues> rows) {
		DbHelper dbh = new DbHelper(context);
		SQLiteDatabase db = dbh.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(tableName, null, null);
			for (int i = 0; i < rows.size(); ++i) {
				db.insert(tableName, null, rows.get(i));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			if (db != null) {
				db.close();
			}
		}
	}
}
