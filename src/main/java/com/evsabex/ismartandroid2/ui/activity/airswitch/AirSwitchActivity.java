/*
 * Shows a multi-channel air switch and lets the user turn its channels on or off, either all at
 * once or one at a time. The device name holds the gateway label and the channel names joined by
 * "&&". initData splits that name into one Device per channel, builds the SmartDevice and an
 * AirSwitchControl, and starts status polling. Status callbacks arrive through smartAirResult,
 * update the shared device list on a worker thread, and post a message to mHandler so the signal
 * icon and grid are redrawn on the UI thread.
 */
package com.evsabex.ismartandroid2.ui.activity.airswitch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.SmartAirSwitchStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AirSwitchActivity extends Activity implements View.OnClickListener, AirSwitchControl.SmartAirSwitchListener {

    private ImageButton mBackBtn;
    private TextView mTvTitle;
    private TextView mTvGateName;

    private RecyclerView mRvContent;

    private Button mBtTurnOn;
    private Button mBtTurnOff;

    /**
     * Channel names from the device name, without the leading gateway label.
     */
    private static List<String> mListSwitchName;
    private Device deviceModel;
    private String gatewayMac;

    public ImageView imgSignal;

    private iSmartApplication isapp;
    private SmartDevice mDevice;
    private AirSwitchControl mAirSwitchContrl;
    private Button timingBtn;

    /**
     * Message codes handled by mHandler.
     */
    private final static int REFRESH_STATUS = 0;
    private final static int REFRESH_OPEN = 1;
    private AirSwitchRecycleAdapter mAirSwitchAdapter;
    /**
     * Copy-on-write because the list is read by the adapter and by clicks on the UI thread, and
     * rewritten by callbackSet on worker threads. Its iterators walk a snapshot, so a concurrent
     * insert cannot break them.
     */
    private List<Device> mDeviceList = new CopyOnWriteArrayList<Device>();


    /**
     * Debounce state for deviceOnClick, shared across all grid items.
     */
    private long mLastClickTime;
    private int mLastClickView;
    private static final long MIN_CLICK_INTERVAL = 200L;

    /*
     * Refresh view
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_STATUS:
                    Boolean isArrived = (Boolean) msg.obj;
                    int signal = msg.arg1;
                    // obj must be a Boolean. When it is false the signal arg is ignored and the
                    // zero-signal drawable is shown.
                    if (isArrived) {
                        imgSignal.setImageResource(ImageUtil.signalDrawble(signal));
                    } else {
                        imgSignal.setImageResource(ImageUtil.signalDrawble(0));
                    }
                    // Redraws items from isOpen and deviceStatus, which callbackSet has already
                    // written.
                    mAirSwitchAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_OPEN:
                    mAirSwitchAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    boolean isOn=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_switch);
        // Order matters: initData needs the views from initView, and initListener needs the
        // adapter that initData creates.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with startQuery in initData, so the status polling ends with the screen.
        mDevice.stopStatus();
    }

    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.backBtn);
        timingBtn = (Button) findViewById(R.id.timingBtn);
        timingBtn.setText(R.string.alarm_history);

        mBtTurnOn = (Button) findViewById(R.id.bt_air_turn_on);
        mBtTurnOff = (Button) findViewById(R.id.bt_air_turn_off);

        imgSignal = (ImageView) findViewById(R.id.img_signal);
        mTvTitle = (TextView) findViewById(R.id.mainTitle);
        mTvTitle.setText(R.string.device_air_switch);

        mTvGateName = (TextView) findViewById(R.id.tv_gate_name);

        isapp = (iSmartApplication) getApplication();

        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRvContent.setLayoutManager(layoutManager);
    }

    private void initData() {

        Bundle bundle = getIntent().getExtras();
        // The extras must hold both "deviceinfo" and "gateway", or the lookups below fail.
        deviceModel = (Device) bundle.getSerializable("deviceinfo");
        GLog.i("stefan:", deviceModel.getName());
        gatewayMac = bundle.getString("gateway"); //getting gateway mac address

        mListSwitchName = new ArrayList<String>();
        // For example "Hall&&Light&&Fan" gives ["Hall","Light","Fan"]. Index 0 is the gateway
        // label, so only "Light" and "Fan" become channel names.
        String[] switchNames = deviceModel.getName().split("&&");
        for (int i = 0; i < switchNames.length; i++) {
            if (i == 0) {

            } else {
                mListSwitchName.add(switchNames[i]);
            }
        }

        mTvGateName.setText(switchNames[0]);
        addSwitch(deviceModel);

        mAirSwitchAdapter = new AirSwitchRecycleAdapter(AirSwitchActivity.this);
        mAirSwitchAdapter.setCurrentRoomDevices(mDeviceList);
        mRvContent.setAdapter(mAirSwitchAdapter);

        int pxDSpace =  SystemUtil.dip2px(AirSwitchActivity.this,10f);
        int pxVSpace =  SystemUtil.dip2px(AirSwitchActivity.this,10f);

        mDevice = (SmartDevice) DeviceFactory.buildDevice(deviceModel, gatewayMac);
        mAirSwitchContrl = new AirSwitchControl(this, mDevice);
        mAirSwitchContrl.setSmartAirSwitchListener(this);
        // Polling results come back through smartAirResult.
        mAirSwitchContrl.startQuery();

    }

    /**
     * Builds one Device per channel that copies the parent's fields, including addr. Every channel
     * therefore answers to the same MAC in callbackSet. switchNum is the index minus one, so
     * "Light" is channel 0 and "Fan" is channel 1. All channels start closed, with status 0.
     */
    private void addSwitch(Device deviceModel) {

        String[] switchNames = deviceModel.getName().split("&&");

        for (int i = 0; i < switchNames.length; i++) {

            if (i == 0) {

            } else {
                Device device = new Device();
                device.setName(switchNames[i]);
                device.setId(deviceModel.getId());
                device.setSystemid(deviceModel.getSystemid());
                device.setVisible(deviceModel.getVisible());
                device.setAddr(deviceModel.getAddr());
                device.setVer(deviceModel.getVer());
                device.setOrders(deviceModel.getOrders());
                device.setDevicetype(deviceModel.getDevicetype());
                device.setRctype(deviceModel.getRctype());
                device.setRoomId(deviceModel.getRoomId());
                device.switchNum = i - 1;
                device.isOpen = false;
                device.deviceStatus = 0;

                addDevice(device);
            }
        }
    }

    /**
     * Inserts in ascending orders order. It scans from the tail and places the item after the last
     * entry whose orders is less than or equal to its own, so equal values keep arrival order. For
     * example, with orders [1,3,5] and a new value of 3, index 2 (5) is skipped and index 1 (3)
     * matches, which gives [1,3,3,5]. A value below every entry goes to index 0.
     */
    private void addDevice(Device device) {

        if (mDeviceList.size() != 0) {

            for (int i = mDeviceList.size() - 1; i >= 0; i--) {

                Device deviceFlag = mDeviceList.get(i);

                if (device.getOrders() >= deviceFlag.getOrders()) {
                    mDeviceList.add(i + 1, device);
                    break;
                } else {
                    if (i == 0) {
                        mDeviceList.add(0, device);
                        break;
                    }
                }
            }
        } else {

            mDeviceList.add(device);

        }

    }

    private void initListener() {
        timingBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mBtTurnOn.setOnClickListener(this);
        mBtTurnOff.setOnClickListener(this);

        mAirSwitchAdapter.setOnRecyclerViewItemListener(new AirSwitchRecycleAdapter.OnRecyclerViewItemListener() {

            @Override
            public void onItemLongClickListener(View v, int position) {

            }

            @Override
            public void onItemClickListener(View v, Device device) {

                GLog.i("stefan:" + device.switchNum);

                deviceOnClick(v, device);

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;

            case R.id.bt_air_turn_on:
                // The bulk buttons always send channel 0 with the flag true. Per-item taps pass
                // the item's switchNum with false.
                mAirSwitchContrl.turnOn(0, true);
                break;

            case R.id.bt_air_turn_off:
                mAirSwitchContrl.turnOff(0, true);
                break;

            case R.id.timingBtn:
                AirSwitchAlarmHistoryActivity.actionStart(AirSwitchActivity.this, deviceModel.getAddr());
                break;

        }

    }

    @Override
    public void smartAirResult(final int type, final SmartAirSwitchStatus status) {
        GLog.i("stefan:", "" + status.getSignal());
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case AirSwitchControl.TYPE_AIR_FAIL:
                        callbackSet(false, status);
                        break;
                    case AirSwitchControl.TYPE_AIR_SUCCESS:
                        callbackSet(true, status);
                        break;
                }
            }
        }).start();
    }

    /*
     * Manage callback
     */
    private void callbackSet(boolean op_state, SmartAirSwitchStatus status) {
        GLog.i("stefan:status" + status + "--json--" + status.getModelJSONObj() + "--data--" + status.getData());
        String mac = status.getMac();
        // A status without a MAC cannot be matched to any channel, so it is ignored and no refresh
        // is posted.
        if (mac == null) {
            return;
        }
        Iterator it = mDeviceList.iterator();
        while (it.hasNext()) {
            Device device = (Device) it.next();
            if (device.getAddr() != null) {
                if (mac.equalsIgnoreCase(device.getAddr())) {
                    device.deviceStatus = 0;
                    GLog.i("stefan", "device status:" + status.isOn(device.switchNum) + "device.switchNum" + device.switchNum);
                    if (op_state) {
                        // On success each channel reads its own bit through its switchNum. On
                        // failure every matching channel is marked closed with status 2.
                        device.isOpen = status.isOn(device.switchNum);
                    } else {
                        device.deviceStatus = 2;
                        device.isOpen = false;
                    }
                }
            }
        }
        refreshDeviceStatus(op_state, status);
    }

    private void refreshDeviceStatus(boolean op_state, SmartAirSwitchStatus status) {
        Message msg = mHandler.obtainMessage();
        msg.what = REFRESH_STATUS;
        // Always true, so the signal from arg1 is shown whether the query succeeded or failed.
        msg.obj = true;
        msg.arg1 = status.getSignal();
        mHandler.sendMessage(msg);
    }

    private void deviceOnClick(View v, Device device) {

            long currentTime = System.currentTimeMillis();
            long clickInterval = currentTime - mLastClickTime;
            mLastClickTime = currentTime;

            // Clicks on the same view id within 200 ms are ignored. The time is recorded even for
            // ignored clicks, so taps at 0, 150 and 300 ms send only the first command: each later
            // gap is 150 ms.
            if(mLastClickView == v.getId() && clickInterval <= MIN_CLICK_INTERVAL) {

                return;
            } else {
                mLastClickView = v.getId();
                // isOpen is flipped right away, before any reply arrives. The next status callback
                // overwrites it with the reported state.
                if (device.isOpen) {
                    mAirSwitchContrl.turnOff(device.switchNum, false);
                    device.isOpen = false;

                } else {
                    mAirSwitchContrl.turnOn(device.switchNum, false);
                    device.isOpen = true;

                }

        }

    }

    /**
     * Redraws the grid without touching the signal icon.
     */
    private void refreshDeviceOpen() {
        Message msg = mHandler.obtainMessage();
        msg.what = REFRESH_OPEN;
        mHandler.sendMessage(msg);
    }
}
