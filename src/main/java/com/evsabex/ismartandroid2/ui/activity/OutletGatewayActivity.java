/*
 * Shows and controls a gateway outlet with a main and a secondary switch. onCreate builds an
 * OutletGateway from the intent's deviceinfo and gateway extras and registers the activity as its
 * listener; status polling runs from onResume to onPause. A successful poll redraws the signal
 * icon, the timer alert and both buttons from the response, and a failed one slides in a
 * notification bar and draws both buttons as off. Taps change the switches optimistically: the
 * local flag flips, a command goes out, and the button is redrawn at once without waiting for a
 * confirming status. The secondary switch can be changed only while the main switch is on.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.OutletGateway;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;

public class OutletGatewayActivity extends BaseActivity implements View.OnClickListener, DeviceListener<GatewayResponse> {

    private static final String TAG = "OutletGatewayActivity";

    private ImageView alertView;
    private ImageView imgSignal;
    private OutletGateway device;
    private String mGw;
    private Device deviceModel;
    ImageButton mainButton;
    ImageButton secondaryButton;

    private LinearLayout notificationLy;

    /**
     * Local copies of the switch states, updated by taps and by successful status; setViewContent
     * keeps secondarySwitchOn false whenever the main switch is off.
     */
    private boolean mainSwitchOn = false;
    private boolean secondarySwitchOn = false;
    /**
     * Makes the show and hide animations run only when polling moves from success to failure or
     * back, not on every poll.
     */
    private boolean isShowNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_gateway);
        ImageButton backImageButton = (ImageButton) findViewById(R.id.backBtn);
        backImageButton.setOnClickListener(this);
        Intent intent = getIntent();
        deviceModel = (Device) intent.getExtras().getSerializable("deviceinfo");
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(deviceModel.getName());
        alertView = (ImageView) findViewById(R.id.alert_flag_view);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        mainButton = (ImageButton) findViewById(R.id.main_button);
        mainButton.setOnClickListener(this);
        secondaryButton = (ImageButton) findViewById(R.id.secondary_button);
        secondaryButton.setOnClickListener(this);
        Button btn = (Button) findViewById(R.id.timing_Btn);
        btn.setOnClickListener(this);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        mGw = this.getIntent().getExtras().getString("gateway");
        device = (OutletGateway) DeviceFactory.buildDevice(deviceModel, mGw);
        device.setListener(this);
    }

    /**
     * The failure branch redraws only the images and leaves the switch flags unchanged, so the
     * next tap toggles from the last known state.
     */
    private void setViewContent(GatewayResponse status, boolean success) {
        if (success) {
            if (device != null) {
                // The alert icon shows whenever the response reports a valid timer.
                alertView.setVisibility(status.isTimerValid() ? View.VISIBLE : View.INVISIBLE);
                if (status.isMainOn()) {
                    mainSwitchOn = true;
                    mainButton.setBackgroundResource(R.drawable.gateway_button_red);
                    // The secondary button is drawn on only when both switches are on; with the
                    // main switch off it is forced off even if the status reports it on.
                    if (status.isSecondaryOn()) {
                        secondarySwitchOn = true;
                        secondaryButton.setBackgroundResource(R.drawable.gateway_button_red);
                    } else {
                        secondarySwitchOn = false;
                        secondaryButton.setBackgroundResource(R.drawable.gateway_button_secondary);
                    }
                } else {
                    mainSwitchOn = false;
                    mainButton.setBackgroundResource(R.drawable.gateway_button_secondary);
                    secondarySwitchOn = false;
                    secondaryButton.setBackgroundResource(R.drawable.gateway_button_secondary);
                }
            }
        } else {
            alertView.setVisibility(View.INVISIBLE);
            mainButton.setBackgroundResource(R.drawable.gateway_button_secondary);
            secondaryButton.setBackgroundResource(R.drawable.gateway_button_secondary);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        device.stopStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        device.startStatus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.backBtn:
            finish();
            break;
        case R.id.timing_Btn:
            // Started without a result request; the timing screen gets the same device model and
            // gateway extras this screen received.
            Intent intent = new Intent(OutletGatewayActivity.this, OutletGatewayTimmingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("deviceinfo", deviceModel);
            bundle.putString("gateway", mGw);
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        case R.id.main_button:
            if (device != null) {
                // The flag flips before the command is sent and the button is redrawn immediately;
                // the next poll overwrites both through setViewContent. Turning the main switch
                // off also greys the secondary image, but secondarySwitchOn keeps its value until
                // a status arrives.
                mainSwitchOn = !mainSwitchOn;
                if (mainSwitchOn) {
                    device.turnOn(0);
                } else {
                    device.turnOff(0);
                }
                if (mainSwitchOn) {
                    mainButton.setBackgroundResource(R.drawable.gateway_button_red);
                } else {
                    mainButton.setBackgroundResource(R.drawable.gateway_button_secondary);
                    secondaryButton.setBackgroundResource(R.drawable.gateway_button_secondary);
                }
            }
            break;
        case R.id.secondary_button:
            // Taps on the secondary button are ignored while the main switch is off.
            if (device != null && mainSwitchOn) {
                secondarySwitchOn = !secondarySwitchOn;
                if (secondarySwitchOn) {
                    device.turnOn(1);
                } else {
                    device.turnOff(1);
                }
                if (secondarySwitchOn) {
                    secondaryButton.setBackgroundResource(R.drawable.gateway_button_red);
                } else {
                    secondaryButton.setBackgroundResource(R.drawable.gateway_button_secondary);
                }
            }
            break;
        }
    }

    @Override
    public void onSuccess(final GatewayResponse status) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Hides the bar only if an earlier failure showed it.
                if (isShowNotification) {
                    isShowNotification = false;
                    AnimationsUtils.hideNotification(notificationLy);
                }

                imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));

                setViewContent(status, true);
            }
        });
    }

    @Override
    public void onFail(final GatewayResponse status) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Slides the bar in from one height above, only on the first failure of a run.
                if (!isShowNotification) {
                    AnimationsUtils.showNotification(notificationLy, -1, 0, true);
                    isShowNotification = true;
                }

                imgSignal.setImageResource(ImageUtil.signalDrawble(0));

                // The status is passed along, but the failure branch of setViewContent does not
                // read it.
                setViewContent(status, false);
            }
        });
    }
}
