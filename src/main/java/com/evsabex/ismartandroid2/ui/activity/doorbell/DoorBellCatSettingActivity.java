/*
 * Settings screen for a door-viewer camera reached over a session held by DoorBellCatManager. It
 * sends device commands through that manager and shows their asynchronous replies: SD-card
 * capacity, format, factory-restore and time-sync results. A push-notification switch subscribes
 * or unsubscribes the device on a worker thread and records the outcome in the "DPS_INFO"
 * preferences. The mBackToPrevious flag decides whether onStop logs the session out. It is set
 * when the user goes to a child settings screen or back, and cleared again in onResume.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.EasyCamCmd;

import java.io.Serializable;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 猫眼设置界面
 */
public class DoorBellCatSettingActivity extends BaseActivity implements View.OnClickListener, DoorBellCatManager.EasyCmdListener, DoorBellCatManager.LoginListener {
    /**
     * Taken from the "device" extra in onCreate; its address and name feed every request,
     * preference key and child screen, so initView expects it to be present.
     */
    private Device device;
    private TextView sdInfo;
    private TextView doorBellName;
    private TextView did_content;
    private LoadingView mSDInfoLoading;
    private RelativeLayout doorBell_wificonfig_layout; //wifi配置
    private RelativeLayout doorBell_device_layout; //设备信息
    private RelativeLayout doorBell_resetpwd_layout; //重置密码
    private RelativeLayout doorBell_pir_layout; //红外
    private RelativeLayout doorBell_sdcard_layout; //sdcard
    private RelativeLayout doorBell_sync_time_layout; //同步时间
    private RelativeLayout doorBell_update_layout; //升级
    private RelativeLayout doorBell_remote_play_layout;
    private RelativeLayout doorBell_mirror_flip_layout;
    private RelativeLayout doorBell_restore_layout;
    private RelativeLayout doorBell_volume_layout; //音量
    private Switch pushBtn;
    private LoadingView loading;
    /**
     * One dialog reused for both subscribe and unsubscribe; only its message changes between the
     * two.
     */
    private ProgressDialog mConnectingDlg;
    /**
     * True while leaving on purpose (back, or opening a child screen), so onStop keeps the camera
     * session. False means the app was backgrounded, and onStop then logs out.
     */
    private boolean mBackToPrevious = false;
    /**
     * The "DPS_INFO" file; it holds the push token under "CAT_DPS_TOKEN" and one subscribed flag
     * per device under "Check" plus the device address.
     */
    private SharedPreferences sharedPreferences;
    private static final String TAG = "DoorBellCatSettingActivity";

    /**
     * Last JSON reply to the device-info command (512). The device-info screen receives the most
     * recent such reply.
     */
    private JSONObject deviceInfo;

    /**
     * Listeners are registered before the first request goes out, so its reply reaches cmdSuccess
     * or cmdFail. If no session exists yet, onResume starts a login and loginSuccess sends the
     * same request again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_doorbell_setting);
        Bundle data = getIntent().getExtras();
        GLog.i(TAG, "onCreate");
        if (data != null) {
            device = (Device) data.getSerializable("device");
        }
        initView();
        DoorBellCatManager.getInstance().regEasyCmdListener(this);
        DoorBellCatManager.getInstance().setLoginListener(this);
        // Asks for the reply that carries sdFreeMB and sdTotalMB; its result fills the SD-card
        // line and deviceInfo.
        DoorBellCatManager.getInstance().EasyCmd(EasyCamCmd.ECformatCmd(512));
    }

    /**
     * Binds views and click handlers. The switch's starting state comes from the stored per-device
     * flag, which is false until a subscribe succeeds.
     */
    private void initView() {
        sharedPreferences = getSharedPreferences("DPS_INFO", android.content.Context.MODE_PRIVATE);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.door_bell_setting);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        mConnectingDlg = new ProgressDialog(this);
        sdInfo = (TextView) findViewById(R.id.sdInfo);
        doorBellName = (TextView) findViewById(R.id.doorBellName);
        did_content = (TextView) findViewById(R.id.did_content);
        mSDInfoLoading = (LoadingView) findViewById(R.id.sdInfo_loading);
        doorBell_wificonfig_layout = (RelativeLayout) findViewById(R.id.doorBell_wificonfig_layout);
        doorBell_device_layout = (RelativeLayout) findViewById(R.id.doorBell_device_layout);
        doorBell_resetpwd_layout = (RelativeLayout) findViewById(R.id.doorBell_reset_pwd_layout);
        doorBell_pir_layout = (RelativeLayout) findViewById(R.id.doorBell_pir_layout);
        doorBell_sdcard_layout = (RelativeLayout) findViewById(R.id.doorBell_sdcard_layout);
        doorBell_mirror_flip_layout = (RelativeLayout) findViewById(R.id.doorBell_mirror_flip_layout);
        doorBell_restore_layout = (RelativeLayout) findViewById(R.id.doorBell_restore_layout);
        doorBell_update_layout = (RelativeLayout) findViewById(R.id.doorBell_update_layout);
        doorBell_sync_time_layout = (RelativeLayout) findViewById(R.id.doorBell_sync_time_layout);
        doorBell_volume_layout = (RelativeLayout) findViewById(R.id.doorBell_volume_layout);
        loading = (LoadingView) findViewById(R.id.loading);
        pushBtn = (Switch) findViewById(R.id.pushBtn);
        // Checked subscribes (0) and unchecked unsubscribes (-1); subPush treats any value other
        // than 0 as unsubscribe.
        pushBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch v, boolean isChecked) {
                if (isChecked) {
                    subPush(0);
                } else {
                    subPush(-1);
                }
            }
        });
        // Key is "Check" followed by the device address, so each device keeps its own subscription
        // state.
        pushBtn.setChecked(sharedPreferences.getBoolean("Check" + device.getAddr(), false));
        doorBell_wificonfig_layout.setOnClickListener(this);
        doorBell_device_layout.setOnClickListener(this);
        doorBell_resetpwd_layout.setOnClickListener(this);
        doorBell_pir_layout.setOnClickListener(this);
        doorBell_sdcard_layout.setOnClickListener(this);
        doorBell_mirror_flip_layout.setOnClickListener(this);
        doorBell_restore_layout.setOnClickListener(this);
        doorBell_update_layout.setOnClickListener(this);
        doorBell_sync_time_layout.setOnClickListener(this);
        doorBell_volume_layout.setOnClickListener(this);
        // Name and address are shown as hints, so the fields read as empty text until the user
        // types.
        doorBellName.setHint(device.getName());
        did_content.setHint(device.getAddr());
    }

    /**
     * Subscribes or unsubscribes the device for push messages. With no stored token it only shows
     * a network toast, with no dialog and no network call. Otherwise the blocking API call runs on
     * a new thread, and the result is handled back on the UI thread.
     */
    private void subPush(final int subType) {
        final String DPS_token = sharedPreferences.getString("CAT_DPS_TOKEN", "");
        // An empty string is the default when no token has been saved, so this also covers a
        // missing key.
        if (DPS_token.equals("")) {
            Toast.makeText(this, R.string.please_check_current_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (subType == 0) {
            mConnectingDlg.setMessage(getString(R.string.cat_push_subs));
        } else {
            mConnectingDlg.setMessage(getString(R.string.cat_push_unsubs));
        }
        // The user can cancel the dialog with Back, but not by touching outside it. Cancelling
        // does not stop the worker thread, whose result is still handled.
        mConnectingDlg.setCancelable(true);
        mConnectingDlg.setCanceledOnTouchOutside(false);
        mConnectingDlg.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (subType == 0) {
                    // A return code of 0 counts as success; any other value is treated as failure.
                    // The channel comes from the manager, so subscribe and unsubscribe use the
                    // same one.
                    final int ret = EasyCamApi.getInstance().subscribeMessage(device.getAddr(), "WeHome", "DPS", DPS_token, device.getName(), DoorBellCatManager.getInstance().getmNotificationEventChannel());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnectingDlg.dismiss();
                            if (ret == 0) {
                                //订阅成功
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // The flag is written only on success. After a failure the stored
                                // state stays as it was, and the next launch shows that stored
                                // value.
                                editor.putBoolean("Check" + device.getAddr(), true);
                                editor.apply();
                                SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.cat_notice_suc), Toast.LENGTH_SHORT);
                            } else {
                                //订阅失败
                                SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.cat_notice_faild), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                } else {
                    // Unsubscribe takes the same address, token and channel as the subscribe call,
                    // but not the device name.
                    final int ret = EasyCamApi.getInstance().unSubscribe(device.getAddr(), "WeHome", "DPS", DPS_token, DoorBellCatManager.getInstance().getmNotificationEventChannel());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnectingDlg.dismiss();
                            if (ret == 0) {
                                //取消订阅成功
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("Check" + device.getAddr(), false);
                                editor.apply();
                                SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.successfully), Toast.LENGTH_SHORT);
                            } else {
                                //取消订阅失败
                                SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.failed), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The session handle is read once per tap. Every entry except Back returns early while it is
     * negative, so taps do nothing until a login has succeeded.
     */
    @Override
    public void onClick(View view) {
        int handle = DoorBellCatManager.getInstance().getSessionHandle();
        switch (view.getId()) {
            case R.id.backBtn:
                mBackToPrevious = true;
                finish();
                break;
            case R.id.doorBell_wificonfig_layout:
                if (handle < 0)
                    return;
                // Set before startActivity, so the onStop that follows keeps the session open for
                // the child screen.
                mBackToPrevious = true;
                Intent WifiConfigIntent = new Intent(this, DoorBellCatWifiConfigActivity.class);
                Bundle WifiConfigData = new Bundle();
                WifiConfigData.putString("devMac", device.getAddr());
                // The child screen receives this activity's tag under "class", telling it which
                // screen opened it.
                WifiConfigData.putString("class", TAG);
                WifiConfigIntent.putExtras(WifiConfigData);
                startActivity(WifiConfigIntent);
                break;
            case R.id.doorBell_device_layout:
                if (handle < 0)
                    return;
                mBackToPrevious = true;
                Intent deviceInfoIntent = new Intent(this, DoorBellCatDeviceInfoActivity.class);
                Bundle deviceInfoData = new Bundle();
                // Converts the org.json reply into a fastjson object so it can travel as a
                // Serializable extra. It may be null if no 512 reply has come yet.
                Serializable jsonObject = (Serializable) com.alibaba.fastjson.JSONObject.toJSON(deviceInfo);
                deviceInfoData.putSerializable("deviceInfo", jsonObject);
                deviceInfoIntent.putExtras(deviceInfoData);
                startActivity(deviceInfoIntent);
                break;

            case R.id.doorBell_reset_pwd_layout: //重置密码
                if (handle < 0)
                    return;
                mBackToPrevious = true;
                Intent pwdIntent = new Intent(this, DoorBellCatResetPwdActivity.class);
                Bundle pwdData = new Bundle();
                pwdData.putString("devMac", device.getAddr());
                pwdIntent.putExtras(pwdData);
                startActivity(pwdIntent);
                break;
            case R.id.doorBell_pir_layout:
                if (handle < 0)
                    return;
                mBackToPrevious = true;
                Intent pirIntent = new Intent(this, DoorBellCatPirActivity.class);
                Bundle pirData = new Bundle();
                pirData.putString("devMac", device.getAddr());
                pirIntent.putExtras(pirData);
                startActivity(pirIntent);
                break;
            case R.id.doorBell_sdcard_layout: {
                if (handle < 0)
                    return;
                // Formatting only runs after the user confirms. mBackToPrevious is left alone
                // because the dialog keeps this activity in front.
                new CustomerDialog(DoorBellCatSettingActivity.this, new CustomerDialog.onDialog() {

                    @Override
                    public void onDialogEnsure() {
                        // The reply comes back in cmdSuccess case 520 with formatRet and new
                        // capacities, or in cmdFail.
                        DoorBellCatManager.getInstance().EasyCmd(EasyCamCmd.ECformatCmd(520));
                    }

                    @Override
                    public void onDialogDismiss() {

                    }
                }, getString(R.string.sdcard_format_tip), getString(R.string.sdcard_format_tip2), getString(R.string.ok), getString(R.string.cancle)).show();
            }
            break;
            case R.id.doorBell_mirror_flip_layout:
                if (handle < 0)
                    return;
                mBackToPrevious = true;
                Intent imageSetIntent = new Intent(this, DoorBellCatMirrorAndFlipActivity.class);
                Bundle imageSetData = new Bundle();
                imageSetData.putString("devMac", device.getAddr());
                imageSetIntent.putExtras(imageSetData);
                startActivity(imageSetIntent);
                break;
            case R.id.doorBell_restore_layout: {
                if (handle < 0)
                    return;
                // A confirmed restore sends the command whose reply cmdSuccess handles in case
                // 519. A successful reply clears the stored subscription flag.
                new CustomerDialog(DoorBellCatSettingActivity.this, new CustomerDialog.onDialog() {
                    @Override
                    public void onDialogEnsure() {
                        DoorBellCatManager.getInstance().EasyCmd(EasyCamCmd.ECformatCmd(519));
                    }

                    @Override
                    public void onDialogDismiss() {

                    }
                }, getString(R.string.restore_factory_tip), getString(R.string.restore_factory_tip2), getString(R.string.ok), getString(R.string.cancle)).show();
            }
            break;
            case R.id.doorBell_sync_time_layout:
                if (handle < 0)
                    return;
                new CustomerDialog(DoorBellCatSettingActivity.this, new CustomerDialog.onDialog() {
                    @Override
                    public void onDialogEnsure() {
                        // getOffset includes any daylight-saving shift at the current instant and
                        // returns milliseconds; dividing by 1000 gives seconds. For example, UTC+8
                        // gives 28800000 / 1000 = 28800, and UTC-5 gives -18000.
                        TimeZone timeZona = TimeZone.getDefault();
                        GLog.i("mtmt GMT" + (timeZona.getOffset(System.currentTimeMillis()) / 1000));
                        // The request is built by hand as {"cmdId":513,"timeZone":<seconds>}, not
                        // through ECformatCmd, because it carries an extra field.
                        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                        jsonObject.put("cmdId", 513);
                        jsonObject.put("timeZone", timeZona.getOffset(System.currentTimeMillis()) / 1000);
                        GLog.i("mtmt:" + jsonObject.toJSONString());
                        DoorBellCatManager.getInstance().EasyCmd(jsonObject.toJSONString());
                    }

                    @Override
                    public void onDialogDismiss() {

                    }
                }, getString(R.string.sync_time_tip), getString(R.string.sync_time_tip1), getString(R.string.ok), getString(R.string.cancle)).show();
                break;
            case R.id.doorBell_update_layout:
                if (handle < 0)
                    return;
                new CustomerDialog(DoorBellCatSettingActivity.this, new CustomerDialog.onDialog() {
                    @Override
                    public void onDialogEnsure() {
                    }

                    @Override
                    public void onDialogDismiss() {

                    }
                }, getString(R.string.update_tip), getString(R.string.update_tip2), getString(R.string.ok), getString(R.string.cancle)).show();
                break;
            case R.id.doorBell_volume_layout:
                if (handle < 0)
                    return;
                mBackToPrevious = true;
                // The volume screen gets no extras, unlike the other child screens, which receive
                // the device address.
                startActivity(new Intent(this, DoorBellCatVolumeSettingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The flag is set after super, but onStop runs later, after this method has returned, so the
     * session is still kept.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mBackToPrevious = true;
    }

    /**
     * Returning from a child screen clears the flag, so a later trip to the background logs out
     * again. A negative handle means there is no session: a login starts, and the spinner stays
     * until loginSuccess or loginFail hides it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mBackToPrevious = false;
        CatVideoPlayManager.getInstance(this).setNeedShow(false);
        if (DoorBellCatManager.getInstance().getSessionHandle() < 0) {
            DoorBellCatManager.getInstance().Login();
            loading.setVisibility(View.VISIBLE);
        }
        GLog.i("CatSession->DoorBellCatSettingActivity:" + DoorBellCatManager.getInstance().getSessionHandle());
    }

    /**
     * Only a stop that was not caused by in-app navigation ends the session. The handle is then
     * reset to -1, so the next onResume logs in again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!mBackToPrevious) {
            EasyCamApi.getInstance().logOut(DoorBellCatManager.getInstance().getSessionHandle());
            DoorBellCatManager.getInstance().setSessionHandle(-1);
        }
    }

    /**
     * Clears the manager's single login-listener slot and removes this activity from its command
     * listeners, so later replies no longer reach a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoorBellCatManager.getInstance().setLoginListener(null);
        DoorBellCatManager.getInstance().unregEasyCmdListener(this);
    }

    /**
     * Called off the UI thread. Replies without a "result" field are ignored apart from a 512 reply
     * being stored in deviceInfo. A JSONException from a missing field is only printed, so the affected
     * view keeps its old text or spinner.
     */
    @Override
    public void cmdSuccess(final int cmdId, int result, final JSONObject obj) {
        // Stored before the result check, so deviceInfo keeps the latest reply of this kind even
        // when it reports a failure.
        if (cmdId == 512) {
            deviceInfo = obj;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result used below is read from the reply itself, not from the result
                // parameter.
                if (obj.has("result")) {
                    try {
                        int result = obj.getInt("result");
                        switch (cmdId) {
                            case 519: {
                                if (result == 0) {
                                    //恢复出厂设置成功
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("Check" + device.getAddr(), false);
                                    editor.apply();
                                    SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.cat_restore_factory_success), Toast.LENGTH_SHORT);
                                } else {
                                    //恢复出厂设置失败
                                    SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.cat_restore_factory_fail), Toast.LENGTH_SHORT);
                                }
                            }
                            break;
                            case 512: {
                                // Starts as the failure text and is replaced only when result is
                                // 0.
                                String sdInfoStr = getString(R.string.failed);
                                if (result == 0) {
                                    int freeCapacity = obj.getInt("sdFreeMB");
                                    int totalCapacity = obj.getInt("sdTotalMB");
                                    // A free size of -1 marks a missing card. For example, 1024
                                    // free and 30000 total gives "1024MB/30000MB", while free -1
                                    // shows the no-card text.
                                    sdInfoStr = (freeCapacity != -1) ? (freeCapacity + "MB/" + totalCapacity + "MB") : getString(R.string.no_sdcard);
                                }
                                mSDInfoLoading.setVisibility(View.GONE);
                                sdInfo.setHint(sdInfoStr);
                            }
                            break;
                            case 520: {
                                // Read before result is checked, so a reply without formatRet
                                // throws, skips every branch and leaves the SD line unchanged.
                                int formatRet = obj.getInt("formatRet");
                                if (result == 0) {
                                    // 0 shows the new capacities; -1 and -2 each have their own
                                    // toast; any other value counts as a failed format.
                                    switch (formatRet) {
                                        case 0:
                                            //格式化成功
                                            String sdInfoStr = obj.getString("sdFreeMB") + "MB/" + obj.getString("sdTotalMB") + "MB";
                                            sdInfo.setHint(sdInfoStr);
                                            break;
                                        case -1:
                                            //no sd card
                                            SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT);
                                            break;
                                        case -2:
                                            //sdcard unmount
                                            SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.cat_sd_unmounted), Toast.LENGTH_SHORT);
                                            break;
                                        default:
                                            //格式化失败
                                            SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.format_card_fail), Toast.LENGTH_SHORT);
                                            break;
                                    }
                                } else {
                                    //格式化失败
                                    SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.format_card_fail), Toast.LENGTH_SHORT);
                                }
                            }
                            break;
                            case 513:
                                // The toast is shown only while this screen is still the active
                                // one; if the user has already moved on, the reply is dropped
                                // silently.
                                if (!mBackToPrevious) {
                                    if (result == 0) {
                                        GLog.i(TAG, "  设备返回：");
                                        SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.sync_time_success), Toast.LENGTH_SHORT);
                                    } else {
                                        SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.sync_time_fail), Toast.LENGTH_SHORT);
                                    }
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Failures for the four handled commands end the SD spinner or show a toast; other command ids
     * are ignored. The error code and message are not used.
     */
    @Override
    public void cmdFail(final int cmdId, int errorCode, JSONObject errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (cmdId) {
                    case 512:
                        mSDInfoLoading.setVisibility(View.GONE);
                        sdInfo.setHint(getString(R.string.failed));
                        break;
                    case 520:
                        SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.format_card_fail), Toast.LENGTH_SHORT);
                        break;
                    case 519:
                        SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.cat_restore_factory_fail), Toast.LENGTH_SHORT);
                        break;
                    case 513:
                        SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.sync_time_fail), Toast.LENGTH_SHORT);
                        break;
                }
            }
        });
    }

    /**
     * Once a session exists, the capacity request is sent again, so the SD line fills in even if
     * the request from onCreate was made before login.
     */
    @Override
    public void loginSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DoorBellCatManager.getInstance().EasyCmd(EasyCamCmd.ECformatCmd(512));
                loading.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Only hides the spinner and shows a toast. No retry is made, so the session stays absent
     * until the next onResume.
     */
    @Override
    public void loginFail(int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.INVISIBLE);
                SystemUtil.toast(DoorBellCatSettingActivity.this, getString(R.string.pppp_status_connect_failed), Toast.LENGTH_SHORT);
            }
        });
    }
}
