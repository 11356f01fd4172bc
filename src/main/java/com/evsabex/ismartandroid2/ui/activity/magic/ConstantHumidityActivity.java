/*
 * Lets the user create or edit one constant-humidity rule, tied to a room, a time window, a target
 * humidity, an on/off state, a set of linked devices and a chosen server. An existing rule arrives
 * in the intent extra "constantHumidity"; without it, the screen starts blank in add mode. When a
 * room and a known server are set, loadDevice picks the room's first ENVIRONMENT device and asks
 * the remote config server for its stored rule, and queryHandler merges that reply into the local
 * record. Every picker shares one PopupWindow, chosen by mCurrentClickId. onSave checks the
 * inputs, posts JSON to the server, and only after the server accepts does it save the rule
 * locally and finish.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.ConstantHumidity;
import com.ixdelor.ismartandroid2.model.ConstantHumidityDevice;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 定时调湿页面
 * 在添加定时调湿和修改已存在的定时调湿期间都会进入该页面
 */
public class ConstantHumidityActivity extends Activity {

    private NumericWheelAdapter mMinAdapter;
    private NumericWheelAdapter mHourAdapter;
    private NumericWheelAdapter mHumidityAdapter;
    private RoomAdapter mRoomAdapter;
    private IFTTTWheelAdapter mIftttWheelAdapter;
    private List<Room> mRoomList;
    private TextView mDevice1TV;
    private TextView mDevice2TV;
    private TextView mRoomTV;
    private TextView mStartTV;
    private TextView mEndTV;
    private TextView mHumidityTV;
    private TextView mIftttTv;
    /**
     * Id of the row the user last tapped. showPopupWindow uses it to choose which wheel to show,
     * and the time wheel's save button reads it again when tapped to decide whether the start or
     * the end label gets the value.
     */
    private int mCurrentClickId;
    /**
     * The single popup reused by every picker; each opening replaces its content view before
     * showing it.
     */
    private PopupWindow window;
    private Switch mSwitch;
    private Button mSaveBtn;
    /**
     * Rule being edited. It is null in add mode until onSave creates one. When it is non-null, the
     * time and humidity wheels open at its stored values instead of the labels or defaults.
     */
    private ConstantHumidity mConstantHumidity;
    /**
     * First ENVIRONMENT device of the selected room, set by loadDevice. Its address is sent with
     * both the query and the save; a null value makes onSave refuse.
     */
    private Device mEnviroment;
    /**
     * Time wheel layout, inflated once and reused for both the start and the end picker.
     */
    private View mTimeWheel;
    private MagicManager mMagicManager;
    private LoadingView mLoadingView;
    /**
     * Index into mRoomList; -1 means no room is chosen yet, which loadDevice, selectDevice and
     * onSave each check before using it.
     */
    private int mSelectedRoomIdx = -1;
    /**
     * Devices linked to the rule. The list is replaced by the device-list callback, by
     * onActivityResult, and is cleared and refilled by queryHandler.
     */
    private List<ConstantHumidityDevice> mConstantHumidityDevices = new ArrayList<ConstantHumidityDevice>();
    /**
     * Index into mIftttWheelAdapter. Index 0 maps to server type 0 and any other index to type 1.
     * A negative value, meaning the stored server was not found in the adapter, stops both the
     * server query and saving.
     */
    private int mSelectIFTTTIndex = 0;
    /**
     * All stored rules, filled asynchronously from onCreate; the room picker scans it so that a
     * room cannot get a second rule.
     */
    private List<ConstantHumidity> mConstantHumidityList;
    /**
     * Account name read from the "CONFIG" preferences key "login_name", defaulting to empty; it is
     * sent with every server call.
     */
    private String curAccountUserName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constant_humidity);
        mMagicManager = MagicManager.getInstance(this);
        mRoomList = RoomManager.getInstance(this).getRooms();
        // Sets OK as the default result so that leaving with back reports OK, unless queryHandler
        // later sets RESULT_UPDATE or onSave sets RESULT_ADD.
        setResult(Activity.RESULT_OK);
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(R.string.magic_constant_humid);

        // Full-width popup sized to its content. It has a background and accepts outside touches,
        // so a tap outside the popup can dismiss it.
        window = new PopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        window.setAnimationStyle(R.style.popuStyle);
        window.setOutsideTouchable(true);

        mSaveBtn = (Button) findViewById(R.id.editBtn);
        mSaveBtn.setText(R.string.save);
        mRoomTV = (TextView) findViewById(R.id.room);
        mHumidityTV = (TextView) findViewById(R.id.tv_humidity);
        mSwitch = (Switch) findViewById(R.id.openBtn);
        mSwitch.setChecked(true);
        mStartTV = (TextView) findViewById(R.id.startTime);
        mEndTV = (TextView) findViewById(R.id.endTime);
        mDevice1TV = (TextView) findViewById(R.id.device1);
        mDevice2TV = (TextView) findViewById(R.id.device2);
        mLoadingView = (LoadingView) findViewById(R.id.loading);
        mIftttTv = (TextView) findViewById(R.id.ifttt_text);

        // Minute wheel from 0 to 59, printed with two digits, so a wheel index equals the minute
        // value; showPopupWindow relies on this when it calls setCurrentItem(minute).
        mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mMinAdapter.setItemResource(R.layout.item_wheel);
        mMinAdapter.setItemTextResource(R.id.tempValue);

        // Hour wheel from 0 to 23; the index equals the hour, for example index 7 means 07.
        mHourAdapter = new NumericWheelAdapter(this, 0, 23);
        mHourAdapter.setItemResource(R.layout.item_wheel);
        mHourAdapter.setItemTextResource(R.id.tempValue);

        // Humidity wheel from 0 to 100, so the selected index is used directly as the percentage.
        mHumidityAdapter = new NumericWheelAdapter(this, 0, 100);
        mHumidityAdapter.setItemResource(R.layout.item_wheel);
        mHumidityAdapter.setItemTextResource(R.id.tempValue);

        mRoomAdapter = new RoomAdapter(this);
        mRoomAdapter.setItemResource(R.layout.item_wheel);
        mRoomAdapter.setItemTextResource(R.id.tempValue);

        mIftttWheelAdapter = new IFTTTWheelAdapter(this);

        // Loads every stored rule for the room-conflict check in the room picker; the result lands
        // in mConstantHumidityList whenever the callback fires.
        mMagicManager.getConstantHumidityList(new DataModifyHandler<List<ConstantHumidity>>() {
            @Override
            public void onResult(List<ConstantHumidity> constantHumidities, Exception e) {
                if (e != null) {
                    throw new RuntimeException(e);
                } else {
                    mConstantHumidityList = constantHumidities;
                }
            }
        });

        // The presence of this extra decides edit mode; initView returns at once when it is
        // absent.
        mConstantHumidity = (ConstantHumidity) getIntent().getSerializableExtra("constantHumidity");
        SharedPreferences sp = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        curAccountUserName = sp.getString("login_name", "");
        // initView runs last because loadDevice, which it calls, needs mConstantHumidity and
        // curAccountUserName to be set already.
        initView();
    }

    private void initView() {
        // Add mode: the labels stay empty, and the switch stays on as set in onCreate.
        if (mConstantHumidity == null) {
            return;
        }

        View roomV = findViewById(R.id.room_layout);
        // In edit mode, clicks on the room row are turned off.
        roomV.setClickable(false);
        // Matches the stored roomId against the room list. If no room matches, mSelectedRoomIdx
        // stays -1, so loadDevice does nothing and onSave reports that no room is selected.
        for (int i = 0; i < mRoomList.size(); i++) {
            Room room = mRoomList.get(i);
            if (room.getId() == mConstantHumidity.getRoomId()) {
                mSelectedRoomIdx = i;
                String roomName = room.getName();
                // Names with the "ixdelor_" prefix are resource names and are shown through their
                // localized string. Other names are shown as they are.
                if (roomName.startsWith("ixdelor_")) {
                    roomName = SystemUtil.getStringByName(this, roomName);
                }
                mRoomTV.setText(roomName);
                break;
            }
        }

        // Status 1 means enabled, the same encoding onSave writes (1 on, 2 off).
        mSwitch.setChecked(mConstantHumidity.getStatus() == 1);
        mHumidityTV.setText(mConstantHumidity.getHumidity() + "");
        mStartTV.setText(mConstantHumidity.getStartTime());
        mEndTV.setText(mConstantHumidity.getEndTime());

        // Finds the wheel index of the stored server type and server. When the index is negative,
        // the label shows the raw server string and loadDevice skips the query.
        mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(mConstantHumidity.getServerType(), mConstantHumidity.getServer());
        mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) : mConstantHumidity.getServer());

        // Fetches the devices linked to this rule; the count label is updated through
        // runOnUiThread because the callback sets it from inside onResult.
        mMagicManager.getConstantHumidityDevices(mConstantHumidity, new DataModifyHandler<List<ConstantHumidityDevice>>() {
            @Override
            public void onResult(List<ConstantHumidityDevice> constantHumidityDevices, Exception e) {
                if (e != null) {
                    throw new RuntimeException(e);
                } else {
                    mConstantHumidityDevices = constantHumidityDevices;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDevice2TV.setText(mConstantHumidityDevices.size() + getString(R.string.device_unit));
                        }
                    });
                }
            }
        });
        // Starts the server query right after requesting the device list, without waiting for that
        // callback.
        loadDevice();
    }

    /**
     * Handles the server reply for the environment device's rule. The shape read is
     * {"result":true,"value":[{"config":[{"value":"<JSON text with humidity and
     * device>","enable":n,"time":"HH:mm-HH:mm","timeZone":...}]}]}. An empty "value" or "config"
     * array leaves everything unchanged.
     */
    private AsyncHttpResponseHandler queryHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, String content) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides the spinner before parsing, so it disappears even when the result is
                    // false or the arrays are empty.
                    mLoadingView.setVisibility(View.GONE);
                }
            });
            JSONObject result = JSON.parseObject(content);
            if (result.getBooleanValue("result")) {
                JSONArray array = result.getJSONArray("value");
                if (array.size() > 0) {
                    JSONObject jo = array.getJSONObject(0);
                    array = jo.getJSONArray("config");
                    if (array.size() > 0) {
                        jo = array.getJSONObject(0);
                        // The config's "value" field is JSON text rather than an object, so it is
                        // parsed a second time to reach humidity and device.
                        JSONObject value = JSON.parseObject(jo.getString("value"));
                        final int humidity = value.getIntValue("humidity");
                        JSONArray devices = value.getJSONArray("device");
                        // A different device count alone counts as a change. The count is compared
                        // here, before the list is cleared below.
                        boolean modify = false;
                        if (mConstantHumidityDevices.size() != devices.size()) {
                            modify = true;
                        }

                        // Rebuilds the device list from the server's MACs. MACs that searchDevice
                        // cannot find are dropped, so 3 MACs with 1 unknown give 2 entries.
                        mConstantHumidityDevices.clear();
                        for (int i = 0; i < devices.size(); i++) {
                            JSONObject device = devices.getJSONObject(i);
                            final Device dev = RoomManager.getInstance(ConstantHumidityActivity.this).searchDevice(device.getString("mac"));
                            if (dev != null) {
                                ConstantHumidityDevice constantHumidityDevice = new ConstantHumidityDevice();
                                constantHumidityDevice.setDeviceId(dev.getId());
                                mConstantHumidityDevices.add(constantHumidityDevice);
                            }
                        }

                        final int enable = jo.getIntValue("enable");
                        // Splits the window on '-', so "08:00-20:00" gives start "08:00" and end
                        // "20:00".
                        String[] time = jo.getString("time").split("-");
                        // The zone stays "" when the key is missing. When the key is present but
                        // empty, null or the text "null", the device's current zone is used
                        // instead.
                        String timeZone = "";
                        if (jo.containsKey("timeZone")) {
                            timeZone = jo.getString("timeZone");
                            if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                timeZone = TimeUtils.getCurTimeZone();
                            }
                        }

                        //与服务器端的配置比较，不一致时更新本地数据
                        if (mConstantHumidity != null) {
                            // Any difference in humidity, start, end, status or zone overwrites
                            // the local record with the server's values.
                            if (humidity != mConstantHumidity.getHumidity() || !mConstantHumidity.getEndTime().equals(time[1])
                                    || !mConstantHumidity.getStartTime().equals(time[0]) || enable != mConstantHumidity.getStatus()
                                    || !timeZone.equals(mConstantHumidity.getTimeZone())) {
                                modify = true;
                                mConstantHumidity.setTimeZone(timeZone);
                                mConstantHumidity.setHumidity(humidity);
                                mConstantHumidity.setStatus(enable);
                                mConstantHumidity.setStartTime(time[0]);
                                mConstantHumidity.setEndTime(time[1]);
                            }

                            // Applies only in edit mode. The local store is written with no
                            // callback, and the caller is told through RESULT_UPDATE that the list
                            // changed.
                            if (modify) {
                                mMagicManager.addOrUpdateConstantHumidity(mConstantHumidity, mConstantHumidityDevices, null);
                                setResult(MagicListFragment.RESULT_UPDATE);
                            }
                        }
                        // Refreshes the labels only in edit mode; in add mode the reply only
                        // refills mConstantHumidityDevices without updating the count label.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mConstantHumidity != null) {
                                    mHumidityTV.setText(humidity + "");
                                    mStartTV.setText(mConstantHumidity.getStartTime());
                                    mEndTV.setText(mConstantHumidity.getEndTime());
                                    mSwitch.setChecked(enable == 1);
                                    mDevice2TV.setText(mConstantHumidityDevices.size() + ConstantHumidityActivity.this.getString(R.string.device_unit));
                                }
                            }
                        });
                    }
                }
            } else {
                // When the server reports result false, the whole reply object is passed to
                // errorReminder.
                SystemUtil.errorReminder(ConstantHumidityActivity.this, result);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // On a network or server failure, shows a toast and hides the spinner; the labels keep
            // their current values.
            SystemUtil.toast(ConstantHumidityActivity.this, R.string.query_server_failed, Toast.LENGTH_SHORT);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }
    };

    private void loadDevice() {
        // Needs both a chosen room and a server index found in the adapter; otherwise the device
        // label and mEnviroment are left as they are.
        if (mSelectedRoomIdx >= 0 && mSelectIFTTTIndex >= 0) {
            // Only the first ENVIRONMENT device of the room is used, both for the query and for
            // the save.
            final List<Device> devs = mRoomList.get(mSelectedRoomIdx).getDeviceByType(this, "ENVIRONMENT");
            if (devs.size() > 0) {
                mEnviroment = devs.get(0);
                mDevice1TV.setText(mEnviroment.getName());
                mDevice1TV.setTextColor(getResources().getColor(R.color.text_color));
                String[] arrayAddrs = {mEnviroment.getAddr()};
                mLoadingView.setVisibility(View.VISIBLE);
                // Index 0 selects server type 0 and any other index type 1, the same mapping
                // onSave uses. The trailing argument 2 is the same one addOrUpdateMagic and
                // switchMagic receive.
                int serverType = mSelectIFTTTIndex == 0 ? 0 : 1;
                RemoteIFTTTConfigServer.getinstance().queryMagicList(serverType, mIftttWheelAdapter.getServer(mSelectIFTTTIndex), curAccountUserName, arrayAddrs, 2, queryHandler);
            } else {
                // A room without an environment device clears mEnviroment and shows a red "lack
                // device" label, which onSave later refuses.
                mEnviroment = null;
                mDevice1TV.setText(R.string.lack_device);
                mDevice1TV.setTextColor(getResources().getColor(R.color.title_red));
            }
        }
    }

    public void back(View view) {
        finish();
    }

    /**
     * Runs the checks in this order and stops at the first failure with a message. An empty
     * humidity opens the humidity picker instead of showing a toast.
     */
    public void onSave(View view) {
        if (mSelectedRoomIdx < 0) {
            SystemUtil.toast(this, R.string.no_room_selected, Toast.LENGTH_SHORT);
            return;
        }
        String startTime = mStartTV.getText().toString();
        if (startTime.equals("")) {
            SystemUtil.toast(this, R.string.no_start_time_select, Toast.LENGTH_SHORT);
            return;
        }
        String endTime = mEndTV.getText().toString();
        if (endTime.equals("")) {
            SystemUtil.toast(this, R.string.no_end_time_select, Toast.LENGTH_SHORT);
            return;
        }
        if (mHumidityTV.getText().toString().equals("")) {
            mCurrentClickId = R.id.humidity_layout;
            showPopupWindow();
            return;
        }
        if (mEnviroment == null) {
            SystemUtil.toast(this, R.string.add_lacked_device, Toast.LENGTH_SHORT);
            return;
        }
        // At least one linked device is required.
        if (mConstantHumidityDevices.size() == 0) {
            //提示添加设备
            SystemUtil.toast(this, R.string.select_outlet, Toast.LENGTH_SHORT);
            return;
        }
        if (mSelectIFTTTIndex < 0) {
            //提示选择服务器
            SystemUtil.toast(this, R.string.select_local_server, Toast.LENGTH_SHORT);
            return;
        }

        mLoadingView.setVisibility(View.VISIBLE);
        // In add mode the rule object is created only here, after every check has passed.
        if (mConstantHumidity == null) {
            mConstantHumidity = new ConstantHumidity();
        }

        mConstantHumidity.setRoomId(mRoomList.get(mSelectedRoomIdx).getId());
        mConstantHumidity.setStartTime(startTime);
        mConstantHumidity.setEndTime(endTime);
        mConstantHumidity.setHumidity(Integer.parseInt(mHumidityTV.getText().toString()));
        // Switch on gives status 1, off gives 2.
        mConstantHumidity.setStatus(mSwitch.isChecked() ? 1 : 2);
        // The zone is always set to the device's current zone at save time, replacing any zone
        // taken from the server.
        mConstantHumidity.setTimeZone(TimeUtils.getCurTimeZone());
        int serverType = mSelectIFTTTIndex == 0 ? 0 : 1;
        mConstantHumidity.setServerType(serverType);
        mConstantHumidity.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));
        // Builds a request such as
        // {"deviceAddr":addr,"time":"08:00-20:00","enable":1,"timeZone":zone,"value":{"humidity":60,"device":[{"mac":m,"data":0}]}}.
        JSONObject params = new JSONObject();
        params.put("deviceAddr", mEnviroment.getAddr());
        params.put("time", mConstantHumidity.getStartTime() + "-" + mConstantHumidity.getEndTime());
        params.put("enable", mConstantHumidity.getStatus());
        params.put("timeZone", mConstantHumidity.getTimeZone());
        JSONObject value = new JSONObject();
        value.put("humidity", mConstantHumidity.getHumidity());
        JSONArray devices = new JSONArray();
        JSONObject device;
        final RoomManager roomManager = RoomManager.getInstance(this);
        for (ConstantHumidityDevice dev : mConstantHumidityDevices) {
            device = new JSONObject();
            // Looks up each stored device id to get its address for the "mac" field.
            device.put("mac", roomManager.searchDevice(dev.getDeviceId()).getAddr());
            device.put("data", 0);
            devices.add(device);
        }
        value.put("device", devices);
        params.put("value", value);

        // Saves to the server first; the local store changes only after the server accepts.
        RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(mConstantHumidity.getServerType(), mConstantHumidity.getServer(), curAccountUserName, params.toJSONString(), 2, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
                SystemUtil.toast(ConstantHumidityActivity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                final JSONObject result = JSON.parseObject(content);
                if (result.getBoolean("result")) {
                    // For server type 0, switchMagic is sent with mode 1 and the local gateway's
                    // MAC, and only when that gateway's device rctype is GATEWAY_INTEL_BOX. For
                    // type 1, it is sent with mode 0 and an empty server. Both calls pass no
                    // response handler.
                    if (mConstantHumidity.getServerType() == 0) {
                        GatewayStatus currentGateway = GatewayManager.getInstance().getLocalGateway();
                        if (currentGateway != null) {
                            Device gateway = RoomManager.getInstance(ConstantHumidityActivity.this).searchDevice(currentGateway.getMac());
                            if (gateway != null && gateway.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
                                RemoteIFTTTConfigServer.getinstance().switchMagic(1, currentGateway.getMac(), curAccountUserName, mEnviroment.getAddr(), 2, 2, null);
                            }
                        }
                    } else {
                        RemoteIFTTTConfigServer.getinstance().switchMagic(0, "", curAccountUserName, mEnviroment.getAddr(), 2, 2, null);
                    }
                    // After the local save the result is RESULT_ADD, even when an existing rule
                    // was edited, and the screen closes.
                    mMagicManager.addOrUpdateConstantHumidity(mConstantHumidity, mConstantHumidityDevices, new DataModifyHandler<ConstantHumidity>() {
                        @Override
                        public void onResult(ConstantHumidity co, Exception e) {
                            if (e != null) {
                                throw new RuntimeException(e);
                            }
                            // Only the spinner change is posted to the UI thread; setResult and
                            // finish are called directly from the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            });
                            setResult(MagicListFragment.RESULT_ADD);
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });
                    SystemUtil.errorReminder(ConstantHumidityActivity.this, result);
                }
            }
        });
    }

    /**
     * Click handler for the setting rows. The outlet row opens the device picker, and every other
     * id goes to showPopupWindow. An id matching none of its branches still shows the popup with
     * its current content.
     */
    public void onClick(View view) {
        mCurrentClickId = view.getId();
        if (mCurrentClickId == R.id.outlet_layout) {
            selectDevice();
            return;
        }
        showPopupWindow();
    }

    /**
     * Passes the chosen room and the current device list to the device picker, with request code
     * 1. The picked list comes back through onActivityResult.
     */
    private void selectDevice() {
        if (mSelectedRoomIdx < 0) {
            SystemUtil.toast(this, R.string.select_room, Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("room", mRoomList.get(mSelectedRoomIdx));
        intent.putExtra("constantHumidityDevice", (Serializable) mConstantHumidityDevices);
        ActivityManager.gotoActivityForResult(this, "ACTIVITY_CONSTANT_HUMIDITY_DEVICE", intent, 1);
    }

    private void showPopupWindow() {
        // Closes any open picker first, so only one is shown at a time.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        if (mCurrentClickId == R.id.startTime_layout || mCurrentClickId == R.id.endTime_layout) {
            if (mTimeWheel == null) {
                mTimeWheel = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel, null);
            }
            window.setContentView(mTimeWheel);
            final WheelView hours = ((WheelView) mTimeWheel.findViewById(R.id.hour));
            hours.setViewAdapter(mHourAdapter);
            hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
            hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));

            final WheelView min = (WheelView) mTimeWheel.findViewById(R.id.mins);
            min.setViewAdapter(mMinAdapter);
            min.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
            min.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
            // Minutes wrap around from 59 to 0; hours do not wrap.
            min.setCyclic(true);

            ((Button) mTimeWheel.findViewById(R.id.save_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hour = hours.getCurrentItem();
                    int minute = min.getCurrentItem();
                    if (mCurrentClickId == R.id.startTime_layout) {
                        mStartTV.setText(TimeUtil.timeConversion(hour, minute));
                    } else {
                        mEndTV.setText(TimeUtil.timeConversion(hour, minute));
                    }
                    window.dismiss();
                }
            });
            ((Button) mTimeWheel.findViewById(R.id.cancle_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });

            // In edit mode the wheel starts from the stored time, not the label; for example, a
            // stored "07:30" gives hour 7 and minute 30. With no time yet, the current time
            // formatted as "HH:mm" is used.
            String time = "";
            if (mCurrentClickId == R.id.startTime_layout) {
                time = mConstantHumidity != null ? mConstantHumidity.getStartTime() : mStartTV.getText().toString();
            } else {
                time = mConstantHumidity != null ? mConstantHumidity.getEndTime() : mEndTV.getText().toString();
            }

            if (time.equals("")) {
                time = TimeUtil.formatDate(new Date(), "HH:mm");
            }
            String[] times = time.split(":");
            int hour = 0;
            int minit = 0;
            // A string without ':' leaves the wheels at 0:00.
            if (times.length > 1) {
                hour = Integer.parseInt(times[0]);
                minit = Integer.parseInt(times[1]);
            }

            mHourAdapter.setCurrentIndex(hour);
            mMinAdapter.setCurrentIndex(minit);
            hours.setCurrentItem(hour);
            min.setCurrentItem(minit);
        } else if (mCurrentClickId == R.id.humidity_layout) {
            View tempSelView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(tempSelView);
            final WheelView wheel = (WheelView) tempSelView.findViewById(R.id.wheel);
            wheel.setViewAdapter(mHumidityAdapter);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mHumidityAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mHumidityAdapter));
            // A new rule starts the wheel at 60%; an existing rule starts at its stored humidity.
            int selectedHum = 60;
            if (mConstantHumidity != null) {
                selectedHum = mConstantHumidity.getHumidity();
            }
            wheel.setCurrentItem(selectedHum);
            mHumidityAdapter.setCurrentIndex(selectedHum);
            ((Button) tempSelView.findViewById(R.id.save_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int value = wheel.getCurrentItem();
                    mHumidityTV.setText(value + "");
                    window.dismiss();
                }
            });
            ((Button) tempSelView.findViewById(R.id.cancle_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        } else if (mCurrentClickId == R.id.room_layout) {
            View roomSelView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(roomSelView);
            final WheelView wheel = (WheelView) roomSelView.findViewById(R.id.wheel);
            wheel.setViewAdapter(mRoomAdapter);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mRoomAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mRoomAdapter));
            // With no room chosen yet, the wheel opens at the first room.
            wheel.setCurrentItem(mSelectedRoomIdx < 0 ? 0 : mSelectedRoomIdx);
            mRoomAdapter.setCurrentIndex(mSelectedRoomIdx < 0 ? 0 : mSelectedRoomIdx);
            ((Button) roomSelView.findViewById(R.id.save_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedRoomIdx = wheel.getCurrentItem();
                    Room selectedRoom = mRoomList.get(selectedRoomIdx);
                    // Rejects a room that already has a rule with a different id. The user sees
                    // conf_exist and the previous room is kept.
                    for (ConstantHumidity co : mConstantHumidityList) {
                        if (co.getRoomId() == selectedRoom.getId()) {
                            if (mConstantHumidity == null || (mConstantHumidity != null && mConstantHumidity.getId() != co.getId())) {
                                SystemUtil.toast(ConstantHumidityActivity.this, R.string.conf_exist, Toast.LENGTH_SHORT);
                                window.dismiss();
                                return;
                            }
                        }
                    }

                    // Picking a different room clears the linked devices, since they were chosen
                    // for the old room.
                    if (mSelectedRoomIdx != selectedRoomIdx) {
                        mConstantHumidityDevices.clear();
                        mDevice2TV.setText("");
                    }

                    mSelectedRoomIdx = selectedRoomIdx;
                    String room = selectedRoom.getName();
                    if (room.startsWith("ixdelor_")) {
                        room = SystemUtil.getStringByName(ConstantHumidityActivity.this, room);
                    }
                    mRoomTV.setText(room);
                    // Refreshes the environment device and queries the server again for the new
                    // room.
                    loadDevice();
                    window.dismiss();
                }
            });
            ((Button) roomSelView.findViewById(R.id.cancle_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        } else if (mCurrentClickId == R.id.ifttt_layout) {
            View iftttWheelView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(iftttWheelView);
            final WheelView wheel = (WheelView) iftttWheelView.findViewById(R.id.wheel);
            wheel.setViewAdapter(mIftttWheelAdapter);
            // A negative server index opens the wheel at entry 0.
            wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
            mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mIftttWheelAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mIftttWheelAdapter));
            ((Button) iftttWheelView.findViewById(R.id.save_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedIFTTTIdx = wheel.getCurrentItem();
                    mIftttTv.setText(mIftttWheelAdapter.getItemText(selectedIFTTTIdx));
                    // The server is reloaded only when the choice actually changed; the label is
                    // refreshed either way.
                    if (selectedIFTTTIdx != mSelectIFTTTIndex) {
                        mSelectIFTTTIndex = selectedIFTTTIdx;
                        loadDevice();
                    }
                    window.dismiss();
                }
            });
            ((Button) iftttWheelView.findViewById(R.id.cancle_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        }
        // Shows the chosen picker anchored to the bottom of the main layout.
        window.showAtLocation((View) findViewById(R.id.constant_humidity_main), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes an open picker and consumes the key. Only the next back press reaches
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (window != null && window.isShowing()) {
                window.dismiss();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Replaces the device list with the picker's "data" extra; the count label is updated
            // only when that extra is non-null.
            mConstantHumidityDevices = (List<ConstantHumidityDevice>) data.getSerializableExtra("data");
            if (mConstantHumidityDevices != null) {
                mDevice2TV.setText(mConstantHumidityDevices.size() + getString(R.string.device_unit));
            }
        }
    }

    /**
     * Wheel adapter that reads mRoomList directly, so the count and the texts follow the
     * activity's room list.
     */
    private class RoomAdapter extends AbstractWheelTextAdapter {

        private Context mCtx;

        protected RoomAdapter(Context context) {
            super(context, R.layout.item_wheel);
            setItemTextResource(R.id.tempValue);
            mCtx = context;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return mRoomList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            String roomName = mRoomList.get(index).getName();
            // Uses the same "ixdelor_" prefix rule as the room label on the main screen.
            if (roomName.startsWith("ixdelor_")) {
                roomName = SystemUtil.getStringByName(mCtx, roomName);
            }
            return roomName;
        }
    }

}
