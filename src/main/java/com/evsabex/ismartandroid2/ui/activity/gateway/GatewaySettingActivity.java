/*
 * Shows one gateway's settings screen and tracks whether the app is logged in to that gateway. The
 * device comes from the "DeviceData" extra. Each onResume refreshes its name from RoomManager and
 * tries to log in with credentials saved in the "CONFIG" preferences under keys that end with the
 * device address. The isLogin flag decides whether the wifi, ethernet and system entries open or
 * the login dialog appears instead. Login and logout go through GatewaySettingsManger with
 * asynchronous handlers that move back to the UI thread before they change isLogin and the labels.
 * A successful login saves the credentials, so the next resume logs in by itself.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.settings.EditDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.LoginDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewaySettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Device received from the caller; its address is part of both preference keys and is what
     * this screen looks up in RoomManager.
     */
    private Device mDevice;
    private Button loginGatewayBt;
    private TextView gatewayLoginStatusTv;
    private TextView modifyGatewayNameTv;
    /**
     * Login state read by onClick and set by login, the two handlers and initData; showLoginStatus
     * turns it into label text.
     */
    private boolean isLogin = false;
    private SharedPreferences gatewayLoginPreferences;
    /**
     * Credentials in use; they come from preferences in initData or from the dialog, and are
     * written back only in loginHandler after the gateway accepts them.
     */
    private String strLoginName = "";
    private String strLoginPwd = "";

    /**
     * Created on the first showLoginDialog call and kept, so the dismiss listener is attached
     * once.
     */
    private LoginDialog loginDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_setting_layout);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDevice = (Device) bundle.get("DeviceData");
        }

        GLog.i("olife", "----mDevice:" + mDevice.getAddr());
        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.gateway_config);

        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        ImageButton mImgBack = (ImageButton) findViewById(R.id.backBtn);
        mImgBack.setOnClickListener(this);

        loginGatewayBt = (Button) findViewById(R.id.login_btn);
        gatewayLoginStatusTv = (TextView) findViewById(R.id.gateway_login_status);
        modifyGatewayNameTv = (TextView) findViewById(R.id.modify_gateway_text);

        loginGatewayBt.setOnClickListener(this);
    }

    /**
     * Runs from onResume, so every return to this screen re-reads the preferences and may log in
     * again. A key joins a fixed prefix with the address: address "A1" gives
     * "gateway_login_nameA1". The name defaults to "Admin", and a missing or blank password means
     * no attempt is made and the screen shows logged out.
     */
    private void initData() {
        gatewayLoginPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        strLoginName = gatewayLoginPreferences.getString("gateway_login_name" + mDevice.getAddr(), "Admin").trim();
        strLoginPwd = gatewayLoginPreferences.getString("gateway_login_password" + mDevice.getAddr(), "").trim();

        if (!strLoginPwd.isEmpty()) {
            login();
        } else {
            isLogin = false;
            showLoginStatus(isLogin);
        }
    }

    /**
     * Sets both labels to the in-progress text, then sends the address, the encoded password and
     * the telephony device id; the outcome arrives in loginHandler. An exception thrown while
     * reading the id, encoding or sending is reported here at once as a failed login.
     */
    private void login() {
        loginGatewayBt.setText(R.string.gateway_logining);
        gatewayLoginStatusTv.setText(R.string.gateway_logining);
        TelephonyManager tm = (TelephonyManager) getSystemService(
                Service.TELEPHONY_SERVICE);
        String deviceId = "";
        try {
            deviceId = tm.getDeviceId();

            String password = Encoder.encryptDES(strLoginPwd).replace("\n", "");

            GatewaySettingsManger.getInstance().login(mDevice.getAddr(), password, deviceId, loginHandler);
        } catch (Exception e) {
            e.printStackTrace();
            isLogin = false;
            showLoginStatus(isLogin);
            SystemUtil.toast(GatewaySettingActivity.this, getString(R.string.gateway_login_fail), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Expects a JSON body with a boolean "result". True marks the screen logged in and saves the
     * credentials. False shows the "err" text and marks it logged out. If parsing fails, the error
     * is only printed and the labels keep the in-progress text.
     */
    private AsyncHttpResponseHandler loginHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(Throwable error, String content) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLogin = false;
                    showLoginStatus(isLogin);
                    SystemUtil.toast(GatewaySettingActivity.this, getString(R.string.gateway_login_fail), Toast.LENGTH_SHORT);
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, String res) {
            try {
                final JSONObject obj = new JSONObject(res);
                if (obj.getBoolean("result")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLogin = true;

                            // Credentials entered in the dialog are saved only at this point,
                            // after the gateway has accepted them.
                            SharedPreferences.Editor editor = gatewayLoginPreferences.edit();
                            editor.putString("gateway_login_name" + mDevice.getAddr(), strLoginName);
                            editor.putString("gateway_login_password" + mDevice.getAddr(), strLoginPwd);
                            editor.commit();

                            showLoginStatus(isLogin);
                        }
                    });
                } else {
                    SystemUtil.toast(GatewaySettingActivity.this, obj.getString("err"), Toast.LENGTH_SHORT);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLogin = false;
                            showLoginStatus(isLogin);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * On success the flag is cleared. On failure the flag is kept and the labels are redrawn from
     * it, which replaces the "logging out" text set in onClick.
     */
    private AsyncHttpResponseHandler logoutHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, String content) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLogin = false;
                    showLoginStatus(isLogin);
                }
            });
        }

        @Override
        public void onFailure(Throwable error, String content) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginStatus(isLogin);
                    SystemUtil.toast(GatewaySettingActivity.this, getString(R.string.gateway_logout_fail), Toast.LENGTH_SHORT);
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The name is read from the stored record on every resume instead of from mDevice, so the
        // label shows the record's current name.
        Device clickedDevice = RoomManager.getInstance(this).searchDevice(mDevice.getAddr());
        modifyGatewayNameTv.setText(clickedDevice.getName());
        // Runs after the name is set; this is what triggers the automatic login on each resume.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.wifi_layout:
                if (isLogin) {
                    startActivity(GatewayWifiSettingActivity.class);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.ethernet_layout:
                if (isLogin) {
                    startActivity(GatewayEthernetSettingActivity.class);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.system_layout:
                if (isLogin) {
                    startActivity(GatewaySystemSettingActivity.class);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.modify_gateway_layout:
                startActivity(EditDeviceActivity.class);
                break;
            case R.id.sync_data_layout:
                startActivity(GatewaySyncDataActivity.class);
                break;
            case R.id.login_btn:
                // The same button toggles: when logged in it starts a logout, otherwise it asks
                // for credentials.
                if (isLogin) {
                    loginGatewayBt.setText(R.string.gateway_logouting);
                    gatewayLoginStatusTv.setText(R.string.gateway_logouting);
                    GatewaySettingsManger.getInstance().logout(logoutHandler);
                } else {
                    showLoginDialog();
                }
                break;
        }
    }

    /**
     * The dismiss listener starts a login only when getLogin reports true; it copies the account
     * and password from the dialog into the fields that login and loginHandler use.
     */
    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new LoginDialog(this);
            loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (loginDialog.getLogin()) {
                        strLoginName =
                                loginDialog.getAccount();
                        strLoginPwd =
                                loginDialog.getPassword();
                        loginDialog.setunLogin();
                        login();
                    }
                }
            });
        }

        // The isShowing check stops a second show call while the dialog is open; the dialog is
        // prefilled with the current credentials.
        if (!loginDialog.isShowing()) {
            loginDialog.setAccountInfo(strLoginName, strLoginPwd);
            loginDialog.show();
        }
    }

    /**
     * Passes a fresh record from RoomManager under the same "DeviceData" key that onCreate reads,
     * so each sub-screen gets the device the same way.
     */
    private void startActivity(Class<?> c) {
        Intent intent = new Intent(this, c);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DeviceData", RoomManager.getInstance(this).searchDevice(mDevice.getAddr()));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The parameter has the same name as the field; every caller passes the field's current value.
     */
    private void showLoginStatus(boolean isLogin) {
        if (isLogin) {
            gatewayLoginStatusTv.setText(getString(R.string.gateway_logined));
            loginGatewayBt.setText(R.string.log_out_string);
        } else {
            gatewayLoginStatusTv.setText(getString(R.string.gateway_unlogin));
            loginGatewayBt.setText(R.string.login_go);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
