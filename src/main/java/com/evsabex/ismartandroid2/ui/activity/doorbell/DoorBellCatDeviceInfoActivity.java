/*
 * Shows a doorbell's firmware version and battery percentage, taken first from the device info
 * passed in the launching intent and then refreshed by sending command 0x200 through the shared
 * DoorBellCatManager. The activity registers itself on the manager singleton as both command
 * listener and login listener, and posts every reply to the UI thread before touching views.
 * onResume logs in again when the manager holds no session, and a successful login sends 0x200
 * again. The mBackToPrevious flag decides in onStop whether the SDK session is logged out: leaving
 * by back keeps it, and any other stop ends it.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.LoadTextView;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.EasyCamCmd;

import org.json.JSONException;

public class DoorBellCatDeviceInfoActivity extends BaseActivity
        implements DoorBellCatManager.EasyCmdListener, DoorBellCatManager.LoginListener {
    /**
     * True only when the user leaves by the back button or back key; onResume resets it, so a
     * later stop for any other reason logs the session out.
     */
    private boolean mBackToPrevious = false;

    private LoadTextView hardwareLV, batteryLV, languageLV;
    private JSONObject deviceInfo;
    private LoadingView loading;
    private RelativeLayout lauguageLy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbellcat_deviceinfo_layout);

        initView();
        initData();

        DoorBellCatManager.getInstance().regEasyCmdListener(this);
        DoorBellCatManager.getInstance().setLoginListener(this);
        // Sent at once with whatever session the manager holds; if there is none, onResume starts
        // a login and loginSuccess sends the same command again.
        DoorBellCatManager.getInstance().EasyCmd(EasyCamCmd.ECformatCmd(0x200));
    }

    private void initView() {
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBackToPrevious = true;
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(R.string.device_info);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

        hardwareLV = (LoadTextView) findViewById(R.id.hardware_loadingTv);
        batteryLV = (LoadTextView) findViewById(R.id.battery_loadingTv);
        languageLV = (LoadTextView) findViewById(R.id.language_loadingTv);
        lauguageLy = (RelativeLayout) findViewById(R.id.doorBell_language_layout);
        loading = (LoadingView) findViewById(R.id.loading);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // fastjson converts the serializable extra into its own JSONObject; a missing
            // "batPercent" reads as 0 and shows "0%".
            deviceInfo = (JSONObject) JSONObject.toJSON(bundle.getSerializable("deviceInfo"));
            if (deviceInfo != null) {
                hardwareLV.setText(deviceInfo.getString("versionName"));
                batteryLV.setText(deviceInfo.getIntValue("batPercent") + "%");
            }

        }else {
            // With no extras both labels show the failed text until a successful 0x200 reply
            // overwrites them.
            hardwareLV.setText(getString(R.string.failed));
            batteryLV.setText(getString(R.string.failed));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super; the resulting onStop runs later, so it already sees true and keeps the
        // session.
        mBackToPrevious = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBackToPrevious = false;
        // A negative handle means no one has logged in yet or onStop logged out; Login itself also
        // does nothing unless the manager has a uid and password.
        if (DoorBellCatManager.getInstance().getSessionHandle() < 0) {
            DoorBellCatManager.getInstance().Login();
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!mBackToPrevious) {
            EasyCamApi.getInstance().logOut(DoorBellCatManager.getInstance().getSessionHandle());
            // -1 marks that no session exists, so the next onResume, here or in another doorbell
            // screen, logs in again.
            DoorBellCatManager.getInstance().setSessionHandle(-1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, a later login result would still call into this destroyed activity,
        // because the manager keeps a single login listener.
        DoorBellCatManager.getInstance().setLoginListener(null);
        DoorBellCatManager.getInstance().unregEasyCmdListener(this);
    }

    @Override
    public void cmdSuccess(final int cmdId, int resultCode, final org.json.JSONObject obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replies without a "result" key are ignored; a nonzero result keeps the old label
                // text but still hides the spinner.
                if (obj.has("result")) {
                    try {
                        int result = obj.getInt("result");
                        // Every registered listener gets every reply, so only replies to 0x200
                        // update these labels.
                        if (cmdId == 0x200) {
                            if (result == 0) {
                                hardwareLV.setText(obj.getString("versionName"));
                                batteryLV.setText(obj.getInt("batPercent") + "%");
                            }
                            loading.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void cmdFail(final int cmdId, int resultCode, org.json.JSONObject obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a failed 0x200 reply marks the labels as failed; failures of other commands
                // leave them as they are.
                if (cmdId == 0x200){
                    hardwareLV.setText(getString(R.string.failed));
                    batteryLV.setText(getString(R.string.failed));
                }
            }
        });
    }

    @Override
    public void loginSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.INVISIBLE);
                // Re-sent now that a session exists, because the command from onCreate may have
                // gone out with no session.
                DoorBellCatManager.getInstance().EasyCmd(EasyCamCmd.ECformatCmd(0x200));
            }
        });

    }

    @Override
    public void loginFail(int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.INVISIBLE);
                SystemUtil.toast(DoorBellCatDeviceInfoActivity.this, getString(R.string.pppp_status_connect_failed), 0);
            }
        });
    }
}
