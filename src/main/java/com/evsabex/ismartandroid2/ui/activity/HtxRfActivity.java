/*
 * Controls an RF switch device with an on/off button, a countdown panel and a popup for entering a
 * timed switch. onCreate builds an HtxRf from the "deviceinfo" and "gateway" intent extras, makes
 * this activity its listener and creates the popup once. Status reporting is started in onResume
 * and stopped in onPause. Device replies arrive in onSuccess, which branches on the reply's
 * function code. A -2 reply shows and fills the countdown panel and then falls through to refresh
 * the switch state. Codes 1 and 2 only refresh the switch, and 3 triggers a new query. onFail
 * reacts only to code -2.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.HtxRf;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.HtxRfStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;
import com.evsabex.ismartandroid2.ui.widge.Switch;

public class HtxRfActivity extends BaseActivity implements View.OnClickListener, DeviceListener<HtxRfStatus> {
    private static final String TAG = "HtxRfActivity";
    private Device mDevice;
    private HtxRf mHtxRf;
    private String mGw;
    private ImageView mImgSignal;
    private View notificationLy;
    //开关
    private CustomButton outletBtn;
    /**
     * Last on/off state reported in onSuccess; the switch button reads it to choose turnOff or
     * turnOn, so the first tap sends turnOn until a reply arrives.
     */
    private boolean isOn = false;
    //倒计时
    private LinearLayout timeConfigLy;
    //倒计时开关
    private Switch enableBtn;
    private TextView minuteTv, switchTv;
    /**
     * mintue holds the countdown minutes and timeSwitchStatus the end status from the last -2
     * reply; an end status of 1 is shown as "open" and makes the countdown switch resend through
     * TimeTurnOn.
     */
    private int mintue = 0, timeSwitchStatus;
    //定时
    private PopupWindow window;
    private int mScreenWidth;
    /**
     * Widgets inside the current popup, reassigned in showTimingWindow and read by the ok_tv case
     * in onClick.
     */
    private Switch switchBtn;
    private EditText hourText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_htxrf);
        Intent intent = getIntent();
        mDevice = (Device) intent.getSerializableExtra("deviceinfo");
        mGw = intent.getStringExtra("gateway");
        mHtxRf = (HtxRf) DeviceFactory.buildDevice(mDevice, mGw);
        mHtxRf.setListener(this);
        initView();
        initPopupWindeow();
    }

    private void initView() {
        findViewById(R.id.timing_Btn).setVisibility(View.INVISIBLE);
        TextView textView = (TextView) this.findViewById(R.id.mainTitle);
        textView.setText(mDevice.getName());
        mImgSignal = (ImageView) findViewById(R.id.img_signal);

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        notificationLy = findViewById(R.id.notificationLayout);

        //开关
        outletBtn = (CustomButton) findViewById(R.id.socket_switch_btn_off);
        outletBtn.setOnClickListener(this);
        //倒计时开关
        enableBtn = (Switch) findViewById(R.id.enableBtn);
        enableBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean isChecked) {
                // Resends the stored minutes when the countdown is enabled, or 0 when it is
                // disabled, in the direction of the last reported end status. For example, with 30
                // minutes and end status 1, turning the switch off calls TimeTurnOn(0).
                int mintue = HtxRfActivity.this.mintue;
                if (!isChecked) {
                    mintue = 0;
                }
                if (timeSwitchStatus == 1) {
                    mHtxRf.TimeTurnOn(mintue);
                } else {
                    mHtxRf.TimeTurnOff(mintue);
                }
            }
        });
        //倒计时 初始化
        timeConfigLy = (LinearLayout) findViewById(R.id.time_config_ly);
        minuteTv = (TextView) findViewById(R.id.minute_tv);
        switchTv = (TextView) findViewById(R.id.switch_tv);
        // The countdown panel stays hidden until the first -2 reply makes it visible.
        timeConfigLy.setVisibility(View.GONE);
    }

    private void initPopupWindeow() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        window = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.alphaStyle);
        // Focusable so the popup's EditText can take keyboard input; resize mode keeps the popup
        // above the soft keyboard.
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHtxRf.startStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHtxRf.stopStatus();
    }

    /**
     * 显示定时功能
     */
    private void showTimingWindow() {
        if (window.isShowing()) {
            window.dismiss();
        }
        // The width is three quarters of the screen, divided first in integer maths: 1080 px gives
        // 1080/4*3 = 810, and 1081 px also gives 270*3 = 810.
        window.setWidth(mScreenWidth /4*3);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A fresh layout is inflated on every call, so switchBtn and hourText always point to the
        // newest popup's widgets.
        View popView = inflater.inflate(R.layout.hotel_switch_timer_win, null);
        RelativeLayout ly = (RelativeLayout) popView.findViewById(R.id.step1);
        ViewGroup.LayoutParams layoutParams = ly.getLayoutParams();
        layoutParams.width = mScreenWidth /4*3;
        window.setContentView(popView);
        switchBtn = (Switch) popView.findViewById(R.id.switchBtn);
        hourText = (EditText) popView.findViewById(R.id.permission_time);
        // The hour field starts empty, with the cursor placed at its end.
        hourText.setText("");
        hourText.setSelection(hourText.getText().length());
        hourText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                GLog.i("text:" + editable.toString());

            }
        });
        window.showAtLocation((View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backBtn:
                this.finish();
                break;
            case R.id.socket_switch_btn_off:
                // The switch works as a toggle based on the last reported state, and both commands
                // are sent with 0.
                if (isOn) {
                    mHtxRf.turnOff(0);

                } else {
                    mHtxRf.turnOn(0);
                }
                break;
            // The popup cases use window, switchBtn and hourText, and the last two are set only
            // once showTimingWindow has run.
            case R.id.step1:
                window.dismiss();
                break;
            case R.id.time_config_ly:
                showTimingWindow();
                break;
            case R.id.ok_tv:
                window.dismiss();
                boolean switchClose = switchBtn.isChecked();
                // The entered text is parsed as a whole number; empty or non-digit text makes
                // Integer.valueOf throw NumberFormatException. A checked switch sends the value
                // through TimeTurnOn, otherwise through TimeTurnOff.
                int hours = Integer.valueOf(hourText.getText().toString());
                if (switchClose) {
                    mHtxRf.TimeTurnOn(hours);
                } else {
                    mHtxRf.TimeTurnOff(hours);
                }
                break;
            case R.id.cancle_tv:
                window.dismiss();

                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the popup is showing, the back key only closes it and consumes the event, so the
        // activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && window != null && window.isShowing()) {
            window.dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSuccess(final HtxRfStatus htxRfStatus) {
        HtxRfActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GLog.i("func " + htxRfStatus.getFunc());
                // The UI thread runs this switch, so mintue, timeSwitchStatus and isOn are written
                // only on that thread.
                switch (htxRfStatus.getFunc()) {

                    case -2:
                        timeConfigLy.setVisibility(View.VISIBLE);
                        // For example, a reply with minute 15 and end status 1 shows 15 followed
                        // by the minute_after text, shows open plus zq_switch, and checks the
                        // countdown switch.
                        mintue = htxRfStatus.getMinute();
                        timeSwitchStatus = htxRfStatus.getEndStatus();
                        GLog.i("mintue:" + mintue+"   timeSwitchStatus:"+timeSwitchStatus);
                        minuteTv.setText(mintue + getString(R.string.minute_after));
                        switchTv.setText((timeSwitchStatus == 1 ? getString(R.string.open) : getString(R.string.close)) + getString(R.string.zq_switch));
                        if (mintue == 0) {
                            enableBtn.setChecked(false);
                        } else {
                            enableBtn.setChecked(true);
                        }
                        // the status reply also refreshes the switch state
                    case 1:
                    case 2:
                        // The stored state makes the next tap on the switch button send the
                        // opposite command.
                        isOn = htxRfStatus.isOn(0);
                        if (isOn) {
                            outletBtn.setImageResource(R.drawable.zq_diany_b, R.drawable.zq_diany_b);
                        } else {
                            outletBtn.setImageResource(R.drawable.zq_diany_a, R.drawable.zq_diany_a);
                        }
                        mImgSignal.setImageResource(ImageUtil.signalDrawble(htxRfStatus.getSignal()));
                        AnimationsUtils.hideNotification(notificationLy);
                        break;
                    case 3:
                        // The new query's reply comes back through this same method.
                        mHtxRf.queryStatus();
                        break;
                }
            }
        });

    }

    @Override
    public void onFail(HtxRfStatus htxRfStatus) {
        // The code is read before posting so that the Runnable captures a final int. Only -2
        // failures change the UI, by showing the notification bar and the zero-signal icon.
        final int func = htxRfStatus.getFunc();
        HtxRfActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (func) {
                    case -2:
                        AnimationsUtils.showNotification(notificationLy, -1, 0, true);
                        mImgSignal.setImageResource(ImageUtil.signalDrawble(0));
                        break;
                }
            }
        });
    }
}
