/*
 * Controls one white/yellow dimmable light, or a group of them, described by a Device passed in
 * the intent extras under "deviceinfo". onCreate sets up the views, then loadData builds one
 * IDevice per light through DeviceFactory, using the gateway address that RoomManager finds.
 * onResume makes this activity the status listener of the first device only and starts its status
 * updates; onPause stops status on every device. Status results arrive through onSuccess or onFail
 * and go through callbackSet onto the UI thread, which updates the signal icon, the failure
 * banner, the sliders and the background. Slider drags, taps and shake gestures send the same
 * command to every device in lightGroupsModel.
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
import com.ixdelor.ismartandroid2.device.YWLight;
import com.ixdelor.ismartandroid2.device.YWLightControl;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.YWLightControlStatus;
import com.ixdelor.ismartandroid2.response.YwLightStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.ShakeListener;
import com.evsabex.ismartandroid2.ui.widge.TimerPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class YWLightActivity extends BaseActivity implements View.OnClickListener, DeviceListener<Status> {
    private ImageButton backBtn;
    private Button timingBtn = null;
    private TimerPopupWindow timerPopupWindow = null;
    /**
     * The brightness slider's progress plus minProgerss (11) is the total white+yellow level sent
     * to a YWLight, and the reverse conversion subtracts it again; timer holds the last timer
     * value from a YWLightControlStatus or from the popup.
     */
    private int timer = 0, minProgerss = 11;
    /**
     * isOn is the last on/off state reported by a status callback, and the on/off tap sends
     * turnOff or turnOn based on it.
     */
    private boolean isUserTouch = false, isOn,
            isLightGroup = false;//是否是组，默认不是组
    public ImageView imgSignal;
    /**
     * For a single device the list holds exactly one entry; loadData clears and rebuilds it.
     */
    private List<IDevice> lightGroupsModel = new ArrayList<IDevice>();//注意：如果是组，那么里面就包含了组内所有设备

    private iSmartApplication isapp;
    private Device deviceModel;
    private SeekBar lightSeekbar, yellowSeekbar;
    private LinearLayout notificationLy;
    private LinearLayout controlLin;
    private RelativeLayout controlRel;
    /**
     * These flags are set only while a finger is on the matching slider. They let slider changes
     * send commands, and they stop incoming status from moving the sliders.
     */
    private boolean isUserTouchBright = false, isUserTouchYellow = false;

    private ShakeListener mShakeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ywlight);
        isapp = (iSmartApplication) getApplication();
        Bundle bundle = getIntent().getExtras();
        // init must run before loadData, because loadData reads isLightGroup, which init sets from
        // this model.
        deviceModel = (Device) bundle.getSerializable("deviceinfo");
        mShakeListener = new ShakeListener(getApplicationContext(), isapp);
        mShakeListener.setOnShakeListener(onShakeListener);
        init();
        loadData();
    }

    private void init() {
        TextView title = (TextView) findViewById(R.id.mainTitle);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        timingBtn = (Button) findViewById(R.id.timingBtn);
        timingBtn.setVisibility(View.INVISIBLE);
        lightSeekbar = (SeekBar) findViewById(R.id.seekBar);//亮度调节条
        yellowSeekbar = (SeekBar) findViewById(R.id.yellowseekBar);//暖度调节条
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        controlLin = (LinearLayout) findViewById(R.id.layout_content);//背景布局

        controlRel = (RelativeLayout) findViewById(R.id.rgb_light_rel);

        lightSeekbar.setOnSeekBarChangeListener(bright);
        yellowSeekbar.setOnSeekBarChangeListener(yellowbar);
        title.setText(deviceModel.getName());
        backBtn.setOnClickListener(this);
        controlRel.setOnClickListener(this);
        timingBtn.setOnClickListener(this);
        //判断是否是组
        GLog.i("olife", "---getDevicetype=" + deviceModel.getDevicetype());
        // A device type of 63264 is handled as a DeviceGroup: loadData casts the model to it, and
        // the top button opens the group editor instead of the timer.
        if (deviceModel.getDevicetype() == 63264) {
            isLightGroup = true;//是组
            timingBtn.setText(R.string.edit);//编辑
            timingBtn.setVisibility(View.VISIBLE);
            RelativeLayout nightLight = (RelativeLayout) findViewById(R.id.night_light);
            nightLight.setVisibility(View.VISIBLE);
            nightLight.setOnClickListener(this);
        } else {
            // Only the "2.4GDimmer2" rctype gets the timer button and night-light row; any other
            // single device keeps timingBtn invisible.
            if (deviceModel.getRctype().equals("2.4GDimmer2")) {
                timingBtn.setText(R.string.timing_close);
                timingBtn.setVisibility(View.VISIBLE);
                RelativeLayout nightLight = (RelativeLayout) findViewById(R.id.night_light);
                nightLight.setVisibility(View.VISIBLE);
                nightLight.setOnClickListener(this);
            }
        }
    }
    //设置调整亮度及色调背景颜色
    private void setColor(YWLight type) {
        // The yellow slider gives a percentage split of the total level. For example, yellow 30
        // and brightness 50 give a level of 61, then (int)(0.3*61+0.5)=18 for the first argument
        // and (int)(0.7*61+0.5)=43 for the second. Each half is rounded on its own, so at 50% the
        // halves are 31+31=62, not 61.
        int yellowProgress = yellowSeekbar.getProgress();
        float lightValue = lightSeekbar.getProgress() + minProgerss;
        int white = (int) (yellowProgress / 100.0f * lightValue + 0.5);
        int yellow = (int) ((100 - yellowProgress) / 100.0f * lightValue + 0.5);

        type.setBrightness(white, yellow);
        controlLin.setBackgroundColor(getCurrentBgColor(true));//设置背景
    }

    private void setColor(YWLightControl type) {
        // The ratio is sent as the raw yellow progress, and brightness is rescaled to 0-100
        // against the slider max. With a max of 90 and progress 45, for example, that gives 50.
        type.setColor(yellowSeekbar.getProgress(),
                (int) ((float) lightSeekbar.getProgress() / lightSeekbar.getMax() * 100.0f));
        controlLin.setBackgroundColor(getCurrentBgColor(true));//设置背景
    }
    //设置背景颜色
    private int getCurrentBgColor(boolean isOn) {
        // x runs from 0 to 90, so the blue channel falls from 255 to 165 as the yellow slider
        // moves right, while alpha follows brightness (progress*255/max). At brightness 0 the
        // colour is grey 102, and when off it is a darker grey 53 whatever the sliders say.
        int x = (int) (90.0f * ((float) yellowSeekbar.getProgress()
                / yellowSeekbar.getMax()));
        int color = Color.rgb(102, 102, 102);
        int progress = lightSeekbar.getProgress();
        if (progress > 0) {//只有亮度不为0，才设置为彩色背景
            color = Color.argb(progress * 255 / lightSeekbar.getMax(), 255, 241,
                    255 - x);
        }
        return isOn ? color : Color.rgb(53, 53, 53);//计算所得色值
    }


    private void loadData() {
        // The list is cleared first so a repeated call does not add duplicate devices.
        lightGroupsModel.clear();
        IDevice temI = null;
        if (isLightGroup) {
            List<Device> temDevice = ((DeviceGroup) deviceModel).getMembers(this);
            for (Device dev : temDevice) {
                Device gateway = RoomManager.getInstance(this).searchGatewayByDeviceId(dev.getId());
                String gatewayaddr = null;
                // When no gateway is found, a null address is passed to DeviceFactory.
                if (null != gateway) {
                    gatewayaddr = gateway.getAddr();
                }
                temI = DeviceFactory.buildDevice(dev, gatewayaddr);
                lightGroupsModel.add(temI);
            }
        } else {
            Device gateway = RoomManager.getInstance(this).searchGatewayByDeviceId(deviceModel.getId());
            String gatewayaddr = null;
            if (null != gateway) {
                gatewayaddr = gateway.getAddr();
            }
            temI = DeviceFactory.buildDevice(deviceModel, gatewayaddr);
            lightGroupsModel.add(temI);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shake callback so a late shake event cannot reach this finished activity.
        mShakeListener.setOnShakeListener(null);
        mShakeListener = null;
    }

    private void showNotification(float fromy, float toy, boolean isShow) {
        // The early returns make repeated failures or successes do nothing while the banner is
        // already in the target state, so the slide animation is not restarted.
        if (isShow && notificationLy.getVisibility() == View.VISIBLE)
            return;
        else if (!isShow && notificationLy.getVisibility() == View.GONE)
            return;

        // The offsets are fractions of the banner's own height: -1 to 0 slides it down into view,
        // and 0 to -1 slides it back up.
        TranslateAnimation mrtaAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, fromy,
                Animation.RELATIVE_TO_SELF, toy);
        mrtaAnimation.setDuration(1000);
        mrtaAnimation.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(mrtaAnimation);
        // Visibility changes at once, and the animation only moves the drawn view.
        if (isShow)
            notificationLy.setVisibility(View.VISIBLE);
        else
            notificationLy.setVisibility(View.GONE);
    }

    private void hideNotification() {
        if (notificationLy.getVisibility() == View.VISIBLE)
            showNotification(0f, -1f, false);
    }

    private void callbackSet(final boolean isOK, final YwLightStatus status) {
        // Status callbacks are moved onto the UI thread because they change views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOK) {
                    imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
                    hideNotification();
                } else {
                    imgSignal.setImageResource(ImageUtil.signalDrawble(0));
                    showNotification(-1f, 0f, true);
                }
                // The sliders are updated from the status even when the request failed. This
                // variant does not change isOn; onSuccess sets it before calling.
                setResultSeekBarProgpress(status);
            }
        });
    }

    private void setResultSeekBarProgpress(YwLightStatus status) {//设置结果sb进度
        // While the user is dragging, incoming status must not move the sliders under their
        // finger. The drag handlers set isUserTouchBright and isUserTouchYellow, so both are
        // checked.
        if (isUserTouchBright || isUserTouchYellow)
            return;
        // This reverses setColor(YWLight). For example, white 18 and yellow 43 give a total of 61,
        // then yellowProgress (int)(100*43/61+0.5)=70 and brightness 61-11=50. A total of 0 avoids
        // dividing by zero, and its brightness of -11 is clamped to 0 by setProgress. These
        // programmatic changes fire the slider listeners, but the touch flags are false, so no
        // command goes back to the device.
        int white = status.getWhite();
        int yellow = status.getYellow();
        int whole = white + yellow;
        int yellowProgress = whole == 0 ? 0 : (int) (100.0f * yellow / whole + 0.5);
        int lightProgress = whole - minProgerss;
        yellowSeekbar.setProgress(yellowProgress);
        lightSeekbar.setProgress(lightProgress);
        int color = getCurrentBgColor(status.isOn());
        controlLin.setBackgroundColor(color);
    }

    private void callbackSet(final boolean isOK, final YWLightControlStatus status) {
        GLog.i("olife", "---isOk=" + isOK + "-----status.isOn()=" + status.isOn() + "----getSignal=" + status.getSignal());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOK) {
                    // Unlike the YwLightStatus path, this one sets isOn here and forces it to
                    // false on failure. The timer is kept so that the popup opens with the
                    // device's current value.
                    isOn = status.isOn();
                    imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
                    timer = status.getTimer();
                    hideNotification();
                } else {
                    isOn = false;
                    imgSignal.setImageResource(ImageUtil.signalDrawble(0));
                    showNotification(-1f, 0f, true);
                }
                setResultSeekBarProgpress(status);
            }
        });
    }

    private void setResultSeekBarProgpress(YWLightControlStatus status) {
        if (isUserTouchBright || isUserTouchYellow)
            return;
        // The brightness is converted from 0-100 back to the slider range. For example, 50 with a
        // max of 90 gives (int)(45+0.5)=45. The ratio goes straight into the yellow slider.
        int yellowProgress = status.getYWRatio(), lightProgress = (int) (status
                .getYWBrightness() / 100.0 * lightSeekbar.getMax() + 0.5);

        yellowSeekbar.setProgress(yellowProgress);
        lightSeekbar.setProgress(lightProgress);

        int color = getCurrentBgColor(status.isOn());
        controlLin.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
            case R.id.rgb_light_rel:
                GLog.d("sky", "click on off");
                // Every device is switched in the same direction, chosen from the single isOn
                // field that status callbacks keep up to date.
                for (IDevice temI : lightGroupsModel) {
                    if (temI instanceof YWLight) {
                        if (isOn)
                            ((YWLight) temI).turnOff(0);
                        else
                            ((YWLight) temI).turnOn(0);
                    } else if (temI instanceof YWLightControl) {
                        if (isOn)
                            ((YWLightControl) temI).turnOff(0);
                        else
                            ((YWLightControl) temI).turnOn(0);
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;
            case R.id.timingBtn: {
                // Groups open the editor with request code 100, and onActivityResult closes this
                // screen when the editor returns result code 1.
                if (deviceModel.getDevicetype() == 63264) {
                    Intent intent = new Intent(this, LightGroupEditActivity.class);
                    intent.putExtra("isOtherControlPage", true);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deviceinfo", deviceModel);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                    if (isLightGroup) {
                    } else {
                    }
                } else {
                    if (deviceModel.getRctype().equals("2.4GDimmer2")) {
                        // The popup is created once and reused. It opens with the last known
                        // timer, and on dismissal the chosen value is stored and sent to every
                        // YWLightControl. Other device kinds ignore it.
                        if (null == timerPopupWindow)
                            timerPopupWindow = new TimerPopupWindow(this);
                        timerPopupWindow.show(timingBtn, timer);
                        timerPopupWindow
                                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        timer = timerPopupWindow.getTimer();
                                        for (IDevice temI : lightGroupsModel) {
                                            if (temI instanceof YWLightControl)
                                                ((YWLightControl) temI)
                                                        .setTimer(timer);
                                        }
                                    }
                                });
                    }
                }

                break;
            }
            case R.id.night_light:
                // Only YWLightControl devices support night light; YWLight entries are skipped.
                for (IDevice temI : lightGroupsModel) {
                    GLog.i("olife", "-night_light--=" + (temI instanceof YWLightControl));
                    if (temI instanceof YWLightControl)
                        ((YWLightControl) temI).nightLight();
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 1) {
            this.finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        mShakeListener.stop();
        // Status is stopped on every device, even though onResume started only the first one.
        for (IDevice temI : lightGroupsModel) {
            if (temI instanceof YWLight)
                ((YWLight) temI).stopStatus();
            else if (temI instanceof YWLightControl)
                ((YWLightControl) temI).stopStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first device reports status, so for a group the UI reflects the first member.
        // An empty list starts nothing.
        if (lightGroupsModel.size() > 0) {
            lightGroupsModel.get(0).setListener(this);
            lightGroupsModel.get(0).startStatus();
        }
        mShakeListener.start();// 开始摇动监听
    }

    // 移动滚动条
    private SeekBar.OnSeekBarChangeListener yellowbar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // The touch check sits inside the loop. It is what stops programmatic setProgress
            // calls, from status updates or from the jump to 50 below, from sending commands back
            // to the device.
            for (IDevice temI : lightGroupsModel) {
                if (!isUserTouchYellow)
                    return;
                if (temI instanceof YWLight)
                    setColor((YWLight) temI);
                else if (temI instanceof YWLightControl) {
                    // For YWLightControl, changing warmth at zero brightness first raises
                    // brightness to 50. That change fires the brightness listener, which sends
                    // nothing because isUserTouchBright is false; the following setColor sends the
                    // new value.
                    if (lightSeekbar.getProgress() == 0){
                        lightSeekbar.setProgress(50);//亮度为0时先调到50
                    }
                    setColor((YWLightControl) temI);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserTouchYellow = true;
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouchYellow = false;
            InteractionUtils.vibrator(getApplicationContext());
        }
    };
    // 移动滚动条
    private SeekBar.OnSeekBarChangeListener bright = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            GLog.d("sky", "coming on bright");
            // Each drag step sends the new level to every device, and the background is recomputed
            // for each one.
            for (IDevice temI : lightGroupsModel) {
                if (!isUserTouchBright)
                    return;
                if (temI instanceof YWLight)
                    setColor((YWLight) temI);
                else if (temI instanceof YWLightControl)
                    setColor((YWLightControl) temI);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserTouchBright = true;
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouchBright = false;
            InteractionUtils.vibrator(getApplicationContext());
        }
    };

    private ShakeListener.OnShakeListener onShakeListener = new ShakeListener.OnShakeListener() {
        @Override
        public void onShake() {
            InteractionUtils.vibrator(getApplicationContext());
            // This local isOn hides the field. It takes the on/off state of the last device in the
            // list, and every device is then toggled based on that value.
            boolean isOn = false;
            if (lightGroupsModel != null && lightGroupsModel.size() > 0)
                for (IDevice temI : lightGroupsModel) {
                    if (temI instanceof YWLight)
                        isOn = ((YWLight) temI).getLightStatus().isOn();
                    else if (temI instanceof YWLightControl)
                        isOn = ((YWLightControl) temI).getStatus().isOn();
                }

            for (IDevice temI : lightGroupsModel) {
                if (temI instanceof YWLight)
                    if (isOn)
                        ((YWLight) temI).turnOff(0);
                    else
                        ((YWLight) temI).turnOn(0);
                else if (temI instanceof YWLightControl)
                    if (isOn)
                        ((YWLightControl) temI).turnOff(0);
                    else
                        ((YWLightControl) temI).turnOn(0);
            }
        }
    };

    @Override
    public void onSuccess(Status status) {
        // isOn is recorded before the UI update is queued. Status objects of other types are
        // ignored.
        if (status instanceof YwLightStatus) {
            YwLightStatus lightStatus = (YwLightStatus) status;
            isOn = lightStatus.isOn();
            callbackSet(true, lightStatus);
        } else if (status instanceof YWLightControlStatus) {
            YWLightControlStatus timingStatus = (YWLightControlStatus) status;
            isOn = timingStatus.isOn();
            callbackSet(true, timingStatus);
        }
    }

    @Override
    public void onFail(Status status) {
        // Failures pass the failed status on so the banner is shown, and the signal icon drops to
        // its zero level.
        if (status instanceof YwLightStatus) {
            callbackSet(false, (YwLightStatus) status);
        } else if (status instanceof YWLightControlStatus) {
            callbackSet(false, (YWLightControlStatus) status);
        }
    }

}
