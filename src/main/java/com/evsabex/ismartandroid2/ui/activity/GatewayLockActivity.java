/*
 * Controls a gateway lock device: onCreate builds a GatewayLock from the "deviceinfo" and
 * "gateway" intent extras and registers this activity both as the device's reply listener and as a
 * GatewayManager status listener. The lock's remote mode is set from the gateway's online status
 * at start and again on every status event for the same gateway. onResume asks the device for its
 * status, and the replies in onSuccess and onFail drive the signal icon and the notification bar.
 * The on/off handler sends the command and changes the button images at once. onDestroy removes
 * the gateway listener added in onCreate.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.GatewayLock;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;

public class GatewayLockActivity extends BaseActivity implements DeviceListener<Status>, GatewayManager.GatewayStatusChangedListener {
    private final static String TAG = "GatewayLockActivity";
    /**
     * Device description from the intent; its name becomes the screen title and it is passed to
     * DeviceFactory to build mGatewayLock.
     */
    private Device mDevice;
    private ImageView mImgSignal; // 信号
    private ImageView mLockView;
    private LinearLayout mNotificationLayout;
    private GatewayLock mGatewayLock;

    /**
     * Gateway MAC from the intent, compared with GatewayStatus.getMac() to pick out events for
     * this gateway.
     */
    private String mGw;
    private CustomButton mOnBtn;
    private CustomButton mOffBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_lock);
        Intent intent = getIntent();
        mDevice = (Device) intent.getSerializableExtra("deviceinfo");
        mGw = intent.getStringExtra("gateway");
        mGatewayLock = (GatewayLock) DeviceFactory.buildDevice(mDevice, mGw);
        // The listener is set before initView and before any command is sent, so replies to the
        // status query in onResume reach onSuccess or onFail.
        mGatewayLock.setListener(this);
        GatewayManager.getInstance().registerGateStatusChangedListner(this);
        initView();
        // The mode is seeded only when a gateway was passed; an online status other than 1 or 2
        // leaves the lock's mode as it was built.
        if (mGw != null) {
            GatewayStatus gwStatus = GatewayManager.getInstance().getGatewayStatus(mGw);
            // 1: reachable on the local network, 2: reachable remotely
            if (gwStatus.getOnlineStatus() == 1) {
                mGatewayLock.setRemoteMode(false);
            } else if (gwStatus.getOnlineStatus() == 2) {
                mGatewayLock.setRemoteMode(true);
            }
        }

    }

    private void initView() {
        // The timing button is hidden because this screen offers no timing.
        findViewById(R.id.timing_Btn).setVisibility(View.INVISIBLE);
        TextView textView = (TextView) findViewById(R.id.mainTitle);
        textView.setText(mDevice.getName());
        mImgSignal = (ImageView) findViewById(R.id.img_signal);
        mNotificationLayout = (LinearLayout) findViewById(R.id.notificationLayout);
        // Shown after the off command and hidden after the on command.
        mLockView = (ImageView) findViewById(R.id.suoba);
        mOnBtn = (CustomButton) findViewById(R.id.onBtn);
        mOffBtn = (CustomButton) findViewById(R.id.offBtn);


    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status is queried on every resume; the reply refreshes the signal icon through
        // onSuccess or onFail.
        mGatewayLock.queryStatus();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so GatewayManager stops calling this activity
        // once it is destroyed.
        GatewayManager.getInstance().unregisterGateStatusChangedListner(this);

    }

    public void back(View view) {
        finish();
    }

    /**
     * The button images and lock image change right after the command is sent, without waiting for
     * the device reply; both commands are sent with the argument 0.
     */
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.offBtn:
                mGatewayLock.turnOff(0);
                mLockView.setVisibility(View.VISIBLE);
                mOffBtn.setImageResource(R.drawable.off_c, R.drawable.off_d);
                mOnBtn.setImageResource(R.drawable.on_btn_a, R.drawable.on_btn_b);
                break;
            case R.id.onBtn:
                mGatewayLock.turnOn(0);
                mLockView.setVisibility(View.INVISIBLE);
                mOnBtn.setImageResource(R.drawable.on_btn_d, R.drawable.on_btn_c);
                mOffBtn.setImageResource(R.drawable.off_btn_a, R.drawable.off_b);


                break;
        }


    }

    @Override
    public void onGatewayStatusChanged(GatewayStatus gateway, int onlineStatus) {

        // Events for other gateways are ignored; when mGw is null, equals returns false and every
        // event is dropped.
        if (!gateway.getMac().equals(mGw)) {
            return;
        }
        // The mode follows gateway.getOnlineStatus(), using the same 1/2 rule as in onCreate; the
        // onlineStatus argument is not read.
        if (gateway.getOnlineStatus() == 1) {
            mGatewayLock.setRemoteMode(false);

        } else if (gateway.getOnlineStatus() == 2) {
            mGatewayLock.setRemoteMode(true);

        }


    }

    @Override
    public void onSuccess(final Status obj) {
        GLog.i(TAG, "成功-》" + obj.getFunc() + "status:" + obj.getStatus() + " sign:" + obj.getSignal());
        // The view updates are posted with runOnUiThread so that they run on the UI thread
        // whichever thread delivers the reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mImgSignal.setImageResource(ImageUtil.signalDrawble(obj.getSignal()));
                AnimationsUtils.hideNotification(mNotificationLayout);
            }
        });
    }

    @Override
    public void onFail(Status obj) {
        GLog.i(TAG, "失败-》" + obj.getFunc() + "status:" + obj.getStatus() + " sign:" + obj.getSignal());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failure shows the zero-signal icon and brings up the notification bar with the
                // fixed arguments -1, 0 and true.
                mImgSignal.setImageResource(ImageUtil.signalDrawble(0));
                AnimationsUtils.showNotification(mNotificationLayout, -1, 0, true);

            }
        });

    }
}
