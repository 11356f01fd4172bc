/*
 * Screen for a face device built by DeviceFactory from the intent's "deviceinfo" and "gateway"
 * extras, with this activity as its listener. It shows the device name, and a successful response
 * with status 3 refreshes the signal icon and hides the notification bar. Other successes and all
 * failures are only logged, and the back button finishes the screen.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartFace;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.SmartFaceResponse;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;

public class SmartFaceActivity extends BaseActivity implements View.OnClickListener, DeviceListener<SmartFaceResponse> {

    private static final String TAG = "SmartFaceActivity";
    private Device mDevice;
    private ImageView mImgSignal;
    private String mGw;
    private View notificationLy;
    private  SmartFace smartFace;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_face);
        Intent intent = getIntent();
        mDevice = (Device) intent.getSerializableExtra("deviceinfo");
        mGw = intent.getStringExtra("gateway");
        // The cast assumes the factory returns a SmartFace for this device; any other type throws
        // ClassCastException.
        smartFace= (SmartFace) DeviceFactory.buildDevice(mDevice, mGw);
        smartFace.setListener(this);
        initView();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    private void initView() {
        ((TextView) findViewById(R.id.mainTitle)).setText(mDevice.getName());
        mImgSignal = (ImageView) findViewById(R.id.img_signal);
        findViewById(R.id.timing_Btn).setVisibility(View.INVISIBLE);
        // This view is hidden by AnimationsUtils when a response reports status 3.
        notificationLy = findViewById(R.id.notificationLayout);


        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);

    }
    /**
     * Has an empty body, so calling it from onCreate has no effect.
     */
    private void initData() {
    }

    public void back()
    {
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                back();
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(SmartFaceResponse smartFaceRespons) {
        GLog.i( "   func:" + smartFaceRespons.getFunc() + "  status:" + smartFaceRespons.getStatus());
        // Only status 3 changes the screen; any other status is logged and ignored.
        if (smartFaceRespons.getStatus() == 3) {
            mImgSignal.setImageResource(ImageUtil.signalDrawble(smartFaceRespons.getSignal()));
            AnimationsUtils.hideNotification(notificationLy);
        }
    }

    @Override
    public void onFail(SmartFaceResponse smartFaceRespons) {
        // Failures are only logged and leave the signal icon and notification bar as they were.
        GLog.i("  fail  func:" + smartFaceRespons.getFunc());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
