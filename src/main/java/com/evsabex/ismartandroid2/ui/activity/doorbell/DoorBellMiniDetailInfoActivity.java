/*
 * Shows one doorbell event passed in the intent: its snapshot image, a message and time label
 * chosen by its function code, and the formatted event time. It offers three actions: save the
 * image, open the locks in the doorbell's room, and register the visitor under a typed name.
 * onCreate first collects the room's smart locks and gateway locks, building each through the
 * device factory with the address of the doorbell's gateway and making the activity their
 * listener, and only then wires the views. Unlock replies are handled in onSuccess and onFail and
 * matched to room devices by address. Visitor registration sends the doorbell's MAC, the typed
 * name and the image path passed through NumberUtil.removeIpAdd to the remote service.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.GatewayLock;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.device.SmartLock;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageLoaderUtil;
import com.ixdelor.ismartandroid2.utils.NumberUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.ModifyFaceNameDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for its own views and as the DeviceListener for every lock built in
 * getCurRoomLocks, so status replies from all of those locks arrive in the same onSuccess and
 * onFail methods.
 */
public class DoorBellMiniDetailInfoActivity extends BaseActivity implements View.OnClickListener, DeviceListener<Status> {

    private static final String TAG = DoorBellMiniDetailInfoActivity.class.getSimpleName();

    /**
     * Event shown by this screen, read from the "doorbell" extra; onCreate dereferences it at
     * once, so the extra must be present and hold a serialized DoorBell.
     */
    private DoorBell doorBell;

    private ImageView imageView;
    private Button mBtEditor;
    private TextView textViewTip;
    private TextView textViewTimeFlag;
    private TextView textViewTime;
    private ImageView openLockIv;
    private ImageView savePictureIv;
    /**
     * Filled by getCurRoomLocks with every SmartLock in the doorbell's room; openLock turns each
     * one on.
     */
    private List<SmartLock> smartLockList;
    /**
     * Filled alongside smartLockList with the room's GatewayLock instances; openLock shows the
     * no-lock toast only when both lists are empty.
     */
    private List<GatewayLock> gatewayLockList;
    /**
     * The room's raw SMART_LOCK and GATEWAY_LOCK devices, kept so the status callbacks can map a
     * reported MAC back to a device name.
     */
    private List<Device> deviceList;

    /**
     * Image options built once in onCreate, with doorbell_deault as the placeholder drawable.
     */
    private DisplayImageOptions options;
    // 获得ImageLoader的实例
    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_detail_layout);

        // getExtras() must return non-null and the "doorbell" value must cast to DoorBell, or
        // onCreate throws here.
        doorBell = (DoorBell) getIntent().getExtras().getSerializable("doorbell");
        GLog.i(TAG, doorBell.getId() + "server" + doorBell.getServerId());
        // 获得ImageLoader的实例
        mImageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtil.getImageOption(R.drawable.doorbell_deault);
        // Locks are collected before init, so both lists exist before any open-lock click can
        // reach openLock. For each smart lock this call also holds the calling thread until that
        // lock's password callback has run.
        getCurRoomLocks();
        init();
    }

    private void init() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.doorbell));
        findViewById(R.id.editBtn).setVisibility(View.GONE);

        mBtEditor = (Button) findViewById(R.id.addVisitor);
        mBtEditor.setVisibility(View.VISIBLE);
        imageView = (ImageView) findViewById(R.id.doorbell_detail_img);
        textViewTip = (TextView) findViewById(R.id.doorbell_detail_msg);
        textViewTimeFlag = (TextView) findViewById(R.id.doorbell_detail_msg_time_flag);
        textViewTime = (TextView) findViewById(R.id.doorbell_detail_msg_time);

        // The field named openLockIv is bound to the save_picture view and savePictureIv to
        // open_lock. onClick dispatches by view id, so each view's action follows its id and not
        // the field name.
        openLockIv = (ImageView) findViewById(R.id.save_picture);
        savePictureIv = (ImageView) findViewById(R.id.open_lock);

        openLockIv.setOnClickListener(this);
        savePictureIv.setOnClickListener(this);
        mBtEditor.setOnClickListener(this);

        // The image is fetched from the event's URL, with the placeholder from options shown while
        // it loads.
        mImageLoader.displayImage(doorBell.getPath(), imageView, options);

        // Function code 2 selects the second tip and time-label pair. Every other value, 0
        // included, falls through to the first pair.
        if (doorBell.getFun() == 2) {
            textViewTip.setText(getString(R.string.doorbell_tip_2));
            textViewTimeFlag.setText(getString(R.string.doorbell_time_tip_3));
        } else {
            textViewTip.setText(getString(R.string.doorbell_time_tip_1));
            textViewTimeFlag.setText(getString(R.string.doorbell_time_tip_2));
        }
        // The event time is passed to new Date as epoch milliseconds and shown with seconds in
        // year/month/day order.
        textViewTime.setText(TimeUtils.getTime(new Date(doorBell.getTime()), "yyyy/MM/dd HH:mm:ss"));
    }

    /**
     * Finds the doorbell device by MAC, then its room and its gateway. It gathers the room's
     * SMART_LOCK devices followed by its GATEWAY_LOCK devices. If no doorbell device, room or
     * gateway is found, a later dereference throws. Locks are handled one by one, and a smart
     * lock's password is loaded before the loop moves on.
     */
    private void getCurRoomLocks() {
        smartLockList = new ArrayList<>();
        gatewayLockList = new ArrayList<>();
        Device doorBellDevice = RoomManager.getInstance(this).searchDevice(doorBell.getMac());
        int roomId = doorBellDevice.getRoomId();
        Room room = RoomManager.getInstance(this).getRoomById(roomId);
        Device device = RoomManager.getInstance(this).searchGatewayByDeviceId(doorBellDevice.getId());
        deviceList = room.getDeviceByType(this, "SMART_LOCK");
        deviceList.addAll(room.getDeviceByType(this, "GATEWAY_LOCK"));

        for (Device device1 : deviceList) {
            // Every lock is built with the address of the gateway found for the doorbell
            // (device.getAddr()), not with an address of its own.
            SmartDevice smartDevice = (SmartDevice) DeviceFactory.buildDevice(device1, device.getAddr());
            smartDevice.setListener(this);
            if (smartDevice instanceof SmartLock) {
                // A one-element array serves only as a private monitor. The calling thread holds
                // it while starting the request, and wait() releases it so the callback can enter,
                // set the password and call notify.
                final byte[] lock = new byte[1];
                final SmartLock smartLock = (SmartLock) smartDevice;
                smartLockList.add(smartLock);
                // Wait until the lock's password has been loaded before continuing
                synchronized (lock) {
                    DeviceManager.getInstance().getSmartLockInfo(device1.getId(), new DataModifyHandler<SmartLockModel>() {
                        @Override
                        public void onResult(SmartLockModel result, Exception e) {
                            synchronized (lock) {
                                try {
                                    // "1" is the fallback password, used when no model comes back
                                    // or its password is null or empty. For example, result ==
                                    // null leaves pwd as "1", which is set unchanged, while any
                                    // other stored value goes through Encoder.decryptDES first.
                                    String pwd = "1";
                                    if (result != null) {
                                        pwd = result.getPwd();
                                        if (pwd == null || pwd.isEmpty() || pwd.equals("")) {
                                            pwd = "1";
                                        }
                                    }
                                    GLog.i("olife", " pwd:" + pwd);
                                    if (pwd.equals("1")) {
                                        smartLock.setPassword(pwd);
                                    } else {
                                        smartLock.setPassword(Encoder.decryptDES(pwd));
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                } finally {
                                    lock.notify();
                                }
                            }
                        }
                    });
                    // An interrupt is printed and ignored, and the loop carries on with the next
                    // device.
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (smartDevice instanceof GatewayLock) {
                GatewayLock gatewayLock = (GatewayLock) smartDevice;
                gatewayLockList.add(gatewayLock);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids that match no case are ignored.
        switch (v.getId()) {
            case R.id.addVisitor:
                showInputDialog();
                break;
            case R.id.save_picture:
                // savePicture's boolean result decides between the success toast and the failure
                // toast.
                if (ImageLoaderUtil.savePicture(this, doorBell.getPath())) {
                    SystemUtil.toast(this, getString(R.string.save_success), Toast.LENGTH_SHORT);
                } else {
                    SystemUtil.toast(this, getString(R.string.save_fail), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.open_lock:
                openLock();
                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * Calls turnOn(0) on every collected lock, smart locks first and then gateway locks. Replies
     * are handled by the listener set in getCurRoomLocks.
     */
    private void openLock() {
        if (smartLockList.size() <= 0 && gatewayLockList.size() <= 0) {
            SystemUtil.toast(this, getString(R.string.cur_room_no_lock), Toast.LENGTH_SHORT);
        } else {
            for (SmartLock smartLock : smartLockList) {
                smartLock.turnOn(0);
            }
            for (GatewayLock gatewayLock : gatewayLockList) {
                gatewayLock.turnOn(0);
            }
        }
    }

    /**
     * Compares the reported MAC with each room lock's address, ignoring case, and toasts the
     * device name with the success text. A status that matches no device shows nothing. Two
     * devices with the same address each produce a toast.
     */
    @Override
    public void onSuccess(Status status) {
        if (deviceList.size() > 0) {
            for (Device device : deviceList) {
                if (device.getAddr().equalsIgnoreCase(status.getMac())) {
                    SystemUtil.toast(this, device.getName() + " " + getString(R.string.open_lock_success), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Same address matching as onSuccess, but with the failure text.
     */
    @Override
    public void onFail(Status status) {
        if (deviceList.size() > 0) {
            for (Device device : deviceList) {
                if (device.getAddr().equalsIgnoreCase(status.getMac())) {
                    SystemUtil.toast(this, device.getName() + " " + getString(R.string.open_lock_fail), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The dismiss listener is attached after show(). Only a dismissal where isModify() is true
     * sends the name on to addUser, so cancelling the dialog sends nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showInputDialog() {
        final ModifyFaceNameDialog modifyNameDialog = new ModifyFaceNameDialog(DoorBellMiniDetailInfoActivity.this);
        modifyNameDialog.setName(getString(R.string.modify_name));
        modifyNameDialog.show();
        modifyNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (modifyNameDialog.isModify()) {
                    String name = modifyNameDialog.getName();
                    String path = NumberUtil.removeIpAdd(doorBell.getPath());
                    String mac = doorBell.getMac();
                    addUser(mac, name, path);
                }
            }
        });
    }

    /**
     * Registers the visitor face with the server. A transport failure shows save_failed.
     */
    private void addUser(String mac, String name, String path) {
        RemoteDeviceControlService.getinstance().addUser(mac, name, path, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e, String error) {
                SystemUtil.toast(DoorBellMiniDetailInfoActivity.this, getString(R.string.save_failed), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jsonObject = JSON.parseObject(content);
                String result = jsonObject.getString("result");
                String err = jsonObject.getString("err");
                // Boolean.valueOf is true only for the text "true" in any case. A missing "result"
                // or any other value shows the server's "err" text instead.
                if (Boolean.valueOf(result)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DoorBellMiniDetailInfoActivity.this, getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DoorBellMiniDetailInfoActivity.this, err, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same request shape as addUser but calls updateUser, and a false result shows
     * Door_Bell_Face_no_found instead of the server's error text.
     */
    private void updateUser(String mac, String name, String path) {
        RemoteDeviceControlService.getinstance().updateUser(mac, name, path, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e, String error) {
                SystemUtil.toast(DoorBellMiniDetailInfoActivity.this, getString(R.string.save_failed), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jsonObject = JSON.parseObject(content);
                String result = jsonObject.getString("result");
                if (Boolean.valueOf(result)) {
                    GLog.v(TAG, "" + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DoorBellMiniDetailInfoActivity.this, getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DoorBellMiniDetailInfoActivity.this, getString(R.string.Door_Bell_Face_no_found), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
