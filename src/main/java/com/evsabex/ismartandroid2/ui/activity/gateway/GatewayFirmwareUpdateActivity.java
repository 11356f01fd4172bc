/*
 * Shows the gateway's current and newest firmware versions passed in by the launching screen, and
 * on the update button asks the gateway to install the new firmware, then polls its status until
 * it settles. Control moves from the click to the update request, whose success posts a delayed
 * message; the Handler callback turns that message into a status request, which either schedules
 * another poll or ends with a toast. A finished update is judged by comparing the build the
 * gateway reports with the build it had before; a higher build triggers a reboot request that
 * closes the screen on success. The shared LoadDialog stays up across every step and each ending
 * path dismisses it.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 固件升级
 */
public class GatewayFirmwareUpdateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The only message code the Handler callback acts on; both the first and every later status
     * poll are posted with it.
     */
    private static final int MSG_FIRMWARE_STATUS = 0;
    /**
     * Delay in milliseconds between status polls while the gateway reports the update as still
     * running.
     */
    private static final int TIME = 3000;
    private LoadDialog loadDialog;
    private TextView updateTv;
    private TextView curVerTv;
    private TextView lastVerTv;
    private String gatewayCurFirmwareVer = "";
    private String gatewayServerFirmwarever = "";
    private String updateUrl = "";
    private String versionTips = "";
    private Handler handler;
    /**
     * buildVer is the build sent with the update request; buildGatewayVer is the gateway's build
     * before updating and is the baseline the reported build must exceed.
     */
    private int buildVer = 1;
    private int buildGatewayVer = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_firmware_update_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            gatewayCurFirmwareVer = bundle.getString("gatewayCurFirmwareVer");
            gatewayServerFirmwarever = bundle.getString("gatewayServerFirmwarever");
            updateUrl = bundle.getString("updateUrl");
            versionTips = bundle.getString("versionTips");
            // When the extras bundle exists but lacks these keys, getInt returns 0, replacing the
            // default of 1.
            buildVer = bundle.getInt("buildServer");
            buildGatewayVer = bundle.getInt("buildGateway");
        }

        // Bound to the main looper so delayed polls run the callback on the main thread; it must
        // exist before any click can post a message.
        handler = new Handler(getMainLooper(), callback);

        initView();
    }

    private void initView() {
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.gateway_update);

        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        Button updateBtn = (Button) findViewById(R.id.download_update_btn);
        updateBtn.setOnClickListener(this);

        updateTv = (TextView) findViewById(R.id.update_tip_tv);
        updateTv.setText(versionTips);
        curVerTv = (TextView) findViewById(R.id.cur_ver_tv);
        curVerTv.setText(gatewayCurFirmwareVer);
        lastVerTv = (TextView) findViewById(R.id.last_ver_tv);
        lastVerTv.setText(gatewayServerFirmwarever);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.download_update_btn:
                // Created on first click and reused, so repeated clicks share one dialog.
                if (loadDialog == null) {
                    loadDialog = new LoadDialog(this);
                }
                loadDialog.setText(getString(R.string.gateway_updateing_remind));
                loadDialog.show();
                // Sends the download URL, the target version string and the target build to the
                // gateway; the dialog stays shown until an ending path dismisses it.
                GatewaySettingsManger.getInstance().gatewayUpdate(updateUrl, gatewayServerFirmwarever, buildVer, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        loadDialog.dismiss();
                        SystemUtil.toast(GatewayFirmwareUpdateActivity.this, GatewayFirmwareUpdateActivity.this.getString(R.string.gateway_update_fail),
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject jObject = new JSONObject(content);
                            if (jObject.getBoolean("result")) {
                                // A 10 second wait before the first status check; later checks are
                                // rescheduled from getFirmwareStatus at the shorter TIME interval.
                                handler.sendEmptyMessageDelayed(MSG_FIRMWARE_STATUS, 10000);
                            } else {
                                loadDialog.dismiss();
                                SystemUtil.toast(GatewayFirmwareUpdateActivity.this, jObject.getString("err"), Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
        }
    }

    /**
     * Routes MSG_FIRMWARE_STATUS to a status request; returning false lets the Handler also run
     * its own handleMessage afterwards.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_FIRMWARE_STATUS) {
                getFirmwareStatus();
            }
            return false;
        }
    };

    /**
     * Asks the gateway for its update state; a result of true with status 0 ends polling, another
     * status reschedules it, and a failed call, false result or bad JSON ends with the failure
     * toast.
     */
    private void getFirmwareStatus() {
        GatewaySettingsManger.getInstance().getFirmwareStatus(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                loadDialog.dismiss();
                SystemUtil.toast(GatewayFirmwareUpdateActivity.this, GatewayFirmwareUpdateActivity.this.getString(R.string.gateway_update_fail),
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jObject = new JSONObject(content);
                    if (jObject.getBoolean("result")) {
                        JSONObject valueObject = jObject.getJSONObject("value");
                        int status = valueObject.getInt("status");
                        String current_version = valueObject.getString("curVersion");
                        int build_version = valueObject.getInt("build");
                        // Status 0 means the gateway has finished; success depends only on the
                        // build, e.g. with buildGatewayVer 11 a reported build of 12 reboots,
                        // while 11 shows the failure toast.
                        if (status == 0) {//成功
                            loadDialog.dismiss();
                            if (build_version > buildGatewayVer) {
                                SystemUtil.toast(GatewayFirmwareUpdateActivity.this, GatewayFirmwareUpdateActivity.this.getString(R.string.gateway_update_success),
                                        Toast.LENGTH_SHORT);
                                reboot();
                            } else {
                                SystemUtil.toast(GatewayFirmwareUpdateActivity.this, GatewayFirmwareUpdateActivity.this.getString(R.string.gateway_update_fail),
                                        Toast.LENGTH_SHORT);

                            }
                        } else {
                            // Keeps polling every 3000 ms for as long as the gateway answers true
                            // with a nonzero status; onDestroy is what stops the loop if it never
                            // settles.
                            handler.sendEmptyMessageDelayed(MSG_FIRMWARE_STATUS, TIME);
                        }

                    } else {
                        loadDialog.dismiss();
                        SystemUtil.toast(GatewayFirmwareUpdateActivity.this, GatewayFirmwareUpdateActivity.this.getString(R.string.gateway_update_fail),
                                Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadDialog.dismiss();
                    SystemUtil.toast(GatewayFirmwareUpdateActivity.this, GatewayFirmwareUpdateActivity.this.getString(R.string.gateway_update_fail),
                            Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Asks the gateway to restart; only a true result closes this screen, any other answer leaves
     * it open with a toast.
     */
    private void reboot() {
        GatewaySettingsManger.getInstance().reboot(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                loadDialog.dismiss();
                SystemUtil.toast(GatewayFirmwareUpdateActivity.this, GatewayFirmwareUpdateActivity.this.getString(R.string.restart_gateway_fail),
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                loadDialog.dismiss();
                try {
                    JSONObject jObject = new JSONObject(content);
                    if (jObject.getBoolean("result")) {
                        // The success toast and finish are posted to the UI thread since the
                        // screen is being closed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SystemUtil.toast(GatewayFirmwareUpdateActivity.this, getString(R.string.restart_gateway_success), Toast.LENGTH_SHORT);
                                finish();
                            }
                        });
                    } else {
                        SystemUtil.toast(GatewayFirmwareUpdateActivity.this, jObject.getString("err"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending status poll so the callback does not start new requests after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
