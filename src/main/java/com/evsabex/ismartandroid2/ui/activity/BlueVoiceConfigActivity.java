/*
 * Drives the setup of one Bluetooth LE voice box, given by the name and mac extras, through a
 * three-page pager whose radio buttons and pages stay in step. Each public config method turns its
 * input into a JSON message with a msgType and stores it in writeData, which serves as the single
 * pending outgoing message. When the link is up, the message is written at once. Otherwise
 * connectDevice starts a connection; once it emits, registerNotify subscribes to the notify
 * channel and then sends whatever writeData still holds. A batch of offline commands starts with a
 * clearCmd message, and after that each completed write sends one command, driven by writeIndex
 * and writeTotal.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ble.BluetoothClient;
import com.ble.BluetoothClientBLEV2Adapter;
import com.ble.bean.BLEDevice;
import com.ble.originV2.BluetoothLeConnector;
import com.ble.originV2.BluetoothLeInitialization;
import com.ixdelor.ismartandroid2.utils.ConvertUtil;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.fragment.BlueAccountConfigFragment;
import com.evsabex.ismartandroid2.ui.fragment.BlueUpdateConfigFragment;
import com.evsabex.ismartandroid2.ui.fragment.BlueWifiConfigFragment;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class BlueVoiceConfigActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = BlueVoiceConfigActivity.class.getSimpleName();
    private ViewPager viewPager;
    /**
     * Set true only by the connect listener's onConnect and false on disconnect or error.
     * writeData and registerNotify do nothing while it is false.
     */
    private boolean connectStatus = false;

    /**
     * Pending outgoing JSON text. It is kept until a write completes or fails, so a message queued
     * before the link was ready can still be sent from registerNotify once notifications are
     * registered.
     */
    private String writeData;
    private JSONArray offlineCmd;
    /**
     * Position of the next offline command to send, and below it the batch size. Both are -1
     * whenever no batch is running, which tells the write completion handler not to advance.
     */
    private int writeIndex = -1;
    private int writeTotal = -1;

    private BlueWifiConfigFragment wifiConfigFragment;
    private BlueAccountConfigFragment accountConfigFragment;
    private BlueUpdateConfigFragment updateConfigFragment;
    private RadioButton wifiRadioBtn, accountRadioBtn, updateRadioBtn;
    private BluetoothClient mClient;
    private BLEDevice bleDevice;
    /**
     * Service, write and notify characteristics of the device; every write and the notify
     * registration use these.
     */
    private static final UUID UUID_SERVICE_CHANNEL = UUID.fromString("1B7E8251-2877-41C3-B46E-CF057C562023");
    private static final UUID UUID_WRITE_CHANNEL = UUID.fromString("40B7DE33-93E4-4C8B-A876-D833B415A6CE");
    private static final UUID UUID_NOTIFY_CHANNEL = UUID.fromString("8AC32D3F-5CB9-4D44-BEC2-EE689169F626");

    /**
     * Pages are created lazily and cached in the fields, so the adapter hands back the same
     * fragment instance for a position. Positions 0, 1 and 2 map to the Wi-Fi, account and update
     * pages, matching the radio buttons.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int arg0) {
            GLog.i(TAG, "   arg0:" + arg0);
            switch (arg0) {

                case 1:
                    if (null == accountConfigFragment) {
                        accountConfigFragment = new BlueAccountConfigFragment();
                    }
                    return accountConfigFragment;
                case 2:
                    if (null == updateConfigFragment) {
                        updateConfigFragment = new BlueUpdateConfigFragment();
                    }
                    return updateConfigFragment;
                // Any position other than 1 or 2 falls back to the Wi-Fi page.
                case 0:
                default:
                    if (null == wifiConfigFragment) {
                        wifiConfigFragment = new BlueWifiConfigFragment();
                    }
                    return wifiConfigFragment;

            }
        }
    };
    private LoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_voice_box);
        // The launching intent must carry extras. Its name and mac are copied into a fresh
        // BLEDevice that every later connect, write and notify call uses.
        String name = getIntent().getExtras().getString("name");
        String mac = getIntent().getExtras().getString("mac");
        bleDevice = new BLEDevice();
        bleDevice.setDeviceName(name);
        bleDevice.setMac(mac);
        GLog.i(" device:" + JSONObject.toJSONString(bleDevice));
        initView();
        initData();
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        TextView title = (TextView) findViewById(R.id.title);
        Button editBtn = (Button) findViewById(R.id.editBtn);
        title.setText(R.string.smart_blue_voice_box);
        editBtn.setVisibility(View.INVISIBLE);
        backBtn.setOnClickListener(this);
        wifiRadioBtn = (RadioButton) findViewById(R.id.radio_wifi);
        wifiRadioBtn.setOnCheckedChangeListener(this);
        accountRadioBtn = (RadioButton) findViewById(R.id.radio_account);
        accountRadioBtn.setOnCheckedChangeListener(this);
        updateRadioBtn = (RadioButton) findViewById(R.id.radio_update);
        updateRadioBtn.setOnCheckedChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(mFragmentPagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // The check listener is already registered, so this goes through onCheckedChanged and
        // selects page 0.
        wifiRadioBtn.setChecked(true);
    }

    private void initData() {
        // The connection starts as soon as the screen opens. A message submitted before the link
        // is ready waits in writeData until registerNotify sends it.
        mClient = new BluetoothClientBLEV2Adapter(BluetoothLeInitialization.getInstance(this));
        mClient.openBluetooth();
        connectDevice();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resets the batch counters so this write's completion does not advance an offline batch. It
     * builds {msgType: wifi, msgDate: {ssid, psk}} and sends it now if connected, or connects and
     * leaves the sending to registerNotify.
     */
    public void configWifi(String wifiName, String wifiPwd) {
        writeTotal = -1;
        writeIndex = -1;
        GLog.i("    wifiName:" + wifiName);
        JSONObject jo = new JSONObject();
        jo.put("msgType", "wifi");
        JSONObject msgData = new JSONObject();
        msgData.put("ssid", wifiName);
        msgData.put("psk", wifiPwd);
        jo.put("msgDate", msgData);
        writeData = jo.toJSONString();
        if (!connectStatus) {
            connectDevice();
        } else {
            writeData(writeData);
        }
    }

    /**
     * Same flow as configWifi, with msgType account and name, password and domain in msgDate.
     */
    public void configAccount(String name, String password, String domain) {
        GLog.i("    name:" + name);
        writeTotal = -1;
        writeIndex = -1;
        JSONObject jo = new JSONObject();
        jo.put("msgType", "account");
        JSONObject msgData = new JSONObject();
        msgData.put("name", name);
        msgData.put("password", password);
        msgData.put("domain", domain);
        jo.put("msgDate", msgData);
        writeData = jo.toJSONString();
        if (!connectStatus) {
            connectDevice();
        } else {
            writeData(writeData);
        }
    }

    /**
     * Starts a batch. For a non-empty array, the index is set to 0 and the total to n, the
     * progress dialog opens and a clearCmd message goes first; each completed write then sends the
     * next command. A null or empty array leaves the counters at -1 and sends nothing.
     */
    public void configOfflineCmd(JSONArray offlineCmd) {
        writeTotal = -1;
        writeIndex = -1;
        if (offlineCmd == null || offlineCmd.size() <= 0) {
            return;
        }
        this.offlineCmd = offlineCmd;
        writeIndex = 0;
        writeTotal = offlineCmd.size();
        showDialog();
        clearCmd();
    }

    /**
     * Posts to the UI thread because it is also called from the write completion callback. The
     * label shows writeIndex/writeTotal, for example 0/3 when a batch of three starts and 1/3 once
     * command 0 has been sent.
     */
    private void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == loadDialog) {
                    loadDialog = new LoadDialog(BlueVoiceConfigActivity.this);
                }
                loadDialog.setText("正在配置数据" + writeIndex + "/" + writeTotal);
                loadDialog.show();
            }
        });
    }

    /**
     * Sent before any offline command; the completion of its write is what triggers the first
     * sendOfflineCmd.
     */
    private void clearCmd() {
        JSONObject jo = new JSONObject();
        jo.put("msgType", "clearCmd");
        writeData = jo.toJSONString();
        if (!connectStatus) {
            connectDevice();
        } else {
            writeData(writeData);
        }
    }

    /**
     * Wraps the element at index as the msgDate of an offlineCmd message. An index at or past the
     * end sends nothing.
     */
    private void sendOfflineCmd(int index, JSONArray offlineCmd) {
        if (offlineCmd == null || offlineCmd.size() == 0 || offlineCmd.size() <= index) {
            return;
        }
        JSONObject message = offlineCmd.getJSONObject(index);
        JSONObject jo = new JSONObject();
        jo.put("msgType", "offlineCmd");
        jo.put("msgDate", message);
        writeData = jo.toJSONString();
        if (!connectStatus) {
            connectDevice();
        } else {
            writeData(writeData);
        }
    }

    /**
     * Asks the device to start an OTA update. The device's reply arrives through the notify
     * channel and is shown as a toast.
     */
    public void checkUpdate() {
        writeTotal = -1;
        writeIndex = -1;
        GLog.i("    checkUpdate  ...");
        JSONObject jo = new JSONObject();
        jo.put("msgType", "OTA");
        JSONObject msgData = new JSONObject();
        msgData.put("data", "start");
        jo.put("msgDate", msgData);
        writeData = jo.toJSONString();
        if (!connectStatus) {
            connectDevice();
        } else {
            writeData(writeData);
        }
    }

    /**
     * Does nothing when already connected. The listener tracks link state and closes the dialog
     * when the link is lost. The observable's onNext is what chains into registerNotify, and
     * through it into sending the pending writeData.
     */
    private void connectDevice() {
        if (connectStatus) {
            return;
        }
        GLog.i(" start  Connect .....   mac" + bleDevice.getMac());
        mClient.connect(bleDevice.getMac(), new BluetoothLeConnector.OnConnectListener() {
            @Override
            public void onConnect() {
                GLog.i("  onConnect success   ");
                connectStatus = true;
            }

            @Override
            public void onDisconnect() {
                if (null != loadDialog) {
                    loadDialog.dismiss();
                }
                connectStatus = false;
                SystemUtil.toast(BlueVoiceConfigActivity.this, getApplicationContext().getString(R.string.blue_lock_disconnect), Toast.LENGTH_SHORT);
            }

            @Override
            public void onServiceDiscover() {

            }

            @Override
            public void onError(String content) {
                connectStatus = false;
                if (null != loadDialog) {
                    loadDialog.dismiss();
                }
                SystemUtil.toast(BlueVoiceConfigActivity.this, getApplicationContext().getString(R.string.blue_lock_disconnect), Toast.LENGTH_SHORT);
            }
        }).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.d(TAG, "connect test onSubscribe: ");
            }

            @Override
            public void onNext(String s) {
                Log.d(TAG, "connect test onNext: " + s);
                registerNotify(bleDevice.getMac());
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "connect test onError: ", e);
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "connect test onComplete: ");
            }
        });
    }

    /**
     * Sends data as one write to the write characteristic. It does nothing while disconnected,
     * which is why the callers go through connectDevice in that case.
     */
    private void writeData(String data) {
        if (!connectStatus) {
            return;
        }
        // getBytes uses the platform default charset, so bytes.length can exceed data.length when
        // the payload holds non-ASCII text.
        byte[] bytes = data.getBytes();
        GLog.i(" datalength:" + data.length() + "   byte.length:" + bytes.length);
        mClient.write(bleDevice.getMac(), UUID_SERVICE_CHANNEL, UUID_WRITE_CHANNEL, bytes).
                subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        GLog.i("  write onNext   " + s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        GLog.i("  write onError   ");
                        // Clearing the pending message keeps a later reconnect from resending it
                        // through registerNotify.
                        writeData = "";
                        if (null != loadDialog) {
                            loadDialog.dismiss();
                        }
                        SystemUtil.toast(BlueVoiceConfigActivity.this, getApplicationContext().getString(R.string.blue_lock_disconnect), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onComplete() {
                        GLog.i("  write onComplete   ");
                        writeData = "";
                        // Single messages, and the write after the last command of a batch, end
                        // here.
                        if(writeIndex == -1 && writeTotal == -1){
                            return;
                        }
                        // Pause briefly, then send the next queued offline command
                        try {
                            Thread.sleep(600);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Trace for three commands: when clearCmd completes, command 0 is sent and
                        // writeIndex becomes 1. Its completion sends command 1 (index 2), and the
                        // next sends command 2 (index 3 reaches the total of 3, so the dialog
                        // closes and both counters reset). The completion of command 2 then
                        // returns at the -1 check above.
                        sendOfflineCmd(writeIndex,offlineCmd);
                        writeIndex++;
                        if(writeIndex >= writeTotal){
                            if (null != loadDialog) {
                                loadDialog.dismiss();
                            }
                            writeIndex = -1;
                            writeTotal = -1;
                        }else{
                            showDialog();
                        }
                    }
                });
    }

    /**
     * Subscribes to notifications on the notify characteristic. It is skipped if onConnect has not
     * yet set connectStatus.
     */
    private void registerNotify(String mac) {
        if (!connectStatus) {
            return;
        }
        mClient.registerNotify(mac, UUID_SERVICE_CHANNEL, UUID_NOTIFY_CHANNEL,
                new BluetoothLeConnector.OnDataAvailableListener() {
                    @Override
                    public void onCharacteristicRead(byte[] values, int status) {
                        GLog.i("onCharacteristicRead   values" + ConvertUtil.bytesToHexString(values) + "   status:" + status);
                    }

                    @Override
                    public void onCharacteristicChange(UUID uuid, byte[] values) {
                        try {
                            String data = new String(values, "utf-8");
                            GLog.i("onCharacteristicChange   uuid:" + uuid.toString() + "   data:" + data);
                            // Heartbeat messages are plain text rather than JSON, so they are
                            // dropped before parsing.
                            if ("heart".equalsIgnoreCase(data)) {
                                return;
                            }
                            // Only OTA replies are acted on, by showing msgDate.data as a toast;
                            // other message types are only logged.
                            com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(data);
                            if ("OTA".equalsIgnoreCase(jsonObject.getString("msgType"))) {
                                SystemUtil.toast(BlueVoiceConfigActivity.this, jsonObject.getJSONObject("msgDate").getString("data"), Toast.LENGTH_SHORT);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCharacteristicWrite(UUID uuid, int status) {
                        GLog.i("onCharacteristicWrite   uuid:" + uuid.toString() + "   status:" + status);
                    }

                    @Override
                    public void onDescriptorWrite(UUID uuid, int status) {
                        GLog.i("onDescriptorWrite   uuid:" + uuid.toString() + "   status:" + status);
                    }

                    @Override
                    public void onError(String content) {
                        GLog.i("出错了：" + content);
                    }
                }).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
                GLog.i("--------注册通知：" + s);
                // Notification registration is the point where a message stored while disconnected
                // finally goes out.
                if (null != writeData && !writeData.isEmpty()) {
                    writeData(writeData);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_wifi:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.radio_account:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.radio_update:
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    viewPager.setCurrentItem(0);
                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                wifiRadioBtn.setChecked(true);// 默认选择第一个radioButton就ok了
                break;
            case 1:
                accountRadioBtn.setChecked(true);
                break;
            case 2:
                updateRadioBtn.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Notifications are unregistered before the link is dropped.
        mClient.unRegisterNotify(bleDevice.getMac(),UUID_SERVICE_CHANNEL,UUID_NOTIFY_CHANNEL);
        mClient.disconnect(bleDevice.getMac());
    }
}
