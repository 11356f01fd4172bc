/*
 * Shows and changes which local linkage server a gateway router points at, shows that server's
 * clock, and pushes account data to it over TCP. onCreate builds a GatewayRouter and asks for its
 * linkage config. The reply (func 25) is parsed in onSuccess and handed to updateMacView, which
 * names the server, enables the sync button and asks for the server time. Picking a gateway in the
 * wheel popup sends a set request (func 24), and its reply triggers a fresh query. TCP results
 * come back through syncResult. The shared field linkageServerIP gates the time-sync and data-sync
 * actions.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.GatewayRouter;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.RouterGatewayInfo;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.TcpClientManager;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.ConvertUtil;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.adapter.RouterGatewayIFTTTWheelAdapter;
import com.evsabex.ismartandroid2.controlService.RouterGatewayInfoManager;
import com.evsabex.ismartandroid2.manager.RouterGatewayInfoDBManager;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.ConfirmDialog;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;
import com.zenbevan.EllESDK.PublicMethod.Handler_UiThread;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class RouterGatewayLinkageConfigActivity extends BaseActivity implements View.OnClickListener, DeviceListener<GatewayResponse>, TcpClientManager.SyncResultListener {
    private Device deviceModel;
    private GatewayRouter gatewayRouter;
    private TextView macTV;
    /**
     * Port sent with every set request, and the fallback port when a query reply carries no
     * address.
     */
    private final int PORT = 2266;
    /**
     * Empty means there is no usable server. It is set only by updateMacView for reply type 0 and
     * cleared when a query fails. Time sync and data sync both read it.
     */
    private String linkageServerIP = "";
    private String userName;
    private Button syncBt;
    private TextView serverTime;
    private TextView wifiNameTv;
    private LoadDialog loadDialog = null;
    private PopupWindow window = null;

    private RouterGatewayIFTTTWheelAdapter iftttWheelAdapter;
    /**
     * Stays -1 until the user saves a wheel choice; a negative value is shown as item 0.
     */
    private int mSelectIFTTTIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_gateway_linakge_config_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceModel = (Device) bundle.get("DeviceData");
        }
        // Needs the "DeviceData" extra. The listener is attached before the first query so the
        // reply reaches onSuccess or onFail.
        gatewayRouter = new GatewayRouter(deviceModel.getDevicetype(), deviceModel.getVer(), deviceModel.getAddr());
        gatewayRouter.setListener(this);
        gatewayRouter.queryLinkagerConfig();

        SharedPreferences account = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        // Read once here and sent with each set request; tcpSyncData reads the same preference
        // again on its own.
        userName = account.getString("login_name", "");

        // TCP results for time and data sync arrive in syncResult; onDestroy removes this
        // registration.
        TcpClientManager.getInstance().setSyncListener(this);

        //popuwindow
        window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.shape_bg));
        window.setAnimationStyle(R.style.popuStyle);
        window.setOutsideTouchable(true);

        iftttWheelAdapter = new RouterGatewayIFTTTWheelAdapter(this);
        // The wheel data is loaded once from the database, so gateways added later do not appear
        // until the activity is recreated.
        List<RouterGatewayInfo> routerGatewayInfos = RouterGatewayInfoDBManager.getInstance().getRouterGatewayInfos(1);
        iftttWheelAdapter.setData(routerGatewayInfos);

        loadDialog = new LoadDialog(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        Button editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setText(R.string.refresh);
        editBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.local_linkage_config));
        wifiNameTv = (TextView) findViewById(R.id.device_name_tv);
        // The Wi-Fi name comes from the in-memory manager; with no entry for this address the
        // layout's default text stays.
        RouterGatewayInfo routerGatewayInfo = RouterGatewayInfoManager.getInstance().getLinkageGatewayInfo(deviceModel.getAddr());
        if (routerGatewayInfo != null) {
            wifiNameTv.setText(routerGatewayInfo.getWifiName());
        }
        macTV = (TextView) findViewById(R.id.mac_addr_tv);

        ((RelativeLayout) findViewById(R.id.linkage_server_layout)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.linkage_server_time_layout)).setOnClickListener(this);
        serverTime = (TextView) findViewById(R.id.time_tv);
        syncBt = (Button) findViewById(R.id.syncBtn);
        syncBt.setOnClickListener(this);
        // Sync stays disabled until a query reply supplies a server IP.
        syncBt.setClickable(false);
        syncBt.setBackgroundResource(R.drawable.zq_public_green_btn_c);
    }

    @Override
    public void onSuccess(GatewayResponse response) {
        GLog.i("   onSuccess   func:" + response.getFunc());
        GLog.i("   onSuccess   data:" + ConvertUtil.byteArrayToHexString(response.getData()));
        // Func 24 is the reply to a set request and 25 the reply to a query; other func values are
        // ignored.
        switch (response.getFunc()) {
            case 24:
                // Byte 1 of the set reply is the status: zero is success, any other value is
                // appended to the failure toast.
                byte result = response.getData()[1];
                GLog.i("  result:" + result);
                if (result == 0) {
                    SystemUtil.toast(RouterGatewayLinkageConfigActivity.this, getString(R.string.set_server_config_success),Toast.LENGTH_SHORT);
                } else {
                    SystemUtil.toast(RouterGatewayLinkageConfigActivity.this, getString(R.string.set_server_config_fail) + " " + result,Toast.LENGTH_SHORT);
                }
                // Query again so the screen shows what the gateway now holds rather than what was
                // requested.
                gatewayRouter.queryLinkagerConfig();
                break;

            case 25:
                byte[] data = response.getData();
                // Only types 0 and 1 carry an address; any other type keeps the empty IP and
                // default port, which updateMacView shows as not configured.
                byte type = data[0];
                String serverIP = "";
                String name = "";
                int port = PORT;
                if (type == 0 || type == 1) {
                    // Bytes 1–4 are masked to unsigned values, so a byte of 0xC0 becomes 192 and
                    // not -64.
                    serverIP = (data[1] & 0xff) + "." + (data[2] & 0xff) + "." + (data[3] & 0xff) + "." + (data[4] & 0xff);
                    // The port is big-endian in bytes 5–6: for example, 0x08 and 0xDA give 0x0800
                    // + 0xDA = 2266.
                    port = ((data[5] << 8) & 0xff00) + (data[6] & 0xff);
                    // Byte 7 is the name length; that many bytes from offset 8 are decoded as
                    // UTF-8, and a length of 0 leaves the name empty.
                    int strLength = data[7] & 0xff;
                    if (strLength > 0) {
                        try {
                            byte[] temp = new byte[strLength];
                            System.arraycopy(data, 8, temp, 0, strLength);
                            name = new String(temp, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                GLog.i("  result:" + type + "  serverIP:" + serverIP + "   port:" + port + "   name:" + name);
                // The parsed values go to updateMacView, which applies them on the UI thread.
                updateMacView(type, serverIP, port, name);
                break;
        }
    }

    @Override
    public void onFail(GatewayResponse response) {
        GLog.i("   onFail   func:" + response.getFunc());
        switch (response.getFunc()) {
            case 24:
                SystemUtil.toast(RouterGatewayLinkageConfigActivity.this, getString(R.string.set_server_config_fail),Toast.LENGTH_SHORT);
                break;

            case 25:
                SystemUtil.toast(RouterGatewayLinkageConfigActivity.this, getString(R.string.query_server_config_fail),Toast.LENGTH_SHORT);
                // Clearing the IP makes a tap on the time row show a toast instead of a dialog.
                linkageServerIP = "";
                // The button changes are posted to the UI thread, as updateMacView does.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncBt.setClickable(false);
                        syncBt.setBackgroundResource(R.drawable.zq_public_green_btn_c);
                    }
                });
                break;
        }
    }

    /**
     * result is the reply's type byte: 1 shows the config-exception label, 0 resolves a server
     * name, and anything else shows not configured with sync disabled.
     */
    private void updateMacView(final int result, final String serverIP, final int port, String name) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                linkageServerIP = "";
                String serverName = getString(R.string.un_config);
                if (result == 1) {
                    serverName = getString(R.string.config_except);
                } else if (result == 0) {
                    // The stored entry is matched by server IP and this gateway's address. If it
                    // is found but no room device has its MAC, the not-configured label remains;
                    // if no entry exists, the raw IP is shown.
                    RouterGatewayInfo routerGatewayInfo = RouterGatewayInfoDBManager.getInstance().getRouterGatewayInfoByIP(serverIP, deviceModel.getAddr());
                    if (routerGatewayInfo != null) {
                        Device device = RoomManager.getInstance(RouterGatewayLinkageConfigActivity.this).searchDevice(routerGatewayInfo.getMac());
                        if (device != null) {
                            serverName = device.getName();
                        }
                        // The stored entry is marked as configured once, saved, and the manager's
                        // in-memory list is reloaded from the database to match.
                        if (routerGatewayInfo.getIsConfig() != 1) {
                            routerGatewayInfo.setIsConfig(1);
                            RouterGatewayInfoDBManager.getInstance().updateRouterGatewayInfo(routerGatewayInfo);
                            RouterGatewayInfoManager.getInstance().setLinkageGatewayInfos(RouterGatewayInfoDBManager.getInstance().getRouterGatewayInfos());
                        }
                    } else {
                        serverName = serverIP;
                    }
                    // For type 0 the IP is kept even when no stored entry matched, so sync still
                    // works with an unknown server.
                    linkageServerIP = serverIP;
                }
                macTV.setText(serverName);
                // A known server enables the sync button and starts a time query at once; its
                // answer fills serverTime through syncResult.
                if (linkageServerIP.isEmpty()) {
                    syncBt.setClickable(false);
                    syncBt.setBackgroundResource(R.drawable.zq_public_green_btn_c);
                } else {
                    syncBt.setClickable(true);
                    syncBt.setBackgroundResource(R.drawable.zq_public_green_btn);
                    queryRouterGatewayTime(linkageServerIP);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.editBtn:
                // The refresh button repeats the config query; the reply updates the view through
                // onSuccess.
                gatewayRouter.queryLinkagerConfig();
                break;
            case R.id.linkage_server_layout:
                showPopWindows();
                break;
            case R.id.linkage_server_time_layout:
                // Time sync needs a server from the last successful query.
                if (linkageServerIP.isEmpty()) {
                    SystemUtil.toast(RouterGatewayLinkageConfigActivity.this, getString(R.string.gateway_status_no_local),Toast.LENGTH_SHORT);
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.sync_server_time), new ConfirmDialog.OnConfirmDialogListener() {
                    @Override
                    public void confirm() {
                        // linkageServerIP is read when the user confirms, not when the dialog
                        // opens.
                        syncRouterGatewayTime(linkageServerIP);
                    }

                    @Override
                    public void cancel() {
                    }
                }, R.style.dialog);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.syncBtn:
                // Sends the current IP as it stands; failures surface through syncResult or the
                // toast in tcpSyncData.
                tcpSyncData(linkageServerIP);
                break;
        }
    }


    /**
     * One PopupWindow is reused. A showing popup is dismissed first, then new wheel content is
     * inflated on each open.
     */
    public void showPopWindows() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.popup_wheel_sigle, null);

        window.setContentView(view);
        final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
        wheel.setViewAdapter(iftttWheelAdapter);
        // The wheel and the adapter get the same index so the highlighted item matches the
        // selection.
        wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
        iftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
        wheel.addScrollingListener(new DefaultWheelScrollListener(iftttWheelAdapter));
        wheel.addChangingListener(new DefaultWheelChangedListener(iftttWheelAdapter));
        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = wheel.getCurrentItem();
                // The choice is remembered before sending, so the next open starts on it even if
                // the set request fails.
                mSelectIFTTTIndex = index;
                String macAddr = iftttWheelAdapter.getMac(index);
                // Looks up the chosen gateway by its MAC. Its local IP, the fixed port and the
                // login name form the set request; if no entry is found nothing is sent, but the
                // popup still closes.
                RouterGatewayInfo routerGatewayInfo = RouterGatewayInfoDBManager.getInstance().getRouterGatewayInfo(macAddr);
                if (routerGatewayInfo != null) {
                    gatewayRouter.setLinkageConfig(routerGatewayInfo.getLocalIP(), PORT, userName);
                }
                window.dismiss();
            }
        });
        Button cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // The popup slides in at the bottom of the screen, anchored to the server row.
        window.showAtLocation((View) findViewById(R.id.linkage_server_layout), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends JSON of the form {"userName": login name, "value": SysData JSON}. Any exception while
     * building or sending it shows the no-local-gateway toast.
     */
    private void tcpSyncData(String serverIP) {
        try {
            SharedPreferences account = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
            String curAccountUserName = account.getString("login_name", "");
            GLog.d("olife", "包内源地址 :" + serverIP + "--curAccountUserName:" + curAccountUserName);
            SysData data = new SysData(this);
            JSONObject object = new JSONObject();
            object.put("userName", curAccountUserName);
            object.put("value", data.getJSONData());
            TcpClientManager.getInstance().syncData(object.toString(), serverIP);
        } catch (Exception e) {
            e.printStackTrace();
            SystemUtil.toast(RouterGatewayLinkageConfigActivity.this, getString(R.string.gateway_status_no_local),Toast.LENGTH_SHORT);
        }
    }

    /**
     * Only starts the query; the time arrives later in syncResult with cmd 0x06.
     */
    private void queryRouterGatewayTime(String serverIP) {
        try {
            TcpClientManager.getInstance().queryRouterGatewayTime(serverIP);
        } catch (Exception e) {
            e.printStackTrace();
            SystemUtil.toast(RouterGatewayLinkageConfigActivity.this, getString(R.string.gateway_status_no_local),Toast.LENGTH_SHORT);
        }
    }

    private void syncRouterGatewayTime(String serverIP) {
        try {
            // The current time in whole seconds since the epoch is turned into bytes. ISO-8859-1
            // maps each byte 0–255 to one char, so those bytes pass through the String unchanged.
            final long utcTime = System.currentTimeMillis()/1000;
            byte[] msg = ConvertUtils.UTCTimeToByteArr(utcTime);
            String content = new String(msg, Charset.forName("ISO-8859-1"));
            TcpClientManager.getInstance().syncRouterGatewayTime(content, serverIP);
        } catch (Exception e) {
            e.printStackTrace();
            SystemUtil.toast(RouterGatewayLinkageConfigActivity.this, getString(R.string.gateway_status_no_local),Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void syncResult(final int code, final int cmd, final byte[] data) {
        // Each TCP callback is logged with its raw payload before being handled on the UI thread.
        GLog.i("code:" + code + "  cmd:" + cmd + "   data:" + (data != null ? ConvertUtils.boxAddrByteArrayToString(data) : "null"));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 2001 shows a progress dialog, 2002 handles a reply, and 2003 reports
                // failure; each branch treats cmd 0x06, the time query, separately.
                switch (code) {
                    case 2001:
                        // cmd 0x06 is the time query, which shows no progress dialog
                        if (cmd == 0x06) {
                        } else {
                            loadDialog.setText(getString(R.string.sync_now));
                            loadDialog.show();
                        }
                        break;
                    case 2002:
                        if (cmd == 0x06) {
                            // A valid time reply is 13 bytes with status byte 8 equal to zero.
                            // Bytes 9–12 hold seconds, which are multiplied by 1000 for Date, so
                            // 1,000,000 s becomes 1,000,000,000 ms.
                            if (data != null && data.length == 13 && data[8] == 0) {
                                byte[] msg = new byte[4];
                                System.arraycopy(data, 9, msg, 0, 4);
                                long time = ConvertUtil.byteToInt2(msg);
                                Date date = new Date(time * 1000);
                                GLog.i("time:" + time + "  " + TimeUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
                                serverTime.setText(TimeUtil.formatDate(date, "yyyy-MM-dd HH:mm"));
                            } else {
                                // A missing, short or failed time reply shows the unknown-status
                                // text.
                                serverTime.setText(getString(R.string.pppp_status_unknown));
                            }
                        } else {
                            String serverName = getString(R.string.sync_success);
                            // For a data or time sync, a nonzero byte 8 is appended to the error
                            // text. On success the time is queried again so the displayed clock
                            // reflects the sync.
                            if (data != null && data[8] != 0) {
                                serverName = getString(R.string.sync_error) + " " + data[8];
                            } else {
                                queryRouterGatewayTime(linkageServerIP);
                            }
                            loadDialog.setText(serverName);
                            loadDialog.show();
                            // The result text stays for 1000 ms, then the dialog is dismissed by a
                            // task posted through Handler_UiThread.
                            Handler_UiThread.runTask("ui", new Runnable() {
                                @Override
                                public void run() {
                                    if (loadDialog != null ) {
                                        loadDialog.dismiss();
                                    }
                                }
                            }, 1000L);
                        }
                        break;
                    case 2003:
                        if (cmd == 0x06) {
                            serverTime.setText(getString(R.string.pppp_status_unknown));
                        } else {
                            // Failure of a sync command shows the error text, which is also
                            // dismissed after 1000 ms.
                            loadDialog.setText(getString(R.string.sync_error));
                            loadDialog.show();
                            Handler_UiThread.runTask("ui", new Runnable() {
                                @Override
                                public void run() {
                                    if (loadDialog != null ) {
                                        loadDialog.dismiss();
                                    }
                                }
                            }, 1000L);
                        }
                        break;
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops TcpClientManager from calling back into this finished activity.
        TcpClientManager.getInstance().setSyncListener(null);
    }
}
