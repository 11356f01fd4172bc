/*
 * Shows and controls one outlet device. onCreate reads the serialized Device and the gateway
 * string from the launching intent, builds an Outlet through DeviceFactory, binds the views and
 * registers the activity as the outlet's listener. Status polling runs from onResume (startStatus)
 * to onPause (stopStatus), and each poll answers through onSuccess or onFail. Those callbacks
 * store the timer flags in isOpen and isClose, then redraw the switch image, timer hints, signal
 * icon and sliding notification bar on the UI thread. A failed poll sets isblackout, and switch
 * taps then send nothing until a later poll succeeds.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.Outlet;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.OutletStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class OutletActivity extends BaseActivity implements View.OnClickListener, DeviceListener<OutletStatus> {

    private static final String TAG = "OutletActivity";

    iSmartApplication isapp;

    private Outlet outlet;
    private Device deviceModel;
    /**
     * Set by onFail and cleared by onSuccess; while it is true, clickOutLet sends no on or off
     * command.
     */
    private boolean isblackout = false;
    /**
     * Keeps the notification bar from sliding in again on each failed poll; onSuccess resets it so
     * the next failure shows the bar again.
     */
    private boolean isShowNotification = false;

    private ImageView imgSignal;
    private Button timingBtn;
    private CustomButton outletBtn;
    private LinearLayout openPowerLy;
    private LinearLayout closePowerLy;
    private LinearLayout notificationLy;
    private TextView openPowerText;
    private TextView closePowerText;

    private String openTime;
    private String closeTime;
    private final String mPageName = "OutletActivity";
    /**
     * True when the incoming Device had a nonzero version; changeOutletStatus uses it to choose
     * the power-controller image set.
     */
    private boolean isPowerControler;
    private String mGatewayMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.outlet_layout);
        Bundle bundle = getIntent().getExtras();
        deviceModel = (Device) bundle.getSerializable("deviceinfo");
        // Any nonzero version marks a power controller, and the version is reset to 0 before the
        // model reaches DeviceFactory and before it is forwarded to the timing screen.
        if (deviceModel.getVer() != 0) {
            deviceModel.setVer(0);
            isPowerControler = true;
        }
        mGatewayMac = bundle.getString("gateway");
        outlet = (Outlet) DeviceFactory.buildDevice(deviceModel, mGatewayMac);
        // The views are bound before the listener is registered, so the status callbacks find
        // imgSignal and the timing rows already assigned.
        initView();
        initDevice();

    }

    private void initDevice() {
        if (isapp == null) {
            isapp = (iSmartApplication) getApplication();
        }
        isapp = (iSmartApplication) getApplication();
        TextView titleText = (TextView) findViewById(R.id.mainTitle);
        titleText.setText(deviceModel.getName());
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        notificationLy.setOnClickListener(this);
        outlet.setListener(this);
    }

    private void initView() {
        ImageButton backImageButton = (ImageButton) findViewById(R.id.backBtn);
        backImageButton.setOnClickListener(this);

        imgSignal = (ImageView) findViewById(R.id.img_signal);

        outletBtn = (CustomButton) findViewById(R.id.socket_switch_btn_off);
        outletBtn.setOnClickListener(this);
        // Draws the switch once before any status arrives, from the outlet's current isON state.
        changeOutletStatus();
        timingBtn = (Button) findViewById(R.id.timing_Btn);
        timingBtn.setOnClickListener(this);
        openPowerLy = (LinearLayout) findViewById(R.id.open_power_layout);
        openPowerLy.setOnClickListener(this);
        closePowerLy = (LinearLayout) findViewById(R.id.close_power_layout);
        closePowerLy.setOnClickListener(this);
        openPowerText = (TextView) findViewById(R.id.open_power_text);
        closePowerText = (TextView) findViewById(R.id.close_power_text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        outlet.cancleTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getApplicationContext());
        // Pairs with startStatus in onResume, so polling stops while the screen is not in the
        // foreground.
        outlet.stopStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(getApplicationContext());
        outlet.startStatus();
    }

    /**
     * Whether an opening or closing timer is set, copied from the last status and cleared on
     * failure; they decide which hint rows show and which times go to the timing screen.
     */
    private boolean isOpen = false;
    private boolean isClose = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // All three views open the same timing screen; starttime and closetime are added only for
        // an active timer, so an inactive timer sends no time string.
        case R.id.open_power_layout:
        case R.id.close_power_layout:
        case R.id.timing_Btn:
            Intent intent = new Intent(OutletActivity.this, OutletTiMingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOpen", isOpen);
            bundle.putBoolean("isClose", isClose);

            if (isOpen) {
                bundle.putString("starttime", openTime);
            }
            if (isClose) {
                bundle.putString("closetime", closeTime);
            }
            bundle.putSerializable("deviceinfo", deviceModel);
            bundle.putString("gateway", mGatewayMac);
            intent.putExtras(bundle);
            // onActivityResult only calls super, so the result of this request is not read here.
            startActivityForResult(intent, 1);
            break;
        case R.id.socket_switch_btn_off:
            clickOutLet();
            break;
        case R.id.backBtn:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void clickOutLet() {
        // During a blackout no command is sent, but the tap still vibrates as feedback.
        if (!isblackout) {
            // The toggle follows the outlet's own isON state, not the image on the button.
            if (outlet != null && outlet.isON()) {
                outlet.turnOff(0);
            } else if (outlet != null) {
                outlet.turnOn(0);
            }
        }
        InteractionUtils.vibrator(this);
    }

    /**
     * 依据时间更改文字信息
     * 
     */
    private void updateTimingHint(int startTime, int endTime) {

        // startTime and endTime are seconds from now, multiplied by 1000 and added to the current
        // millis; for example, startTime 90 at 14:00:00 gives 14:01:30, shown as "14:01".
        Calendar ca = Calendar.getInstance();
        long currentTime = ca.getTimeInMillis();
        if (isOpen) {
            openTime = TimeUtil.formatDate(parseDate(currentTime + startTime * 1000), "HH:mm");
            openPowerLy.setVisibility(View.VISIBLE);
            openPowerText.setText(openTime + getResources().getString(R.string.open_outlet));
        } else {
            openPowerLy.setVisibility(View.GONE);
        }

        if (isClose) {
            // The string round trip yields the same value as endTime * 1000 computed as an int,
            // which is the same arithmetic used for the opening time.
            closeTime = TimeUtil.formatDate(parseDate(currentTime + Long.valueOf(Integer.toString(endTime * 1000))), "HH:mm");
            closePowerLy.setVisibility(View.VISIBLE);
            closePowerText.setText(closeTime + getResources().getString(R.string.close_outlet));
        } else {
            closePowerLy.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps epoch milliseconds in a Date so TimeUtil.formatDate can format it.
     */
    public Date parseDate(Long milliseconds) {
        Date date = new Date();
        date.setTime(milliseconds);
        return date;
    }

    /**
     * 改变插座开关状态
     * 
     */
    private void changeOutletStatus() {
        // Power controllers pass the same drawable for both image slots, while plain outlets pass
        // a separate pair for each state.
        if (isPowerControler) {
            if (outlet != null && outlet.isON()) {
                outletBtn.setImageResource(R.drawable.zq_diany_b, R.drawable.zq_diany_b);
            } else {
                outletBtn.setImageResource(R.drawable.zq_diany_a, R.drawable.zq_diany_a);
            }
        } else {
            if (outlet != null && outlet.isON()) {
                outletBtn.setImageResource(R.drawable.zq_socket_switch_btn_c, R.drawable.zq_socket_switch_btn_d);
            } else {
                outletBtn.setImageResource(R.drawable.zq_socket_switch_btn_a, R.drawable.zq_socket_switch_btn_b);
            }
        }
    }

    /**
     * 显示通知
     * 
     * @param startP
     *            起始点
     * @param endP
     *            结束点
     * @param isShow
     *            是否显示
     * @param id
     *            通知文字资源（未使用）
     */
    private void showNotification(float startP, float endP, boolean isShow, int id) {

        // Moves the bar vertically in fractions of its own height: (-1, 0) drops it in from one
        // height above, and (0, -1) slides it up out of view.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, startP,
                Animation.RELATIVE_TO_SELF, endP);
        animation.setDuration(1000);
        animation.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(animation);
        // Visibility is set as soon as the animation starts; INVISIBLE keeps the bar's layout
        // space.
        if (isShow) {
            notificationLy.setVisibility(View.VISIBLE);
        } else {
            notificationLy.setVisibility(View.INVISIBLE);
        }
    }

    private void hideNotification() {
        // Animates out only when the bar is visible, so repeated successful polls do not replay
        // the slide.
        if (notificationLy.getVisibility() == View.VISIBLE) {
            showNotification(0, -1f, false, 0);
        }
    }

    @Override
    public void onSuccess(final OutletStatus status) {
        // The timer flags are written before the UI update is posted, so the Runnable's
        // updateTimingHint reads the new values.
        isOpen = status.getOpenstate();
        isClose = status.getClosestate();
        final int startTime = status.getOpenTime();
        final int endTime = status.getCloseTime();
        GLog.d("OutletActivity", "signal:" + status.getSignal() + " startTime========" + startTime + "   endTime =========== " + endTime);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateTimingHint(startTime, endTime);
                changeOutletStatus();
                hideNotification();

                imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
            }
        });

        // Cleared on the callback thread right away, so switch taps work again even before the
        // posted redraw runs.
        isblackout = false;
        isShowNotification = false;
    }

    @Override
    public void onFail(OutletStatus status) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // On failure the signal shows level 0 and both timers count as off, so
                // updateTimingHint(0, 0) hides both hint rows.
                imgSignal.setImageResource(ImageUtil.signalDrawble(0));
                isOpen = false;
                isClose = false;
                isblackout = true;
                // The bar slides in only on the first failure of a run; later failures leave it in
                // place.
                if (!isShowNotification) {
                    showNotification(-1f, 0, true, R.string.notification_tip);
                    isShowNotification = true;
                }
                updateTimingHint(0, 0);
            }
        });
    }

}
