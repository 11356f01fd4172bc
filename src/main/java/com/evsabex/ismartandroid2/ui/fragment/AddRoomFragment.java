/*
 * Lets the user pick rooms for a scene, reads the current state of the devices in those rooms, and
 * records that state as actions of the scene. The grid shows one checkable item per room. A room
 * can be toggled only while its gateway is online. The enter button gathers the lights, plugs,
 * curtains and switches of the checked rooms into deviceList and sends each one a status query
 * through a SmartDevice built by DeviceFactory. Each reply comes back through onSuccess or onFail,
 * which split wall switches into one entry per channel, add a result line to the remind dialog
 * and, on success, turn the status into a SceneAction on mScene. setScene must therefore be called
 * before any reply arrives.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.RGBLight;
import com.ixdelor.ismartandroid2.device.RGBYWLightControl;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.device.YWLight;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.response.CurtainStatus;
import com.ixdelor.ismartandroid2.response.RGBYWLightControlStatus;
import com.ixdelor.ismartandroid2.response.RgbLightStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.YWLightControlStatus;
import com.ixdelor.ismartandroid2.response.YwLightStatus;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.GridItem;
import com.evsabex.ismartandroid2.adapter.HouseAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.SmartWallSwitchConfigManager;
import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;
import com.evsabex.ismartandroid2.ui.activity.room.LivingRoomFragment;
import com.evsabex.ismartandroid2.ui.widge.RemindListDialog;
import com.evsabex.ismartandroid2.ui.widge.laGridView;
import com.zenbevan.EllESDK.PublicMethod.Handler_UiThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself as the listener of every SmartDevice it queries, so all status replies land in
 * onSuccess or onFail of this one instance.
 */
public class AddRoomFragment extends Fragment implements DeviceListener<Status> {

    private TextView tipLy;
    private laGridView gridview;
    private HouseAdapter dapter;
    /**
     * Holds one item per room, in the same order as rooms, so a grid position indexes both lists
     * alike.
     */
    private ArrayList<GridItem> lstGridItems;
    private String path;// 图片路径
    private View view;
    private Button button;
    private SharedPreferences spf;
    private iSmartApplication isapp;
    private List<Room> rooms;
    private Scene mScene;

    private String sceneStr;
    /**
     * Copy-on-write list: each loop iterates a snapshot, so the request loop and getDevice keep
     * working while refreshDeviceStatus removes and adds entries during callbacks.
     */
    private List<Device> deviceList;

    /**
     * Result lines for the current run; it is cleared on each enter press and shown by
     * remindListDialog.
     */
    private List<String> remindText;
    private RemindListDialog remindListDialog;
    /**
     * Number of result lines shown since the last enter press, counted on the UI thread and
     * compared with deviceList size.
     */
    private int count = 0;
    private final static String TAG = AddRoomFragment.class.getSimpleName();
    /**
     * Maps the sequence number returned by queryStatus to its SmartDevice; each entry is removed
     * when its reply arrives.
     */
    private Map<Integer, SmartDevice<Status>> deviceCache;

    /**
     * Rooms are read once here, so a room added elsewhere does not appear until the fragment is
     * created again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spf = getActivity().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        isapp = (iSmartApplication) getActivity().getApplication();
        path = Environment.getExternalStorageDirectory().getPath() + "/iSmartAndroid/image/";
        rooms = RoomManager.getInstance(getActivity()).getRooms();
        lstGridItems = new ArrayList<>();
        deviceList = new CopyOnWriteArrayList<>();
        deviceCache = new ConcurrentHashMap<>();
        remindText = new ArrayList<>();
        remindListDialog = new RemindListDialog(getActivity());
    }

    /**
     * Must run before the first status reply, because saveAction reads mScene.getId() and calls
     * mScene.addAction without a null check.
     */
    public void setScene(Scene scene, String sceneStr) {
        this.sceneStr = sceneStr;
        this.mScene = scene;
    }

    /**
     * Builds the view only on the first call and returns the same view afterwards, so init runs
     * once and the checked state of the grid items is kept.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_add_room_layout, container, false);
            tipLy = (TextView) view.findViewById(R.id.tip_ly);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.choice_lin);
            layout.setPadding(0, 10, 0, 0);
            gridview = (laGridView) view.findViewById(R.id.gridview);
            gridview.setBackgroundColor(getActivity().getResources().getColor(R.color.gridView_bg));
            button = (Button) view.findViewById(R.id.enter_btn);
            button.setOnClickListener(onClickListener);
            //进入时滚动到顶部
            final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
            // Posting the scroll defers it until after layout, so scrolling to the top takes
            // effect once the content has been measured.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
            init();
        }
        return view;
    }

    /**
     * Creates one GridItem per room, with the room id stored through setDateID so saveSceneAction
     * can later look the room up again. Check mode is turned on for every item.
     */
    private void init() {
        for (int i = 0; i < rooms.size(); i++) {
            GridItem item = new GridItem();
            item.setGridViewItemIcon(SystemUtil.getDrawableId(rooms.get(i).getImg()));
            item.setGridViewItemTitle(rooms.get(i).getName());
            item.setDateID(rooms.get(i).getId());
            item.setBoxId(rooms.get(i).getBoxId());
            String setRoomPath = LivingRoomFragment.getRoomBgPath(rooms.get(i), spf);
            item.setPath(setRoomPath);
            item.setCheckMode(true);
            lstGridItems.add(item);
        }
        dapter = new HouseAdapter(getActivity(), lstGridItems);
        gridview.setAdapter(dapter);
        // Replaces the grid's default press highlight with a transparent drawable.
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * Toggles the tapped room's selection, but only when getGatewayStatus reports its gateway
     * online. Otherwise that method has already shown a toast and the selection stays as it was.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            GLog.d(TAG, "ItemClickListener");
            GridItem item = lstGridItems.get(i);
            boolean rec = getGatewayStatus(item.getBoxId());
            if (!rec) {
                return;
            }
            if (lstGridItems.get(i).getClickMode()) {
                lstGridItems.get(i).setClickMode(false);
            } else {
                lstGridItems.get(i).setClickMode(true);
            }
            dapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.enter_btn) {
                saveSceneAction();
            }
        }
    };

    /**
     * Rebuilds deviceList from every checked room, resets the dialog text and the counter, then
     * queries each device. Replies arrive later through the listener. For example, two checked
     * rooms holding 3 and 2 matching devices send 5 queries.
     */
    private void saveSceneAction() {
        deviceList.clear();
        for (int i = 0; i < lstGridItems.size(); i++) {
            GridItem item = lstGridItems.get(i);
            if (item.getClickMode()) {
                // The room is looked up again by its stored id instead of by index into rooms.
                Room room = RoomManager.getInstance(getActivity()).getRoomById(item.getDateId());
                deviceList.addAll(loadCurrentRoomQueryDevice(room));
            }
        }
        remindText.clear();
        // Passing the just-cleared list wipes the lines left from an earlier run before new
        // results arrive.
        remindListDialog.setData(remindText);
        count = 0;
        for (Device device : deviceList) {
            request(device);
        }
    }

    /**
     * refreshDeviceStatus runs first so that a wall switch entry is already split into its channel
     * entries when getDevice matches the reply's MAC. Each channel then gets its own dialog line
     * and scene action.
     */
    @Override
    public void onSuccess(Status status) {
        GLog.i(TAG, " onSuccess getDeviceType:" + status.getDeviceType() + "   mac:" + status.getMac());
        refreshDeviceStatus(status, true);
        for (final Device device : getDevice(status.getMac())) {
            showDialog(device, true);
            saveAction(device, status);
        }
        // Drops the finished query from deviceCache by the sequence number the reply carries.
        deviceCache.remove(status.getSeq());
    }

    /**
     * Mirrors onSuccess, but records no scene action; each matching entry only gets a failure
     * line.
     */
    @Override
    public void onFail(Status status) {
        GLog.i(TAG, " onFail getDeviceType:" + status.getDeviceType() + "   mac:" + status.getMac());
        refreshDeviceStatus(status, false);
        for (final Device device : getDevice(status.getMac())) {
            showDialog(device, false);
        }
        deviceCache.remove(status.getSeq());
    }

    /**
     * Only changes deviceList for wall switch and smart wall switch types. Every other type, or a
     * MAC unknown to RoomManager, leaves the list unchanged. For a matching type, every entry with
     * that address is replaced by one entry per channel, carrying the channel index in switchNum
     * and the channel's on state. On failure each channel gets deviceStatus 2 and is marked
     * closed. Because this changes the size of deviceList, the count check in showDialog compares
     * against the size after expansion.
     */
    private void refreshDeviceStatus(Status status, boolean isSuccess) {
        Device device = RoomManager.getInstance(getContext()).searchDevice(status.getMac());
        if (device == null) {
            return;
        }
        if (device.getRctype().equals("WallSwitch1") ||
                device.getRctype().equals("WallSwitch1s") ||
                device.getRctype().equals("WallSwitch2") ||
                device.getRctype().equals("WallSwitch2s") ||
                device.getRctype().equals("WallSwitch3") ||
                device.getRctype().equals("WallSwitch3s") ||
                device.getRctype().equals("WallSwitch4") ||
                device.getRctype().equals("WallSwitch4s")
                ) {
            for (Device tempDevice : getDevice(status.getMac())) {
                deviceList.remove(tempDevice);
            }
            String name = device.getName();
            // A name such as "Hall&&Porch" gives two channel entries, switchNum 0 and 1, with
            // isOpen read from status.isOn(0) and status.isOn(1). A name without "&&" gives a
            // single entry for channel 0.
            String split[] = name.split("&&");
            for (int i = 0; i < split.length; i++) {
                Device d = new Device();
                d.setName(split[i]);
                d.setId(device.getId());
                d.setSystemid(device.getSystemid());
                d.setVisible(device.getVisible());
                d.setAddr(device.getAddr());
                d.setVer(device.getVer());
                d.setOrders(device.getOrders());
                d.setDevicetype(device.getDevicetype());
                d.setRctype(device.getRctype());
                d.setRoomId(device.getRoomId());
                d.switchNum = i;
                if (isSuccess) {
                    d.deviceStatus = 0;
                    d.isOpen = status.isOn(i);
                } else {
                    d.deviceStatus = 2;
                    d.isOpen = false;
                }
                deviceList.add(d);
            }
        } else if (device.getRctype().equals("SmartWallSwitch1") ||
                device.getRctype().equals("SmartWallSwitch1s") ||
                device.getRctype().equals("SmartWallSwitch2") ||
                device.getRctype().equals("SmartWallSwitch2s") ||
                device.getRctype().equals("SmartWallSwitch3") ||
                device.getRctype().equals("SmartWallSwitch3s") ||
                device.getRctype().equals("SmartWallSwitch4") ||
                device.getRctype().equals("SmartWallSwitch4s")
                ) {
            for (Device tempDevice : getDevice(status.getMac())) {
                deviceList.remove(tempDevice);
            }
            // One entry is made for each config whose mode is 1. switchNum is the config's index
            // in the full list, so configs with modes [1, 0, 1] give entries for channels 0 and 2.
            List<SmartWallSwitchConfigModel> list = SmartWallSwitchConfigManager.getInstance().querySmartWallSwitchConfig(device.getId());
            for (int i = 0; i < list.size(); i++) {
                SmartWallSwitchConfigModel model = list.get(i);
                GLog.i(TAG, "getValue:" + model.getValue());
                if (model.getConfigMode() == 1) {
                    Device d = new Device();
                    d.setName(model.getValue());
                    d.setId(device.getId());
                    d.setSystemid(device.getSystemid());
                    d.setVisible(device.getVisible());
                    d.setAddr(device.getAddr());
                    d.setVer(device.getVer());
                    d.setOrders(device.getOrders());
                    d.setDevicetype(device.getDevicetype());
                    d.setRctype(device.getRctype());
                    d.setRoomId(device.getRoomId());
                    d.switchNum = i;
                    if (isSuccess) {
                        d.deviceStatus = 0;
                        d.isOpen = status.isOn(i);
                    } else {
                        d.deviceStatus = 2;
                        d.isOpen = false;
                    }
                    deviceList.add(d);
                }
            }
        }
    }


    /**
     * Matches the address against the MAC without regard to case and returns a new list, which is
     * empty if nothing matches. Callers can therefore remove entries from deviceList while looping
     * over the result.
     */
    private List<Device> getDevice(String addr) {
        List<Device> list = new ArrayList<>();
        for (Device device : deviceList) {
            if (device.getAddr().equalsIgnoreCase(addr)) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * Does nothing once the fragment is detached, because getString needs an attached activity.
     * Otherwise it posts the work to the UI thread, where the dialog and the counter are touched.
     */
    private void showDialog(final Device device, final boolean isSuccess) {
        if (getActivity() == null) {
            return;
        }

        Handler_UiThread.runTask("ui", new Runnable() {
            @Override
            public void run() {
                if (device == null) {
                    return;
                }
                String content = getString(R.string.add) + "  " + device.getName();
                String message;
                if (isSuccess) {
                    message = content + "  " + getString(R.string.successfully);
                } else {
                    String error = content + "  " + getString(R.string.failed) + "   " + getString(R.string.ERROR_PPCS_DEVICE_NOT_ONLINE);
                    message = error;
                }
                remindText.add(message);
                remindListDialog.setData(remindText);
                // The dialog is opened by the first result and stays open. Later results only
                // refresh its list.
                if (!remindListDialog.isShowing()) {
                    remindListDialog.show();
                }

                GLog.i(TAG, " count:" + count);
                count++;
                GLog.i(TAG, " count:" + count + " size:" + deviceList.size());
                // Reached when the number of results shown equals the current number of entries in
                // deviceList; at that point it only logs.
                if (deviceList.size() == count) {
                    GLog.i(TAG, " fisish ");
                }
            }
        }, 0L);
    }

    /**
     * Online status 1 or 2 counts as online. Any other value shows the not-online toast. When
     * there is no gateway for the box, or no status for its address, the not-added toast is shown
     * instead. Every path that returns false shows exactly one toast.
     */
    private boolean getGatewayStatus(int boxId) {
        GatewayInfo gatewayInfo = RoomManager.getInstance(getActivity()).getGateway(boxId);
        if (gatewayInfo != null) {
            GatewayStatus gatewayStatus = NetworkServiceConnector.getInstance().getGatewayStatus(gatewayInfo.getDeviceInfo().getAddr());
            if (gatewayStatus != null) {
                GLog.d(TAG, "getOnlineStatus:" + gatewayStatus.getOnlineStatus());
                int onlineStatus = gatewayStatus.getOnlineStatus();
                if (onlineStatus == 1 || onlineStatus == 2) {
                    return true;
                } else {
                    SystemUtil.toast(getActivity(), getString(R.string.gateway_no_online), Toast.LENGTH_SHORT);
                    return false;
                }
            }
        }

        SystemUtil.toast(getActivity(), getString(R.string.gateway_no_add), Toast.LENGTH_SHORT);
        return false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Picks one action from the list built by loadData, by position. Type 16 uses index 2 when the
     * status is 1, with colour data taken from the reply, and index 1 otherwise. Electric curtains
     * build their own scene actions and return early. Multi-channel switch types use the channel's
     * isOpen. All other types use status 1 to mean index 0 and anything else to mean index 1. The
     * chosen action is then copied into a SceneAction bound to mScene.
     */
    private void saveAction(final Device device, Status status) {
        GLog.i(TAG, " status:" + status.getStatus());
        List<Action> list = loadData(device);
        Action action;
        if (device.getDevicetype() == 16) {
            if (status.getStatus() == 1) {
                action = list.get(2);
                // Only the four light reply subtypes below set colour data. Any other status of
                // type 16 keeps whatever data index 2 already carries.
                if (status instanceof RGBYWLightControlStatus) {
                    RGBYWLightControlStatus rgbywLightControlStatus = (RGBYWLightControlStatus) status;
                    int red = rgbywLightControlStatus.getRed();
                    int green = rgbywLightControlStatus.getGreen();
                    int blue = rgbywLightControlStatus.getBlue();
                    int rgbBrightness = rgbywLightControlStatus.getRGBBrightness();
                    int ywRatio = rgbywLightControlStatus.getYWRatio();
                    int yWBrightness = rgbywLightControlStatus.getYWBrightness();
                    GLog.i(TAG, "  red:" + red +
                            "  green:" + green +
                            "  blue:" + blue +
                            "  rgbBrightness:" + rgbBrightness +
                            "  ywRatio:" + ywRatio +
                            "  yWBrightness:" + yWBrightness);
                    byte[] calcData = RGBYWLightControl.calcData(red, green, blue, rgbBrightness, ywRatio, yWBrightness);
                    String rgbywLightControl = ConvertUtils.boxAddrByteArrayToString(calcData);
                    action.setData(rgbywLightControl);
                } else if (status instanceof RgbLightStatus) {
                    RgbLightStatus rgbLightStatus = (RgbLightStatus) status;
                    byte[] calcData = RGBLight.calcData(rgbLightStatus.getRed(), rgbLightStatus.getGreen(), rgbLightStatus.getBlue(), rgbLightStatus.getBrightness() + 11);
                    String rgbLight = ConvertUtils.boxAddrByteArrayToString(calcData);
                    action.setData(rgbLight);
                } else if (status instanceof YwLightStatus) {
                    YwLightStatus ywLightStatus = (YwLightStatus) status;
                    byte[] calcData = YWLight.calcData(ywLightStatus.getYellow(), ywLightStatus.getWhite() + 11);
                    String ywLight = ConvertUtils.boxAddrByteArrayToString(calcData);
                    action.setData(ywLight);
                } else if (status instanceof YWLightControlStatus) {
                    YWLightControlStatus ywLightControlStatus = (YWLightControlStatus) status;
                    // A colour-temperature-only light reuses the combined encoder with zero red,
                    // green, blue and RGB brightness.
                    byte[] calcData = RGBYWLightControl.calcData(0, 0, 0, 0, ywLightControlStatus.getYWRatio(), ywLightControlStatus.getYWBrightness());
                    String rgbywLightControl = ConvertUtils.boxAddrByteArrayToString(calcData);
                    action.setData(rgbywLightControl);
                }

            } else {
                action = list.get(1);
            }
        } else {
            if ("CURTAIN_ELEC".equalsIgnoreCase(device.getRctype())) {
                // Each '&'-separated address gets its own scene action. The first uses
                // getDestLocation and the second uses getDestLocation2, so "A&B" yields two
                // actions.
                String[] split = device.getAddr().split("&");
                GLog.i(TAG, "legth:" + split.length);
                for (int j = 0; j < split.length; j++) {
                    // The same Action object is refilled on every pass. Its fields are read into
                    // the new SceneAction before the next pass overwrites them.
                    Action curtainAction = list.get(0);
                    // The cast is checked only at run time. A reply of another Status subtype here
                    // would throw ClassCastException.
                    CurtainStatus curtainStatus = (CurtainStatus) status;
                    byte destLocation = curtainStatus.getDestLocation();
                    if (j == 1) {
                        destLocation = curtainStatus.getDestLocation2();
                    }
                    curtainAction.setCmd(1);
                    curtainAction.setData(String.valueOf(destLocation));
                    // Position 0 is named open and 100 is named close. Any other value is named as
                    // the open percentage 100 minus the position; for example, 30 gives "open
                    // 70%".
                    if (destLocation == 0) {
                        curtainAction.setName(getString(R.string.open));
                    } else if (destLocation == 100) {
                        curtainAction.setName(getString(R.string.close));
                    } else {
                        curtainAction.setName(getString(R.string.open) + " " + (100 - destLocation) + "%");
                    }
                    SceneAction sceneAction = new SceneAction();
                    sceneAction.setDevMac(split[j]);
                    sceneAction.setActionId(curtainAction.getId());
                    sceneAction.setSceneId(mScene.getId());
                    sceneAction.setActionName(curtainAction.getName());
                    sceneAction.setCmd(curtainAction.getCmd());
                    sceneAction.setDevId(device.getId());
                    sceneAction.setDevType(device.getDevicetype());
                    sceneAction.setDevVer(device.getVer());
                    sceneAction.setData(curtainAction.getData());
                    mScene.addAction(isapp, sceneAction, null);

                }
                return;
            } else {
                // These types are the per-channel switches whose isOpen was set in
                // refreshDeviceStatus, so the split entries decide their own action rather than
                // the whole-device status.
                if (device.getDevicetype() == 28
                        || device.getDevicetype() == 31
                        || device.getDevicetype() == 30
                        || device.getDevicetype() == 27
                        || device.getDevicetype() == 26
                        || device.getDevicetype() == 25) {
                    if (device.isOpen) {
                        action = list.get(0);
                    } else {
                        action = list.get(1);
                    }
                } else {
                    if (status.getStatus() == 1) {
                        action = list.get(0);
                    } else {
                        action = list.get(1);
                    }
                }
            }
        }
        // Every path except the curtain path ends here. loadData must return at least two actions,
        // or three for type 16 with status 1, otherwise list.get throws.
        SceneAction sceneAction = new SceneAction();
        sceneAction.setDevMac(device.getAddr());
        sceneAction.setActionId(action.getId());
        sceneAction.setSceneId(mScene.getId());
        sceneAction.setActionName(action.getName());
        sceneAction.setCmd(action.getCmd());
        sceneAction.setDevId(device.getId());
        sceneAction.setDevType(device.getDevicetype());
        sceneAction.setDevVer(device.getVer());
        sceneAction.setData(action.getData());
        mScene.addAction(isapp, sceneAction, null);
        GLog.i(TAG, " addAction onSuccess deviceRctype:" + device.getRctype() + "   name:" + device.getName());
    }

    /**
     * Builds the candidate actions for a device, in the order saveAction indexes them. Branches
     * are tried from top to bottom, so the device-type checks win over the rctype checks.
     */
    private List<Action> loadData(Device device) {
        //根据设备类型和RCType生成动作
        List<Action> list = new ArrayList<>();
        int devicetype = device.getDevicetype();
        if (devicetype == 28
                || devicetype == 31
                || devicetype == 30
                || devicetype == 27
                || devicetype == 26
                || devicetype == 25) {
            // Every action gets the channel index as its data, for example "1" for the second
            // channel of a split switch.
            for (Action action : SceneManager.getInstance(isapp).getActionByDeviceType(devicetype)) {
                action.setData(device.switchNum + "");
                list.add(action);
            }
        } else if ((devicetype & 0xFF) == 66) {
            list.addAll(SceneManager.getInstance(isapp).getActionByDeviceType(66));
        } else if (devicetype == 0) {
            // Keeps only the actions whose numeric data equals the device version. Non-numeric
            // data would make parseInt throw NumberFormatException.
            for (Action a : SceneManager.getInstance(isapp).getActionByDeviceType(0)) {
                if (Integer.parseInt(a.getData()) == device.getVer()) {
                    list.add(a);
                }
            }
        } else if (device.getRctype().equals("2.4GDimmer2") || device.getRctype().equals("2.4GDimmer5")) {
            List<Action> loadData = SceneManager.getInstance(isapp).getActionByDeviceType(devicetype);
            // When the dimmer has exactly three actions, the third one gets a fixed data string
            // before being offered.
            if (loadData != null && loadData.size() == 3) {
                loadData.get(2).setData("00-00-00-7F-00");
            }
            list.addAll(loadData);
        } else if (device.getRctype().equals("2.4GDimmer1")) {
            List<Action> loadData = SceneManager.getInstance(isapp).getActionByDeviceType(devicetype);
            // For this dimmer the third action is dropped, leaving two.
            if (loadData != null && loadData.size() == 3) {
                loadData.remove(2);
            }
            list.addAll(loadData);
        } else if (device.getRctype().equals("TV") ||
                device.getRctype().equals("DVD") ||
                device.getRctype().equals("IPTV") ||
                device.getRctype().equals("TVBOX") ||
                device.getRctype().equals("FAN")) {
            List<Action> loadData = SceneManager.getInstance(isapp).getActionByDeviceType(devicetype);
            if (loadData != null) {
                // For these remote types the second action is removed whether two or three are
                // returned. A two-action list keeps only its first.
                if (loadData.size() == 3) {
                    loadData.remove(1);
                } else if (loadData.size() == 2) {
                    loadData.remove(1);
                }
            }
            list.addAll(loadData);
        } else {
            list.addAll(SceneManager.getInstance(isapp).getActionByDeviceType(devicetype));
        }

        return list;
    }

    /**
     * Sends one status query for the device through its room's gateway. The listener is set before
     * queryStatus so the reply has a target. If the room has no gateway, or the gateway has no
     * device info, no query is sent and that device never produces a dialog line.
     */
    private void request(Device device) {
        GatewayInfo gatewayInfo = RoomManager.getInstance(getActivity()).getRoomById(device.getRoomId()).getGateway(getActivity());
        if (gatewayInfo != null) {
            if (gatewayInfo.getDeviceInfo() != null) {
                SmartDevice smartDevice = (SmartDevice) DeviceFactory.buildDevice(device, gatewayInfo.getDeviceInfo().getAddr());
                smartDevice.setListener(this);
                int seq = smartDevice.queryStatus();
                deviceCache.put(seq, smartDevice);
            }
        }
    }

    /**
     * 根据房间查询当前房间的设备
     */
    private List<Device> loadCurrentRoomQueryDevice(Room room) {
        // Curtains go through insertDevice like lights and plugs, and switches are added one by
        // one through addSwitch. All of them end up in one list ordered by their orders value.
        List<Device> devices = new ArrayList<>();
        insertDevice(devices, room.getDeviceByType(isapp, "LIGHT"));
        insertDevice(devices, room.getDeviceByType(isapp, "IRMOTE_PLUG"));
        insertDevice(devices, room.getDeviceByType(isapp, "CURTAIN"));
        for (Device device : room.getDeviceByType(isapp, "SWITCH")) {
            addSwitch(devices, device);
        }
        GLog.i(TAG, "device count:" + devices.size());
        return devices;
    }

    /**
     * Inserts each device in orders position through addDevice rather than appending, so the
     * result stays sorted.
     */
    private void insertDevice(List<Device> list, List<Device> listTemp) {
        for (Device item : listTemp) {
            addDevice(list, item);
        }
    }

    private void addSwitch(List<Device> list, Device item) {
        addDevice(list, item);
    }

    private void addCurtain(List<Device> list, Device item) {
        if (item.getRctype().equalsIgnoreCase("CURTAIN_ELEC")) {
            String[] split = item.getAddr().split("&&");
            if (split.length == 2) {
                for (int i = 0; i < split.length; i++) {
                    Device device = new Device();
                    if (i == 0) {
                        device.setName(item.getName() + "(" + getString(R.string.curtain_cloth_string) + ")");
                    } else {
                        device.setName(item.getName() + "(" + getString(R.string.curtain_sha_string) + ")");
                    }
                    device.setId(item.getId());
                    device.setSystemid(item.getSystemid());
                    device.setVisible(item.getVisible());
                    device.setAddr(split[i]);
                    device.setVer(0);
                    device.setOrders(item.getOrders());
                    device.setDevicetype(66);
                    device.setRctype(item.getRctype());
                    device.setRoomId(item.getRoomId());
                    addDevice(list, device);
                }
            } else {
                addDevice(list, item);
            }
        }
    }


    /**
     * Insertion by orders: it scans from the end and inserts just after the last entry whose
     * orders is not greater than the item's. Entries with equal orders therefore keep their
     * arrival order. For example, orders [1, 3, 5] plus 4: at j=2, 5 is greater so the scan goes
     * on; at j=1, 3 is not greater, so the item goes to index 2, giving [1, 3, 4, 5]. If no entry
     * qualifies, the j==0 check puts the item first, and the break ensures it is added only once.
     */
    private void addDevice(List<Device> list, Device item) {
        if (list.size() != 0) {
            for (int j = list.size() - 1; j >= 0; j--) {
                Device idto = list.get(j);
                if (item.getOrders() >= idto.getOrders()) {
                    list.add(j + 1, item);
                    break;
                }
                if (j == 0) {
                    list.add(0, item);
                }
            }
        } else
            list.add(item);
    }

}
