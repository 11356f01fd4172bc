/*
 * Control screen for a bed device built by DeviceFactory from the intent's "deviceinfo" and
 * "gateway" extras. Buttons send power, light, raise, lower, stop and password commands to the
 * device. The power and light buttons keep their next action in their content description, and
 * successful status callbacks rewrite it to match the reported state. startStatus runs in onResume
 * and stopStatus in onStop, while device replies arrive through DeviceListener and are moved to
 * the UI thread before touching views.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.BEDDO;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.BedDoStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.SexangleImageView;
import com.evsabex.ismartandroid2.ui.widge.SmartBedPasswordDialog;

public class SmartBedActivity extends BaseActivity implements View.OnClickListener, DeviceListener<BedDoStatus> {
    private static final String TAG = SmartBedActivity.class.getSimpleName();
    private Device mDevice;
    /**
     * Static, so the device object is shared by every instance of this activity. Each onCreate
     * replaces it and points its listener at the newest instance.
     */
    private static BEDDO mSmartBed;
    private String mGw;
    private ImageView mImgSignal;
    private SexangleImageView mLight, mPower, mSetPwd, mDown, mUp, mStop;

    /**
     * These strings are stored as content descriptions on the power and light buttons, and
     * Jump_page maps them back to device commands.
     */
    private static final String ACTION_OPEN_POWEER = "open_power";
    private static final String ACTION_CLOSE_POWEER = "close_power";
    private static final String ACTION_TURN_ON_LIGHT = "turn_on_light";
    private static final String ACTION_TURN_OFF_LIGHT = "turn_off_light";

    private static final int JUMP_FLAG1 = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_six_angle);
        Intent intent = getIntent();
        mDevice = (Device) intent.getSerializableExtra("deviceinfo");
        mGw = intent.getStringExtra("gateway");

        // The cast assumes the factory returns a BEDDO for this device; any other type throws
        // ClassCastException here.
        mSmartBed = (BEDDO) DeviceFactory.buildDevice(mDevice, mGw);
        mSmartBed.setListener(this);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSmartBed.startStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSmartBed.stopStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        ((Button) findViewById(R.id.timing_Btn)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.mainTitle)).setText(mDevice.getName());
        mImgSignal = (ImageView) findViewById(R.id.img_signal);
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);
        mPower = (SexangleImageView) findViewById(R.id.power);
        mLight = (SexangleImageView) findViewById(R.id.light);

        mSetPwd = (SexangleImageView) findViewById(R.id.setPwd);

        mDown = (SexangleImageView) findViewById(R.id.down);
        mUp = (SexangleImageView) findViewById(R.id.up);
        mStop = (SexangleImageView) findViewById(R.id.stop);

        mPower.setOnClickListener(this);
        mLight.setOnClickListener(this);

        mSetPwd.setOnClickListener(this);

        mDown.setOnClickListener(this);
        mUp.setOnClickListener(this);
        mStop.setOnClickListener(this);
    }

    /**
     * Dispatches on the action string. Any other string, such as a description not yet set by a
     * status callback, sends nothing.
     */
    public void Jump_page(String contentDescription) {
        switch (contentDescription) {
            case ACTION_OPEN_POWEER:
                GLog.i("TEST", "打开电源");
                mSmartBed.turnOn(0);
                break;
            case ACTION_CLOSE_POWEER:
                GLog.i("TEST", "关闭电源");
                mSmartBed.turnOff(0);
                break;
            case ACTION_TURN_ON_LIGHT:
                GLog.i("TEST", "开灯");
                mSmartBed.turnOnLight();
                break;
            case ACTION_TURN_OFF_LIGHT:
                GLog.i("TEST", "关灯");
                mSmartBed.turnOffLight();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        GLog.i("mt", "oclick");
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.power:
                // The description reflects the last reported state. For example, after the bed
                // reports power on, it reads close_power, so this tap turns the power off.
                Jump_page(mPower.getContentDescription().toString());
                break;
            case R.id.light:
                Jump_page(mLight.getContentDescription().toString());
                break;
            case R.id.setPwd:
                GLog.i("TEST", "设置密码");
                // The entered password goes straight to setPwd. Its reply comes back as func 10 in
                // onSuccess or onFail.
                new SmartBedPasswordDialog(this, getString(R.string.input_bed_pwd_tip), R.style.dialog_transparent, new SmartBedPasswordDialog.OnConfirmDialogListener() {
                    @Override
                    public void confirm(String pwd) {
                        mSmartBed.setPwd(pwd);
                    }

                    @Override
                    public void cancel() {

                    }
                }).show();
                break;

            case R.id.down:
                mSmartBed.OpenDown();
                GLog.i("TEST", "向下");
                break;
            case R.id.up:
                GLog.i("TEST", "向上");
                mSmartBed.OpenUp();
                break;
            case R.id.stop:
                mSmartBed.stop();
                GLog.i("TEST", "停止");
                break;
            default:

                break;
        }
    }

    @Override
    public void onSuccess(final BedDoStatus bedDoStatus) {
        // Device replies are posted to the UI thread because this code changes views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The signal icon is refreshed on every successful reply, including password
                // replies.
                mImgSignal.setImageResource(ImageUtil.signalDrawble(bedDoStatus.getSignal()));
                    // func 10 is the password reply; every other func value is treated as a status
                    // report.
                    switch (bedDoStatus.getFunc()) {
                        case 10:
                            GLog.i(TAG, "成功设置密码返回：" + bedDoStatus.isResultOpCode());
                            if (bedDoStatus.isResultOpCode()) {
                                SystemUtil.toast(SmartBedActivity.this, R.string.reset_password_success, Toast.LENGTH_SHORT);
                            } else {
                                SystemUtil.toast(SmartBedActivity.this, R.string.reset_password_failed, Toast.LENGTH_SHORT);
                            }
                            break;
                        default:
                            GLog.i(TAG, "成功查询返回：" + "电源是否打开：" + bedDoStatus.isPowerBed() + "是否正在上升: " + bedDoStatus.isUpBed() + "  是否正在下降：" + bedDoStatus.isDownBed() + "   床头灯是否打开:" + bedDoStatus.isLightBed());
                            // Each button shows the opposite of the current state: power on gives
                            // the close icon and close_power, power off gives the open icon and
                            // open_power.
                            if (bedDoStatus.isPowerBed() == true) {
                                mPower.setBackgroundResource(R.drawable.mt_center_close_power);
                                mPower.setContentDescription(ACTION_CLOSE_POWEER);
                            } else {
                                mPower.setBackgroundResource(R.drawable.mt_center_open_power);
                                mPower.setContentDescription(ACTION_OPEN_POWEER);
                            }
                            // The light button follows the same rule, e.g. light reported on means
                            // the next tap sends turnOffLight.
                            if (bedDoStatus.isLightBed() == true) {
                                mLight.setBackgroundResource(R.drawable.mt_center_close_light);
                                mLight.setContentDescription(ACTION_TURN_OFF_LIGHT);
                            } else {
                                mLight.setBackgroundResource(R.drawable.mt_center_open_light);
                                mLight.setContentDescription(ACTION_TURN_ON_LIGHT);
                            }
                            break;
                }
            }
        });
    }

    @Override
    public void onFail(final BedDoStatus bedDoStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failures change no icons or button actions. Only a password failure is shown to
                // the user; a -2 reply is just logged.
                switch (bedDoStatus.getFunc()) {
                    case 10:
                        GLog.i(TAG, "失败设置密码返回：" + bedDoStatus.isResultOpCode());
                        SystemUtil.toast(SmartBedActivity.this, R.string.reset_password_failed, Toast.LENGTH_SHORT);
                        break;

                    case -2:
                        GLog.i(TAG, "失败查询返回：" + "是否正在上升: " + bedDoStatus.isUpBed() + "  是否正在下降：" + bedDoStatus.isDownBed() + "   床头灯是否打开:" + bedDoStatus.isLightBed());
                        break;
                    default:

                        break;
                }

            }
        });
    }

}
