/*
 * Shows and edits the IP settings of one gateway Wi-Fi network, chosen by the ssid values passed
 * in the launching intent. On creation it reads the intent extras and wires up the views. It then
 * asks the gateway for the current network status, and the reply fills the fields, the DHCP switch
 * and which fields can be edited. Text watchers copy each edit box into a matching string field,
 * so setNetworkIP sends exactly what is on screen. After a set request succeeds, it waits, logs in
 * to the gateway again with the stored credentials, and reports the setting's outcome from that
 * login.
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

public class GatewayWifiNetworkSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GatewayEthernetSettingActivity.class.getSimpleName();

    /**
     * Edit boxes for the static settings; the search domains box is never enabled, here or in
     * isEditable.
     */
    private EditText ipAdressEt, subnetMaskEt, routerEt, preferredDnsEt, alternativeDnsEt, searchDomainsEt;
    /**
     * Trimmed copies of the edit boxes, written both by the text watchers and by the status reply;
     * these are the values setNetworkIP sends.
     */
    private String ipAdress, subnetMask, router, preferredDns, alternativeDns;
    private Switch openSwitch;
    /**
     * True when the gateway network uses DHCP; set by the status reply, by a failed query (false)
     * and by the switch, and it decides whether the static fields are editable.
     */
    private boolean isDhcp = false;
    private RelativeLayout skipNetworkLayout;
    private LoadDialog loadDialog;
    private Device mDevice;
    /**
     * ssid is shown as the title, while ssidValue is what the settings manager receives to pick
     * the network.
     */
    private String ssid, ssidValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_ethernet_setting_layout);

        // Without extras, mDevice, ssid and ssidValue stay null, and the query and login still use
        // them.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDevice = (Device) bundle.get("DeviceData");
            ssid = bundle.getString("wifi_ssid");
            ssidValue = bundle.getString("wifi_ssidValue");
        }
        initView();
        // The dialog must exist before queryNetworkStatus, which shows it, so this order is
        // needed.
        loadDialog = new LoadDialog(this);
        queryNetworkStatus();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(ssid);

        Button refreshBtn = (Button) findViewById(R.id.editBtn);
        refreshBtn.setText(R.string.refresh);
        refreshBtn.setOnClickListener(this);
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);

        skipNetworkLayout = (RelativeLayout) findViewById(R.id.skip_network_layout);
        // The skip-network row of the shared layout is not used on this screen.
        skipNetworkLayout.setVisibility(View.GONE);

        openSwitch = (Switch) findViewById(R.id.openBtn);
        openSwitch.setOnCheckedChangeListener(new SwitchListener());
        ((Button) findViewById(R.id.renew_lease_btn)).setOnClickListener(this);

        ipAdressEt = (EditText) findViewById(R.id.ip_adrress_et);
        subnetMaskEt = (EditText) findViewById(R.id.subnet_mask_et);
        routerEt = (EditText) findViewById(R.id.router_et);
        preferredDnsEt = (EditText) findViewById(R.id.preferred_dns_et);
        alternativeDnsEt = (EditText) findViewById(R.id.alternative_dns_et);
        searchDomainsEt = (EditText) findViewById(R.id.search_domains_et);
        searchDomainsEt.setEnabled(false);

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
                s.toString().trim();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The title button re-queries the gateway, and the renew lease button sends the current
        // fields as new settings.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.editBtn:
                queryNetworkStatus();
                break;
            case R.id.renew_lease_btn:
                setNetworkIP();
                break;
            default:
                break;
        }
    }

    /**
     * A checked switch means DHCP, so the static fields are disabled while it is on.
     */
    private class SwitchListener implements Switch.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(Switch view, boolean isChecked) {
            GLog.i(TAG, "-----isChecked=" + isChecked);
              isDhcp = isChecked;
              isEditable(!isDhcp);
        }
    }

    /**
     * Enables or disables the five static fields together, but always keeps search domains
     * disabled whatever the argument.
     */
    private void isEditable(boolean isEditable) {
        ipAdressEt.setEnabled(isEditable);
        subnetMaskEt.setEnabled(isEditable);
        routerEt.setEnabled(isEditable);
        preferredDnsEt.setEnabled(isEditable);
        alternativeDnsEt.setEnabled(isEditable);
        searchDomainsEt.setEnabled(false);
    }

    /**
     * Pushes the stored values into the edit boxes, then sets the switch to match isDhcp.
     */
    private void showUIView() {
        ipAdressEt.setText(ipAdress);
        subnetMaskEt.setText(subnetMask);
        routerEt.setText(router);
        preferredDnsEt.setText(preferredDns);
        alternativeDnsEt.setText(alternativeDns);

        // Editability is also set directly here, so the fields follow isDhcp even when the switch
        // listener does not run.
        if (isDhcp) {
            openSwitch.setChecked(true);
            isEditable(false);
        } else {
            openSwitch.setChecked(false);
            isEditable(true);
        }
    }

    private void queryNetworkStatus() {
        loadDialog.setText(getString(R.string.query_network_status));
        loadDialog.show();
        // The reply goes to networkStatusHandle, which dismisses the dialog it showed.
        GatewaySettingsManger.getInstance().getNetworkStatus(1,ssidValue, networkStatusHandle);
    }

    private void setNetworkIP() {
        loadDialog.setText(getString(R.string.gateway_network_setting));
        loadDialog.show();
        // isDhcp and all five static values are sent together, so with DHCP on the last shown
        // static values still go out; setEthernetHandler handles the reply.
        GatewaySettingsManger.getInstance().setNetworkIP(1,ssidValue,isDhcp, ipAdress, subnetMask, router, preferredDns,
                alternativeDns, setEthernetHandler);
    }

    /**
     * Expects a JSON reply of the form {result, value:{useDHCP, staticIP, netmask, gateway,
     * primaryDNS, secondaryDNS}}, or result false with an err message.
     */
    private AsyncHttpResponseHandler networkStatusHandle = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int code, String json) {
            loadDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("result")) {
                    JSONObject valueObj = jsonObject.getJSONObject("value");
                    isDhcp = valueObj.getBoolean("useDHCP");
                    ipAdress = valueObj.getString("staticIP");
                    subnetMask = valueObj.getString("netmask");
                    router = valueObj.getString("gateway");
                    preferredDns = valueObj.getString("primaryDNS");
                    alternativeDns = valueObj.getString("secondaryDNS");
                    // The gateway marks an unset value with the text NULL in any letter case, so
                    // "null" or "NULL" becomes "" and the field shows blank.
                    ipAdress = ipAdress.equalsIgnoreCase("NULL") ? "" : ipAdress;
                    subnetMask = subnetMask.equalsIgnoreCase("NULL") ? "" : subnetMask;
                    router = router.equalsIgnoreCase("NULL") ? "" : router;
                    preferredDns = preferredDns.equalsIgnoreCase("NULL") ? "" : preferredDns;
                    alternativeDns = alternativeDns.equalsIgnoreCase("NULL") ? "" : alternativeDns;

                    // View updates are posted through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUIView();
                        }
                    });
                } else {
                    // A false result only shows the err text; the stored values and fields keep
                    // their previous contents.
                    SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, jsonObject.getString("err"), Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // On a failed query, every value is cleared and the screen falls back to DHCP off with
            // empty, editable static fields and a failure toast.
            loadDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
                            SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, getString(R.string.query_dhcp_status_fail), Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
        }
    };


    /**
     * Handles the reply to setNetworkIP; on success the dialog stays open until the follow-up
     * login finishes.
     */
    private AsyncHttpResponseHandler setEthernetHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("result")) {
                    // Starts the login after a 4000 ms delay; login's callbacks dismiss the dialog
                    // and show the final result.
                    login(4000);
                } else {
                    // A false result ends the flow here, with the gateway's err text as the
                    // message.
                    loadDialog.dismiss();
                    SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, jsonObject.getString("err"), Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String strMsg) {
            loadDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                }
            });
        }
    };

    /**
     * second is used as the postDelayed delay, so it is in milliseconds.
     */
    private void login(int second) {
        // A main-looper handler runs the delayed work on the UI thread, where it can touch the
        // dialog and show toasts.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);

                // Credentials are stored per gateway under the key prefix plus the device address
                // in the CONFIG preferences, and default to "Admin" and an empty password.
                String user = sharedPreferences.getString("gateway_login_name" + mDevice.getAddr(), "Admin").trim();
                String password = sharedPreferences.getString("gateway_login_password" + mDevice.getAddr(), "").trim();
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                try {
                    // The password is encrypted with Encoder.encryptDES and stripped of newlines
                    // before it is sent.
                    password = Encoder.encryptDES(password).replace("\n", "");
                    // The login sends the gateway address, the encrypted password and the phone's
                    // device ID from TelephonyManager.
                    GatewaySettingsManger.getInstance().login(mDevice.getAddr(), password, tm.getDeviceId(), new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String json) {
                            loadDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // The settings are reported as applied only when this login
                                // returns result true; any other outcome shows the failure
                                // message.
                                if (jsonObject.getBoolean("result")) {
                                    SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, getString(R.string.gateway_network_settings_success), Toast.LENGTH_SHORT);
                                } else {
                                    SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String strMsg) {
                            loadDialog.dismiss();
                            SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    loadDialog.dismiss();
                    SystemUtil.toast(GatewayWifiNetworkSettingActivity.this, getString(R.string.gateway_network_settings_fail), Toast.LENGTH_SHORT);
                }

            }
        }, second);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
