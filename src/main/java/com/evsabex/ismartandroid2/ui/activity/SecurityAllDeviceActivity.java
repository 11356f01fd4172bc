/*
 * Shows the security devices of one chosen gateway, grouped by room into one grid per room, and
 * lets the user arm or disarm security for that gateway through a switch. The gateway is picked in
 * initView, from the "gateway" intent extra or the dropdown. initData then builds the room names
 * and per-room device lists, and initGridView turns them into views with one adapter per room. The
 * lists roomStr, listData, listgrids and adapterList share indices, so entry i of each belongs to
 * the same room. Remote calls fill in arming flags, stored in SharedPreferences by gateway MAC,
 * and device-to-gateway bindings. A NEED_REFRESH broadcast or a new dropdown choice rebuilds
 * everything.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.evsabex.ismartandroid2.ui.widge.ComboCameraBox;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widge.laGridView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item click listener for every room grid and as the click listener for the record and
 * back buttons.
 */
public class SecurityAllDeviceActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Broadcast action that makes the page reload its data and views.
     */
    public static final String NEED_REFRESH = "NEED_REFRESH_DATA";
    public static final int NEED_REFRESH_DATA = 1;
    /**
     * Room names for the chosen gateway, index-aligned with listData, listgrids and adapterList.
     */
    private ArrayList<String> roomStr = new ArrayList<String>();
    private ArrayList<laGridView> listgrids = new ArrayList<laGridView>();
    private List<DeviceListAdapter> adapterList = new ArrayList<DeviceListAdapter>();
    private LinearLayout containLy;
    /**
     * numView and numDevice remember the room index and position of the last tapped device, so
     * onActivityResult can update that same entry.
     */
    private int numView;
    private int numDevice;
    /**
     * "CONFIG" preferences, which hold one armed flag per gateway, keyed by the gateway MAC in
     * lower case.
     */
    private SharedPreferences Preferences;
    private String currentGWMac;
    /**
     * Gateway whose rooms are shown; stays null when RoomManager reports no gateways.
     */
    private GatewayInfo chooseGetway;
    private TextView recordNumber;
    private Switch switchGetway;
    private List<List<SafeDevice>> listData = new ArrayList<List<SafeDevice>>();
    private List<SafetyDeviceAlarmHistoryModel> recordList = new ArrayList<SafetyDeviceAlarmHistoryModel>();
    private TextView tipLy;
    private List<GatewayInfo> gwList = new ArrayList<GatewayInfo>();
    /**
     * matchedCount and totlaCount are recomputed by isAllDeviceMatched before each use.
     */
    private int matchedCount = 0;
    private int totlaCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView sets chooseGetway before initData filters rooms by it, and
        // getSafetyDeviceRelationRemote reads listData, so it must run after initData. The
        // receiver registered at the end is unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_all_device_activity);

        Preferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        currentGWMac = getIntent().getStringExtra("gateway");
        gwList = RoomManager.getInstance(this).getGateways();

        initView();
        initData();
        initGridView();
        getSecurityStatus();
        getSafetyDeviceRelationRemote();

        IntentFilter filter = new IntentFilter();
        filter.addAction(SecurityAllDeviceActivity.NEED_REFRESH);
        registerReceiver(myBroadcaseReceiver, filter);
    }

    /**
     * Counts every listed device into totlaCount and, into matchedCount, those whose bindMAC
     * equals the chosen gateway's MAC ignoring case; a null bindMAC counts as unmatched. For
     * example, rooms with 3 and 2 devices, 4 of them bound here, give total 5 and matched 4.
     * chooseGetway is read only when at least one device exists.
     */
    private void isAllDeviceMatched() {
        totlaCount = 0;
        matchedCount = 0;
        for (List<SafeDevice> deviceList : listData) {
            totlaCount += deviceList.size();
            for (SafeDevice safeDevice : deviceList) {
                if (safeDevice.bindMAC != null && chooseGetway.getDeviceInfo().getAddr().equalsIgnoreCase(safeDevice.bindMAC)) {
                    matchedCount++;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(myBroadcaseReceiver);
    }

    /**
     * Does no work itself; it posts NEED_REFRESH_DATA so the rebuild runs in myHandler.
     */
    private BroadcastReceiver myBroadcaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            myHandler.sendEmptyMessage(NEED_REFRESH_DATA);
        }
    };
    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the UI thread and may touch views.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case NEED_REFRESH_DATA:

                    // initData refills the lists, initSwitchGetway restores the stored armed
                    // state, and initGridView recreates grids with fresh adapters bound to the new
                    // lists.
                    initData();
                    initSwitchGetway();
                    initGridView();

                    for (int i = 0; i < adapterList.size(); i++) {
                        adapterList.get(i).notifyDataSetChanged();
                    }

                    // The badge shows the number of unread alarm records, reloaded by initData,
                    // and is hidden when there are none.
                    recordNumber.setText(recordList.size() + "");
                    if (recordList.size() == 0) {
                        recordNumber.setVisibility(View.INVISIBLE);
                    } else {
                        recordNumber.setVisibility(View.VISIBLE);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Unread records load first because getSafetyDevice checks them to set each device's alert
     * mark. Both lists are cleared even when no gateway is chosen, which leaves an empty page.
     * Each room whose box id equals the gateway id adds one name and one device list at the same
     * index, even when that list is empty.
     */
    private void initData() {
        recordList.clear();
        recordList.addAll(SecurityAlermHistoryManager.getInstance().getUnReadRecord());
        roomStr.clear();
        listData.clear();
        if (chooseGetway == null) {
            return;
        }
        List<Room> rooms = RoomManager.getInstance(SecurityAllDeviceActivity.this).getRooms();
        for (Room room : rooms) {
            if (room.getBoxId() != chooseGetway.getDeviceInfo().getId()) {
                continue;
            }
            roomStr.add(room.getName());
            listData.add(getSafetyDevice(room));
        }
    }

    private void initView() {
        // recordList is still empty here because initData has not run yet, so the badge starts
        // hidden.
        recordNumber = (TextView) findViewById(R.id.alerm_number);
        recordNumber.setText(recordList.size() + "");
        if (recordList.size() == 0) {
            recordNumber.setVisibility(View.INVISIBLE);
        } else {
            recordNumber.setVisibility(View.VISIBLE);
        }
        Button recordBtn = (Button) findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(this);
        ImageButton backbutton = (ImageButton) findViewById(R.id.backBtn);
        backbutton.setOnClickListener(this);

        // get a box list data
        ComboCameraBox roomBox = (ComboCameraBox) findViewById(R.id.redBox);
        roomBox.setContents(getResources().getString(R.string.pointed_getway));
        int pos = 0;
        List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
        // Each dropdown entry holds the gateway name, its index as "type" and its id. pos stays 0
        // when no address equals currentGWMac, including when the extra is absent, so the first
        // gateway is chosen.
        if (gwList.size() > 0) {
            for (int i = 0; i < gwList.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", gwList.get(i).getDeviceInfo().getName());
                map.put("type", String.valueOf(i));
                map.put("id", gwList.get(i).getDeviceInfo().getId() + "");
                if (gwList.get(i).getDeviceInfo().getAddr().equals(currentGWMac)) {
                    pos = i;
                }
                datas.add(map);
            }
            chooseGetway = gwList.get(pos);
        }

        roomBox.setContents(datas, pos);
        // Picking a gateway rebuilds lists, switch and grids the same way the refresh handler
        // does.
        roomBox.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                chooseGetway = gwList.get(pos);
                initData();
                initSwitchGetway();
                initGridView();
                for (int i = 0; i < adapterList.size(); i++) {
                    adapterList.get(i).notifyDataSetChanged();
                }
            }
        });
        switchGetway = (Switch) findViewById(R.id.vibratorBtn);
        // listData is still empty at this point, so totlaCount is 0 and the switch is forced off.
        // The stored state is applied later by initSwitchGetway, once getSecurityStatus succeeds.
        isAllDeviceMatched();
        if (totlaCount != matchedCount || totlaCount == 0) {
            switchGetway.setChecked(false);
        }

        // The switch is put back at once, and the new state is applied only after the server
        // confirms it. If every device is bound here, including when there are none, the request
        // is sent directly. If none is bound, the dialog has only the cancel-slot button, labelled
        // ok. If some are bound, the dialog offers ok and cancel, and ok sends the request.
        switchGetway.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final Switch view, final boolean isChecked) {
                if (chooseGetway == null) {
                    return;
                }
                switchGetway.setChecked(!isChecked);
                isAllDeviceMatched();
                CustomerDialog noticeDialog = null;
                String content = null;
                String ensure = null;
                String cancle = null;
                if (matchedCount == 0) {
                    content = getResources().getString(R.string.sucurity_all_not_match);
                    cancle = getResources().getString(R.string.ok);
                } else if (totlaCount > matchedCount) {
                    content = getResources().getString(R.string.security_has_some_device_not_match);
                    ensure = getResources().getString(R.string.ok);
                    cancle = getResources().getString(R.string.cancle);
                }
                // Both buttons' text may be null: ensure is left null when nothing matches, which
                // gives a one-button notice.
                noticeDialog = new CustomerDialog(SecurityAllDeviceActivity.this, new CustomerDialog.onDialog() {

                    @Override
                    public void onDialogEnsure() {
                        sendSetSecurityDeviceStatus(isChecked);
                        switchGetway.setChecked(isChecked);
                    }

                    @Override
                    public void onDialogDismiss() {

                    }
                }, getResources().getString(R.string.zq_notice), content, ensure, cancle);

                GLog.v("LZP", "isChecked:" + isChecked + ",total:" + totlaCount + ",matched:" + matchedCount);
                if (totlaCount == matchedCount) {
                    sendSetSecurityDeviceStatus(isChecked);
                } else {
                    noticeDialog.show();
                }
            }
        });

        containLy = (LinearLayout) findViewById(R.id.ContentView);
        tipLy = (TextView) findViewById(R.id.tip_ly);
    }

    /**
     * Sends the gateway MAC and the wanted state. A true "result" moves the switch to that state
     * and stores it under the lower-case MAC for initSwitchGetway. A false result moves the switch
     * back, and errno 100004 opens the login screen while any other errno shows a save failure.
     * Switch updates go through runOnUiThread because the callbacks may run on another thread.
     */
    public void sendSetSecurityDeviceStatus(final boolean isChecked) {
        RemoteUserService.setSecurityDeviceStatus(chooseGetway.getDeviceInfo().getAddr(), isChecked, "100",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject jobj = new JSONObject(content);
                            if (jobj.getBoolean("result")) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        switchGetway.setChecked(isChecked);
                                    }
                                });

                                Preferences.edit().putBoolean(chooseGetway.getDeviceInfo().getAddr().toLowerCase(Locale.CHINA), isChecked).commit();
                            } else {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        switchGetway.setChecked(!isChecked);
                                    }
                                });
                                if (jobj.getInt("errno") == 100004) {
                                    SystemUtil.toast(SecurityAllDeviceActivity.this, R.string.relogin, Toast.LENGTH_SHORT);
                                    ActivityManager.gotoActivity(SecurityAllDeviceActivity.this, "ACTIVITY_LOGIN", null);
                                } else {
                                    SystemUtil.toast(SecurityAllDeviceActivity.this, R.string.save_to_server_failed,
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the switch stays where the
                            // toggle handler left it.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                switchGetway.setChecked(!isChecked);
                                SystemUtil.toast(SecurityAllDeviceActivity.this, R.string.network_error,
                                        Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
    }

    private void initSwitchGetway() {
        // Defaults to off when no gateway is chosen or no flag has been stored for it.
        boolean isOn = false;
        if (chooseGetway != null) {
            isOn = Preferences.getBoolean(chooseGetway.getDeviceInfo().getAddr().toLowerCase(Locale.CHINA), false);
        }
        switchGetway.setChecked(isOn);
    }

    private void initGridView() {
        // Old views, adapters and grids are dropped so that indices line up again with the rebuilt
        // roomStr and listData.
        containLy.removeAllViews();

        if (adapterList.size() > 0) {
            adapterList.clear();
        }
        if (listgrids.size() > 0) {
            listgrids.clear();
        }
        int allRoomNoDevice = 0;
        // One header and one grid are added per room, in roomStr order.
        for (int i = 0; i < roomStr.size(); i++) {
            View target = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.grid, null);
            laGridView gv = (laGridView) target.findViewById(R.id.gridview);

            gv.setBackgroundColor(Color.WHITE);
            // grid ids are 200 + room index, read back in onItemClick
            gv.setId(200 + i);
            listgrids.add(gv);
            listgrids.get(i).setOnItemClickListener(this);
            // allRoomNoDevice counts rooms that have at least one device. When it stays 0, the
            // add-device tip is shown; otherwise the add-action tip.
            if (listData.get(i).size() > 0) {
                allRoomNoDevice++;
            }
            DeviceListAdapter listAdapter = new DeviceListAdapter(this, listData.get(i));
            adapterList.add(listAdapter);

            gv.setAdapter(adapterList.get(i));

            RelativeLayout.LayoutParams gvParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            TextView textViewRoom = new TextView(this);
            textViewRoom.setBackgroundColor(getResources().getColor(R.color.background_color));
            textViewRoom.setPadding(0, 10, 0, 0);
            textViewRoom.setTextSize(17);
            String roomName = roomStr.get(i);
            // Names containing "ixdelor_" are treated as string resource names and resolved to
            // localized text.
            if (roomName.contains("ixdelor_")) {
                roomName = SystemUtil.getStringByName(this, roomName);
            }
            textViewRoom.setText("  " + roomName);
            // The header of an empty room is hidden, but its empty grid is still added so the
            // indices stay aligned.
            if (listData.get(i).size() == 0) {
                textViewRoom.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            containLy.addView(textViewRoom, textParams);
            containLy.addView(gv, gvParam);
        }
        tipLy.setText(allRoomNoDevice == 0 ? R.string.add_device_tip : R.string.add_action_tip);
        TextView count = (TextView) findViewById(R.id.safety_device_count);
        // The shown count is the sum of all adapter counts, which is every safety device across
        // the chosen gateway's rooms.
        int size = 0;
        for (int j = 0; j < adapterList.size(); j++) {
            size = size + adapterList.get(j).getCount();
        }
        count.setText(String.format(getString(R.string.count_alread_add), size));
    }

    /**
     * Keeps the very list object from listData, so changes made to its SafeDevice entries appear
     * after notifyDataSetChanged. img, name and deleteView refer only to the views of the last
     * item built.
     */
    public class DeviceListAdapter extends BaseAdapter {
        private List<SafeDevice> devices;
        private CustomeImageView img;
        private TextView name;
        private CustomeImageView deleteView;
        private Context context;

        public DeviceListAdapter(Context context, List<SafeDevice> devices) {
            this.context = context;
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call and convertView is ignored, so no state
            // from an earlier item carries over.
            View view = LayoutInflater.from(context).inflate(R.layout.security_grid_item, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.home_grid_item);
            img = (CustomeImageView) view.findViewById(R.id.itemImage);
            name = (TextView) view.findViewById(R.id.itemName);
            deleteView = (CustomeImageView) view.findViewById(R.id.delete_markView);

            // Devices not bound to the chosen gateway, because bindMAC is null or a different MAC,
            // are drawn at 40% opacity. A fresh view starts opaque, so no reset is needed.
            if (devices.get(position).bindMAC == null
                    || !chooseGetway.getDeviceInfo().getAddr().equalsIgnoreCase(devices.get(position).bindMAC)) {
                ViewHelper.setAlpha(layout, 0.4f);
            }

            // The mark shows that the device has an unread alarm record.
            if (devices.get(position).hasAlertRecord) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.INVISIBLE);
            }

            // The icon depends on the device type, and the same resource is passed for both image
            // states.
            int id = ImageUtil.securityIcon(devices.get(position).deviceModel.getDevicetype(), true);
            img.setImageResource(id, id);
            name.setText(devices.get(position).deviceModel.getName());

            return view;
        }
    }

    /**
     * Wraps each "SECURITY" device of the room with the MAC of its bound gateway, or null when
     * unbound. hasAlertRecord is set by comparing the device address with each record's devMac in
     * upper case, stopping at the first match. With no records the loop is skipped and the flag
     * stays false.
     */
    private List<SafeDevice> getSafetyDevice(Room ro) {
        List<SafeDevice> data = new ArrayList<SafeDevice>();

        List<Device> deviceList = ro.getDeviceByType(this, "SECURITY");
        for (int i = 0; i < deviceList.size(); i++) {
            SafeDevice safeDevice = new SafeDevice();
            safeDevice.deviceModel = deviceList.get(i);
            GatewayInfo gatewayInfo = safeDevice.deviceModel.getBindedGateway(this);
            safeDevice.bindMAC = gatewayInfo != null ? gatewayInfo.getDeviceInfo().getAddr() : null;
            for (int k = 0; k < recordList.size(); k++) {
                if (deviceList.get(i).getAddr().toUpperCase()
                        .equals(recordList.get(k).getDevMac().toUpperCase())) {
                    safeDevice.hasAlertRecord = true;
                    break;
                } else {
                    safeDevice.hasAlertRecord = false;
                }
            }

            data.add(safeDevice);
        }
        return data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid ids are 200 plus the room index, so a grid with id 202 gives room 2. The room and
        // position are kept for onActivityResult.
        numView = parent.getId() - 200;
        numDevice = position;
        Intent intent = new Intent(this, MatchSafetyDeviceActivity.class);
        intent.putExtra("deviceType", listData.get(numView).get(position).deviceModel.getRctype());
        intent.putExtra("mac", listData.get(numView).get(position).deviceModel.getAddr());
        intent.putExtra("needIntent", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1, but onActivityResult does not check it.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On any successful result, the tapped device is marked as bound to the currently chosen
        // gateway and redrawn undimmed. This assumes listData has not been rebuilt since the tap.
        if (resultCode == Activity.RESULT_OK) {
            SafeDevice obj = listData.get(numView).get(numDevice);
            obj.bindMAC = chooseGetway.getDeviceInfo().getAddr();
            adapterList.get(numView).notifyDataSetChanged();
        }
    }

    /**
     * Per-device row state: the device, the MAC of the gateway it is bound to (or null), and
     * whether it has an unread alarm.
     */
    private class SafeDevice {
        public Device deviceModel;
        public String bindMAC;
        public boolean hasAlertRecord;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recordBtn:
                // The badge and every device's alert mark are cleared before the history screen
                // opens.
                recordNumber.setText("0");
                recordNumber.setVisibility(View.INVISIBLE);
                for (List<SafeDevice> listDeviceSafety : listData) {
                    for (SafeDevice safety : listDeviceSafety) {
                        safety.hasAlertRecord = false;
                    }
                }
                for (int i = 0; i < adapterList.size(); i++) {
                    adapterList.get(i).notifyDataSetChanged();
                }
                startActivity(new Intent(this, SecurityAlermHistoryActivity.class));
                break;
            case R.id.backBtn:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Asks for the arming state of every known gateway, not just the chosen one, and returns at
     * once when there are none.
     */
    private void getSecurityStatus() {
        List<GatewayInfo> list = RoomManager.getInstance(this).getGateways();
        int count = list != null ? list.size() : 0;
        if (count == 0) {
            return;
        }
        String[] macs = new String[count];
        for (int i = 0; i < macs.length; i++) {
            macs[i] = list.get(i).getDeviceInfo().getAddr();
        }
        RemoteUserService.getSecurityStatus(macs, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    SharedPreferences sharedPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Every gateway flag is first staged as false, so any gateway missing from the
                    // reply, or every gateway when "result" is false, ends up off.
                    for (int i = 0; i < list.size(); i++) {
                        editor.putBoolean(list.get(i).getDeviceInfo().getAddr().toLowerCase(Locale.CHINA), false);
                    }
                    JSONObject object = new JSONObject(content);
                    if (object.getBoolean("result")) {
                        JSONArray value = object.getJSONArray("value");
                        for (int i = 0; i < value.length(); i++) {
                            JSONObject jobj = value.getJSONObject(i);
                            String gatewayMac = jobj.getString("gatewayMac").toLowerCase(Locale.CHINA);
                            // enable == 1 means armed; flags are keyed by the lower-case MAC, the
                            // same key initSwitchGetway reads.
                            boolean isOpen = jobj.getInt("enable") == 1;
                            editor.putBoolean(gatewayMac, isOpen);
                        }
                    }
                    editor.commit();
                    // The switch is refreshed only after the commit, so it reads the new values.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            initSwitchGetway();
                        }
                    });
                } catch (JSONException e) {
                    // On a parse error the editor is never committed, and the stored flags stay as
                    // they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure, every gateway is stored as off, but the switch on screen is not
                // refreshed.
                SharedPreferences sharedPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                for (int i = 0; i < list.size(); i++) {
                    editor.putBoolean(list.get(i).getDeviceInfo().getAddr().toLowerCase(Locale.CHINA), false);
                }
                editor.commit();
            }
        });
    }

    /**
     * Collects the addresses of every listed device, which means only the chosen gateway's rooms
     * as built by initData, and asks the server for their gateway bindings.
     */
    private void getSafetyDeviceRelationRemote() {
        List<String> macList = new ArrayList<String>();
        for (List<SafeDevice> safetyList : listData) {
            for (SafeDevice safeDevice : safetyList) {
                macList.add(safeDevice.deviceModel.getAddr());
            }
        }
        String[] macs = new String[macList.size()];
        for (int i = 0; i < macList.size(); i++) {
            macs[i] = macList.get(i);
        }
        RemoteUserService.getSecurityBindRealtion(macs, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getBoolean("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("value");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.getJSONObject(i);
                                String deviceMac = jobj.getString("deviceMac");
                                String gatewayMac = jobj.getString("gatewayMac");
                                for (List<SafeDevice> listDeviceSafety : listData) {
                                    for (SafeDevice safety : listDeviceSafety) {
                                        // Server bindings fill in only devices with no local
                                        // binding, and only when RoomManager knows the gateway
                                        // MAC. The binding is then saved on the device through
                                        // bindToGateway with the local gateway id.
                                        if (safety.bindMAC == null
                                                && safety.deviceModel.getAddr().equalsIgnoreCase(deviceMac)) {
                                            Device gw = RoomManager.getInstance(SecurityAllDeviceActivity.this).searchDevice(gatewayMac);
                                            if (gw != null) {
                                                safety.bindMAC = gatewayMac;
                                                safety.deviceModel.bindToGateway(SecurityAllDeviceActivity.this, gw.getId(), null);
                                            }
                                        }
                                    }
                                }
                            }
                            // Adapters are refreshed only when the reply held at least one binding
                            // pair.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    for (int i = 0; i < adapterList.size(); i++) {
                                        adapterList.get(i).notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
