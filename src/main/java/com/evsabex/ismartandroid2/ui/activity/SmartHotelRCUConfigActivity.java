/*
 * Adds or edits a multi-switch room controller, found from a scanned code or an existing record,
 * and sets what each of its switch rows does. Once the room's gateway is found, a device object is
 * built with this activity as its listener, and a query chain runs: status, then mode
 * configuration, then one switch configuration per row, after which the rows are shown. Each row
 * is a named local switch, a bound device, a bound scene or unset. Confirming sends the mode
 * configuration, then each row's configuration in turn, and finally saves names and aliases to the
 * local record; onSuccess and onFail advance or retry both chains through shared counters.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartHotelRCU;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.response.SmartHotelRCUStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.touchswitch.TouchSwitchSelectActivity;
import com.evsabex.ismartandroid2.ui.widge.ModifyNameDialog;
import com.evsabex.ismartandroid2.ui.widge.SelectPopupWindows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the per-row state shared by the query, edit and send steps: switchConfig holds each row's
 * type code, userConfigs the matching binding text, and deviceNames and deviceAlias the
 * local-switch names, all indexed by row. smartHotelRcu stays null for a device not yet saved,
 * which decides add versus update and whether the rows stay visible during progress.
 */
public class SmartHotelRCUConfigActivity extends BaseActivity implements DeviceListener<SmartHotelRCUStatus> {
    public String devicetype;
    public String moteaddr;
    public int version;
    public String org;
    private final String TAG = SmartHotelRCUConfigActivity.class.getSimpleName();
    private String userName;
    private Device gatewayDevice;
    private iSmartApplication isapp;
    private SmartHotelRCU smartDevice;
    private String[] deviceNames;
    private String[] deviceAlias;
    private String roomName;

    /**
     * One binding text per row, appended in row order by the switch configuration replies; the
     * index-based set calls need it to already hold an entry for that row.
     */
    private List<String> userConfigs = new ArrayList<>();
    private String configRoomName = "";
    private String configUserName = "";
    /**
     * Row count reported by the status reply; it stays -1 until then, so every row loop does
     * nothing before that reply.
     */
    private int switchTotal = -1;
    /**
     * One type code per row, read as 1 local switch, 2 bound device, 3 scene, and any other value
     * unset.
     */
    private byte[] switchConfig;
    /**
     * Index of the row being queried or sent; the reply handlers step it from 0 up to switchTotal.
     */
    private int switchConfigCount = 0;
    /**
     * Failures of the current step; it is reset when a step succeeds, so each step gets its own
     * retries.
     */
    private int retryCount = 0;
    private final int retryMax = 3;
    private Device smartHotelRcu;
    private LinearLayout[] row;
    private RelativeLayout[] row_layout;
    private TextView[] row_text;
    private TextView[] row_text_name;
    private ScrollView scrollView;
    private ProgressBar remind_progressbar;
    private TextView remind_text;
    private Button enter_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_device_hotel_rcu);
        isapp = (iSmartApplication) getApplication();
        Room room = isapp.getCurrentRoom();
        Bundle bundle = this.getIntent().getExtras();
        // Either an existing record arrives as "DeviceData", or only a scanned code is given,
        // which is parsed as JSON whose "tp" and "ad" keys give the type string and the address.
        if (bundle != null) {
            smartHotelRcu = (Device) bundle.get("DeviceData");
            GLog.i(TAG, "bundle.get(DeviceData):" + (smartHotelRcu == null));
            if (smartHotelRcu == null) {
                String barcode = bundle.getString("barcode");
                GLog.v(TAG, "barcode" + barcode);
                Map codeMap = (Map) JSON.parse(barcode);
                devicetype = (String) codeMap.get("tp");
                moteaddr = (String) codeMap.get("ad");

                //是否设备已经在当前服务运营商
                smartHotelRcu = RoomManager.getInstance(this).searchDevice(moteaddr);
                // A scanned address that already matches a stored device is rejected and the
                // screen is closed.
                if (smartHotelRcu != null) {
                    Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                // For an existing record its own room is used instead of the current room, so that
                // room's gateway is the one looked up.
                devicetype = smartHotelRcu.getRctype();
                moteaddr = smartHotelRcu.getAddr();
                room = RoomManager.getInstance(this).getRoomById(smartHotelRcu.getRoomId());
            }
        }
//        智能家居userName
        SharedPreferences sp = this.getSharedPreferences("CONFIG", MODE_PRIVATE);
        // The login name read here is later sent with the mode configuration.
        userName = sp.getString("login_name", "");
        int boxid = room.getBoxId();
        roomName = room.getName();
        GLog.i(TAG, " boxId:" + room.getBoxId() + "  moteaddr:" + moteaddr+ "---roomName=" + roomName);
        GatewayInfo g = RoomManager.getInstance(this).getGateway(boxid);
        // Without a gateway for the room's box there is nothing to send through, so it returns
        // before any view is set up or query sent.
        if (g == null) {
            SystemUtil.toast(this, R.string.no_gateway, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        gatewayDevice = g.getDeviceInfo();
        initView();
        initData();
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        TextView title = (TextView) findViewById(R.id.title);
        Button editButton = (Button) findViewById(R.id.editBtn);
        title.setText(R.string.zq_add_smart_hotel_rcu);
        editButton.setText(R.string.refresh);
        backBtn.setOnClickListener(onClickListener);
        editButton.setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.mac_addr_tv)).setText(moteaddr);
        remind_progressbar=(ProgressBar)findViewById(R.id.remind_progressbar);
        remind_text = (TextView) findViewById(R.id.remind_text);
        enter_btn = (Button) findViewById(R.id.enter_btn);
        enter_btn.setOnClickListener(onClickListener);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setVisibility(View.GONE);
    }

    private void initData() {
        String name = gatewayDevice.getAddr();
        // The device object addresses the controller by its own address plus the gateway's
        // address, with the version taken from the type string and 0 as default. The activity is
        // registered as listener before the first query so the replies reach onSuccess and onFail.
        smartDevice = (SmartHotelRCU) DeviceFactory.buildDevice(DeviceType.getDeviceType(devicetype), DeviceType.getDeviceVersion(devicetype, 0), new Object[]{moteaddr, name});
        smartDevice.setListener(this);
        queryConfig();
    }

    private  void queryConfig(){
        //查询设备工作模式，如未设置则需先设置工作模式
        smartDevice.queryStatus();
        // The progress text is shown right after the request goes out; the reply handlers replace
        // it.
        showPrograssView(getString(R.string.querying_device));
    }
    private void showPrograssView(String prompt){
        // Rows stay hidden during progress for a new device but remain visible when an existing
        // one is being edited.
        showPrograssView(prompt, smartHotelRcu != null);
    }
    private void showPrograssView(String prompt, boolean isShowScrollview){
        showPrograssView(prompt, isShowScrollview, 0);
    }
    private void showPrograssView(String prompt, boolean isShowScrollview, long delay){
        if(isShowScrollview){
            scrollView.setVisibility(View.VISIBLE);
        }else{
            scrollView.setVisibility(View.GONE);
        }
        enter_btn.setVisibility(View.GONE);
        remind_progressbar.setVisibility(View.VISIBLE);
        remind_text.setVisibility(View.VISIBLE);
        remind_text.setText(prompt);
        // A non-zero delay switches back to the row view after that many milliseconds, posted
        // through a Handler on the calling thread's looper; callers pass 500 once a send finishes
        // or fails.
        if(0L != delay){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRCUConfigView();
                }
            }, delay);
        }
    }

    private String[] initString(int total){
        // Blank strings rather than nulls let the later isEmpty checks run; a total of 0 gives an
        // empty array.
        String[] newArray = new String[total];
        for(int i=0;i<total;++i){
            newArray[i] = "";
        }
        return newArray;
    }
    private void showRCUConfigView() {
        remind_progressbar.setVisibility(View.GONE);
        remind_text.setVisibility(View.GONE);
        enter_btn.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        // Views are looked up and click listeners set only on the first call; later calls just
        // refill the rows.
        if(null == row) {
            if (null != smartHotelRcu) {
                // A stored name holds one entry per row joined by "&&", as written by
                // addOrUpdateDevice; a missing alias becomes one blank entry per name.
                deviceNames = smartHotelRcu.getName().split("&&");
                String alias = smartHotelRcu.getDevAlias();
                if(alias != null){
                    deviceAlias = smartHotelRcu.getDevAlias().split("&&");
                }else {
                    deviceAlias = initString(deviceNames.length);
                }
            } else {
                deviceNames = initString(switchTotal);
                deviceAlias = initString(switchTotal);
            }
            // the layout holds 32 rows; those beyond switchTotal are hidden
            row = new LinearLayout[32];
            row_layout = new RelativeLayout[32];
            row_text = new TextView[32];
            row_text_name = new TextView[32];

            for (int i = 0; i < 32; ++i) {
                row[i] = (LinearLayout) findViewById(getResources().getIdentifier("linear_row" + (i + 1), "id", getPackageName()));
                row_layout[i] = (RelativeLayout) findViewById(getResources().getIdentifier("relative_row" + (i + 1), "id", getPackageName()));
                // The tag carries the zero-based row index, unlike the one-based view ids, so the
                // click handler can strip the prefix and use the number directly as an array
                // index; the view "relative_row1" gets the tag "relative_row0".
                row_layout[i].setTag("relative_row" + i);
                row_text[i] = (TextView) findViewById(getResources().getIdentifier("text_row" + (i + 1), "id", getPackageName()));
                row_text_name[i] = (TextView) findViewById(getResources().getIdentifier("text_name_row" + (i + 1), "id", getPackageName()));
                if (switchTotal <= i) {
                    row[i].setVisibility(View.GONE);
                } else {
                    row[i].setVisibility(View.VISIBLE);
                    row_layout[i].setOnClickListener(onClickListener);
                }
            }
        }
        // Relies on switchConfig, userConfigs, deviceNames and deviceAlias each holding at least
        // switchTotal entries.
        for (int i = 0; i < switchTotal; ++i) {
            switch(switchConfig[i]){
                case 1: // native switch
                    row_text[i].setText(R.string.native_switch);
                    row_text_name[i].setText(deviceNames[i]);
                    if(deviceAlias[i].isEmpty()){
                        // A single space keeps the slot when the names are joined and split again.
                        deviceAlias[i] = " ";
                    }
                    break;
                case 2: // other device
                    // Rows that are not local switches keep a blank name and alias so the joined
                    // stored name still has one slot per row.
                    deviceNames[i] = " ";
                    deviceAlias[i] = " ";
                    String name = "";
                    String addr = "";
                    GLog.i(TAG, "---userConfigs[i]="+userConfigs.get(i));
                    // The binding text is type&version&channel&address, as built in
                    // onActivityResult. For example "20&1&2&X" finds the device stored at X, and
                    // if its name is "A&&B&&C" the row shows "C". Any other number of parts leaves
                    // the shown name blank.
                    String[] configs = userConfigs.get(i).split("&");
                    if(configs.length == 4){
                        int dType = Integer.valueOf(configs[0]);
                        int dVer = Integer.valueOf(configs[1]);
                        int switchNum = Integer.valueOf(configs[2]);
                        addr = configs[3];
                        Device device = RoomManager.getInstance(this).searchDevice(addr);
                        if(null != device){
                            name = device.getName();
                            // these device types keep one name per channel, separated by "&&"
                            if(dType == 28 || dType == 31
                                    || dType == 30 || dType == 27
                                    || dType == 26 || dType == 25
                                    || dType == 20) {
                                name = name.split("&&")[switchNum];
                            }
                        }
                    }
                    row_text[i].setText(R.string.other_device);
                    row_text_name[i].setText(name);
                    break;
                case 3: // scene
                    deviceNames[i] = " ";
                    deviceAlias[i] = " ";
                    String sceneName = userConfigs.get(i);
                    // A scene that is not found leaves the shown name blank, which checkVaild
                    // later rejects.
                    Scene scene = SceneManager.getInstance(this).getSceneByName(sceneName);
                    if(null != scene){
                        // Names starting with "ixdelor_" are keys for string resources, so the
                        // localized text is shown rather than the key.
                        if(sceneName.startsWith("ixdelor_")){
                            sceneName = SystemUtil.getStringByName(this, sceneName);
                        }
                    }else {
                        sceneName = "";
                    }
                    row_text[i].setText(R.string.scene_title);
                    row_text_name[i].setText(sceneName);
                    break;
                default:
                    // Unset rows show nothing and keep blank name slots.
                    deviceNames[i] = " ";
                    deviceAlias[i] = " ";
                    row_text[i].setText(R.string.no_config);
                    row_text_name[i].setText("");
                    break;
            }
        }
    }

    private void addOrUpdateDevice() {
        GLog.i(TAG, " ==============addOrUpdateDevice===============smartHotelRcu:" + smartHotelRcu);
        String name = "";
        // Names and aliases are joined with "&&" in row order, and empty entries become a space
        // because String.split drops trailing empty strings, which would shorten the array read
        // back in showRCUConfigView. For example {"Lamp", "", "Fan"} is stored as "Lamp&& &&Fan".
        for(int i = 0; i < deviceNames.length;++i){
            name += (deviceNames[i].isEmpty()) ? " " : deviceNames[i];
            if(i < deviceNames.length-1){
                name += "&&";
            }
        }
        String alias = "";
        for(int i = 0; i < deviceAlias.length;++i){
            alias += (deviceAlias[i].isEmpty()) ? " " : deviceAlias[i];
            if(i < deviceAlias.length-1){
                alias += "&&";
            }
        }
        // With no record yet, a new device is added to the current room with the joined names; on
        // success the returned record is kept, so a later send updates it rather than adding a
        // second one.
        if (null == smartHotelRcu) {
            Device device = new Device();
            device.setName(name);
            device.setDevicetype(DeviceType.getDeviceType(devicetype));
            device.setRctype(devicetype);
            device.setVer(DeviceType.getDeviceVersion(devicetype, 0));
            device.setAddr(moteaddr);
            device.setSystemid("0");
            device.setVisible(1);
            device.setDevAlias(alias);
            isapp.getCurrentRoom().addDevice(isapp, device, new DataModifyHandler<Device>() {
                @Override
                public void onResult(Device d, Exception e) {
                    if (e == null) {
                        smartHotelRcu = d;
                        SystemUtil.toast(SmartHotelRCUConfigActivity.this, SmartHotelRCUConfigActivity.this.getResources().getString(R.string.device_success), Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            // An existing record only has its names and aliases replaced and saved.
            smartHotelRcu.setName(name);
            smartHotelRcu.setDevAlias(alias);
            smartHotelRcu.update(isapp, new DataModifyHandler<Device>() {
                @Override
                public void onResult(Device device, Exception e) {
                    if (e == null) {
                        GLog.i(TAG, " ==============update=============== ");
                    }
                }
            });
        }
    }

    @Override
    public void onSuccess(final SmartHotelRCUStatus smartHotelRCUStatus) {
        GLog.i(TAG, " onSuccess func:" + smartHotelRCUStatus.getFunc() + "   status:" + smartHotelRCUStatus.getStatus());
        // A reply with status 0 is handled as a failure of the same step.
        if (smartHotelRCUStatus.getStatus() == 0) {
            onFail(smartHotelRCUStatus);
            return;
        }
        // View changes and the next request run on the UI thread, whichever thread delivered the
        // reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (smartHotelRCUStatus.getFunc()){
                    case  -2:
                        // Status reply: stores the row count and type codes, then asks for the
                        // mode configuration.
                        retryCount = 0;
                        switchTotal = smartHotelRCUStatus.getSwitchNumber();
                        switchConfig = smartHotelRCUStatus.getSwitchConfig();
                        showPrograssView(getString(R.string.querying_mode_config));
                        smartDevice.queryModeConfig();

                        break;
                    case 51: // mode config queried
                        retryCount = 0;
                        configRoomName = smartHotelRCUStatus.getUserName();
                        configUserName = smartHotelRCUStatus.getRoomName();
                        switchConfig = smartHotelRCUStatus.getSwitchConfig();
                        showPrograssView(getString(R.string.querying_switch_config)+switchConfigCount + "/" + switchTotal);

                        // The per-row query starts at row 0 with an emptied list, so userConfigs
                        // is filled in row order.
                        switchConfigCount = 0;
                        userConfigs.clear();
                        smartDevice.querySwitchConfig(switchConfigCount);
                        break;
                    case 54: // switch config queried
                        retryCount = 0;
                        userConfigs.addAll(smartHotelRCUStatus.getUserConfig());
                        // Each reply adds that row's entries and moves on; with switchTotal 3,
                        // rows 0, 1 and 2 are asked for and the third reply shows the rows.
                        ++switchConfigCount;
                        if(switchConfigCount < switchTotal){
                            showPrograssView(getString(R.string.querying_switch_config)+switchConfigCount + "/" + switchTotal);
                            smartDevice.querySwitchConfig(switchConfigCount);
                        }else{
                            showRCUConfigView();
                        }
                        break;
                    case 49: // mode config set
                        // Once the mode configuration is accepted, rows are sent one per request
                        // from row 0, each as its index, type code and binding text.
                        retryCount = 0;
                        configRoomName = smartHotelRCUStatus.getUserName();
                        configUserName = smartHotelRCUStatus.getRoomName();
                        switchConfig = smartHotelRCUStatus.getSwitchConfig();
                        switchConfigCount = 0;
                        showPrograssView(getString(R.string.setting_switch_config)+switchConfigCount + "/" + switchTotal,true);
                        smartDevice.setSwitchConfig(new byte[]{(byte) switchConfigCount}, new byte[]{switchConfig[switchConfigCount]}, new String[]{userConfigs.get(switchConfigCount)});
                        break;
                    case 52: // switch config set
                        // When the count reaches switchTotal, the row view returns after 500 ms
                        // and the local record is saved.
                        ++switchConfigCount;
                        if(switchConfigCount < switchTotal){
                            showPrograssView(getString(R.string.setting_switch_config)+switchConfigCount + "/" + switchTotal);
                            smartDevice.setSwitchConfig(new byte[]{(byte) switchConfigCount}, new byte[]{switchConfig[switchConfigCount]}, new String[]{userConfigs.get(switchConfigCount)});
                        }else{
                            showPrograssView(getString(R.string.set_switch_config_success),true, 500);
                            addOrUpdateDevice();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onFail(final SmartHotelRCUStatus smartHotelRCUStatus) {
        GLog.i(TAG, " onFail  func:" + smartHotelRCUStatus.getFunc() + "   status:" + smartHotelRCUStatus.getStatus());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (smartHotelRCUStatus.getFunc()){
                    case -2: case 0:
                        // Status query failures are not retried; the refresh button restarts the
                        // chain.
                        showPrograssView(getString(R.string.query_status_fail));
                        break;
                    case 51:
                        // Up to retryMax retries per step: with retryCount starting at 0, the
                        // first to third failures resend the same request and the fourth reports
                        // failure and resets the counter.
                        if(retryCount < retryMax){
                            ++retryCount;
                            showPrograssView(getString(R.string.querying_mode_config));
                            smartDevice.queryModeConfig();
                        }else {
                            retryCount = 0;
                            showPrograssView(getString(R.string.query_mode_fail));
                        }
                        break;
                    case 54:
                        if(retryCount < retryMax){
                            ++retryCount;
                            showPrograssView(getString(R.string.querying_switch_config)+switchConfigCount + "/" + switchTotal);
                            // The retry repeats the same row, since switchConfigCount only
                            // advances on success.
                            smartDevice.querySwitchConfig(switchConfigCount);
                        }else {
                            retryCount = 0;
                            showPrograssView(getString(R.string.query_switch_fail)+switchConfigCount);
                        }
                        break;
                    case 49:
                        // A rejected mode configuration is not retried; the row view returns after
                        // 500 ms so the user can send again.
                        showPrograssView(getString(R.string.set_model_fail),true, 500);
                        break;
                    case 52:
                        if(retryCount < retryMax){
                            ++retryCount;
                            showPrograssView(getString(R.string.setting_switch_config)+switchConfigCount + "/" + switchTotal,true);
                            smartDevice.setSwitchConfig(new byte[]{(byte) switchConfigCount}, new byte[]{switchConfig[switchConfigCount]}, new String[]{userConfigs.get(switchConfigCount)});
                        }else {
                            retryCount = 0;
                            // Giving up shows the failing row index and returns to the rows; rows
                            // before it were already acknowledged.
                            showPrograssView(getString(R.string.set_switch_fail)+switchConfigCount,true, 500);
                        }
                        break;
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;

                case R.id.editBtn:
                    // Refresh reruns the whole query chain from the status request.
                    queryConfig();
                    break;
                case R.id.enter_btn:
                    // Sends only when every configured row has a name or binding; the reply to the
                    // mode configuration then starts the per-row send.
                    if(checkVaild()){
                        GLog.i("    userName:"+userName);
                        smartDevice.setModeConfig(gatewayDevice, userName, roomName, switchConfig);
                        showPrograssView(getString(R.string.set_mode_config), true);
                    }
                    break;
                default:
                    // Any other click comes from a row, whose tag gives its index.
                    Object ob = v.getTag();
                    if((null != ob) && (ob instanceof String)){
                        String tag = (String) ob;
                        if(tag.contains("relative_row")) {
                            String str = tag.replace("relative_row", "");
                            // Channel 3 adds the local-switch option, giving the three-item list
                            // whose positions the popup handler expects.
                            selectPopupWindows(Integer.valueOf(str), 3);
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Stops at the first configured row whose shown text is blank or a single space, showing a
     * toast that names the row through the string resource "zq_touch_row" plus its one-based
     * number. A local switch also fails while it still shows the add_name placeholder; unset rows
     * always pass.
     */
    private boolean  checkVaild(){
        for(int i = 0; i < switchTotal; ++i ){
            switch (switchConfig[i]){
                case 1:
                    String name = row_text_name[i].getText().toString();
                    if(null != name && !name.isEmpty() && !name.equals(" ") && !name.equals(getString(R.string.add_name))){
                    }else {
                        SystemUtil.toast(this, getString(getResources()
                                .getIdentifier("zq_touch_row" + (i + 1), "string", getPackageName()))+" "+getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT);
                        return false;
                    }
                    break;
                case 2:
                    String device = row_text_name[i].getText().toString();
                    if(null != device && !device.isEmpty() && !device.equals(" ")){
                    }
                    else {
                        SystemUtil.toast(this, getString(getResources()
                                .getIdentifier("zq_touch_row" + (i + 1), "string", getPackageName()))+" "+getResources().getString(R.string.no_device_selected), Toast.LENGTH_SHORT);
                        return false;
                    }
                    break;
                case 3:
                    String scene = row_text_name[i].getText().toString();
                    if(null != scene && !scene.isEmpty() && !scene.equals(" ")){
                    }
                    else {
                        SystemUtil.toast(this, getString(getResources()
                                .getIdentifier("zq_touch_row" + (i + 1), "string", getPackageName()))+" "+getResources().getString(R.string.no_scene_selected), Toast.LENGTH_SHORT);
                        return false;
                    }
                    break;
            }
        }
        return  true;
    }
    private void selectPopupWindows(final int index,int channel) {
        GLog.i("    index:" + index);
        List<String> data = new ArrayList<>();
        // With channel 3 the local-switch option comes first, so position 0 means local switch, 1
        // device or scene, and 2 unset.
        if(channel == 3) {
            data.add(getString(R.string.native_switch_or_modfy_name));
        }
        data.add(getString(R.string.other_device_or_scene));
        data.add(getString(R.string.no_config));
        final SelectPopupWindows popupWindows = new SelectPopupWindows(this);
        popupWindows.setData(data);
        popupWindows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GLog.i(TAG, "---position="+position);
                popupWindows.dismiss();
                switch (position) {
                    case 0:
                        // The dialog is prefilled with the current name and alias only when the
                        // row is already a local switch.
                        final ModifyNameDialog modifyNameDialog = new ModifyNameDialog(SmartHotelRCUConfigActivity.this,smartHotelRcu, deviceNames, index);
                        String name = "";
                        String alias = " ";
                        if(switchConfig[index] == 1) {
                            name = deviceNames[index];
                            alias = deviceAlias[index];
                        }
                        modifyNameDialog.setName(name);
                        modifyNameDialog.setAliasName(alias);
                        modifyNameDialog.show();
                        modifyNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Changes apply only when the dialog reports a modification: the
                                // row becomes a local switch and loses any binding.
                                if(modifyNameDialog.isModify()) {
                                    deviceNames[index] = modifyNameDialog.getName();
                                    deviceAlias[index] = (modifyNameDialog.getAliasName().isEmpty()) ? " " : modifyNameDialog.getAliasName();
                                    switchConfig[index] = 1;
                                    userConfigs.set(index, "");
                                    row_text[index].setText(R.string.native_switch);
                                    row_text_name[index].setText(modifyNameDialog.getName());
                                }
                            }
                        });
                        break;
                    case 1:
                        gotoChooseDeviceActivity(index);
                        break;
                    case 2:
                        // Clearing sets type 0 and blanks the binding and names, so checkVaild
                        // skips the row and it is sent as unset.
                        row_text[index].setText(R.string.no_config);
                        row_text_name[index].setText("");
                        switchConfig[index] = 0;
                        userConfigs.set(index, "");
                        deviceNames[index] = " ";
                        deviceAlias[index] = " ";
                        break;
                }
            }
        });
        popupWindows.showAtLocation(scrollView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /***
     * 跳转到触控开关选择界面
     * @param index
     */
    private void gotoChooseDeviceActivity(int index) {
        // The row index is the request code, so onActivityResult can tell which row the choice
        // belongs to; the controller's address is passed under "addr".
        Intent intent = new Intent(this, TouchSwitchSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("addr", moteaddr);
        intent.putExtras(bundle);
        startActivityForResult(intent, index);
    }
    /***
     * 控制中心选择设备或情景后返回选中界面，更新绑定界面的按钮信息与属性
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The request code is the row index set in gotoChooseDeviceActivity. A Device result
            // binds the row as type 2, and any other result is treated as a Scene.
            BaseModel selectedItemModel = (BaseModel) data.getSerializableExtra("target");
            TextView text_name = row_text_name[requestCode];
            TextView text = row_text[requestCode];
            if (selectedItemModel instanceof Device) { // 当前选中的是设备
                Device device = (Device) selectedItemModel;
                text.setText(R.string.other_device);
                text_name.setText(device.getName());
                int switchNum = device.switchNum;
                // Same format that showRCUConfigView parses: type 20, version 1, channel 2 at
                // address X gives "20&1&2&X".
                String config = device.getDevicetype() + "&" + device.getVer() + "&" + switchNum + "&" + device.getAddr();
                switchConfig[requestCode] = 2;
                deviceAlias[requestCode] = " ";
                deviceNames[requestCode] = " ";
                userConfigs.set(requestCode, config);
            } else { // 当前选中的是情景
                Scene scene = (Scene) selectedItemModel;
                String name = scene.getName();
                switchConfig[requestCode] = 3;
                deviceAlias[requestCode] = " ";
                deviceNames[requestCode] = " ";
                // The raw scene name, which may be a "ixdelor_" resource key, is what gets stored;
                // only the displayed text is localized.
                userConfigs.set(requestCode, name);
                if(name.startsWith("ixdelor_")){
                    name = SystemUtil.getStringByName(this, name);
                }
                text.setText(R.string.scene_title);
                text_name.setText(name);
            }
            // The returned touch coordinates are only logged.
            float x = data.getIntExtra("x", 0);
            float y = data.getIntExtra("y", 0);
            GLog.i(TAG, "touch x:" + x + " y:" + y);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
