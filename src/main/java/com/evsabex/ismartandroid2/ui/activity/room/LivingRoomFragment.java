package com.evsabex.ismartandroid2.ui.activity.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.device.AbstarctDevice;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.response.Status;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.RoomViewAdapter;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.camera.TutkCamera;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.manager.SmartWallSwitchConfigManager;
import com.evsabex.ismartandroid2.model.CameraModel;
import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;
import com.evsabex.ismartandroid2.ui.activity.CameraFullScreenActivity;
import com.evsabex.ismartandroid2.ui.activity.EnviromentMotionSensorActivity;
import com.evsabex.ismartandroid2.ui.activity.EnvironmentActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellCatActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellRTActivity;
import com.evsabex.ismartandroid2.ui.settings.SettingCameraDetialActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One room page of the home: the room's devices three to a row under a header with the room
 * picture, the gateway badge and the room's sensor, camera and doorbell widgets. The tiles show
 * their device's state; a device opens its control screen, a wall-switch channel toggles; the last
 * cell opens AddDeviceActivity.
 */
public class LivingRoomFragment extends Fragment implements RoomViewAdapter.DeviceOnClickListener,
        View.OnClickListener, GatewayManager.GatewayStatusChangedListener, DeviceListener<Status> {
    /**
     * Request code for LivingRoomImageResetActivity. home starts it and passes the result back
     * here.
     */
    private static final int RESET_IMAGE = 1;

    /** True while the header shows the camera; the home then fades its title to alph. */
    public boolean ConmunicationFlag;
    /**
     * Passed to home when the title is hidden for the camera.
     */
    public float alph = 0.0f;

    private HomeContentfragment home;
    private Room room;
    private RoomViewAdapter adapter;
    private String gatewayMac;
    private Device camera, doorBellRT, doorBellMini, doorBellCat, sensor;
    private AbstarctDevice sensorDevice;
    private Handler handler = new Handler();

    public static LivingRoomFragment getInstance(HomeContentfragment home) {
        LivingRoomFragment fragment = new LivingRoomFragment();
        fragment.home = home;
        return fragment;
    }

    /**
     * Must be set before onCreateView, which builds the adapter and loads the devices from it.
     */
    public void setCurrentRoomMap(Room room) {
        this.room = room;
    }

    /**
     * The picture the user set for the room: the file named by CONFIG "<room name>_bg" in the
     * image folder, as AddHouseActivity and LivingRoomImageResetActivity save it; null without one.
     */
    public static String getRoomBgPath(Room room, SharedPreferences spf) {
        // The key is the room's name, so a room with a new name no longer finds its picture.
        String name = spf.getString(room.getName() + "_bg", null);
        if (name == null) {
            return null;
        }
        // For a stored name "r1" the path is <external storage>/iSmartAndroid/image/r1.jpg. A
        // missing file gives null, the same as no setting.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/iSmartAndroid/image/" + name + ".jpg");
        return file.exists() ? file.getPath() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_living_room, container, false);
        SharedPreferences spf = getActivity().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        adapter = new RoomViewAdapter(getActivity(), this, this, getRoomBgPath(room, spf));
        adapter.setRoom(room);
        loadDevices();
        ((ListView) view.findViewById(R.id.room_device_list)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so that devices added or hidden on other screens show up.
        loadDevices();
        adapter.notifyDataSetChanged();
        // The pager reports a selection only after a scroll, so the first room shown starts here.
        Room current = iSmartApplication.getApp().getCurrentRoom();
        // Rooms are matched by id, not by object.
        if (current != null && current.getId() == room.getId()) {
            onFragmentSelected();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentDeSelected();
    }

    /**
     * Reads the room's devices: the visible ones go to the grid, followed by the add cell; the
     * camera, doorbells and environment sensor also get their header widgets.
     */
    private void loadDevices() {
        List<Device> devices = new ArrayList<Device>();
        // Cleared on each load so a removed device also loses its widget. When a room has two
        // devices of one type, the last one read wins.
        camera = doorBellRT = doorBellMini = doorBellCat = sensor = null;
        for (Device device : room.getAllDevice(getActivity())) {
            String rctype = device.getRctype();
            if ("CAMERA".equals(rctype)) {
                camera = device;
            } else if ("DOORBELL".equals(rctype)) {
                doorBellRT = device;
            } else if ("MINI_DOORBELL".equals(rctype)) {
                doorBellMini = device;
            } else if ("CAT_DOORBELL".equals(rctype)) {
                doorBellCat = device;
            } else if (isSensor(rctype)) {
                sensor = device;
            }
            // Hidden devices (visible 0) still get their header widget but no tile.
            if (device.getVisible() != 0) {
                devices.addAll(channels(device));
            }
        }
        // Security sensors are saved hidden; the room shows them as one zone tile, as
        // Voice.getDevicesAtRoom does, which opens SecurityAllDeviceActivity.
        List<Device> zone = room.getDeviceByType(getActivity(), "SECURITY");
        if (zone.size() > 0) {
            // The zone tile borrows the first security sensor's address and id, and always goes
            // first.
            Device tile = new Device(getString(R.string.smart_security), DeviceType.DEVICE_SECURITY, 0, zone.get(0).getAddr());
            tile.setId(zone.get(0).getId());
            tile.setRctype("SECURITY");
            devices.add(0, tile);
        }
        // The add cell has an empty rctype, which driver() uses to skip it. It is always the last
        // cell.
        Device add = new Device(getString(R.string.add), 0, 0, "");
        add.setRctype("");
        devices.add(add);
        adapter.setCurrentRoomDevices(devices);
        adapter.setIsCameraExist(camera != null);
        adapter.setIsDoorBellRT(doorBellRT != null);
        adapter.setIsDoorBellMini(doorBellMini != null);
        adapter.setIsCatDoorBell(doorBellCat != null);
        adapter.setIsPM25Exist(sensor != null);
        if (sensor != null) {
            adapter.setPM25Ver(sensor.getVer());
        }
        GatewayInfo gateway = room.getGateway(getActivity());
        // With no gateway the MAC is "", which no status MAC matches.
        gatewayMac = gateway == null ? "" : gateway.getDeviceInfo().getAddr();
    }

    /**
     * A wall switch is one tile per channel, as AddRoomFragment.refreshDeviceStatus expands it:
     * WallSwitch1..4[s] by its "&&" names, SmartWallSwitch1..4[s] by its configs of mode 1;
     * switchNum is the channel. Other devices are one tile.
     */
    private List<Device> channels(Device device) {
        List<Device> list = new ArrayList<Device>();
        List<String> names = new ArrayList<String>();
        // For example, the name "Lamp&&Fan" gives two tiles with switchNum 0 and 1.
        if (device.getRctype().startsWith("WallSwitch")) {
            names.addAll(Arrays.asList(device.getName().split("&&")));
        } else if (device.getRctype().startsWith("SmartWallSwitch")) {
            for (SmartWallSwitchConfigModel model : SmartWallSwitchConfigManager.getInstance().querySmartWallSwitchConfig(device.getId())) {
                // A config of another mode keeps a null slot so that later channels keep their
                // index. For example, modes [1,0,1] give tiles with switchNum 0 and 2.
                names.add(model.getConfigMode() == 1 ? model.getValue() : null);
            }
        } else {
            list.add(device);
        }
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i) != null) {
                Device d = new Device(names.get(i), device.getDevicetype(), device.getVer(), device.getAddr());
                // Channel tiles share the device's id, so one reply for the device updates all of
                // its tiles.
                d.setId(device.getId());
                d.setSystemid(device.getSystemid());
                d.setVisible(device.getVisible());
                d.setOrders(device.getOrders());
                d.setRctype(device.getRctype());
                d.setRoomId(device.getRoomId());
                d.switchNum = i;
                list.add(d);
            }
        }
        return list;
    }

    private static boolean isWallSwitch(String rctype) {
        // Matches both WallSwitch and SmartWallSwitch types.
        return rctype.contains("WallSwitch");
    }

    /**
     * Asks the gateway for the state of each tile's device that has a driver: its tiles show
     * loading until the reply sets them on, off or offline.
     */
    private void queryTiles() {
        List<Integer> asked = new ArrayList<Integer>();
        for (Device tile : adapter.getCurrentRoomDevices()) {
            // A device with several channel tiles is asked only once.
            SmartDevice driver = asked.contains(tile.getId()) ? null : driver(tile);
            if (driver != null) {
                asked.add(tile.getId());
                // 1 shows loading until setTiles sets 0 (online) or 2 (offline).
                tile.deviceStatus = 1;
                driver.queryStatus();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The device's driver; its replies set the device's tiles as AirSwitchActivity.callbackSet
     * does: online (0) with each channel's state, or offline (2) and off. Null for a device with
     * no driver to ask (IR appliances, the zone, the add cell).
     */
    private SmartDevice driver(final Device device) {
        // The zone tile and the add cell have nothing to ask; rctype must not be null.
        if ("SECURITY".equals(device.getRctype()) || device.getRctype().length() == 0) {
            return null;
        }
        IDevice driver = DeviceFactory.buildDevice(device, gatewayMac(device));
        // Devices the factory builds as something other than a SmartDevice, such as IR appliances,
        // are not queried.
        if (!(driver instanceof SmartDevice)) {
            return null;
        }
        driver.setListener(new DeviceListener<Status>() {
            @Override
            public void onSuccess(Status status) {
                // Replies may come off the UI thread; setTiles posts its changes to the handler.
                setTiles(device.getId(), status);
            }

            @Override
            public void onFail(Status status) {
                setTiles(device.getId(), null);
            }
        });
        return (SmartDevice) driver;
    }

    private void setTiles(final int deviceId, final Status status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Device tile : adapter.getCurrentRoomDevices()) {
                    if (tile.getId() == deviceId) {
                        // A failed query marks every tile of the device offline and off. A reply
                        // sets each channel from its own switchNum.
                        tile.deviceStatus = status == null ? 2 : 0;
                        tile.isOpen = status != null && status.isOn(tile.switchNum);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private static boolean isSensor(String rctype) {
        return "ENVSENSER".equals(rctype) || "SmartRoomSensor_v1".equals(rctype) || "ENVSENSER_V2".equals(rctype);
    }

    /** The room became the current page: shows its widgets and follows its gateway and sensor. */
    public void onFragmentSelected() {
        // Called before the view exists, this does nothing; onResume calls it again once the
        // adapter is built.
        if (adapter == null) {
            return;
        }
        adapter.showPM25();
        adapter.showCamera();
        adapter.showDoorbell1();
        adapter.showDoorbell2();
        adapter.showDoorbell3();
        adapter.setGWState(GatewayManager.getInstance().getGatewayStatus(gatewayMac));
        queryTiles();
        // Unregistering first keeps a repeated selection from registering the listener twice.
        GatewayManager.getInstance().unregisterGateStatusChangedListner(this);
        GatewayManager.getInstance().registerGateStatusChangedListner(this);
        GatewayManager.getInstance().setCurRoomGatewayMac(gatewayMac);
        // sensorDevice is non-null while polling runs, so polling starts only once per selection.
        if (sensor != null && sensorDevice == null) {
            sensorDevice = (AbstarctDevice) DeviceFactory.buildDevice(sensor, gatewayMac(sensor));
            sensorDevice.setListener(this);
            sensorDevice.startStatus();
        }
    }

    /** The room is no longer the current page: leaves the camera and stops following the gateway. */
    public void onFragmentDeSelected() {
        GatewayManager.getInstance().unregisterGateStatusChangedListner(this);
        if (sensorDevice != null) {
            // Stops the sensor's polling timer. Resetting the field lets the next selection start
            // it again.
            sensorDevice.cancleTimer();
            sensorDevice = null;
        }
        if (ConmunicationFlag) {
            stopCamera();
        }
    }

    @Override
    public void onGatewayStatusChanged(final GatewayStatus status, int oldStatus) {
        // Only this room's gateway changes the badge.
        if (!status.getMac().equalsIgnoreCase(gatewayMac)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setGWState(status);
            }
        });
    }

    @Override
    public void onSuccess(final Status status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // These callbacks are this fragment's sensor results; sensor is read when the post
                // runs.
                adapter.setPM25Data(status, sensor.getRctype());
            }
        });
    }

    @Override
    public void onFail(Status status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setPM25Data(null, sensor.getRctype());
            }
        });
    }

    /** The MAC of the gateway the device is bound to (or its room's), as the control screens read it. */
    private String gatewayMac(Device device) {
        // Null when no gateway is found for the device.
        Device gateway = RoomManager.getInstance(getActivity()).searchGatewayByDeviceId(device.getId());
        return gateway == null ? null : gateway.getAddr();
    }

    @Override
    public void deviceOnClick(View v, Device device) {
        Intent intent = new Intent();
        String rctype = device.getRctype();
        // Identity check: the doorbells are the device objects from the last load. They also serve
        // as their own grid tiles, because channels() adds non-switch devices as they are.
        if (device == doorBellRT || device == doorBellMini || device == doorBellCat) {
            openDoorBell(device);
        } else if (isSensor(rctype)) {
            intent.setClass(getActivity(), "ENVSENSER_V2".equals(rctype) ? EnviromentMotionSensorActivity.class : EnvironmentActivity.class);
            intent.putExtra("room", room);
            intent.putExtra("deviceinfo", device);
            intent.putExtra("gateway", gatewayMac(device));
            startActivity(intent);
        } else if (isWallSwitch(rctype)) {
            // A channel toggles in place, as AirSwitchActivity.deviceOnClick does; the reply
            // sets its state.
            SmartDevice driver = driver(device);
            // The state is flipped before the gateway answers; the reply's setTiles then sets the
            // real state.
            if (device.isOpen) {
                driver.turnOff(device.switchNum);
            } else {
                driver.turnOn(device.switchNum);
            }
            device.isOpen = !device.isOpen;
            adapter.notifyDataSetChanged();
        } else {
            intent.putExtra("deviceinfo", device);
            intent.putExtra("gateway", gatewayMac(device));
            // All other devices open the screen that ActivityManager maps to their rctype.
            ActivityManager.gotoActivity(getActivity(), rctype, intent);
        }
    }

    @Override
    public void deviceOnLongClick(View v, Device device) {
    }

    private void openDoorBell(Device device) {
        // Any device that is neither the RT nor the mini doorbell opens the cat doorbell screen.
        Class<? extends Activity> screen = device == doorBellRT ? DoorBellRTActivity.class
                : device == doorBellMini ? DoorBellMiniActivity.class : DoorBellCatActivity.class;
        Intent intent = new Intent(getActivity(), screen);
        intent.putExtra("device", device);
        startActivity(intent);
    }

    /** The header's widgets. */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pm_widge:
            case R.id.humidity_widge:
            case R.id.illumination_widge:
            case R.id.gas_widge:
            case R.id.temperature_widge:
                // The sensor widgets open the same screen as tapping the sensor's tile.
                deviceOnClick(v, sensor);
                break;
            case R.id.doorBell_1:
                openDoorBell(doorBellRT);
                break;
            case R.id.doorBell_2:
                openDoorBell(doorBellMini);
                break;
            case R.id.doorBell_3:
                openDoorBell(doorBellCat);
                break;
            case R.id.camera_real_status:
                // Set while the header shows the camera; stopCamera and deselection clear it.
                ConmunicationFlag = true;
                adapter.startCameraAnimation();
                home.setTitleVisiable(false, alph);
                break;
            case R.id.room_camera_shutdown:
                stopCamera();
                break;
            case R.id.room_camera_more:
                adapter.changeControlViewStatus();
                break;
            case R.id.room_camera_setting:
                startActivity(cameraIntent(SettingCameraDetialActivity.class).putExtra("cameraName", camera.getName()));
                break;
            case R.id.room_camera_full_screen:
                startActivity(cameraIntent(CameraFullScreenActivity.class));
                break;
            case R.id.camera_control_up:
                roomCamera().ptzControl(AVIOCTRLDEFs.AVIOCTRL_PTZ_UP);
                break;
            case R.id.camera_control_down:
                roomCamera().ptzControl(AVIOCTRLDEFs.AVIOCTRL_PTZ_DOWN);
                break;
            case R.id.camera_control_left:
                roomCamera().ptzControl(AVIOCTRLDEFs.AVIOCTRL_PTZ_LEFT);
                break;
            case R.id.camera_control_right:
                roomCamera().ptzControl(AVIOCTRLDEFs.AVIOCTRL_PTZ_RIGHT);
                break;
            case R.id.room_top_pic:
                // While the camera is shown, tapping the picture toggles the camera controls
                // instead of opening the picture screen.
                if (ConmunicationFlag) {
                    adapter.changeControlViewStatus();
                } else {
                    Intent intent = new Intent(getActivity(), LivingRoomImageResetActivity.class);
                    intent.putExtra("width", v.getWidth());
                    intent.putExtra("height", v.getHeight());
                    intent.putExtra("name", room.getName());
                    // Started from the home fragment, which hands its results to the current room.
                    home.startActivityForResult(intent, RESET_IMAGE);
                }
                break;
            default:
                break;
        }
    }

    private void stopCamera() {
        ConmunicationFlag = false;
        adapter.stopCameraAnimation();
        home.setTitleVisiable(true);
    }

    /**
     * The camera's id and login as AddCameraDevicesActivity stored them; the app's camera, which the
     * camera screens talk through, is opened with them.
     */
    private Intent cameraIntent(Class<? extends Activity> screen) {
        // The camera device's address is its camera id (DID).
        CameraModel model = CameraManager.getInstance().getCameraByCameraID(camera.getAddr());
        Intent intent = new Intent(getActivity(), screen);
        intent.putExtra("DID", camera.getAddr());
        if (model != null) {
            intent.putExtra("username", model.getLoginName());
            intent.putExtra("password", model.getLoginPwd());
        }
        // Replaces the app's camera on every call, including when opening the settings screen.
        iSmartApplication.getApp().setCamera(new TutkCamera(camera.getAddr(),
                intent.getStringExtra("username"), intent.getStringExtra("password")));
        return intent;
    }

    /** The app's camera if it is on the room's camera; otherwise it is opened on it as for the camera screens. */
    private AbstractCamera roomCamera() {
        AbstractCamera open = iSmartApplication.getApp().getCamera();
        // The camera is reopened only when the app's camera is missing or has another UID.
        if (open == null || !camera.getAddr().equals(open.getCamera().getUID())) {
            cameraIntent(CameraFullScreenActivity.class);
        }
        return iSmartApplication.getApp().getCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESET_IMAGE && resultCode == Activity.RESULT_OK) {
            // The path is read again because the reset screen has stored a new picture name.
            adapter.setBgPath(getRoomBgPath(room, getActivity().getSharedPreferences("CONFIG", Context.MODE_PRIVATE)));
        }
    }
}
