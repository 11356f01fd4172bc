/*
 * Answers the voice-control SDK's lookups. Rooms, devices and scenes come from the lists given to
 * the constructor, while IR keys, the IR box, gateway address, channel settings and lock
 * credentials are read through manager singletons on each call. Scene actions are loaded once per
 * scene id and then served from mActions. Lock lookups block the calling thread until
 * DeviceManager delivers its result.
 */
package com.evsabex.ismartandroid2.voice;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.ChannelManager;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.ChannelConfig;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.RoomInfo;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneInfo;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.sdk.scene.ActionData;
import com.ixdelor.sdk.voicecontrol.VoiceControlAdapter;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.SceneActionManager;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the voice-control SDK the app's rooms, devices and scenes, and per device its gateway,
 * IR box, learned IR keys, channel settings and saved lock credential.
 */
public class MyVoiceControlAdapter implements VoiceControlAdapter {

	private Context mContext;
	private List<Device> mDevices;
	private List<Room> mRooms;
	private List<Scene> mScenes;
	/**
	 * Actions per scene id, filled on first request by getActions and reused afterwards.
	 */
	private Map<Integer, List<PerformSceneActivity.ActionView>> mActions = new HashMap<Integer, List<PerformSceneActivity.ActionView>>();

	public MyVoiceControlAdapter(Context ctx, List<Device> devices, List<Room> rooms, List<Scene> scenes) {
		mContext = ctx;
		// The lists are stored as given, so counts and positions follow any later change the
		// caller makes to them.
		mDevices = devices;
		mRooms = rooms;
		mScenes = scenes;
	}

	@Override
	public int getRoomCount() {
		return mRooms.size();
	}

	@Override
	public RoomInfo getRoomInfo(int pos) {
		return mRooms.get(pos);
	}

	@Override
	public RoomInfo getRoomById(int roomId) {
		for (Room room : mRooms) {
			if (room.getId() == roomId) {
				return room;
			}
		}
		return null;
	}

	@Override
	public int getDeviceCount() {
		return mDevices.size();
	}

	@Override
	public DeviceInfo getDeviceInfo(int pos) {
		return mDevices.get(pos);
	}

	@Override
	public int getSceneCount() {
		return mScenes.size();
	}

	@Override
	public SceneInfo getSceneInfo(int pos) {
		return mScenes.get(pos);
	}

	private List<PerformSceneActivity.ActionView> getActions(SceneInfo scene) {
		List<PerformSceneActivity.ActionView> actions = mActions.get(scene.getId());
		if (actions == null) {
			// The cast expects a Scene, which is what getSceneInfo hands out.
			actions = SceneActionManager.getInstance(mContext).loadActions((Scene) scene);
			mActions.put(scene.getId(), actions);
		}
		return actions;
	}

	@Override
	public ActionData getActionData(SceneInfo scene, int pos) {
		// pos indexes the same list whose size getActionCount returns, so valid positions run from
		// 0 to count - 1.
		return getActions(scene).get(pos).status;
	}

	@Override
	public int getActionCount(SceneInfo scene) {
		return getActions(scene).size();
	}

	@Override
	public IRKey getIrKey(int deviceId, int key) {
		return KeyManager.getInstance(mContext).getIRKey(deviceId, key);
	}

	@Override
	public DeviceInfo getIRBox(DeviceInfo device) {
		Room room = RoomManager.getInstance(mContext).getRoomById(device.getRoomId());
		if (room == null) {
			return null;
		}
		// Returns the first IR_BOX device in the device's own room, or null when the room is
		// unknown or has none.
		List<Device> irboxs = room.getDeviceByType(mContext, "IR_BOX");
		return irboxs.size() > 0 ? irboxs.get(0) : null;
	}

	/**
	 * Saved credential of a lock: decrypted password and lock user id, or "1" and 1000 when none
	 * is saved (the same fallback as scene actions).
	 */
	private Object[] getLockInfo(int deviceId) {
		final Object[] ret = {"1", 1000};
		// The caller holds ret's lock while it makes the request, and wait releases that lock so
		// the callback can take it, fill ret and notify.
		synchronized (ret) {
			DeviceManager.getInstance().getSmartLockInfo(deviceId, new DataModifyHandler<SmartLockModel>() {
				@Override
				public void onResult(SmartLockModel object, Exception e) {
					synchronized (ret) {
						try {
							// An empty stored password keeps the fallback; a decrypt failure is
							// printed and also keeps it, and finally still wakes the waiter.
							if (object != null && !object.getPwd().equals("")) {
								ret[0] = Encoder.decryptDES(object.getPwd());
								ret[1] = object.getUserId();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						} finally {
							ret.notify();
						}
					}
				}
			});
			try {
				// If the thread is interrupted, the wait ends and ret is returned as it stands,
				// possibly still holding the fallback.
				ret.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public String getPwd(int deviceId) {
		// getPwd and getUserId each run their own lookup, so asking for both makes two blocking
		// requests.
		return (String) getLockInfo(deviceId)[0];
	}

	@Override
	public int getUserId(int deviceId) {
		return (Integer) getLockInfo(deviceId)[1];
	}

	@Override
	public String getGatewayForDevice(int deviceId) {
		// Returns null when no gateway is found for the device, otherwise the gateway device's
		// address.
		Device gateway = RoomManager.getInstance(mContext).searchGatewayByDeviceId(deviceId);
		return gateway == null ? null : gateway.getAddr();
	}

	@Override
	public ChannelConfig getChannelKey(int deviceId, int configId) {
		// ChannelManager.query gives an empty list on failure, so a failed read also ends in null.
		for (ChannelConfig config : ChannelManager.getInstance(mContext).query(deviceId)) {
			if (config.getConfigId() == configId) {
				return config;
			}
		}
		return null;
	}
}
