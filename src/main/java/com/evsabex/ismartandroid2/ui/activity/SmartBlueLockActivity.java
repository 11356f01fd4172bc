/*
 * Screen for one Bluetooth smart lock that opens it either remotely, through the SmartBuleLock
 * device object whose replies arrive in onSuccess and onFail, or locally over BLE. The local path
 * runs search, which matches a scanned device to the stored address, then getBlueKey, which
 * fetches a key from the server, splits it into 20-byte packets in a shared queue and hands them
 * to connectAndWrite or writeData. The lock's reply on the notify channel decides the result shown
 * in one BlueLoadDialog. On start it also loads or creates the stored lock record and syncs the
 * server's user-name list into the local database.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ble.BluetoothClient;
import com.ble.BluetoothClientBLEV2Adapter;
import com.ble.bean.BLEDevice;
import com.ble.originV2.BluetoothLeConnector;
import com.ble.originV2.BluetoothLeInitialization;
import com.ble.utils.BLEUtils;
import com.ble.utils.Hex;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartBuleLock;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.SmartBuleLockResponse;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;
import com.evsabex.ismartandroid2.ui.widget.BlueLoadDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;

/**
 * Listens for clicks on its own views and receives status replies from the SmartBuleLock built in
 * onCreate.
 */
public class SmartBlueLockActivity extends BaseActivity implements OnClickListener, DeviceListener<SmartBuleLockResponse> {

    private Device mDevice;
    private String mGw;
    private SmartLockModel mOtherInfo;
    private String mPasswd;
    /**
     * Built in initData and used for search, connect, write, notify and disconnect.
     */
    private BluetoothClient mClient;
    private BlueLoadDialog loadDialog;
    /**
     * Built by DeviceFactory from the intent's device and gateway. onResume asks it for status
     * each time the screen comes back.
     */
    private SmartBuleLock smartBuleLock;
    private TextView mSignal;
    private TextView mBattery;
    /**
     * Set only when a scanned device's address matches mDevice. It stays null until then, and code
     * that writes to an already open connection or disconnects checks for null first.
     */
    private BLEDevice mBleDevice;
    /**
     * The STEP_ values are the dialog stages passed to setTitleAndStep. CreateDialog's close
     * listener switches on the same values.
     */
    public static final int STEP_SEARCHING = 1;
    public static final int STEP_CONNECTTING = 2;
    public static final int STEP_OPENNING = 3;
    public static final int STEP_DONE = 4;
    public static final int STEP_FAIL = 5;
    /**
     * The key packets are written to this characteristic. The lock's answer comes back on the
     * notify characteristic below it, both under the same service UUID.
     */
    private static final String UUID_CHARACTERISTIC_CHANNEL = "ff01";
    private static final String UUID_NOTIFY_CHANNEL = "ff02";
    private static final UUID UUID_SERVICE_CHANNEL = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final String TAG = "SmartBlueLockActivity";
    /**
     * This queue is static, so every instance of this activity shares it. It holds the key packets
     * still waiting to be written; writeFailed empties it when a connect or write fails.
     */
    private static Queue<byte[]> queue = new ConcurrentLinkedQueue<>();
    /**
     * Used only as a monitor object, for the wait/notify handshake in queryAndAddDataToDBSyn.
     */
    private byte[] lock = new byte[1];
    /**
     * 打开4路锁的ID
     */
    private int road = 0x00;

    /**
     * A null packet is dropped here, so every entry in the queue is a real byte array.
     */
    private synchronized void addQueue(byte[] data) {
        if (data != null) {
            queue.offer(data);
        }
    }

    /**
     * Returns null once the queue is empty. writeData treats that null as the signal that every
     * packet has been sent.
     */
    private synchronized byte[] getQueue() {
        return queue.poll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_blue_lock);

        Intent intent = getIntent();

        mDevice = (Device) intent.getSerializableExtra("deviceinfo");
        // road becomes 2 raised to switchNum. For example, switchNum 2 gives 4 and switchNum 3
        // gives 8.
        if (mDevice.getRctype().equals("BLUETOOTH_LOCK4")) {//打开4路锁的所有锁芯
            road = (int) Math.pow(2.0, mDevice.switchNum);
        }
        mGw = intent.getStringExtra("gateway");
        // The cast assumes DeviceFactory returns a SmartBuleLock for this device. It must run
        // before onResume, which calls queryStatus on it.
        smartBuleLock = (SmartBuleLock) DeviceFactory.buildDevice(mDevice, mGw);
        smartBuleLock.setListener(this);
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
        smartBuleLock.queryStatus();
    }


    private void initView() {
        TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
        mainTitle.setText(mDevice.getName());
        mSignal = (TextView) findViewById(R.id.signal_tv);

        mBattery = (TextView) findViewById(R.id.battery_tv);

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        StatusButton openBtn = (StatusButton) findViewById(R.id.openBtn);
        openBtn.setPressedImg(R.drawable.smart_lock_open);
        openBtn.setOnImg(R.drawable.smart_lock_open);
        openBtn.setNormalImg(R.drawable.smart_lock_close);

        // isShow starts false, so the open and password sections begin hidden until the tap
        // gesture in onClick reveals them.
        showFuction();
    }


    private void showFuction() {
        // INVISIBLE hides these views but keeps their space in the layout, so the screen layout
        // does not shift when they appear.
        if (isShow) {
            ((LinearLayout) findViewById(R.id.layout_blue_open)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.layout_blue_pwd)).setVisibility(View.VISIBLE);
            ((StatusButton) findViewById(R.id.openBtn)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.layout_blue_open)).setVisibility(View.INVISIBLE);
            ((LinearLayout) findViewById(R.id.layout_blue_pwd)).setVisibility(View.INVISIBLE);
            ((StatusButton) findViewById(R.id.openBtn)).setVisibility(View.INVISIBLE);
        }
    }

    private void initData() {
        // Loads the stored lock record asynchronously. The BLE client below is created without
        // waiting for this callback.
        DeviceManager.getInstance().getSmartLockInfo(mDevice.getId(), new DataModifyHandler<SmartLockModel>() {

            @Override
            public void onResult(SmartLockModel result, Exception e) {
                mOtherInfo = result;
                // A missing record is replaced by a new one with user id 1000 and an empty
                // password, and that new record is saved.
                if (mOtherInfo == null) {  //故意主位空可以为了新生成一条数据
                    mOtherInfo = new SmartLockModel();
                    mOtherInfo.setDeviceId(mDevice.getId());
                    mOtherInfo.setUserId(1000);
                    mOtherInfo.setPwd("");
                    DeviceManager.getInstance().addSmartLockInfo(mOtherInfo, null);
                }
                String pwd = mOtherInfo.getPwd();
                // Only a non-empty stored password is decrypted. If decryption throws, the trace
                // is printed and mPasswd keeps its previous value, which is null on first load.
                if (!pwd.equals("")) {
                    try {
                        mPasswd = Encoder.decryptDES(pwd);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                int userId = mOtherInfo.getUserId();
                // 1000 is the value written for a new record, so it means the server has not yet
                // supplied a user id. Any other stored id is passed straight to the lock object.
                if (userId == 1000) {
                    getSmartLockUserId(userId);
                } else {
                    smartBuleLock.setUserId(userId);
                }
            }
        });
        queryLockIdConfigForLock();

        //打开蓝牙
        mClient = new BluetoothClientBLEV2Adapter(BluetoothLeInitialization.getInstance(this));
        // Asks the client to turn Bluetooth on before any search or connect can be made.
        mClient.openBluetooth();


    }

    /**
     * 获得userId
     */
    private void getSmartLockUserId(final int userId) {
        RemoteDeviceControlService.getinstance().getSmartLockUserId(mDevice.getAddr(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                SystemUtil.toast(SmartBlueLockActivity.this, R.string.get_user_id_failed, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The reply is a JSON object with a boolean result. When result is false, errno
                // tells why; when it is true, value holds the id.
                JSONObject obj = JSONObject.parseObject(content);
                boolean result = obj.getBoolean("result");
                if (!result) {
                    int errno = obj.getIntValue("errno");
                    // For this errno the user is told to log in again and the login screen is
                    // opened. This screen is not finished, so it stays on the back stack.
                    if (errno == 100004) {
                        SystemUtil.toast(SmartBlueLockActivity.this, R.string.relogin, Toast.LENGTH_SHORT);
                        startActivity(new Intent(SmartBlueLockActivity.this, LoginActivity.class));
                    } else {
                        SystemUtil.toast(SmartBlueLockActivity.this, R.string.get_user_id_failed2, Toast.LENGTH_SHORT);
                    }
                } else {
                    // The server's id is stored in three places: the model, the lock object and
                    // the database. This way the next start finds an id other than 1000 and skips
                    // this request.
                    int i = obj.getIntValue("value");
                    mOtherInfo.setUserId(i);
                    smartBuleLock.setUserId(i);
                    DeviceManager.getInstance().updateSmartLockInfo(mOtherInfo, null);
                }
            }
        });
    }


    /**
     * 查询用户列表
     */
    private void queryLockIdConfigForLock() {
        RemoteDeviceControlService.getinstance().queryLockIdConfigForLock(mDevice.getAddr(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject obj = JSONObject.parseObject(content);
                boolean result = obj.getBoolean("result");
                if (result) {
                    JSONArray jsonArray = obj.getJSONArray("value");

                    // A missing or empty value array is ignored. Each entry is stored one at a
                    // time, because the call below blocks until its database callback has
                    // finished.
                    if (jsonArray != null && jsonArray.size() > 0) {
                        GLog.i(TAG, "-----jsonArray.size()=" + jsonArray.size());
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            UserIdNameModel smartLockUserIdNameModel = new UserIdNameModel();
                            smartLockUserIdNameModel.setDeviceAddr(jsonObject.getString("deviceAddr"));
                            smartLockUserIdNameModel.setLockUserId(jsonObject.getString("lockId"));
                            smartLockUserIdNameModel.setUserName(jsonObject.getString("userName"));
                            queryAndAddDataToDBSyn(smartLockUserIdNameModel);
                        }
                    }

                }
            }

            // A failed request is ignored; the local table keeps whatever it already had.
            @Override
            public void onFailure(Throwable error, String content) {
            }

        });
    }

    /**
     * 查询 有没就添加 同步
     */
    private void queryAndAddDataToDBSyn(final UserIdNameModel smartLockUserIdNameModel) {
        // The caller holds the lock while it starts the query, then waits. wait releases the
        // monitor so the callback can enter its own synchronized block, update or insert the
        // record, and call notify to release the caller.
        synchronized (lock) {
            DeviceManager.getInstance().getSmartLockUserIDByUserId(smartLockUserIdNameModel.getDeviceAddr(), smartLockUserIdNameModel.getLockUserId(), new DataModifyHandler<UserIdNameModel>() {
                @Override
                public void onResult(UserIdNameModel result, Exception e) {
                    synchronized (lock) {
                        // If a record already exists for this device address and lock id, only its
                        // user name is replaced. Otherwise the new model from the server is
                        // inserted.
                        if (result != null) {
                            result.setUserName(smartLockUserIdNameModel.getUserName());
                            DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(result, null);
                        } else {
                            DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(smartLockUserIdNameModel, null);
                        }

                        lock.notify();
                    }
                }
            });
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    private boolean isShow = false;
    private long endTime = 0;
    private int count = 0;

    @Override
    public void onClick(View v) {
        // Every case is a view id from this layout. Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.battyIv:

                // A hidden tap gesture. The first tap opens a 5-second window, and each later tap
                // inside it counts. For example, a tap at 0 s and five more taps before 5 s bring
                // count to 5 and show the hidden controls. A tap after the window ends only resets
                // the counters, so the next tap opens a new window.
                if (endTime == 0) {
                    endTime = System.currentTimeMillis() + 5000;
                    count = 0;
                } else if (endTime > System.currentTimeMillis()) {
                    count++;
                    if (count >= 5) {
                        isShow = true;
                        showFuction();
                    }
                } else {
                    endTime = 0;
                    count = 0;
                }
                break;

            case R.id.menu_blue_open:
                // If the lock is still connected from an earlier open, the scan is skipped and a
                // new key is requested for the known device.
                if (bleConnectState && mBleDevice != null) {
                    getBlueKey(mBleDevice);//直接向服务器请求密钥
                } else {
                    search();
                }
                break;
            case R.id.openBtn:
                // The remote open is sent through the device object. Its reply comes back through
                // onSuccess or onFail with func 0x10 to 0x12.
                smartBuleLock.remoteOpen(road);
                break;

            case R.id.menu_pwd_manager:

                // The int user id is turned into a string for deletePwd. The password screen then
                // gets the same device and gateway extras this screen received.
                String userId = smartBuleLock.getUserId() + "";
                smartBuleLock.deletePwd(userId);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceinfo", mDevice);
                bundle.putString("gateway", mGw);
                intent.putExtras(bundle);
                ActivityManager.gotoActivity(SmartBlueLockActivity.this, "ACTIVITY_BLUE_LOCK_PASSWORD", intent);
                break;
            case R.id.menu_history:
                ActivityManager.gotoActivity(this, "ACTIVITY_SMART_LOCK_HISTORY", null);
                break;
        }
    }

    public void onClickRight(View v) {
        showClearConfigDialog();
    }

    private void showClearConfigDialog() {
        Intent intent = new Intent(this, CustomDialog.class);
        intent.putExtra("headTitle", getString(R.string.clear_config));
        intent.putExtra("replaceTip", getString(R.string.clear_config_tip));
        intent.putExtra("sureText", getResources().getString(R.string.ok));
        intent.putExtra("cancleText", getResources().getString(R.string.cancle));
        // The dialog result comes back in onActivityResult under request code 1.
        intent.putExtra("target", 3);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GLog.i(" requestCode:" + requestCode + "  resultCode:" + resultCode);
        // Only result code 1 from the clear-config dialog clears the lock's config. That clear
        // uses the device id, the lock's MAC and the gateway.
        if (requestCode == 1 && resultCode == 1) {
            SystemUtil.clearLockAllConfig(this, mDevice.getId(), smartBuleLock.getDeviceMac(), mGw);
        }
    }

    @Override
    public void onSuccess(final SmartBuleLockResponse msg) {
        GLog.i("   func:" + msg.getFunc());
        switch (msg.getFunc()) {
            case 0x10:
            case 0x11:
            case 0x12:
                // Status 3 is shown as success and status 0 as failure. Any other status for these
                // funcs gives no toast.
                if (msg.getStatus() == 3) {
                    SystemUtil.toast(SmartBlueLockActivity.this, getString(R.string.successfully), Toast.LENGTH_LONG);
                } else if (msg.getStatus() == 0) {
                    SystemUtil.toast(SmartBlueLockActivity.this, getString(R.string.failed), Toast.LENGTH_LONG);
                }
                break;
            // The status reply can arrive off the main thread. The two text views are therefore
            // updated inside runOnUiThread, while the last-seen time is only logged.
            case -2: //电量
                final int battery = msg.getBattery();
                final int nbrssi = msg.getNbrssi();
                final String lastTime = msg.getLastTime();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mSignal.setText(String.valueOf(nbrssi));
                        mBattery.setText(String.valueOf(battery));

                    }
                });
                GLog.i("   battery:" + battery + "   nbrssi:" + nbrssi + "  lastTime:" + lastTime);
                break;
        }
    }

    @Override
    public void onFail(SmartBuleLockResponse msg) {
        GLog.i("   func:" + msg.getFunc());
        switch (msg.getFunc()) {
            case 0x10:
            case 0x11:
            case 0x12:
                // Any failure of the three open funcs is shown as a failure toast. A failed status
                // query (func -2) is ignored.
                SystemUtil.toast(SmartBlueLockActivity.this, getString(R.string.failed), Toast.LENGTH_LONG);
                break;
            case -2: //电量
                break;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The lock found by the search is let go: its notifications, then its connection.
        if (mBleDevice != null) {
            mClient.unRegisterNotify(mBleDevice.getMac(), UUID_SERVICE_CHANNEL, UUID_NOTIFY_CHANNEL);
            mClient.disconnect(mBleDevice.getMac());
        }
    }

    /**
     * Set by the connect listener: true on connect, false on disconnect or error. Together with
     * mBleDevice it decides whether a new key goes through a fresh connect or straight to
     * writeData.
     */
    private boolean bleConnectState = false;

    /**
     * Runs in this order: connect, then write the given first packet, then register notify on
     * success. Once notify is registered, writeData sends the packets left in the queue. A connect
     * or write error goes to writeFailed.
     */
    private void connectAndWrite(BLEDevice device, final byte[] data) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CreateDialog();
                loadDialog.setTitleAndStep(getApplicationContext().getString(R.string.conneting), STEP_SEARCHING);
            }
        });


        mClient.connect(device.getMac(), new BluetoothLeConnector.OnConnectListener() {
            @Override
            public void onConnect() {
                GLog.i("蓝牙已连接");
                bleConnectState = true;

            }

            @Override
            public void onDisconnect() {
                GLog.i("蓝牙已断开");
                bleConnectState = false;
                SystemUtil.toast(SmartBlueLockActivity.this, getApplicationContext().getString(R.string.blue_lock_disconnect), Toast.LENGTH_SHORT);

            }

            @Override
            public void onError(String s) {
                bleConnectState = false;
            }

            @Override
            public void onServiceDiscover() {

            }

        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                Log.d(TAG, "connect test: on write");
                return mClient.write(device.getMac(), UUID_SERVICE_CHANNEL, UUID_CHARACTERISTIC_CHANNEL,
                        data);
            }
        }).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.d(TAG, "connect test onSubscribe: ");
            }

            @Override
            public void onNext(String s) {
                Log.d(TAG, "connect test onNext: ");
                // Notify is registered only after the first packet is written. Its onNext then
                // starts writeData for the rest of the key.
                registerNotify(device.getMac());
            }

            @SuppressLint("CheckResult")
            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "connect test onError: ", e);
                writeFailed();
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "connect test onComplete: ");

            }
        });
    }

    /**
     * 搜索蓝牙设备
     */
    void search() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {         //UI
                CreateDialog();
                loadDialog.setTitleAndStep(getApplicationContext().getString(R.string.blue_lock_search_device), STEP_SEARCHING);

            }
        });

        // Scans with search(3000, false), and results are observed on the main thread. onComplete
        // shows the no-device message if no scanned address has matched.
        Observable<BLEDevice> mdevice = mClient.search(3000, false)
                .observeOn(AndroidSchedulers.mainThread());
        mdevice.subscribe(new Observer<BLEDevice>() {
            @Override
            public void onSubscribe(Disposable d) {
                GLog.i(TAG, "start\n");

            }

            @Override
            public void onNext(BLEDevice device) {
                GLog.d("device " + device);
                // The scanned MAC is compared without colons and ignoring case. For example,
                // AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and matches a stored address of
                // aabbccddeeff.
                String mac = device.getMac().replace(":", "");
                // Each matching result within one scan sets mBleDevice and sends a key request.
                if (mDevice.getAddr().equalsIgnoreCase(mac)) {
                    mBleDevice = device;
                    getBlueKey(device);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError: ", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadDialog.setTitleAndStep(getApplicationContext().getString(R.string.blue_lock_search_no_device), STEP_SEARCHING);
                        loadDialog.setNoDevVisiviby(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "onComplete: search");
                // mBleDevice is set by the first match and is never cleared in this class. So the
                // no-device message only appears while no match has been seen since the activity
                // started.
                if (mBleDevice == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadDialog.setTitleAndStep(getApplicationContext().getString(R.string.blue_lock_search_no_device), STEP_SEARCHING);
                            loadDialog.setNoDevVisiviby(View.VISIBLE);
                        }
                    });
                }


            }
        });
    }


    private void getBlueKey(final BLEDevice device) {
        try {
            // These three values are the arguments of the key request. deviceNum carries road, the
            // channel value from onCreate.
            String deviceId = "10000000000";
            String bnInfo = device.getBlueBrdInfoStr();
            int deviceNum = road;
            RemoteDeviceControlService.getinstance().getBlueLockKey(deviceId, bnInfo, deviceNum, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable error, String content) {
                    SystemUtil.toast(SmartBlueLockActivity.this, "获取秘钥失败", Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    org.json.JSONObject json;
                    try {
                        json = new org.json.JSONObject(content);
                        String code = json.optString("code");
                        String key = json.optString("KEY");
                        GLog.i("   json:" + json.toString());
                        // A code of FAIL stops the open: the error message is shown and the dialog
                        // moves to the failure step, and nothing is queued.
                        if (code != null && code.equals("FAIL")) {
                            final String errorMsg = json.optString("errorMsg");
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    SystemUtil.toast(SmartBlueLockActivity.this, "获取秘钥失败，原因：" + errorMsg, Toast.LENGTH_SHORT);
                                    GLog.e(TAG, "code: failerror:" + errorMsg + "原因是没有注册");
                                    loadDialog.setTitleAndStep("提示", STEP_FAIL);
                                    loadDialog.setResultForOpen(getApplicationContext().getString(R.string.blue_lock_unlock_fail));
                                }
                            });
                            return;
                        }
                        // Every two hex characters of KEY become one byte. For example, "0A1F"
                        // gives bytes 0x0A and 0x1F, so a 100-character key yields 50 bytes.
                        byte[] byteArr = new byte[key.length() / 2];
                        for (int i = 0; i < key.length(); i += 2) {
                            int ii = Integer.parseInt(key.substring(i, i + 2), 16);
                            byteArr[i / 2] = (byte) ii;
                        }
                        int start = 0;
                        int packetSize = 20;
                        // Cuts the key into packets of at most 20 bytes. A 50-byte key gives
                        // packets of 20, 20 and 10 bytes, with a 250 ms sleep after each packet
                        // that is not the last.
                        while (start < byteArr.length) {
                            int remaining = byteArr.length - start;
                            int sliceLen = Math.min(remaining, packetSize);
                            byte[] data = new byte[sliceLen];
                            System.arraycopy(byteArr, start, data, 0, sliceLen);
                            addQueue(data);
                            Log.d(TAG, "加入队列数据成功：" + Hex.toHexString(data));
                            start += packetSize;
                            if (start < byteArr.length) {
                                try {
                                    Thread.sleep(250);
                                } catch (Exception e) {
                                }
                            }
                        }

                        // peek leaves the first packet in place. An empty key queues nothing, so
                        // the method returns before any connect or write.
                        byte[] data = queue.peek();
                        if (data == null) {
                            Log.i(TAG, "队列无数据");
                            return;
                        }


                        // Without a live connection the first packet is taken here and passed to
                        // connectAndWrite, and the rest follow after notify is registered. With a
                        // live connection writeData sends every packet from the queue.
                        if (!bleConnectState || mBleDevice == null) {
                            connectAndWrite(device, getQueue());
                        } else {
                            CreateDialog();
                            loadDialog.setTitleAndStep(getApplicationContext().getString(R.string.blue_lock_openning), STEP_OPENNING);
                            writeData(device.getMac());
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** A failed connect or write drops the packets left and shows the open as failed. */
    private void writeFailed() {
        // Clearing the shared queue makes sure the next key request does not start with packets
        // left from this failed attempt.
        queue.clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CreateDialog();
                loadDialog.setTitleAndStep(getApplicationContext().getString(R.string.blue_lock_hint), STEP_FAIL);
                loadDialog.setResultForOpen(getApplicationContext().getString(R.string.blue_lock_unlock_fail));
            }
        });
    }

    /**
     * Takes one packet and writes it. onComplete calls this method again, so packets go out one at
     * a time in queue order until getQueue returns null.
     */
    void writeData(final String mac) {
        byte[] data = getQueue();
        if (data == null) {
            Log.i(TAG, "队列无数据");
            return;
        }

        mClient.write(mac, UUID_SERVICE_CHANNEL, UUID_CHARACTERISTIC_CHANNEL,
                data).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String o) {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "write onError: ", e);
                writeFailed();
            }

            @Override
            public void onComplete() {
                writeData(mac);
                //发送秘钥
            }
        });
    }

    /**
     * 打开通知
     */
    void registerNotify(final String mac) {

        // Once registered, the lock's replies arrive in onCharacteristicChange. Registration's
        // onNext starts sending the rest of the key with writeData.
        mClient.registerNotify(mac, UUID_SERVICE_CHANNEL, UUID_NOTIFY_CHANNEL,
                new BluetoothLeConnector.OnDataAvailableListener() {
                    @Override
                    public void onCharacteristicRead(byte[] data, int status) {
                    }

                    @Override
                    public void onCharacteristicWrite(UUID uuid, int status) {

                    }

                    @Override
                    public void onCharacteristicChange(UUID uuid, final byte[] data) {
                        // The reply is logged as space-separated two-digit hex bytes.
                        final StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < data.length; i++) {
                            sb.append(BLEUtils.addZeroHex(Integer.toHexString(data[i] & 0xff)) + " ");
                        }
                        Log.i("changer接收数据", sb.toString() + "--0000--" + uuid);
                        String status;
                        // A reply with an unexpected header is only logged. It still goes through
                        // the byte 3 and byte 4 checks below.
                        if (data[0] != (byte) 0xAA || data[2] != (byte) 0x02) {
                            GLog.i(TAG, "开门结果, 协议不正确");
                        }
                        // Byte 3 equal to 0x01 means the lock opened. Any other value is read as a
                        // failure, with the reason code in byte 4.
                        if (data[3] == (byte) 0x01) {
                            System.out.println("--------write success----- status:开门结果, 开门成功");
                            GLog.i(TAG, "开门结果, 开门成功");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CreateDialog();
                                    loadDialog.setTitleAndStep(getApplicationContext().getString(R.string.blue_lock_hint), STEP_DONE);
                                    loadDialog.setResultForOpen(getApplicationContext().getString(R.string.blue_lock_unlock_success));
                                }
                            });
                        } else {
                            // The default text is the unknown-error string followed by the signed
                            // value of byte 4. Codes 1, 2 and 3 replace it with their own reason
                            // text.
                            status = getString(R.string.blue_lock_unknown_error) + (int) data[4];
                            // Reason 0 only shows the locked toast and returns, leaving the dialog
                            // at its current step.
                            if (data[4] == (byte) 0x00) {
                                String string = getString(R.string.blue_lock_locked);
                                SystemUtil.toast(SmartBlueLockActivity.this, string, Toast.LENGTH_SHORT);
                                return;
                            } else if (data[4] == (byte) 0x01) {
                                status = "sm9解密失败";
                            } else if (data[4] == (byte) 0x02) {
                                status = "验签失败";
                            } else if (data[4] == (byte) 0x03) {
                                status = "时间错误";
                            }
                            // These dialog calls run on the notify callback's thread, not inside
                            // runOnUiThread like the success branch. The reason text is only
                            // logged, while the dialog shows the generic failure message.
                            loadDialog.setTitleAndStep(getApplicationContext().getString(R.string.blue_lock_hint), STEP_FAIL);
                            loadDialog.setResultForOpen(getApplicationContext().getString(R.string.blue_lock_unlock_fail));
                            GLog.i(TAG, "--------write success----- status: 开门失败,原因：" + status);

                        }
                    }

                    @Override
                    public void onDescriptorWrite(UUID uuid, int status) {

                    }

                    @Override
                    public void onError(String s) {
                        Log.i(TAG, "出错了：" + s);
                    }
                }).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                GLog.i(TAG, "--------注册通知：" + value);
                writeData(mac);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
    }


    private void CreateDialog() {
        // Only one dialog is ever built, and later calls reuse it. show is called every time, so
        // each stage can bring back a dismissed dialog.
        if (loadDialog == null) {
            loadDialog = new BlueLoadDialog(this, new BlueLoadDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, int step, boolean confirm) {
                    switch (step) {
                        case STEP_SEARCHING://搜索
                            // At the search step, cancel stops the scan and confirm starts a new
                            // search. At every other step, closing only dismisses the dialog.
                            if (!confirm) {
                                mClient.stopSearch();
                            } else {
                                loadDialog.setTitleAndStep(getApplicationContext().getString(R.string.blue_lock_search_device), STEP_SEARCHING);
                                search();
                            }
                            break;
                        case STEP_OPENNING://开门中
                            loadDialog.dismiss();
                            break;
                        case STEP_DONE://完成
                            loadDialog.dismiss();
                            break;
                        case STEP_FAIL://失败
                            loadDialog.dismiss();
                            break;
                        default:
                            loadDialog.dismiss();
                            break;
                    }
                }
            });
        }
        loadDialog.show();

    }


}
