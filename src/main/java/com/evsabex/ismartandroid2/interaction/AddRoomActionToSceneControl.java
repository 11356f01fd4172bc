/*
 * Adds the current state of every device in a set of rooms to a named scene as actions. saveAction
 * finds the scene, or creates it, and then queries each device in the rooms whose gateway is
 * online. Each query reports back to onSuccess or onFail on this object. Those callbacks split
 * wall switches into one entry per channel, show a line per entry in a reminder dialog, and on
 * success save each entry as a scene action. The fields deviceList, remindText, count and mScene
 * are shared across these calls. mScene must be set by saveAction before any callback runs,
 * because onSuccess saves into it.
 */
package com.evsabex.ismartandroid2.interaction;

import android.app.Activity;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SceneActionUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.SmartWallSwitchConfigManager;
import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;
import com.evsabex.ismartandroid2.ui.widge.RemindListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据房间列表添加到场景
 */
public class AddRoomActionToSceneControl implements DeviceListener<com.ixdelor.ismartandroid2.response.Status> {
    private Activity context;
    private List<Device> deviceList;
    private List<String> remindText;
    private RemindListDialog remindListDialog;
    private Scene mScene;
    /**
     * Counts dialog lines shown since the last query run. It is compared with deviceList's current
     * size, which grows or shrinks as switch entries are split.
     */
    private int count = 0;

    public AddRoomActionToSceneControl(Activity context) {
        this.context = context;
        deviceList = new ArrayList<>();
        remindText = new ArrayList<>();
        remindListDialog = new RemindListDialog(context);
    }

    /**
     * When r is true, the scene's existing actions are removed before the new ones are added. If
     * no scene matches and createScene returns null, no device is queried.
     */
    public void saveAction(List<Room> roomList, String sname, boolean r) {
        mScene = isExistSceneName(sname);
        if (mScene == null) {
            mScene = SceneActionUtil.createScene(context, sname);
            if (mScene == null)
                return;
        }
        if (r) {
            mScene.removeAllAction(context, null);
        }
        queryDeviceList(roomList);
    }

    /**
     * Returns the first scene whose name equals sceneName, ignoring case, or null if none matches.
     * sceneName must be non-null.
     */
    private Scene isExistSceneName(String sceneName) {
        List<Scene> scenes = SceneManager.getInstance(context).getScenes();
        for (Scene scene : scenes) {
            GLog.i(" sceneName:" + scene.getName());
            if (sceneName.equalsIgnoreCase(scene.getName())) {
                return scene;
            }
        }
        return null;
    }

    /**
     * A room is kept only if its gateway is known, has a status, and that status is online code 1
     * or 2. Rooms that fail any of these checks are skipped without notice.
     */
    private void queryDeviceList(List<Room> roomList) {

        List<Room> onlineRooms = new ArrayList<Room>();
        for (Room room : roomList) {
            GatewayInfo gatewayInfo = RoomManager.getInstance(context).getGateway(room.getBoxId());
            if (gatewayInfo != null) {
                GatewayStatus status = NetworkServiceConnector.getInstance().getGatewayStatus(gatewayInfo.getDeviceInfo().getAddr());
                if (status != null) {
                    GLog.d("getOnlineStatus:" + status.getOnlineStatus());
                    if (status.getOnlineStatus() == 1 || status.getOnlineStatus() == 2) {
                        onlineRooms.add(room);
                    }
                }
            }
        }
        deviceList.clear();
        for (Room room : onlineRooms) {
            deviceList.addAll(SceneActionUtil.loadCurrentRoomQueryDevice(context, room));
        }
        // The reminder lines, the dialog's data and the counter are reset before any query starts,
        // so a second run does not add to the first one's list.
        remindText.clear();
        remindListDialog.setData(remindText);
        count = 0;
        for (Device device : deviceList) {
            queryStatus(device);
        }
    }

    /**
     * The room for the device's roomId must exist, since it is used without a check. If the
     * gateway or its device info is missing, the device is skipped and no callback ever arrives
     * for it.
     */
    private void queryStatus(Device device) {
        Room room = RoomManager.getInstance(context).getRoomById(device.getRoomId());
        GatewayInfo gateway = room.getGateway(context);
        if (gateway == null || gateway.getDeviceInfo() == null) {
            return;
        }

        // The cast assumes DeviceFactory builds a SmartDevice for every device queued here.
        // Setting this object as the listener routes the result to onSuccess or onFail.
        SmartDevice smartDevice = (SmartDevice) DeviceFactory.buildDevice(device, gateway.getDeviceInfo().getAddr());
        smartDevice.setListener(this);
        smartDevice.queryStatus();
    }

    /**
     * The refresh runs first, so getDevice returns the split per-channel entries with isOpen taken
     * from this status. For example, a WallSwitch2 named "Hall&&Porch" gives two entries, with
     * switchNum 0 and 1. That produces two dialog lines and two saved actions.
     */
    @Override
    public void onSuccess(com.ixdelor.ismartandroid2.response.Status status) {
        GLog.i(" onSuccess getDeviceType:" + status.getDeviceType() + "   mac:" + status.getMac());
        refreshDeviceStatus(status, true);
        List<Device> list = getDevice(status.getMac());
        for (Device device : list) {
            showDialog(device, true);
            SceneActionUtil.saveAction(context, mScene, device, status);
        }
    }

    /**
     * Marks the matching entries offline and shows each one as failed. No action is saved for
     * them.
     */
    @Override
    public void onFail(com.ixdelor.ismartandroid2.response.Status status) {
        GLog.i(" onFail getDeviceType:" + status.getDeviceType() + "   mac:" + status.getMac());
        refreshDeviceStatus(status, false);
        List<Device> list = getDevice(status.getMac());
        for (Device device : list) {
            showDialog(device, false);
        }
    }


    /**
     * Nothing is shown once the activity is finishing. The work is posted with runOnUiThread, so
     * remindText, the dialog and count are touched only on the UI thread.
     */
    private void showDialog(final Device device, final boolean isSuccess) {
        GLog.i("   isFinishing:" + context.isFinishing());
        if (context.isFinishing()) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (device == null)
                    return;
                String text = context.getString(R.string.add) + "  " + device.getName();
                if (isSuccess) {
                    text += "  " + context.getString(R.string.successfully);
                } else {
                    text += "  " + context.getString(R.string.failed) + "   " + context.getString(R.string.ERROR_PPCS_DEVICE_NOT_ONLINE);
                }
                remindText.add(text);
                // The whole list is passed again on each call, so the dialog always shows every
                // line added so far.
                remindListDialog.setData(remindText);
                if (!remindListDialog.isShowing()) {
                    remindListDialog.show();
                }
                GLog.i(" count:" + count);
                count++;
                GLog.i(" count:" + count + " size:" + deviceList.size());
                // Reaching the size only writes a log line; the dialog stays open.
                if (deviceList.size() == count) {
                    GLog.i(" fisish ");
                }
            }
        });

    }

    /**
     * Looks up the stored device by MAC and, for wall switch types, replaces its entries in
     * deviceList with one entry per channel. Any other type leaves deviceList unchanged. getRctype
     * must be non-null, since equals is called on it.
     */
    private void refreshDeviceStatus(com.ixdelor.ismartandroid2.response.Status status, boolean isSuccess) {
        Device mDevice = RoomManager.getInstance(context).searchDevice(status.getMac());
        if (mDevice != null) {
            if (mDevice.getRctype().equals("WallSwitch1") || mDevice.getRctype().equals("WallSwitch1s")
                    || mDevice.getRctype().equals("WallSwitch2") || mDevice.getRctype().equals("WallSwitch2s")
                    || mDevice.getRctype().equals("WallSwitch3") || mDevice.getRctype().equals("WallSwitch3s")
                    || mDevice.getRctype().equals("WallSwitch4") || mDevice.getRctype().equals("WallSwitch4s")) {
                List<Device> devices = getDevice(status.getMac());
                for (Device device : devices) {
                    deviceList.remove(device);
                }
                // Channel names are stored in one string joined by "&&". For example, "A&&B&&C"
                // yields three entries with switchNum 0, 1 and 2.
                String[] names = mDevice.getName().split("&&");
                for (int i = 0; i < names.length; i++) {
                    Device device = new Device();
                    device.setName(names[i]);
                    device.setId(mDevice.getId());
                    device.setSystemid(mDevice.getSystemid());
                    device.setVisible(mDevice.getVisible());
                    device.setAddr(mDevice.getAddr());
                    device.setVer(mDevice.getVer());
                    device.setOrders(mDevice.getOrders());
                    device.setDevicetype(mDevice.getDevicetype());
                    device.setRctype(mDevice.getRctype());
                    device.setRoomId(mDevice.getRoomId());
                    device.switchNum = i;
                    // A successful status gives deviceStatus 0 and the channel's on state from
                    // status.isOn(i). A failed status gives deviceStatus 2 and closed.
                    if (isSuccess) {
                        device.deviceStatus = 0; // 在线
                        device.isOpen = status.isOn(i);
                    } else {
                        device.deviceStatus = 2; // 离线
                        device.isOpen = false;
                    }
                    deviceList.add(device);
                }

            } else if (mDevice.getRctype().equals("SmartWallSwitch1") || mDevice.getRctype().equals("SmartWallSwitch1s")
                    || mDevice.getRctype().equals("SmartWallSwitch2") || mDevice.getRctype().equals("SmartWallSwitch2s")
                    || mDevice.getRctype().equals("SmartWallSwitch3") || mDevice.getRctype().equals("SmartWallSwitch3s")
                    || mDevice.getRctype().equals("SmartWallSwitch4") || mDevice.getRctype().equals("SmartWallSwitch4s")) {
                List<Device> devices = getDevice(status.getMac());
                for (Device device : devices) {
                    deviceList.remove(device);
                }
                // For smart wall switches, the channel names come from the stored config rows for
                // this device id rather than from the device name.
                List<SmartWallSwitchConfigModel> listSwitch = SmartWallSwitchConfigManager.getInstance().querySmartWallSwitchConfig(mDevice.getId());
                for (int i = 0; i < listSwitch.size(); i++) {
                    SmartWallSwitchConfigModel smartWallSwitchConfigModel = listSwitch.get(i);
                    GLog.i("getValue:" + smartWallSwitchConfigModel.getValue());
                    int mode = smartWallSwitchConfigModel.getConfigMode();
                    // Only rows with config mode 1 become entries.
                    if (mode == 1) {
                        Device device = new Device();
                        device.setName(smartWallSwitchConfigModel.getValue());
                        device.setId(mDevice.getId());
                        device.setSystemid(mDevice.getSystemid());
                        device.setVisible(mDevice.getVisible());
                        device.setAddr(mDevice.getAddr());
                        device.setVer(mDevice.getVer());
                        device.setOrders(mDevice.getOrders());
                        device.setDevicetype(mDevice.getDevicetype());
                        device.setRctype(mDevice.getRctype());
                        device.setRoomId(mDevice.getRoomId());
                        // switchNum is the row's index among all rows, not among the kept ones.
                        // For example, rows with modes [1, 0, 1] give entries with switchNum 0 and
                        // 2.
                        device.switchNum = i;
                        if (isSuccess) {
                            device.deviceStatus = 0; // 在线
                            device.isOpen = status.isOn(i);
                        } else {
                            device.deviceStatus = 2; // 离线
                            device.isOpen = false;
                        }
                        deviceList.add(device);
                    }

                }
            }
        }
    }

    /**
     * Returns every deviceList entry whose address equals mac, ignoring case. A wall switch can
     * have several such entries. Because the result is a new list, refreshDeviceStatus can remove
     * its items from deviceList while looping over it without a ConcurrentModificationException.
     */
    private List<Device> getDevice(String mac) {
        List<Device> devices = new ArrayList<>();
        for (Device device : deviceList) {
            if (device.getAddr().equalsIgnoreCase(mac)) {
                devices.add(device);
            }
        }
        return devices;
    }

}
