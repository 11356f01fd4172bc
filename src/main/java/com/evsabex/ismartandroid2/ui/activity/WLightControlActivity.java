/*
 * Screen that controls one dimmable light or a group of lights. onCreate reads the Device from the
 * "deviceinfo" extra. initView wires the views and decides whether the device is a group. loadData
 * turns the model, or each group member, into an IDevice bound to its gateway address and stores
 * it in lightGroupsModel. Every user action (tap on the light area, night-light button, brightness
 * drag, shake, timer popup) is sent to each WLightControl in that list. Status comes back only
 * from the first entry, through onSuccess and onFail, and callbackSet redraws it on the UI thread.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.WLightControl;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.WLightControlStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.ShakeListener;
import com.evsabex.ismartandroid2.ui.widge.TimerPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class WLightControlActivity extends BaseActivity implements View.OnClickListener, DeviceListener<Status> {


    private TextView mainTitle = null;
    private ImageButton backbtn = null;
    private iSmartApplication isapp;
    private ImageView imgSignal = null;
    private Button timingBtn = null;
    private SeekBar seekBar = null;
    private LinearLayout notificationLy = null;
    private LinearLayout controlLin = null;
    private RelativeLayout controlRel = null;
    private RelativeLayout nightLight = null;

    private TimerPopupWindow timerPopupWindow = null;
    /**
     * Filled by loadData with one entry for a single light or one entry per group member. Every
     * command loops over this list, but only index 0 is started for status in onResume.
     */
    private List<IDevice> lightGroupsModel = new ArrayList<IDevice>();
    /**
     * Timer value shared by status updates in callbackSet and the timer popup. The popup opens
     * with this value and writes the chosen value back on dismiss.
     */
    private int timer = 0;
    private Device deviceModel;
    private boolean isLightGroup = false;
    /**
     * True only while the user's finger is on the seek bar. It stops status updates from moving
     * the bar, and it lets only user drags send brightness to the lights.
     */
    private boolean isUserTouchBright = false;
    /**
     * Last on/off state from a successful status, forced to false on failure. A tap on the light
     * area after a failure therefore sends turnOn.
     */
    private boolean isOn = false;
    private ShakeListener mShakeListener;//摇一摇监听


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wlight);
        isapp = (iSmartApplication) getApplication();

        // The Intent must carry extras with "deviceinfo", because initView reads the model's name
        // and type straight away.
        deviceModel = (Device) getIntent().getExtras().getSerializable("deviceinfo");
        initView();
        loadData();
        //创建摇一摇监听器
        mShakeListener = new ShakeListener(getApplicationContext(), isapp);
        mShakeListener.setOnShakeListener(onShakeListener);

    }


    private void initView() {
        mainTitle = (TextView) findViewById(R.id.mainTitle);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        backbtn = (ImageButton) findViewById(R.id.backBtn);
        timingBtn = (Button) findViewById(R.id.timingBtn);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        controlLin = (LinearLayout) findViewById(R.id.layout_content);
        controlRel = (RelativeLayout) findViewById(R.id.rgb_light_rel);
        nightLight = (RelativeLayout) findViewById(R.id.night_light);
        nightLight.setVisibility(View.VISIBLE);

        nightLight.setOnClickListener(this);
        mainTitle.setText(deviceModel.getName());
        // Device type 63264 marks a group. loadData then casts the model to DeviceGroup, and the
        // top button becomes an edit button instead of the timer.
        if (deviceModel.getDevicetype() == 63264) {
            this.isLightGroup = true;
            timingBtn.setText(R.string.edit);
            timingBtn.setVisibility(View.VISIBLE);
        }
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        timingBtn.setOnClickListener(this);
        backbtn.setOnClickListener(this);
        controlRel.setOnClickListener(this);
    }

    private void loadData() {
        // Cleared first so a repeated call does not duplicate devices.
        lightGroupsModel.clear();
        if (isLightGroup) {
            DeviceGroup lightGroup = (DeviceGroup) deviceModel;
            List<Device> members = lightGroup.getMembers(this);
            for (Device dev : members) {
                String addr = null;
                // A member with no gateway is still built, with a null address.
                Device gateway = RoomManager.getInstance(this).searchGatewayByDeviceId(dev.getId());
                if (null != gateway) {
                    addr = gateway.getAddr();
                }
                lightGroupsModel.add(DeviceFactory.buildDevice(dev, addr));
            }
        } else {
            String addr = null;
            Device gateway = RoomManager.getInstance(this).searchGatewayByDeviceId(deviceModel.getId());
            if (null != gateway) {
                addr = gateway.getAddr();
            }
            IDevice light = DeviceFactory.buildDevice(deviceModel, addr);
            lightGroupsModel.add(light);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first device gets this activity as its listener, so for a group the screen
        // shows that one member's status.
        if (lightGroupsModel.size() > 0) {
            lightGroupsModel.get(0).setListener(this);
            lightGroupsModel.get(0).startStatus();
        }
        mShakeListener.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShakeListener.stop();
        // Stops status for every WLightControl in the list, not just the one started in onResume.
        for (IDevice device : lightGroupsModel) {
            if (device instanceof WLightControl) {
                ((WLightControl) (device)).stopStatus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.timingBtn:
                if (deviceModel.getDevicetype() == 63264) {
                    Intent intent = new Intent(WLightControlActivity.this, LightGroupEditActivity.class);
                    intent.putExtra("isOtherControlPage", true);
                    Bundle data = new Bundle();
                    data.putSerializable("deviceinfo", deviceModel);
                    intent.putExtras(data);
                    // Opens the group editor with request code 100, passing the same model under
                    // "deviceinfo".
                    startActivityForResult(intent, 100);
                    if (isLightGroup) {

                    }
                } else {
                    if (timerPopupWindow == null) {
                        timerPopupWindow = new TimerPopupWindow(this);
                    }
                    GLog.i("xgw", "----timer=" + timer);
                    // The popup starts from the timer last reported by status or last chosen here.
                    timerPopupWindow.show(timingBtn, timer);
                    // The listener is registered after show and replaced on every tap. On dismiss
                    // the chosen value is stored in timer and sent to every WLightControl.
                    timerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            timer = timerPopupWindow.getTimer();
                            GLog.i("xgw", "----timer=" + timer);
                            for (IDevice devicel : lightGroupsModel) {
                                if (devicel instanceof WLightControl) {
                                    ((WLightControl) devicel).setTimer(timer);
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.rgb_light_rel:
                for (IDevice devicel : lightGroupsModel) {
                    boolean isDeviceInstance = devicel instanceof WLightControl;
                    GLog.i("olife", "-rgb_light_rel--=" + isDeviceInstance);
                    if (isDeviceInstance) {
                        // The toggle direction comes from the shared isOn, so all group members
                        // get the same command even if their own states differ.
                        if (isOn) {
                            ((WLightControl) (devicel)).turnOff(0);
                        } else {
                            ((WLightControl) (devicel)).turnOn(0);
                        }
                    }

                }
                InteractionUtils.vibrator(this.getApplicationContext());
                break;
            case R.id.night_light:
                for (IDevice devicel : lightGroupsModel) {
                    boolean isDeviceInstance = devicel instanceof WLightControl;
                    GLog.i("olife", "-night_light--=" + isDeviceInstance);
                    if (isDeviceInstance) {
                        ((WLightControl) (devicel)).nightLight();
                    }
                }
                InteractionUtils.vibrator(this.getApplicationContext());
            default:
                break;
        }
    }

    @Override
    public void onSuccess(final Status status) {
        // Device callbacks may arrive off the UI thread, so views are only touched inside
        // runOnUiThread. Statuses that are not WLightControlStatus are ignored.
        runOnUiThread(new Runnable() {
            public void run() {
                if (status instanceof WLightControlStatus) {
                    callbackSet(true, (WLightControlStatus) status);
                }
            }
        });
    }

    @Override
    public void onFail(final Status status) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (status instanceof WLightControlStatus) {
                    callbackSet(false, (WLightControlStatus) status);
                }
            }
        });
    }

    /**
     * On success, isOn, timer and the signal icon come from the status and the notification is
     * hidden. On failure, the light is treated as off, the signal shows level 0 and the
     * notification slides in. Both paths then redraw the seek bar and background.
     */
    private void callbackSet(boolean success, WLightControlStatus status) {
        if (success) {
            isOn = status.isOn();
            timer = status.getTimer();
            imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
            hideNotification();
        } else {
            isOn = false;
            imgSignal.setImageResource(ImageUtil.signalDrawble(0));
            showNotification(-1.0f, 0.0f, true);
        }
        //设置滑动条，背景颜色
        setResultSeekBarProgpress(status);
    }

    /**
     * 设置控制区背景和seekbar的progress
     *
     * @param status
     */
    private void setResultSeekBarProgpress(WLightControlStatus status) {
        // While the user drags, an incoming status would jump the thumb back. The whole update is
        // skipped, background included.
        if (isUserTouchBright) {
            return;
        }

        // Progress must be set before getCurrentBgColor runs, because the colour is computed from
        // the seek bar rather than from the status.
        int progress = status.getBrightness();
        seekBar.setProgress(progress);
        int bgColor = getCurrentBgColor(status.isOn());
        controlLin.setBackgroundColor(bgColor);
    }


    private void showNotification(float fromY, float toY, boolean isShow) {
        // Both guards make repeated calls do nothing once the panel is already in the wanted
        // state. A stream of failures therefore animates the panel only once.
        if (isShow && notificationLy.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!isShow && notificationLy.getVisibility() == View.GONE) {
            return;
        }
        // Offsets are multiples of the panel's own height. (-1, 0) slides it down from one height
        // above, and hideNotification's (0, -1) slides it back up.
        Animation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF,
                toY);
        mHiddenAction.setDuration(1000);
        mHiddenAction.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(mHiddenAction);
        // Visibility is set right after the animation starts, so a hidden panel becomes GONE at
        // once.
        if (isShow) {
            notificationLy.setVisibility(View.VISIBLE);
        } else {

            notificationLy.setVisibility(View.GONE);
        }
    }

    private void hideNotification() {
        if (notificationLy.getVisibility() == View.VISIBLE) {
            showNotification(0.0f, -1.0f, false);
        }
    }

    private ShakeListener.OnShakeListener onShakeListener = new ShakeListener.OnShakeListener() {
        @Override
        public void onShake() {
            InteractionUtils.vibrator(getApplicationContext());
            // deviceIsOn ends up as the on state reported by getStatus of the last WLightControl
            // in the list. Every light then gets the opposite command.
            boolean deviceIsOn = false;
            if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
                for (IDevice device : lightGroupsModel) {
                    if (device instanceof WLightControl) {
                        deviceIsOn = ((WLightControl) device).getStatus().isOn();
                    }
                }
            }
            if (deviceIsOn) {
                for (IDevice device : lightGroupsModel) {
                    if (device instanceof WLightControl) {
                        ((WLightControl) device).turnOff(0);
                    }
                }
            } else {
                for (IDevice device : lightGroupsModel) {
                    if (device instanceof WLightControl) {
                        ((WLightControl) device).turnOn(0);
                    }
                }

            }
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouchBright = false;
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(getApplicationContext());
            isUserTouchBright = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls from setResultSeekBarProgpress also fire this callback. The flag
            // keeps those values from being sent back to the lights.
            if (!isUserTouchBright) {
                return;
            }
            // Each progress step is sent to every light via setColor.
            for (IDevice device : lightGroupsModel) {
                if (device instanceof WLightControl) {
                    ((WLightControl) device).setColor(progress);
                }
            }
            // The background is drawn in the "on" colour while dragging, whatever the last status
            // said.
            int color = getCurrentBgColor(true);
            controlLin.setBackgroundColor(color);
        }
    };

    /**
     * Maps seek bar progress to a background colour. Progress 0 gives grey 53,53,53. Positive
     * progress gives 255,241,165 with alpha = 255 * progress / max; for example, 50 of 100 gives
     * alpha 127. isOn false overrides everything with the same grey.
     */
    private int getCurrentBgColor(boolean isOn) {
        // Float division is used here, because integer division would give 0 for every progress
        // below max.
        float a = (float) seekBar.getProgress() / (float) seekBar.getMax();
        int red = 255;
        int green = 241;
        int blue = 90;
        int color = Color.rgb(red, green, blue);
        // Negative progress keeps the initial colour 255,241,90.
        if (seekBar.getProgress() < 0) {
            color = Color.rgb(red, green, blue);
        } else if (seekBar.getProgress() == 0) {
            // 定值不变
            red = 53;
            green = 53;
            blue = 53;
            color = Color.rgb(red, green, blue);
        } else {
            int alpha = (int) (255 * a);
            red = 255;
            green = 241;
            blue = 165;
            color = Color.argb(alpha, red, green, blue);
        }
        if (!isOn) {
            green = blue = red = 53;
            color = Color.rgb(red, green, blue);
        }
        return color;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the activity's shake callback before dropping the ShakeListener reference.
        mShakeListener.setOnShakeListener(null);
        mShakeListener = null;
    }
}
