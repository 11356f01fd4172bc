/*
 * Shows and edits the settings of one doorbell, which arrives in the intent as a serialized
 * Device. The screen registers with the shared PPCSDevManager for command replies and with
 * RTPushDoorBellManager for push-subscription results, then asks for the subscription state and
 * the SD card info. Tapping a row either opens another doorbell screen or, after a confirm dialog,
 * sends a time sync, SD format, factory restore or update command tagged with the seq from
 * registration. The callbacks switch to the UI thread to update the SD card text or the push
 * switch, or to show a toast. The sdStatus value from the latest SD reply decides whether
 * formatting is offered, and onDestroy removes both listeners.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.p2p.push.RTPushDoorBellManager;
import com.p2p.push.RTPushSubscribeListener;
import com.p2p.rtdoobell.AVIOCmdPacket;
import com.p2p.rtdoobell.PPCSCmdListener;
import com.p2p.rtdoobell.PPCSDevManager;

public class DoorBellRTSettingActivity extends BaseActivity implements PPCSCmdListener,RTPushSubscribeListener,View.OnClickListener{
    private static final String TAG = DoorBellRTSettingActivity.class.getSimpleName();
    private TextView sdInfo,doorBellName,did_content;
    private LoadingView mSDInfoLoading;
    private PPCSDevManager ppcsDev = null;
    /**
     * Returned by regPPCSCmdListener and passed with each device command, such as getSDCardInfo,
     * syncTime and sdcardFromat.
     */
    private int seq = 0;
    private RelativeLayout doorBell_wificonfig_layout, doorBell_device_layout, doorBell_camera_device_layout, doorBell_sync_time_layout,
            doorBell_sdcard_layout, doorBell_restore_layout, doorBell_update_layout;
    private RTPushDoorBellManager pushDoorBellManager;
    private Switch pushBtn;
    /**
     * Holds the status of the latest WiPN_Query step and is reset to false by the three
     * initialize/token steps; when the switch is turned on while it is false, the subscription is
     * checked again before subscribing.
     */
    private boolean isQuessSuccess = false;
    private Device device;
    /**
     * Stays -1 until a code 102 reply parses as an ok JSON; only 1 or 3 open the format dialog,
     * and any other value shows a toast.
     */
    private int sdStatus = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_setting);
        initView();
        pushDoorBellManager = RTPushDoorBellManager.getInstance(this);
        // Set before initData so the result of the first subscription check reaches
        // rtPushSubscribeResult.
        pushDoorBellManager.setRTPushSubscribeListener(this);
        ppcsDev = PPCSDevManager.getInstance();
        seq = ppcsDev.regPPCSCmdListener(this);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            device = (Device) bundle.getSerializable("device");
            GLog.d(TAG ,"getDevice ======= "+device+"  ");
            // Name and address go into hints, which the TextViews show only while their own text
            // is empty.
            doorBellName.setHint(device.getName());
            did_content.setHint(device.getAddr());
        }
        // Runs after device is read from the extras, because the subscription check uses its
        // address.
        initData();
    }

    private void initData(){
        // The answer arrives in rtPushSubscribeResult at the WiPN steps; the SD reply arrives in
        // ppcsCmdCallBcakSuccess under code 102.
        pushDoorBellManager.ckeckSubscribe(device.getAddr());
        ppcsDev.getSDCardInfo(seq);
    }

    private void initView(){
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title)).setText(R.string.door_bell_setting);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        sdInfo = (TextView) findViewById(R.id.sdInfo);
        doorBellName = (TextView) findViewById(R.id.doorBellName);
        did_content = (TextView) findViewById(R.id.did_content);
        mSDInfoLoading = (LoadingView)findViewById(R.id.sdInfo_loading);
        doorBell_wificonfig_layout = (RelativeLayout) findViewById(R.id.doorBell_wificonfig_layout);
        doorBell_device_layout = (RelativeLayout) findViewById(R.id.doorBell_device_layout);
        doorBell_camera_device_layout = (RelativeLayout) findViewById(R.id.doorBell_camera_layout);
        doorBell_sync_time_layout = (RelativeLayout) findViewById(R.id.doorBell_sync_time_layout);
        doorBell_sdcard_layout = (RelativeLayout) findViewById(R.id.doorBell_sdcard_layout);
        doorBell_restore_layout = (RelativeLayout) findViewById(R.id.doorBell_restore_layout);
        doorBell_update_layout = (RelativeLayout) findViewById(R.id.doorBell_update_layout);
        pushBtn = (Switch) findViewById(R.id.pushBtn);
        // The switch only starts a request; its final checked state is set by
        // rtPushSubscribeResult from the subscribe or unsubscribe outcome.
        pushBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch button, boolean isChecked) {
                if(isChecked){
                    if(!isQuessSuccess) {
                        pushDoorBellManager.ckeckSubscribe(device.getAddr());
                    }
                    pushDoorBellManager.subscribe(device.getAddr());
                }else {
                    pushDoorBellManager.unSubscribe(device.getAddr());
                }
            }
        });
        doorBell_wificonfig_layout.setOnClickListener(this);
        doorBell_device_layout.setOnClickListener(this);
        doorBell_camera_device_layout.setOnClickListener(this);
        doorBell_sync_time_layout.setOnClickListener(this);
        doorBell_sdcard_layout.setOnClickListener(this);
        doorBell_restore_layout.setOnClickListener(this);
        doorBell_update_layout.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doorBell_wificonfig_layout:
                Intent intent = new Intent(this, DoorBellRTWifiConfigActivity.class);
                Bundle bundle = new Bundle();
                // Passes this class's simple name under "class" to the Wi-Fi config screen.
                bundle.putString("class", TAG);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.doorBell_device_layout:
                startActivity(new Intent(this, DoorBellRTDeviceInfoActivity.class));
                break;
            case R.id.doorBell_camera_layout:
                startActivity(new Intent(this, DoorBellRTCameraInfoActivity.class));
                break;
            case R.id.doorBell_sync_time_layout:
                // Time sync, format, restore and update are each sent only from onDialogEnsure;
                // dismissing a dialog sends nothing.
                new CustomerDialog(this, new CustomerDialog.onDialog() {
                            @Override
                            public void onDialogEnsure() {
                                ppcsDev.syncTime(seq);
                            }

                            @Override
                            public void onDialogDismiss() {
                            }
                        }, getString(R.string.sync_time_tip),
                        getString(R.string.sync_time_tip1), getString(R.string.ok),
                        getString(R.string.cancle)).show();
                break;
            case R.id.doorBell_sdcard_layout:
                // Example: before any SD reply, sdStatus is -1, so tapping here shows the
                // sd_card_except toast instead of the format dialog.
                if(sdStatus == 1 || sdStatus == 3) {
                    new CustomerDialog(this, new CustomerDialog.onDialog() {
                                @Override
                                public void onDialogEnsure() {
                                    ppcsDev.sdcardFromat(seq);
                                }

                                @Override
                                public void onDialogDismiss() {
                                }
                            }, getString(R.string.sdcard_format_tip),
                            getString(R.string.sdcard_format_tip2), getString(R.string.ok),
                            getString(R.string.cancle)).show();
                }else {
                    SystemUtil.toast(this, getString(R.string.sd_card_except), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.doorBell_restore_layout:
                new CustomerDialog(this, new CustomerDialog.onDialog() {
                    @Override
                    public void onDialogEnsure() {
                        ppcsDev.restoryFactory(seq);
                    }

                    @Override
                    public void onDialogDismiss() {
                    }
                }, getString(R.string.restore_factory_tip),
                        getString(R.string.restore_factory_tip2), getString(R.string.ok),
                        getString(R.string.cancle)).show();
                break;
            case R.id.doorBell_update_layout:
                new CustomerDialog(this, new CustomerDialog.onDialog() {
                    @Override
                    public void onDialogEnsure() {
                        ppcsDev.updateDevice(seq);
                    }

                    @Override
                    public void onDialogDismiss() {
                    }
                }, getString(R.string.update_tip),
                        getString(R.string.update_tip2), getString(R.string.ok),
                        getString(R.string.cancle)).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ppcsDev.unregPPCSCmdListener(this);
        // Clears the push listener so the singleton no longer calls this finished activity.
        pushDoorBellManager.setRTPushSubscribeListener(null);

    }

    @Override
    public void rtPushSubscribeResult(final RTPushDoorBellManager.SubscribleStep step, final boolean status, final int ret) {
        GLog.i(TAG ,"step:"+step+"  status:"+status+" ret:"+ret);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch(step){
                    case NDT_PPCS_Initialize:
                        isQuessSuccess = false;
                        break;
                    case DPS_Initialize:
                        isQuessSuccess = false;
                        break;
                    case DPS_TokenAcquire:
                        isQuessSuccess = false;
                        break;
                    // Only this step can set isQuessSuccess to true.
                    case WiPN_Query:
                        isQuessSuccess = status;
                        break;
                    case WiPN_Subscribe:
                        if(status) {
                            if (ret == 1000) {
                                pushBtn.setChecked(true);
                            } else if (ret == 1001) {
                                pushBtn.setChecked(false);
                            }
                        }else {
                            pushBtn.setChecked(false);
                        }
                        break;
                    // Example: ChkSubscribe with status true and ret 1001 unchecks the switch even
                    // if the user had just turned it on.
                    case WiPN_ChkSubscribe:
                        if(status) {
                            if (ret == 1000) {
                                pushBtn.setChecked(true);
                            } else if (ret == 1001) {
                                pushBtn.setChecked(false);
                            }
                        }else {
                            pushBtn.setChecked(false);
                        }
                        break;
                    case WiPN_UnSubscribe:
                        if(status) {
                            if (ret == 1000) {
                                pushBtn.setChecked(true);
                            } else if (ret == 1001) {
                                pushBtn.setChecked(false);
                            }
                        }else {
                            pushBtn.setChecked(false);
                        }
                        break;
                }
            }
        });

    }

    /**
     * Returns the parsed reply only when the payload is non-empty, parses to a JSON object and has
     * result "ok"; otherwise it returns null. The bytes are decoded with the platform default
     * charset. Example: {"result":"fail"} gives null.
     */
    private JSONObject dataIsAvaiable(AVIOCmdPacket packet){
        JSONObject jsonObject = null;
        if(packet.getCmdLength() == 0){
            return null;
        }
        String data = new String(packet.getCmdData());
        GLog.i(TAG,"data:"+data);
        jsonObject = JSONObject.parseObject(data);
        // A reply with no "result" key returns null.
        if(jsonObject == null || !"ok".equals(jsonObject.getString("result"))){
            return null;
        }
        return jsonObject;
    }
    @Override
    public void ppcsCmdCallBcakSuccess(final AVIOCmdPacket packet) {
        GLog.i(TAG,"cmdCode:"+packet.getCmdCode()+"   getCmdLength:"+packet.getCmdLength());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = dataIsAvaiable(packet);
                // Defaults to the failed text, so a code 102 reply that does not validate shows
                // "failed".
                String infoStr = getString(R.string.failed);
                switch ((int)packet.getCmdCode()){
                    // Shows the success toast without looking at the payload.
                    case 1000:
                        SystemUtil.toast(DoorBellRTSettingActivity.this,getString(R.string.restore_factory_success),Toast.LENGTH_SHORT);
                        break;
                    case 102:
                        // Example:
                        // {"result":"ok","sdstatus":1,"freesize":"512","totolsize":"1024"} shows
                        // "512MB/1024MB"; the key spelling "totolsize" must match the device
                        // reply.
                        if(jsonObject != null) {
                            sdStatus = jsonObject.getIntValue("sdstatus");
                            switch (sdStatus) {
                                case 2:
                                    infoStr = getString(R.string.bad_card);
                                    break;
                                case 3:
                                    infoStr = getString(R.string.format_card);
                                    break;
                                case 1:
                                    infoStr = jsonObject.getString("freesize") + "MB/" + jsonObject.getString("totolsize") + "MB";
                                    break;
                                default:
                                    infoStr = getString(R.string.no_sdcard);
                                    break;
                            }
                        }
                        // Runs even when jsonObject is null, so the spinner always stops; sdStatus
                        // then keeps its previous value.
                        mSDInfoLoading.setVisibility(View.GONE);
                        sdInfo.setHint(infoStr);
                        break;
                    case 302:
                        // An empty or non-ok reply counts as a format failure.
                        if(jsonObject == null){
                            SystemUtil.toast(DoorBellRTSettingActivity.this, getString(R.string.format_card_fail),Toast.LENGTH_SHORT);
                        }else{
                            SystemUtil.toast(DoorBellRTSettingActivity.this, getString(R.string.format_card_success),Toast.LENGTH_SHORT);
                        }
                        break;
                    case 313:
                        // Like code 1000, this reports success without checking the payload.
                        SystemUtil.toast(DoorBellRTSettingActivity.this, getString(R.string.sync_time_success),Toast.LENGTH_SHORT);
                        break;
                }
            }
        });
    }

    @Override
    public void ppcsCmdCallBcakFail(final int cmdCode,final int errorRet) {
        GLog.i(TAG,"cmdCode:"+cmdCode+"   errorRet:"+errorRet);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (cmdCode){
                    case 102:
                        mSDInfoLoading.setVisibility(View.GONE);
                        sdInfo.setHint(getString(R.string.failed));
                        break;
                    case 1000:
                        SystemUtil.toast(DoorBellRTSettingActivity.this,getString(R.string.restore_factory_fail),Toast.LENGTH_SHORT);
                        break;
                    case 302:
                        SystemUtil.toast(DoorBellRTSettingActivity.this, getString(R.string.format_card_fail),Toast.LENGTH_SHORT);
                        break;
                    case 313:
                        SystemUtil.toast(DoorBellRTSettingActivity.this, getString(R.string.sync_time_fail),Toast.LENGTH_SHORT);
                        break;
                }
            }
        });

    }

}
