/*
 * Shows and edits the wired network settings of the gateway passed in the "DeviceData" extra. On
 * start, and again on refresh, it asks the gateway whether a cable is plugged in; only when it is
 * does it query the status, fill the string fields and then the form. Text watchers copy each edit
 * back into those fields, and the renew button sends them with the DHCP flag. On a successful set
 * it logs in to the gateway again after a delay. One shared loading dialog spans each request
 * chain and is dismissed at its ending branch.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有线网络设置页面
 */
public class GatewayEthernetSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for the log line written by the switch listener.
     */
    private static final String TAG = GatewayEthernetSettingActivity.class.getSimpleName();

    /**
     * Sent together with index 0 by both the status query and the set call, so reading and writing
     * target the same interface.
     */
    private static final String WIRED = "Wired";
    /**
     * Gateway from the intent extras; its address is sent in the re-login and forms the key suffix
     * of the stored credentials. When it is null, onCreate stops before any view or the dialog is
     * set up.
     */
    private Device mDevice;
    private RelativeLayout skipNetworkLayout;
    private Switch openSwitch;
    private LinearLayout ipShowLayout;
    private EditText ipAdressEt;/*ip地址*/
    private EditText subnetMaskEt;/*子网掩码*/
    private EditText routerEt;/*路由器*/
    private EditText preferredDnsEt;/*首选 DNS*/
    private EditText alternativeDnsEt;/*备用 DNS*/
    private EditText searchDomainsEt;/*搜索域*/
    /**
     * True means the gateway assigns addresses itself. Set by the switch and by the status
     * response, read by showUIView, and sent unchanged by setNetworkIP.
     */
    private boolean isDhcp = false;
    private LoadDialog loadDialog;
    /**
     * These strings, not the EditTexts, are what setNetworkIP sends. They start as null and are
     * filled by the status response or by the text watchers.
     */
    private String ipAdress;/*ip地址*/
    private String subnetMask;/*子网掩码*/
    private String router;/*路由器*/
    private String preferredDns;/*首选 DNS*/
    private String alternativeDns;/*备用 DNS*/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a device the method returns before initView and the dialog, so the layout stays
        // inert with no listeners.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gateway_ethernet_setting_layout);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mDevice = (Device) bundle.get("DeviceData");
        }
        if (mDevice == null) {
            return;
        }
        initView();
        loadDialog = new LoadDialog(this);
        // Needs loadDialog from the line above, because checkCablePluggedIn shows it right away.
        checkCablePluggedIn();
    }

    /**
     * Wires the toolbar and renew buttons, hides the skip layout, and keeps the address form
     * hidden until showUIView reveals it.
     */
    private void initView() {

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.ethernet_settting);
        Button editBtn = (Button) findViewById(R.id.editBtn);
        // The toolbar edit button is relabelled as refresh, and onClick reruns the cable check for
        // it.
        editBtn.setText(R.string.refresh);
        editBtn.setOnClickListener(this);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        skipNetworkLayout = (RelativeLayout) findViewById(R.id.skip_network_layout);
        skipNetworkLayout.setVisibility(View.GONE);
        openSwitch = (Switch) findViewById(R.id.openBtn);
        openSwitch.setOnCheckedChangeListener(new SwitchListener());
        ipShowLayout = (LinearLayout) findViewById(R.id.ip_show_layout);
        // INVISIBLE keeps the form's space in the layout but hides it until a status result
        // arrives.
        ipShowLayout.setVisibility(View.INVISIBLE);
        Button renweLeaseBtn = (Button) findViewById(R.id.renew_lease_btn);
        renweLeaseBtn.setOnClickListener(this);

        ipAdressEt = (EditText) findViewById(R.id.ip_adrress_et);
        subnetMaskEt = (EditText) findViewById(R.id.subnet_mask_et);
        routerEt = (EditText) findViewById(R.id.router_et);
        preferredDnsEt = (EditText) findViewById(R.id.preferred_dns_et);
        alternativeDnsEt = (EditText) findViewById(R.id.alternative_dns_et);
        searchDomainsEt = (EditText) findViewById(R.id.search_domains_et);
        // Search domains is never enabled, since isEditable also passes false for it.
        searchDomainsEt.setEnabled(false);
        //设置监听事件
        ipAdressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                ipAdress = s.toString().trim();
            }
        });
        subnetMaskEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                subnetMask = s.toString().trim();
            }
        });
        routerEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                router = s.toString().trim();
            }
        });
        preferredDnsEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferredDns = s.toString().trim();
            }
        });
        alternativeDnsEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                alternativeDns = s.toString().trim();
            }
        });
        searchDomainsEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchDomains = s.toString().trim();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Refresh repeats the whole cable-then-status query, renew sends the current field values,
        // and back closes the page.
        switch (v.getId()) {
            case R.id.editBtn:
                checkCablePluggedIn();
                break;
            case R.id.renew_lease_btn:
                setNetworkIP();
                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * Checking the switch turns DHCP on and locks the manual address fields; unchecking it unlocks
     * them for static entry.
     */
    private class SwitchListener implements Switch.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(Switch switchView, boolean isChecked) {
            GLog.i(TAG, "-----isChecked=" + isChecked);
            isDhcp = isChecked;
            isEditable(!isChecked);

        }
    }

    /**
     * Enables or disables the five address fields together; search domains stays disabled in both
     * cases.
     */
    private void isEditable(boolean b) {
        ipAdressEt.setEnabled(b);
        subnetMaskEt.setEnabled(b);
        routerEt.setEnabled(b);
        preferredDnsEt.setEnabled(b);
        alternativeDnsEt.setEnabled(b);
        searchDomainsEt.setEnabled(false);
    }

    /**
     * Both callers post this through runOnUiThread. Setting each text fires the watchers, which
     * write the same values back into the fields trimmed. The switch and field editability are
     * then set from isDhcp.
     */
    private void showUIView() {
        ipShowLayout.setVisibility(View.VISIBLE);
        ipAdressEt.setText(ipAdress);
        subnetMaskEt.setText(subnetMask);
        routerEt.setText(router);
        preferredDnsEt.setText(preferredDns);
        alternativeDnsEt.setText(alternativeDns);
        if (isDhcp) {
            openSwitch.setChecked(true);
            isEditable(false);

        } else {
            openSwitch.setChecked(false);
            isEditable(true);
        }
    }

    /**
     * 查询网线连接状态
     */
    private void checkCablePluggedIn() {
        // A response of {"result":true,"value":{"ret":0}} goes on to the status query with the
        // dialog still showing. Any other ret dismisses it with a cable-not-connected toast. A
        // false result shows the gateway's "err" text.
        loadDialog.setText(getString(R.string.query_network_status));
        loadDialog.show();
        GatewaySettingsManger.getInstance().checkCablePluggedIn(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                loadDialog.dismiss();
                SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.query_dhcp_status_fail), Toast.LENGTH_SHORT);
                // Only the form hiding is posted to the UI thread; the dismiss and the toast are
                // called directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ipShowLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getBoolean("result")) {
                        JSONObject jsonValue = jsonObject.getJSONObject("value");
                        int ret = jsonValue.getInt("ret");
                        /*0 = 已连接*/
                        if (ret == 0) {
                            // The dialog is left open here; ethernetStatusHandle dismisses it once
                            // the status arrives.
                            queryNetworkStatus();
                        } else {
                            loadDialog.dismiss();
                            SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.cable_status_no), Toast.LENGTH_SHORT);
                        }
                    } else {
                        loadDialog.dismiss();
                        SystemUtil.toast(GatewayEthernetSettingActivity.this, jsonObject.getString("err"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the wired status query. Success loads the six settings into the fields and repaints
     * the form.
     */
    private AsyncHttpResponseHandler ethernetStatusHandle = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(Throwable error, String content) {
            loadDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure every field is cleared and DHCP is set off, so the form shows
                    // empty, editable static entries along with a failure toast.
                    isDhcp = false;
                    ipAdress = "";
                    subnetMask = "";
                    router = "";
                    preferredDns = "";
                    alternativeDns = "";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUIView();
                            SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.query_dhcp_status_fail), Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            loadDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.getBoolean("result")) {
                    JSONObject jsonValue = jsonObject.getJSONObject("value");
                    // Response keys map to fields as follows: useDHCP to isDhcp, staticIP to
                    // ipAdress, netmask to subnetMask, gateway to router, primaryDNS and
                    // secondaryDNS to the two DNS fields.
                    isDhcp = jsonValue.getBoolean("useDHCP");
                    ipAdress = jsonValue.getString("staticIP");
                    subnetMask = jsonValue.getString("netmask");
                    router = jsonValue.getString("gateway");
                    preferredDns = jsonValue.getString("primaryDNS");
                    alternativeDns = jsonValue.getString("secondaryDNS");
                    // The text "NULL" in any letter case is turned into an empty entry, so "null"
                    // shows as a blank field rather than as text.
                    ipAdress = (ipAdress.equalsIgnoreCase("NULL")) ? "" : ipAdress;
                    subnetMask = (subnetMask.equalsIgnoreCase("NULL")) ? "" : subnetMask;
                    router = (router.equalsIgnoreCase("NULL")) ? "" : router;
                    preferredDns = (preferredDns.equalsIgnoreCase("NULL")) ? "" : preferredDns;
                    alternativeDns = (alternativeDns.equalsIgnoreCase("NULL")) ? "" : alternativeDns;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUIView();
                        }
                    });

                } else {
                    SystemUtil.toast(GatewayEthernetSettingActivity.this, jsonObject.getString("err"), Toast.LENGTH_SHORT);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the set request. Success does not end the flow: the dialog stays open and a delayed
     * re-login decides the toast shown.
     */
    private AsyncHttpResponseHandler setEthernetHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(Throwable error, String content) {
            loadDialog.dismiss();
            SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
            // After a failed set the form is hidden again, so the user must refresh to see values.
            ipShowLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // On success, login waits 4000 ms before it signs in to the gateway again.
                if (jsonObject.getBoolean("result")) {
                    //重新登录
                    login(4000);

                } else {
                    loadDialog.dismiss();
                    SystemUtil.toast(GatewayEthernetSettingActivity.this, jsonObject.getString("err"), Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 有线查询状态
     */
    private void queryNetworkStatus() {
        // Index 0 and WIRED match the pair sent by setNetworkIP.
        GatewaySettingsManger.getInstance().getNetworkStatus(0, WIRED, ethernetStatusHandle);
    }

    private void setNetworkIP() {
        loadDialog.setText(getString(R.string.gateway_network_setting));
        loadDialog.show();
        // Sends the fields as they stand, even when DHCP is on. If no status ever loaded and
        // nothing was typed, the address fields are still null.
        GatewaySettingsManger.getInstance().setNetworkIP(0, WIRED, isDhcp, ipAdress, subnetMask, router, preferredDns, alternativeDns, setEthernetHandler);
    }

    /**
     * Posts to the main looper after the given delay in milliseconds. It reads the credentials
     * stored under keys suffixed with the device address; the password defaults to an empty
     * string. The password is then DES-encoded and sent with the phone's device ID.
     */
    private void login(int delayed) {
        /**重新登录*/
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = GatewayEthernetSettingActivity.this.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
                String loginName = sp.getString("gateway_login_name" + mDevice.getAddr(), "Admin").trim();
                String loginPassword = sp.getString("gateway_login_password" + mDevice.getAddr(), "").trim();
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    // Line breaks in the encoded text are stripped before sending. Any exception
                    // from encoding or building the request falls to the catch below, which
                    // dismisses the dialog and shows the failure toast.
                    loginPassword = Encoder.encryptDES(loginPassword).replace("\n", "");
                    GatewaySettingsManger.getInstance().login(mDevice.getAddr(), loginPassword, tm.getDeviceId(), new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {
                            loadDialog.dismiss();
                            SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);

                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            // Dismissed first, so every login reply closes the dialog that the set
                            // request opened.
                            loadDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                // Only a true login result reports the new settings as applied; a
                                // false one reports failure.
                                if (jsonObject.getBoolean("result")) {
                                    SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.gateway_network_settings_success), Toast.LENGTH_SHORT);

                                } else {

                                    SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    loadDialog.dismiss();
                    SystemUtil.toast(GatewayEthernetSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                }
            }
        }, delayed);
    }

    /**
     * Adds nothing to the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
