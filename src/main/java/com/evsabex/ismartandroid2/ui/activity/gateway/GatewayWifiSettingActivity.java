/*
 * Shows and changes a gateway's Wi-Fi from the phone: it reads the gateway's Wi-Fi state, turns it
 * on or off, scans, lists nearby networks and connects to one with a password. onCreate calls
 * getWifiStatus, whose reply in queryWifiStatusHandle fills curWifiInfo and isWifiEnable, redraws
 * through showWifiStatusUI and, if Wi-Fi is on, starts scanWifi, which chains into getWifiList.
 * The switch goes through SwitchListener, a confirmation dialog for turning off, and enableWifi,
 * whose reply in enableWifiHandle rolls the flag back on failure. Tapping a listed network opens a
 * password dialog whose dismissal calls connectWifi. The handlers and the adapter share
 * isWifiEnable, isConnectSuccess, curWifiInfo and the wifiList instance.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;
import com.evsabex.ismartandroid2.ui.widge.LoginDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能网关wifi设置
 * 
 */
public class GatewayWifiSettingActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Log tag used by the switch listener.
     */
    private final static String TAG = GatewayWifiSettingActivity.class.getSimpleName();

    /**
     * Gateway passed in under the "DeviceData" extra; it is forwarded to the network settings
     * screen, and login() uses its address to build preference keys.
     */
    private Device mDevice;

    /**
     * Busy dialog shown by getWifiStatus and enableWifi and dismissed by their reply handlers.
     */
    private LoadDialog loadDialog;

    /**
     * Password dialog, created on first use by showConnectDialog and reused for every later
     * network.
     */
    private LoginDialog connectDialog;

    // wifi开关按钮
    private Switch switchBt;

    // 当前连接的wifi信息
    private RelativeLayout connectWifiLayout;

    /**
     * Name of the network shown in the connected row.
     */
    private TextView connectWifiNameTv;

    /**
     * Icon in the connected row, shown once a connection is confirmed and hidden while connecting.
     */
    private ImageView conenctWifiRightIv;

    /**
     * Spinner in the connected row, visible while a connection attempt is pending.
     */
    private ProgressBar connnectWifiBar;

    // 用户提示layout
    private LinearLayout remindWifiLayout;

    // wifi扫描
    private ProgressBar sacnWifiBar;

    // wifi列表
    private ListView wifiListView;

    /**
     * Adapter built over the same wifiList instance, so changing that list and calling
     * notifyDataSetChanged redraws the rows.
     */
    private WifiListAdapter adapter;

    /**
     * Networks offered for connection, excluding the one currently connected; onItemClick indexes
     * it directly by row position.
     */
    private List<WifiInfo> wifiList;

    // wifi是否已经开启
    private boolean isWifiEnable = false;

    // wifi是否已经成功连接到网络
    private boolean isConnectSuccess = false;

    // 当前连接的wifi
    private WifiInfo curWifiInfo;

    /**
     * One network as the gateway reports it: ssid is the name shown, and ssidValue is compared
     * case-insensitively to drop the current network from scan results and is sent with a connect
     * request.
     */
    public class WifiInfo {
        public String ssid;// wifi名称

        public String ssidValue;// 可以作为key值，uuid一样
    }

    /**
     * If no Device arrives, the method returns after setting the layout, so no views are wired and
     * no query is made. curWifiInfo and wifiList are created before initView because the adapter
     * takes wifiList, and loadDialog before getWifiStatus because that method shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_wifi_setting_layout);
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mDevice = (Device) mBundle.get("DeviceData");
        }
        if (mDevice == null) {
            return;
        }
        curWifiInfo = new WifiInfo();
        wifiList = new ArrayList<GatewayWifiSettingActivity.WifiInfo>();
        initView();
        loadDialog = new LoadDialog(this);
        getWifiStatus();
    }

    /**
     * Shows the busy dialog on the UI thread, then asks the gateway for its Wi-Fi state; the reply
     * goes to queryWifiStatusHandle.
     */
    private void getWifiStatus() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadDialog.setText(getString(R.string.query_wifi_status_ing));
                loadDialog.show();
            }
        });
        GatewaySettingsManger.getInstance().getWifiStatus(queryWifiStatusHandle);
    }

    /**
     * Wires the title bar, switch, connected row and list; the title bar's edit button is
     * relabelled as a refresh button.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.wifi_settting);
        Button editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setText(R.string.refresh);
        editBtn.setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
        switchBt = (Switch) findViewById(R.id.openBtn);
        switchBt.setOnCheckedChangeListener(new SwitchListener());
        // 已连接wifi
        connectWifiLayout = (RelativeLayout) findViewById(R.id.connect_wifi_layout);
        connectWifiLayout.setOnClickListener(this);
        connectWifiNameTv = (TextView) findViewById(R.id.connect_wifi_name_tv);
        conenctWifiRightIv = (ImageView) findViewById(R.id.connect_wifi_status_iv);
        connnectWifiBar = (ProgressBar) findViewById(R.id.connecting_wifi_pb);
        // 用户提示layout
        remindWifiLayout = (LinearLayout) findViewById(R.id.remind_wifi_layout);
        // wifi扫描
        sacnWifiBar = (ProgressBar) findViewById(R.id.scan_wifi_pb);
        wifiListView = (ListView) findViewById(R.id.zq_gateway_wifi_list);
        adapter = new WifiListAdapter(this, wifiList);
        wifiListView.setAdapter(adapter);
        wifiListView.setOnItemClickListener(this);
    }

    /**
     * The row position maps straight into wifiList because the adapter reads that same list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showConnectDialog(wifiList.get(position));
    }

    /**
     * Refresh scans only while Wi-Fi is on. The connected row opens the network settings screen
     * only after a connection is confirmed, passing the device and the current network's ssid and
     * ssidValue.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.backBtn:
            finish();
            break;
        case R.id.editBtn:
            if (isWifiEnable) {
                scanWifi();
            }
            break;
        case R.id.connect_wifi_layout:
            if (isConnectSuccess) {
                Intent intent = new Intent(this, GatewayWifiNetworkSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceData", mDevice);
                bundle.putString("wifi_ssid", curWifiInfo.ssid);
                bundle.putString("wifi_ssidValue", curWifiInfo.ssidValue);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
		default:
			break;
        }
    }

    /**
     * Opens DelDialog with the given tip and button labels, using resultCode as the request code,
     * so the answer comes back through onActivityResult under that code.
     */
    private void remindDialog(String delName, int resultCode) {
        Bundle mBundle = new Bundle();
        mBundle.putString("replaceTip", delName);
        mBundle.putString("sureText", getResources().getString(R.string.ok));
        mBundle.putString("cancleText", getResources().getString(R.string.cancle));
        Intent intent = new Intent(this, DelDialog.class);
        intent.putExtras(mBundle);
        startActivityForResult(intent, resultCode);
    }

    /**
     * Request code 1 is the turn-off confirmation. SwitchListener has already set isWifiEnable to
     * false, so confirming sends that off request, and cancelling negates the flag back to true
     * and re-checks the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GLog.i("olife", "------requestCode=" + requestCode + "---resultCode=" + resultCode);
        if (requestCode == 1) {
            if (resultCode == DelDialog.RESULTCODE) {
                enableWifi(isWifiEnable);
            } else {
                isWifiEnable = !isWifiEnable;
                switchBt.setChecked(isWifiEnable);
            }
        }
    }

    // 开启wifi
    private void enableWifi(boolean isOpen) {
        // Shows the busy dialog, then sends the requested on or off state; enableWifiHandle
        // handles the reply.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadDialog.setText(getString(R.string.wifi_status_change));
                loadDialog.show();
            }
        });
        GatewaySettingsManger.getInstance().enableWifi(isOpen, enableWifiHandle);
    }

    // 扫描wifi
    private void scanWifi() {
        // Shows the scan spinner, then asks the gateway to scan. The spinner is hidden on both
        // failure and success, and the list is fetched only when the reply's result is true.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                sacnWifiBar.setVisibility(View.VISIBLE);
            }
        });
        GatewaySettingsManger.getInstance().scanWifi(new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        sacnWifiBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        sacnWifiBar.setVisibility(View.GONE);
                    }
                });
                try {
                    JSONObject json = new JSONObject(content);
                    // A false result shows the gateway's "err" text and leaves the list as it was.
                    if (json.getBoolean("result")) {
                        getWifiList();
                    } else {
                        SystemUtil.toast(GatewayWifiSettingActivity.this, json.getString("err"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches scan results and rebuilds wifiList. An entry whose ssidValue equals the current
     * network's ignoring case is skipped: with current "AB12", a scanned "ab12" is dropped. If
     * curWifiInfo.ssidValue is null, equalsIgnoreCase returns false and every entry is kept. An
     * empty array leaves the old list unchanged.
     */
    private void getWifiList() {
        GatewaySettingsManger.getInstance().getWifiList(new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                SystemUtil.toast(GatewayWifiSettingActivity.this, getString(R.string.query_wifi_list_fail),
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    if (json.getBoolean("result")) {
                        JSONArray wifiArray = json.getJSONArray("value");
                        if (wifiArray != null && wifiArray.length() > 0) {
                            List<WifiInfo> scanList = new ArrayList<WifiInfo>();
                            for (int i = 0; i < wifiArray.length(); i++) {
                                WifiInfo wifiInfo = new WifiInfo();
                                JSONObject wifiObj = wifiArray.getJSONObject(i);
                                wifiInfo.ssid = wifiObj.getString("ssid");
                                wifiInfo.ssidValue = wifiObj.getString("ssidValue");
                                // 和当前连接的wifi信息不匹配才添加到列表中
                                if (!wifiInfo.ssidValue.equalsIgnoreCase(curWifiInfo.ssidValue)) {
                                    scanList.add(wifiInfo);
                                }
                            }
                            // Results are collected in scanList first, so a JSON error partway
                            // through the array leaves the shown list untouched.
                            wifiList.clear();
                            wifiList.addAll(scanList);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } else {
                        SystemUtil.toast(GatewayWifiSettingActivity.this, json.getString("err"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 连接wifi对话框
    private void showConnectDialog(final WifiInfo wifiInfo) {
        // Reused across taps, so the dismiss listener below is re-set on each call to capture the
        // network just tapped.
        if (this.connectDialog == null) {
            this.connectDialog = new LoginDialog(this, 1);
        }
        // A tap while the dialog is already open does nothing, so the pending network cannot be
        // swapped underneath it.
        if (!this.connectDialog.isShowing()) {
            // rebind so the dialog connects to the wifi just selected
            this.connectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only a confirmed dialog connects. The tapped network is removed from the
                    // list because connectWifi shows it in the connected row instead.
                    if (connectDialog.getLogin()) {
                        String password = connectDialog.getPassword();
                        connectDialog.setunLogin();
                        wifiList.remove(wifiInfo);
                        adapter.notifyDataSetChanged();
                        connectWifi(wifiInfo, password);
                    }
                }
            });
            // Prefills the network name and leaves the password field empty.
            this.connectDialog.setAccountInfo(wifiInfo.ssid, "");
            this.connectDialog.show();
        }
    }

    // 连接wifi
    private void connectWifi(final WifiInfo wifiInfo, String password) {
        // Shows the network in the connected row with the spinner in place of the connected icon
        // until the gateway answers.
        connectWifiLayout.setVisibility(View.VISIBLE);
        connectWifiNameTv.setText(wifiInfo.ssid);
        conenctWifiRightIv.setVisibility(View.GONE);
        connnectWifiBar.setVisibility(View.VISIBLE);
        GatewaySettingsManger.getInstance().connectWifi(wifiInfo.ssid, wifiInfo.ssidValue, password,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable error, String content) {
                        SystemUtil.toast(GatewayWifiSettingActivity.this, getString(R.string.gateway_wifi_connect_fail),
                                Toast.LENGTH_SHORT);
                        connectWifiFailUI();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject json = new JSONObject(content);
                            // On success the screen waits 3000 ms on the main looper, shows a
                            // reminder and closes itself rather than polling the new state.
                            if (json.getBoolean("result")) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        SystemUtil.toast(GatewayWifiSettingActivity.this,
                                                getString(R.string.connect_wifi_remind), Toast.LENGTH_SHORT);
                                        finish();
                                    }
                                }, 3000);
                            } else {
                                SystemUtil.toast(GatewayWifiSettingActivity.this, json.getString("err"),
                                        Toast.LENGTH_SHORT);
                                connectWifiFailUI();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 连接wifi失败UI
    private void connectWifiFailUI() {
        isConnectSuccess = false;
        getWifiStatus();
        getWifiList();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                connectWifiLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * After delay ms on the main thread, reads the stored login for this gateway from the "CONFIG"
     * preferences, keyed by prefix plus device address, with defaults "Admin" and empty. It
     * DES-encrypts the password through Encoder, strips newlines and sends it with the address and
     * the phone's device id.
     */
    private void login(int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                SharedPreferences sp = getSharedPreferences("CONFIG", MODE_PRIVATE);
                String name = sp.getString("gateway_login_name" + mDevice.getAddr(), "Admin").trim();
                String password = sp.getString("gateway_login_password" + mDevice.getAddr(), "").trim();
                TelephonyManager telephonyManager = (TelephonyManager) GatewayWifiSettingActivity.this
                        .getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    password = Encoder.encryptDES(password).replace("\n", "");
                    GatewaySettingsManger.getInstance().login(mDevice.getAddr(), password,
                            telephonyManager.getDeviceId(), new AsyncHttpResponseHandler() {

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    SystemUtil.toast(GatewayWifiSettingActivity.this,
                                            getString(R.string.gateway_wifi_connect_fail), Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    try {
                                        JSONObject json = new JSONObject(content);
                                        boolean result = json.getBoolean("result");
                                        if (result) {
                                            // A true result marks the connection confirmed, which
                                            // lets the connected row open network settings, and
                                            // swaps the spinner for the icon.
                                            isConnectSuccess = true;
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    conenctWifiRightIv.setVisibility(View.VISIBLE);
                                                    connnectWifiBar.setVisibility(View.GONE);
                                                }
                                            });
                                            SystemUtil.toast(GatewayWifiSettingActivity.this,
                                                    getString(R.string.connect_wifi_remind), Toast.LENGTH_SHORT);
                                        } else {
                                            // A false result is treated like a failed connection,
                                            // so status and list are refreshed.
                                            connectWifiFailUI();
                                            SystemUtil.toast(GatewayWifiSettingActivity.this,
                                                    getString(R.string.gateway_wifi_connect_fail), Toast.LENGTH_SHORT);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay);
    }

    // wifi状态设置完成后更新UI
    private void showWifiStatusUI() {
        // Must run on the UI thread, and each caller posts it there. When on, the connected row is
        // filled only if the current ssid is non-empty; otherwise that row keeps its previous
        // visibility. When off, the row, list and hint are all hidden.
        if (isWifiEnable) {
            if (curWifiInfo.ssid != null && curWifiInfo.ssid.length() > 0) {
                connectWifiLayout.setVisibility(View.VISIBLE);
                connectWifiNameTv.setText(curWifiInfo.ssid);
                conenctWifiRightIv.setVisibility(View.VISIBLE);
                connnectWifiBar.setVisibility(View.GONE);
            }
            wifiListView.setVisibility(View.VISIBLE);
            remindWifiLayout.setVisibility(View.VISIBLE);
            sacnWifiBar.setVisibility(View.GONE);
        } else {
            connectWifiLayout.setVisibility(View.GONE);
            wifiListView.setVisibility(View.GONE);
            remindWifiLayout.setVisibility(View.GONE);
        }
        // The switch is set last so it always matches isWifiEnable after a status reply or
        // rollback.
        switchBt.setChecked(isWifiEnable);
    }

    /**
     * Stores the new state before sending anything, so later failure paths can restore the old
     * state by negating it. Turning off first asks for confirmation under request code 1, while
     * turning on is sent at once.
     */
    private class SwitchListener implements Switch.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(Switch switchBt, boolean isOpen) {
            GLog.i(TAG, "-----isChecked=" + isOpen);
            isWifiEnable = isOpen;
            if (!isOpen) {
                remindDialog(getString(R.string.gateway_wifi_close_remind), 1);
            } else {
                enableWifi(isWifiEnable);
            }
        }
    }

    /**
     * List adapter over the shared network list, showing only each ssid.
     */
    private class WifiListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<WifiInfo> wifiList;

        public WifiListAdapter(Context context, List<WifiInfo> wifiList) {
            this.inflater = LayoutInflater.from(context);
            this.wifiList = wifiList;
        }

        @Override
        public Object getItem(int position) {
            return this.wifiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable key, so the position serves as the id.
            return position;
        }

        @Override
        public int getCount() {
            return wifiList.size();
        }

        /**
         * Reuses the recycled row and its ViewHolder when one is given, inflating and tagging a
         * new one only when convertView is null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wifi_list_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.ssidTv = (TextView) convertView.findViewById(R.id.ssid);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.ssidTv.setText(this.wifiList.get(position).ssid);
            return convertView;
        }

        private class ViewHolder {
            TextView ssidTv;
        }
    }

    /**
     * isWifiEnable already holds the requested state when this reply arrives. On failure or a
     * false result it is negated back to the previous state and the switch is reset. A successful
     * turn-on requeries status, which also scans, while a successful turn-off just redraws, hiding
     * the list.
     */
    private AsyncHttpResponseHandler enableWifiHandle = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(Throwable error, String content) {
            loadDialog.dismiss();
            isWifiEnable = !isWifiEnable;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    switchBt.setChecked(isWifiEnable);
                    SystemUtil.toast(GatewayWifiSettingActivity.this, getString(R.string.enable_wifi_status_fail),
                            Toast.LENGTH_SHORT);
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            loadDialog.dismiss();
            try {
                JSONObject json = new JSONObject(content);
                if (json.getBoolean("result")) {
                    if (isWifiEnable) {
                        GatewaySettingsManger.getInstance().getWifiStatus(queryWifiStatusHandle);
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showWifiStatusUI();
                            }
                        });
                    }
                } else {
                    isWifiEnable = !isWifiEnable;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            switchBt.setChecked(isWifiEnable);
                        }
                    });
                    SystemUtil.toast(GatewayWifiSettingActivity.this, json.getString("err"), Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reply to the status query. The gateway is counted as connected only when Wi-Fi is on and
     * ssid is non-empty: enable true with ssid "" gives isConnectSuccess false and no connected
     * row.
     */
    private AsyncHttpResponseHandler queryWifiStatusHandle = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(Throwable error, String content) {
            isConnectSuccess = false;
            loadDialog.dismiss();
            SystemUtil.toast(GatewayWifiSettingActivity.this, getString(R.string.query_wifi_status_fail),
                    Toast.LENGTH_SHORT);
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            loadDialog.dismiss();
            try {
                // Reset before parsing, so a false result or a JSON error leaves the connection
                // unconfirmed.
                isConnectSuccess = false;
                JSONObject json = new JSONObject(content);
                if (json.getBoolean("result")) {
                    JSONObject valueObj = json.getJSONObject("value");
                    isWifiEnable = valueObj.getBoolean("enable");
                    curWifiInfo.ssid = valueObj.getString("ssid");
                    curWifiInfo.ssidValue = valueObj.getString("ssidValue");
                    if (isWifiEnable && curWifiInfo.ssid != null && curWifiInfo.ssid.length() > 0) {
                        isConnectSuccess = true;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showWifiStatusUI();
                        }
                    });
                    // A scan starts only while Wi-Fi is on, which in turn refreshes the list
                    // through getWifiList.
                    if (isWifiEnable) {
                        scanWifi();
                    }
                } else {
                    SystemUtil.toast(GatewayWifiSettingActivity.this, json.getString("err"), Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only defers to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
