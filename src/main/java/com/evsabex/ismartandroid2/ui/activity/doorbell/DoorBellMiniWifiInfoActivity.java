/*
 * Sends new Wi-Fi credentials to one mini doorbell, identified by the MAC passed in the "mac"
 * extra. onCreate creates ZenbeVanControl, registers this listener and logs in with that MAC.
 * findDeviceResult updates type and ver when the reported MAC matches. The modify button stores
 * the credentials and then sends them with the MAC and the byte-narrowed type and ver. The control
 * is closed and set to null in onStop, and onStart creates it and logs in again.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.interaction.ZenbeVanControl;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.zenbevan.EllESDK.DevStatus.WIFIData;

public class DoorBellMiniWifiInfoActivity extends BaseActivity implements View.OnClickListener, ZenbeVanControl.ZenbeVanListener {

    private static final String TAG = DoorBellMiniWifiConfigActivity.class.getSimpleName();

    private ZenbeVanControl zenbeVanControl;

    private String wifiName = "", wifiPassword = "", devMac;
    /**
     * Default type and ver, used until findDeviceResult reports values for this MAC; both are cast
     * to byte when sent, so only their low eight bits reach the control.
     */
    private int type = 0x43, ver = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_wifiinfo_layout);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras with a "mac" string; devMac is used for login,
        // for matching in findDeviceResult, and for every request.
        devMac = bundle.getString("mac");
        zenbeVanControl = new ZenbeVanControl(this);
        zenbeVanControl.setZenbeVanListener(this);
        zenbeVanControl.login(devMac);
        initView();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("门铃Wifi信息");
        ((TextView) findViewById(R.id.editBtn)).setVisibility(View.GONE);
        EditText wifi_name_et = (EditText) findViewById(R.id.wifi_name_edit);
        EditText wifi_password_et = (EditText) findViewById(R.id.wifi_password_edit);
        ((Button) findViewById(R.id.modify_wifi_bt)).setOnClickListener(this);
        // Both fields start empty; the watchers below keep wifiName and wifiPassword equal to what
        // is typed.
        wifi_name_et.setText(wifiName);
        wifi_name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                GLog.i(TAG, "wifiNameEt:" + s.toString());
                wifiName = s.toString();
            }
        });
        wifi_password_et.setText(wifiPassword);
        wifi_password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                GLog.i(TAG, "wifiPassword length:" + s.length());
                wifiPassword = s.toString();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // The back button does not finish the activity; it asks the control for the
                // device's Wi-Fi config using the current type and ver.
                zenbeVanControl.getDevWiFiConfig(devMac, type, ver);
                break;
            case R.id.modify_wifi_bt:
                // The credentials are stored first, then the MAC-addressed request uses them with
                // type and ver narrowed to byte.
                zenbeVanControl.setDevWiFiConfig(wifiName, wifiPassword);
                zenbeVanControl.setDevWiFiConfigWithMac(devMac, (byte) type, (byte) ver);
                break;
            default:
                break;
        }

    }

    @Override
    public void findDeviceResult(String mac, int type, int ver) {
        GLog.i(TAG, "---findDeviceResult---- mac:" + mac + "type:" + type + "ver:" + ver);
        // Case-insensitive match, so "AA:BB" equals "aa:bb"; reports for other devices leave type
        // and ver unchanged.
        if (devMac.equalsIgnoreCase(mac)) {
            this.type = type;
            this.ver = ver;
        }
    }

    @Override
    public void wifiMsgResult(int step, String mac, int type, int ver, WIFIData wifiData) {
        // Only logs.
        GLog.i(TAG, "---wifiMsgResult--step:" + step + " mac:" + mac + " type:" + type + " ver:" + ver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The field is null only after onStop, so the first onStart after onCreate reuses the
        // control created there.
        if (zenbeVanControl == null) {
            zenbeVanControl = new ZenbeVanControl(this);
            zenbeVanControl.setZenbeVanListener(this);
            zenbeVanControl.login(devMac);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closed and cleared so that the next onStart rebuilds the control and logs in again.
        zenbeVanControl.close();
        zenbeVanControl = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
