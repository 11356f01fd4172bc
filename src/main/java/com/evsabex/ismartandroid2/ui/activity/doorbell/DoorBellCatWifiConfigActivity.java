/*
 * Collects the Wi-Fi SSID, Wi-Fi password and a twice-typed device password, then starts smart
 * configuration for the device MAC passed in by the launching screen. A text watcher on all four
 * fields keeps cached strings and a ready flag up to date, and checkConfigBtn turns that flag into
 * the start button's state. The Complete button stops any configuration and opens the add-device
 * screen with the same extras. Like the other doorbell screens, onStop logs out of the camera
 * session unless the user is going back, and onDestroy stops smart configuration.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.wificonfig.LinkWiFiConfigApi;

public class DoorBellCatWifiConfigActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DoorBellCatWifiConfigAc";
    private EditText etWiFiSsid;
    private EditText etWiFiPassword;
    private EditText etDevPassword;
    private Button btnStartConfig;
    private Button btnEditBtn;
    private iSmartApplication app;
    /**
     * True only when all four fields are non-empty after trimming and both device passwords match.
     */
    private boolean btnFlag = false;
    private EditText etAgainDevPassword;
    private String againPassword;
    private String wifiSsid, wifiPassword, devPassword, devMac;
    /**
     * Set when leaving by going back, so that onStop keeps the camera session; onResume clears it.
     */
    private boolean mBackToPrevious = false;
    /**
     * Simple name of the launching screen, read from the "class" extra.
     */
    private String previousClass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_doorbell_wificonfig_layout);
        app = (iSmartApplication) getApplication();
        // initView attaches the text watchers before the SSID is set below. That setText therefore
        // runs afterTextChanged, which fills the cached strings and button state before any
        // typing.
        initView();
        // Prefills the network the phone is on, or leaves the field blank when none is reported.
        String ssid = SystemUtil.getWifiSSID(this);
        if (ssid != null && !ssid.isEmpty()) {
            etWiFiSsid.setText(ssid);
        } else {
            etWiFiSsid.setText("");
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            previousClass = (String) bundle.get("class");
            devMac = (String) bundle.get("devMac");

            GLog.d("TAG", "previousClass ======= " + previousClass + "  ");

            // Coming from the doorbell settings screen hides the Complete button, so that path
            // only offers starting the configuration.
            if (DoorBellCatSettingActivity.class.getSimpleName().toString()
                    .equalsIgnoreCase(previousClass)) {
                btnEditBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        etWiFiSsid = (EditText) findViewById(R.id.et_wifi_ssid);
        etWiFiPassword = (EditText) findViewById(R.id.et_wifi_password);
        etDevPassword = (EditText) findViewById(R.id.et_dev_password);
        etAgainDevPassword = (EditText) findViewById(R.id.reset_pass_again);
        btnStartConfig = (Button) findViewById(R.id.btn_wifi_config);
        btnEditBtn = (Button) findViewById(R.id.editBtn);
        btnStartConfig.setOnClickListener(this);
        btnEditBtn.setText(getString(R.string.complete));
        btnEditBtn.setOnClickListener(this);
        etWiFiSsid.addTextChangedListener(new TextWatcherListener());
        etWiFiPassword.addTextChangedListener(new TextWatcherListener());
        etDevPassword.addTextChangedListener(new TextWatcherListener());
        etAgainDevPassword.addTextChangedListener(new TextWatcherListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                mBackToPrevious = true;
                finish();
                break;
            case R.id.btn_wifi_config:
                // Uses the strings cached by the text watcher rather than reading the fields
                // again. The button is then disabled, so one tap starts one configuration run.
                LinkWiFiConfigApi.getInstance().startSmartConfig(this, devMac, wifiSsid, wifiPassword, devPassword, false);
                btnStartConfig.setEnabled(false);
                break;
            case R.id.editBtn:
                //Edit Btn配合"完成"按钮的点击事件，关闭可能存在的配网，跳转到AddProductDeviceActivity
                LinkWiFiConfigApi.getInstance().stopSmartConfig();
                // Forwards the received extras, including class and devMac, to the add-device
                // screen.
                Bundle bundle = getIntent().getExtras();
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(this, AddProductDeviceActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mBackToPrevious = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBackToPrevious = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unless leaving by back, logs out of the camera session and resets the handle to -1, so
        // the next screen that checks it logs in again.
        if (!mBackToPrevious) {
            EasyCamApi.getInstance().logOut(DoorBellCatManager.getInstance().getSessionHandle());
            DoorBellCatManager.getInstance().setSessionHandle(-1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any configuration still running when the screen goes away.
        LinkWiFiConfigApi.getInstance().stopSmartConfig();
    }

    /**
     * Blocks the start button and shows the grey background when btnFlag is false; restores the
     * green, clickable button when it is true.
     */
    private void checkConfigBtn() {
        if (btnFlag) {
            btnStartConfig.setClickable(true);
            btnStartConfig.setBackgroundResource(R.drawable.zq_public_green_btn);
        } else {
            btnStartConfig.setClickable(false);
            btnStartConfig.setBackgroundResource(R.drawable.zq_public_green_btn_c);
        }
    }

    //---------------------------------TextWatcherListener----------------------------------------//
    private class TextWatcherListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable c) {
            wifiSsid = etWiFiSsid.getText().toString().trim();
            wifiPassword = etWiFiPassword.getText().toString().trim();
            devPassword = etDevPassword.getText().toString().trim();
            againPassword = etAgainDevPassword.getText().toString().trim();
            if (wifiSsid.isEmpty() || wifiPassword.isEmpty() || devPassword.isEmpty() || againPassword.isEmpty()) {
                btnFlag = false;
            } else {
                if (devPassword.equals(againPassword)){
                    btnFlag = true;
                }else {
                    btnFlag = false;
                }
            }
            checkConfigBtn();

        }

    }

}
