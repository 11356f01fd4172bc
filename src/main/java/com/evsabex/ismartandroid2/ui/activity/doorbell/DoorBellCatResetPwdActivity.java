/*
 * Changes the device password. Three fields (old, new and repeated new) decide whether the submit
 * button is enabled, and the button sends a change command through DoorBellCatManager while a
 * blocking progress dialog is shown. The reply arrives in cmdSuccess or cmdFail, which dismiss the
 * dialog and show the outcome. On success the new password is saved in the "CAT" shared
 * preferences under devMac, taken from the launching intent, and is also given to the manager.
 * Session handling follows the query screen: log in on resume when the handle is negative, and log
 * out on stop unless leaving by back.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.rallaria.easycamsdk.EasyCamApi;

import org.json.JSONException;

public class DoorBellCatResetPwdActivity extends BaseActivity implements View.OnClickListener, DoorBellCatManager.LoginListener, DoorBellCatManager.EasyCmdListener {
    private static final String TAG = "DoorBellCatWifiConfigAc";
    private EditText etOldPassword, etDevPassword, etAgainDevPassword;
    private Button btnStartConfig;
    private LoadingView loading;
    /**
     * True only when all three fields are filled and the new password matches its repeat;
     * checkConfigBtn reads it.
     */
    private boolean btnFlag = false;
    /**
     * Trimmed copies of the fields, refreshed by the text watcher on every change; they stay null
     * until the first edit.
     */
    private String oldPassword,devPassword,againPassword;
    private String previousClass = "";
    private String devMac;
    /**
     * Unlike on the query screen, this flag is an instance field, so it is not shared with other
     * instances.
     */
    private boolean mBackToPrevious = false;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_doorbell_reset_pwd_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // devMac stays null when the intent carries no extras.
            devMac = (String) bundle.get("devMac");
        }
        initView();
        initLister();


    }

    private void initLister() {
        DoorBellCatManager.getInstance().setLoginListener(this);
        DoorBellCatManager.getInstance().regEasyCmdListener(this);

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
        // A negative handle means there is no session. onStop sets it to -1, so returning after a
        // stop logs in again.
        if (DoorBellCatManager.getInstance().getSessionHandle() < 0) {
            DoorBellCatManager.getInstance().Login();
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!mBackToPrevious) {
            // Skipped when leaving by back or the back button. Otherwise the session is closed and
            // the handle reset so that onResume logs in again.
            EasyCamApi.getInstance().logOut(DoorBellCatManager.getInstance().getSessionHandle());
            DoorBellCatManager.getInstance().setSessionHandle(-1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoorBellCatManager.getInstance().setLoginListener(null);
        DoorBellCatManager.getInstance().unregEasyCmdListener(this);
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        etOldPassword = (EditText) findViewById(R.id.reset_old_password);
        etDevPassword = (EditText) findViewById(R.id.et_dev_password);
        etAgainDevPassword = (EditText) findViewById(R.id.reset_pass_again);
        btnStartConfig = (Button) findViewById(R.id.btn_wifi_config);
        loading = (LoadingView) findViewById(R.id.loading);

        btnStartConfig.setOnClickListener(this);

        // Each field gets its own watcher, and each watcher recomputes the state from all three
        // fields.
        etOldPassword.addTextChangedListener(new TextWatcherListener());
        etDevPassword.addTextChangedListener(new TextWatcherListener());
        etAgainDevPassword.addTextChangedListener(new TextWatcherListener());
        // btnFlag starts false, so the button begins disabled.
        checkConfigBtn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                mBackToPrevious = true;
                finish();
                break;
            case R.id.btn_wifi_config:
                // Indeterminate and not cancelable; only cmdSuccess or cmdFail dismisses it.
                progressDialog = ProgressDialog.show(this, getResources().getString(R.string.is_requesting_data), getResources().getString(R.string.please_wait), true, false);
                if (devMac.isEmpty()) {
                    return;
                }

                // 514: change the device password
                JSONObject cmdObj = new JSONObject();
                cmdObj.put("cmdId", 514);
                cmdObj.put("oldPsw", oldPassword.trim());
                // The repeated field is sent as the new password; the button rule makes it equal
                // to the new-password field.
                cmdObj.put("newPsw", againPassword.trim());
                GLog.i("mtmt:" + cmdObj.getIntValue("cmdId"));
                DoorBellCatManager.getInstance().EasyCmd(cmdObj.toJSONString());

                break;
            default:
                break;
        }
    }

    /**
     * Recomputes btnFlag from all three fields after any edit and refreshes the button.
     */
    private class TextWatcherListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming means "abc" and "abc " count as equal, and a field with only spaces counts
            // as empty.
            oldPassword = etOldPassword.getText().toString().trim();
            devPassword = etDevPassword.getText().toString().trim();
            againPassword = etAgainDevPassword.getText().toString().trim();

            if (oldPassword.isEmpty() || devPassword.isEmpty() || againPassword.isEmpty()) {
                btnFlag = false;
            } else {
                if (devPassword.equals(againPassword)) {
                    btnFlag = true;
                } else {
                    btnFlag = false;
                }
            }
            checkConfigBtn();
        }
    }

    private void checkConfigBtn() {
        if (btnFlag) {
            // The button is enabled or disabled by setClickable and marked by swapping its
            // background drawable.
            btnStartConfig.setClickable(true);
            btnStartConfig.setBackgroundResource(R.drawable.zq_public_green_btn);
        } else {
            btnStartConfig.setClickable(false);
            btnStartConfig.setBackgroundResource(R.drawable.zq_public_green_btn_c);
        }
    }

    @Override
    public void loginSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void loginFail(int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.INVISIBLE);
                SystemUtil.toast(DoorBellCatResetPwdActivity.this, getString(R.string.pppp_status_connect_failed), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void cmdSuccess(final int subCmd, int respId, final org.json.JSONObject response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed before subCmd is checked, so any reply closes it.
                progressDialog.dismiss();
                if (response.has("result")) {
                    try {
                        int result = response.getInt("result");
                        if (subCmd == 514) {
                            // Success needs both the overall result and changePswRet to be 0; any
                            // other value shows the failure toast.
                            if(result!=0){
                                SystemUtil.toast(DoorBellCatResetPwdActivity.this, R.string.reset_password_failed, Toast.LENGTH_SHORT);
                            }else{
                                int ret= response.getInt("changePswRet");
                                if( ret!= 0){
                                    SystemUtil.toast(DoorBellCatResetPwdActivity.this, R.string.reset_password_failed, Toast.LENGTH_SHORT);
                                }else{
                                    // The new password is stored in the private "CAT" preferences,
                                    // keyed by devMac.
                                    SharedPreferences sharedPreferences = getSharedPreferences("CAT", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("" + devMac, againPassword.toString().trim());
                                    editor.apply();

                                    // The manager is also given the new password.
                                    DoorBellCatManager.getInstance().setmPassword(againPassword.toString().trim());
                                    SystemUtil.toast(DoorBellCatResetPwdActivity.this, R.string.reset_password_success, Toast.LENGTH_SHORT);
                                }

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void cmdFail(final int subCmd, int respId, org.json.JSONObject data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               progressDialog.dismiss();
                // The dialog closes on any failed command, but the failure toast is shown only for
                // the password change.
                if(subCmd == 514) {
                    SystemUtil.toast(DoorBellCatResetPwdActivity.this, R.string.reset_password_failed, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
