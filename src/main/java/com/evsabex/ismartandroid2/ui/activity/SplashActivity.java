package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.controlService.PublicNetworkService;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.ui.activity.finger.AppKeyPassActivity;
import com.evsabex.ismartandroid2.ui.activity.finger.AppLockActivity;
import com.evsabex.ismartandroid2.ui.activity.finger.AppLockVerifyActivity;
import com.evsabex.ismartandroid2.ui.activity.finger.core.FingerprintCore;
import com.evsabex.ismartandroid2.ui.settings.SettingItemActivity;

/**
 * The launcher and the way back into the app: loads the switches kept in CONFIG, starts the
 * foreground service, logs in again with the saved account, stores the newest app version, asks
 * for the app lock when it is on, then opens the first-run guide or the home.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    /** Result of AppLockVerifyActivity and AppKeyPassActivity when the check passed. */
    private static final int LOCK_PASSED = 300;

    private iSmartApplication isapp;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isapp = (iSmartApplication) getApplication();
        sp = getSharedPreferences("CONFIG", MODE_PRIVATE);
        // SettingItemActivity stores these two switches inverted.
        isapp.enableVibrator = !sp.getBoolean(SettingItemActivity.VIBRATOR, false);
        isapp.enableShake = !sp.getBoolean(SettingItemActivity.SHAKE, false);
        isapp.enableFinger = sp.getBoolean(AppLockActivity.FINGER, false);
        // The service starts on every launch, whether or not a login follows.
        startService(new Intent(this, PublicNetworkService.class));
        // Login runs asynchronously; the screen moves on without waiting for it.
        login();
        // isJustOpen limits the version check to the first launch in this process.
        if (isapp.isJustOpen) {
            isapp.isJustOpen = false;
            checkVersion();
        }
        // isFingerOk keeps the lock from asking again once it has been passed in this process.
        if (isapp.enableFinger && !isapp.isFingerOk) {
            // The lock is the fingerprint where the phone has one, else the PIN, as AppLockActivity
            // set it up.
            FingerprintCore fingerprintCore = new FingerprintCore(this);
            Intent lock;
            if (fingerprintCore.isSupport()) {
                lock = new Intent(this, AppLockVerifyActivity.class);
            } else {
                lock = new Intent(this, AppKeyPassActivity.class);
                lock.putExtra(AppKeyPassActivity.APP_LOCK_PASS, AppKeyPassActivity.ACTION_KEY_DATA);
            }
            // The core is only needed to test for a sensor, so it is released before the lock
            // screen starts.
            fingerprintCore.onDestroy();
            startActivityForResult(lock, 0);
        } else {
            enter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including Back from the lock screen, finishes without entering the
        // app.
        if (resultCode == LOCK_PASSED) {
            isapp.isFingerOk = true;
            enter();
        } else {
            finish();
        }
    }

    /** The guide until its last page has been confirmed, then the home. */
    private void enter() {
        // FIRST defaults to true, so a fresh install sees the guide.
        Class<?> next = sp.getBoolean("FIRST", true) ? StartingPageActivity.class : MainActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }

    /**
     * Logs in with the saved account the way LoginActivity does; without a saved password (never
     * logged in, or logged out by a password change) the app goes on logged out.
     */
    private void login() {
        final String name = sp.getString("login_name", "");
        final String password = sp.getString("login_password", "");
        // Both name and password must be saved; otherwise no request is made.
        if (name.equals("") || password.equals("")) {
            return;
        }
        // getDeviceId needs the READ_PHONE_STATE permission and throws SecurityException without
        // it.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        RemoteUserService.CheckLogin(name, 1, password, telephonyManager.getDeviceId(),
                sp.getInt("user_type", Constant.USER_TYPE_DEFAULT), sp.getString("user_email", ""),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject result = JSONObject.parseObject(content);
                            if (!result.getBooleanValue("result")) {
                                GLog.e(TAG, "login refused: " + content);
                                return;
                            }
                            JSONObject object = result.getJSONObject("value");
                            // A refusal through AllowLogin leaves the app logged out without a
                            // message.
                            if (object.getBooleanValue("AllowLogin")) {
                                iSmartUser user = new iSmartUser();
                                user.setEmail(object.getString("Email"));
                                user.setLoginID(object.getString("id"));
                                user.setPassword(password);
                                user.setUserName(object.getString("UserName"));
                                isapp.setIsmartuser(user);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        GLog.e(TAG, "login failed: " + message);
                    }
                });
    }

    /**
     * Asks the cloud's update check for this app and stores the newest build ("verCode"), its
     * download "url" and "description" for VersionUpdateActivity and SettingFragment.
     */
    private void checkVersion() {
        final int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without its own version code there is nothing to compare, so no check is made.
            return;
        }
        GatewaySettingsManger.getInstance().checkUpdate(getPackageName(), versionCode, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject result = JSONObject.parseObject(content);
                    if (result.getBooleanValue("result")) {
                        JSONObject value = result.getJSONObject("value");
                        int build = value.getIntValue("build");
                        // commit() writes synchronously, so the values are stored before
                        // newVersion is set.
                        sp.edit().putInt("verCode", build).putString("url", value.getString("upgradeURL"))
                                .putString("description", value.getString("versionTips")).commit();
                        // True only for a strictly higher build; an equal or lower build sets
                        // false, and a failed check leaves the flag as it was.
                        isapp.newVersion = build > versionCode;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String message) {
                GLog.e(TAG, "update check failed: " + message);
            }
        });
    }
}
