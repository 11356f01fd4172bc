/*
 * Runs the live doorbell screen: it connects to the peer-to-peer doorbell whose address arrives in
 * the launching Intent, starts video and then audio, and lets the user toggle two-way talk, take a
 * snapshot, open the room's locks or go to settings and recordings. The shared PPCSDevManager
 * singleton is registered as a command and push source in onCreate, and the sequence number it
 * returns is passed to every later start, close and disconnect call. Command replies and pushes
 * arrive on other threads and are moved to the UI thread before touching views. onStop closes the
 * streams and onDestroy unregisters, disconnects and deinitialises, so the listener and seq
 * lifetimes match the activity's.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.zenbevan.EllESDK.PublicMethod.Handler_Background;
import com.mining.app.zxing.util.QRCodeUtil;
import com.p2p.rtdoobell.AVIOCmdPacket;
import com.p2p.rtdoobell.PPCSCmdError;
import com.p2p.rtdoobell.PPCSCmdListener;
import com.p2p.rtdoobell.PPCSDevManager;
import com.p2p.rtdoobell.PPCSPushListener;
import com.yuv.display.GLFrameSurface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DoorBellRTActivity extends BaseActivity implements View.OnClickListener, PPCSCmdListener, PPCSPushListener, DeviceListener<Status> {
    private static final String TAG = DoorBellRTActivity.class.getSimpleName();
    private GLFrameSurface glSurfaceView;
    private Device device;
    private Button btn_onTalk, btn_hangUp;
    /**
     * Mirrors the talk button's state, but it is only changed when a command reply arrives (codes
     * 10 and 11) or in onStart, not on click.
     */
    private boolean isTalk = false;
    private PPCSDevManager ppcsDev = null;
    /**
     * Handle returned by regPPCSCmdListener; every ppcsDev stream and disconnect call uses it.
     */
    private int seq = 0;
    private TextView tv_doorState;
    private ImageButton EditBtn;
    private LoadingView glInfo_loading;
    /**
     * Filled once by getCurRoomLocks from the same room as the doorbell and read by openLock.
     */
    private List<SmartLock> smartLockList;
    private List<GatewayLock> gatewayLockList;
    /**
     * All SMART_LOCK and GATEWAY_LOCK devices in the room, kept so the lock status callbacks can
     * map a MAC back to a device name.
     */
    private List<Device> deviceList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_bell);
        initView();
        // Expects a Serializable Device under the key "device"; the same key is used when this
        // screen opens the settings and video list screens.
        device = (Device) getIntent().getExtras().getSerializable("device");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(device.getName());
        GLog.i(TAG, "mac:" + device.getAddr());
        // The listeners must be registered before initPPCS so no push or reply is missed, and seq
        // must be set before onStart calls startVideo with it.
        ppcsDev = PPCSDevManager.getInstance();
        ppcsDev.regPPCSPushListener(this);
        seq = ppcsDev.regPPCSCmdListener(this);
        System.out.println("  --ppcsDev.initPPCS():" + ppcsDev.initPPCS());
        tv_doorState.setText(getResources().getString(R.string.conneting));
        // Blocks the UI thread until each smart lock's password callback has run.
        getCurRoomLocks();
    }

    private void initView() {
        glSurfaceView = (GLFrameSurface) findViewById(R.id.gl);
        btn_onTalk = (Button) findViewById(R.id.btn_onTalk);
        btn_onTalk.setOnClickListener(this);
        btn_hangUp = (Button) findViewById(R.id.btn_hangUp);
        btn_hangUp.setOnClickListener(this);
        tv_doorState = (TextView) findViewById(R.id.tv_doorState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        ViewGroup.LayoutParams lp = glSurfaceView.getLayoutParams();
        lp.width = screenWidth;
        // Keeps a 1280x720 aspect ratio at full width; on a 1080-pixel-wide screen the height is
        // 1080 * 720 / 1280.0 = 607.5, truncated to 607.
        lp.height = (int) (screenWidth * 720 / 1280.0);
        glSurfaceView.setLayoutParams(lp);
        EditBtn = (ImageButton) findViewById(R.id.EditBtn);
        EditBtn.setOnClickListener(this);
        glInfo_loading = (LoadingView) findViewById(R.id.glInfo_loading);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GLog.i(TAG, "  onStart  ");
        // Binds the decoded frame output to the GL surface before video is requested.
        ppcsDev.setXmMovieViewController(this, glSurfaceView);
        startVideoAndAudio();
        setDrawableTop(R.drawable.door_bell_talk_b);
        btn_onTalk.setText(R.string.Door_Bell_Talk);
        // The talk button is reset on each start, since onStop has closed the audio and the device
        // will be in listening mode again.
        isTalk = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        GLog.i(TAG, "  onResume  ");
    }

    private void startVideoAndAudio() {
        // connectDev blocks, so the connection attempt runs off the UI thread and only the view
        // updates and startVideo are posted back.
        Handler_Background.execute(new Runnable() {
            @Override
            public void run() {
                GLog.i(TAG, "   ppcsDev.isConnected():" + ppcsDev.isConnected());
                // An existing connection, for example one kept across onStop and onStart, is
                // reused and video is requested directly.
                if (!ppcsDev.isConnected()) {
                    int ret = ppcsDev.connectDev(device.getAddr());
                    GLog.i(TAG, "ret:" + ret);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success is judged by isConnected again rather than by ret alone;
                            // only a negative ret listed below gets its own message.
                            if (!ppcsDev.isConnected()) {
                                switch (ret) {
                                    // Each known return code is mapped to a status text and the
                                    // spinner is hidden; any other failing code falls to the
                                    // generic connect-failed text.
                                    case -19:
                                        tv_doorState.setText(getResources().getString(R.string.User_connection_is_interrupted));
                                        glInfo_loading.setVisibility(View.GONE);
                                        break;
                                    case -3:
                                        tv_doorState.setText(getResources().getString(R.string.pppp_status_connect_timeout));
                                        glInfo_loading.setVisibility(View.GONE);
                                        break;
                                    case -14:
                                    case -13:
                                    case -12:
                                        tv_doorState.setText(getResources().getString(R.string.Remote_connection_failed));
                                        glInfo_loading.setVisibility(View.GONE);
                                        break;
                                    case -6:
                                        tv_doorState.setText(getResources().getString(R.string.ERROR_PPCS_DEVICE_NOT_ONLINE));
                                        glInfo_loading.setVisibility(View.GONE);
                                        break;
                                    case -4:
                                        tv_doorState.setText(getResources().getString(R.string.id_invalid));
                                        glInfo_loading.setVisibility(View.GONE);
                                        break;
                                    default:
                                        tv_doorState.setText(getResources().getString(R.string.pppp_status_connect_failed));
                                        glInfo_loading.setVisibility(View.GONE);
                                        break;
                                }
                            } else {
                                // Starting video sends command 2, whose reply in
                                // ppcsCmdCallBcakSuccess starts audio.
                                tv_doorState.setText(getResources().getString(R.string.Connecting_video));
                                ppcsDev.startVideo(seq);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_doorState.setText(getResources().getString(R.string.Connecting_video));
                            ppcsDev.startVideo(seq);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        GLog.i(TAG, "  onPause  ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        GLog.i(TAG, "  onStop  ");
        // Audio is closed before video, the reverse of the order they were started in.
        ppcsDev.closeAudio(seq);
        ppcsDev.closeVideo(seq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops late replies from reaching views of a destroyed activity, then
        // the session is dropped and the SDK released.
        ppcsDev.unregPPCSCmdListener(this);
        ppcsDev.unregPPCSPushListener(this);
        ppcsDev.disConnectDev(seq);
        ppcsDev.deInitPPCS();
    }

    @Override
    public void pushMsg(AVIOCmdPacket packet) {
        GLog.i(TAG, " pushMsg   cmdCode:" + packet.getCmdCode() + "   getCmdLength:" + packet.getCmdLength());
        // The payload is only logged here; the cases below parse it again when needed.
        if (packet.getCmdLength() > 0) {
            String data = new String(packet.getCmdData());
            GLog.i(TAG, " pushMsg  data:" + data);
        }
        // Code 1 always shows the low-power tip, code 0 shows it unless the payload reports a
        // voltage of 40 or more, and every other code returns without any UI change.
        switch (packet.getCmdCode()) {
            case 1:
                break;
            case 0:// 电量过低信息
                if (packet.getCmdLength() > 0) {
                    String data = new String(packet.getCmdData());
                    JSONObject json = JSONObject.parseObject(data);
                    if (json != null && json.containsKey("voltage")) {
                        int voltage = json.getInteger("voltage");
                        // With a voltage of 35 the tip is shown; with 40 the value is only logged.
                        // A payload with no voltage key also shows the tip.
                        if (voltage >= 40) {
                            GLog.i(TAG, " Json   voltage:" + voltage);
                            return;
                        }
                    }
                }
                break;
            default:
                return;
        }
        // Pushes arrive off the UI thread, so the text update is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_doorState.setText(getResources().getString(R.string.Low_Power_tip));
            }
        });
    }

    @Override
    public void ppcsCmdCallBcakSuccess(AVIOCmdPacket packet) {
        GLog.i(TAG, "cmdCode:" + packet.getCmdCode() + "   getCmdLength:" + packet.getCmdLength());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean flag = false;
                JSONObject json = null;
                // flag is true only when a payload is present and its "result" is "ok"; an empty
                // reply counts as a failure with errno left at -1.
                if (packet.getCmdLength() > 0) {
                    String data = new String(packet.getCmdData());
                    GLog.i(TAG, "data:" + data);
                    json = JSONObject.parseObject(data);
                    if ("ok".equals(json.getString("result"))) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
                // Codes 2 and 8 advance the start-up sequence, 10 and 11 switch between talking
                // and listening; other codes are ignored.
                switch (packet.getCmdCode()) {
                    case 2:
                        if (flag) {
                            // Audio is started only after the video reply succeeds, chaining the
                            // second step of startVideoAndAudio.
                            ppcsDev.startAudio(seq);
                            tv_doorState.setText(getResources().getString(R.string.Start_listening));
                        } else {
                            glInfo_loading.setVisibility(View.GONE);
                            // -1 is the fallback passed to PPCSCmdError when no JSON payload came
                            // back.
                            int errno = -1;
                            if (json != null)
                                errno = json.getIntValue("errno");
                            tv_doorState.setText(getResources().getString(R.string.pppp_status_connect_failed) + PPCSCmdError.error(DoorBellRTActivity.this, errno));
                        }
                        break;
                    case 8:
                        if (flag) {
                            glInfo_loading.setVisibility(View.GONE);
                            tv_doorState.setText(getResources().getString(R.string.Door_Bell_Listening));
                        } else {
                            glInfo_loading.setVisibility(View.GONE);
                            int errno = -1;
                            if (json != null)
                                errno = json.getIntValue("errno");
                            tv_doorState.setText(getResources().getString(R.string.pppp_status_connect_failed) + PPCSCmdError.error(DoorBellRTActivity.this, errno));
                        }
                        break;
                    // Code 11 switches the screen back to listening whatever its result says.
                    case 11:
                        tv_doorState.setText(R.string.Door_Bell_Listening);
                        setDrawableTop(R.drawable.door_bell_talk_b);
                        btn_onTalk.setText(R.string.Door_Bell_Talk);
                        isTalk = false;
                        break;
                    case 10:
                        // On success the button flips to offer Listen, so the next click in
                        // onClick sends closeTalk.
                        if (flag) {
                            tv_doorState.setText(R.string.Door_Bell_Talking);
                            setDrawableTop(R.drawable.door_bell_talk_a);
                            btn_onTalk.setText(R.string.Door_Bell_Listen);
                            isTalk = true;
                        } else {
                            SystemUtil.toast(DoorBellRTActivity.this, getString(R.string.doorbell_error_16), Toast.LENGTH_SHORT);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void ppcsCmdCallBcakFail(int cmdCode, final int errorRet) {
        GLog.i(TAG, "cmdCode:" + cmdCode + "   errorRet:" + errorRet);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Connection-level errors are checked first and drop the whole session; any other
                // error is handled by which command failed.
                switch (errorRet) {
                    case -14:
                    case -13:
                    case -12:
                        tv_doorState.setText(getResources().getString(R.string.Remote_connection_failed));
                        glInfo_loading.setVisibility(View.GONE);
                        // The session is disconnected but the manager stays initialised, so a new
                        // connection can be tried after onStart.
                        ppcsDev.disConnectDev(seq);
                        break;
                    case -19:
                        tv_doorState.setText(getResources().getString(R.string.pppp_status_connect_failed));
                        glInfo_loading.setVisibility(View.GONE);
                        ppcsDev.disConnectDev(seq);
                        break;
                    case -6:
                        tv_doorState.setText(getResources().getString(R.string.ERROR_PPCS_DEVICE_NOT_ONLINE));
                        glInfo_loading.setVisibility(View.GONE);
                        ppcsDev.disConnectDev(seq);
                        break;
                    case -4:
                        tv_doorState.setText(getResources().getString(R.string.id_invalid));
                        glInfo_loading.setVisibility(View.GONE);
                        ppcsDev.disConnectDev(seq);
                        break;
                    default:
                        // A failed video command closes video and a failed audio command closes
                        // audio; failures of other commands are only logged.
                        switch (cmdCode) {
                            case 2:
                                tv_doorState.setText(getResources().getString(R.string.Connection_video_failed));
                                glInfo_loading.setVisibility(View.GONE);
                                ppcsDev.closeVideo(seq);
                                break;
                            case 8:
                                tv_doorState.setText(getResources().getString(R.string.The_monitor_failed));
                                glInfo_loading.setVisibility(View.GONE);
                                ppcsDev.closeAudio(seq);
                                break;
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // btn_openDoor, btn_screenShot, btn_camera and backBtn are handled here but initView does
        // not register this listener on them.
        switch (v.getId()) {
            case R.id.EditBtn:
                Intent intent = new Intent(this, DoorBellRTSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", device);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.btn_openDoor:
                openLock();
                break;
            case R.id.btn_screenShot:
                // mkdir creates only the app-named folder, so the external storage root must
                // already exist.
                File appDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
                if (!appDir.exists())
                    appDir.mkdir();
                // The timestamp in milliseconds keeps successive snapshots from overwriting each
                // other.
                String fileName = "jalvivia" + System.currentTimeMillis() + ".png";
                ppcsDev.screenShotImage(appDir.getPath() + "/" + fileName);
                // The same path is passed to both calls so the captured frame is the one saved
                // into the gallery; the success toast is shown without checking either call's
                // result.
                QRCodeUtil.savePicture(this, appDir.getPath() + "/" + fileName, fileName);
                SystemUtil.toast(this, getString(R.string.save_success), Toast.LENGTH_SHORT);
                break;
            case R.id.btn_hangUp:
                finish();
                break;
            case R.id.btn_onTalk:
                // With no connection the click does nothing; the talk state itself changes only
                // when the reply to startTalk or closeTalk arrives.
                if (ppcsDev.isConnected())
                    if (isTalk)
                        ppcsDev.closeTalk(seq);
                    else
                        ppcsDev.startTalk(seq);
                break;
            case R.id.btn_camera:
                // The recordings screen is only opened while connected and gets the same device
                // extra as this screen.
                if (ppcsDev.isConnected()) {
                    Intent intent2 = new Intent(this, DoorBellRTVideoListActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("device", device);
                    intent2.putExtras(bundle2);
                    startActivity(intent2);
                }
                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }

    public void setDrawableTop(int id) {
        // Only the top drawable is set, at its intrinsic size; passing null clears the left, right
        // and bottom drawables.
        Drawable drawable = getResources().getDrawable(id);
        btn_onTalk.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * Returns the external storage root as a string when the storage state reports mounted.
     */
    private String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        }
        return sdDir.toString();
    }

    /**
     * 获取当前房间内的智能锁，和网关锁
     */
    private void getCurRoomLocks() {

        // The lists are created before any early return so openLock can always read their sizes.
        smartLockList = new ArrayList<SmartLock>();
        gatewayLockList = new ArrayList<GatewayLock>();
        final Room room = RoomManager.getInstance(this).getRoomById(device.getRoomId());
        // Lock commands are built against the gateway that serves the doorbell; without one the
        // method leaves both lists empty and openLock only shows the no-lock toast.
        Device deviceEntity = RoomManager.getInstance(this).searchGatewayByDeviceId(device.getId());
        if (deviceEntity == null) {
            return;
        }

        // Smart locks come first in deviceList, then gateway locks appended to the same list.
        deviceList = room.getDeviceByType(this, "SMART_LOCK");
        deviceList.addAll(room.getDeviceByType(this, "GATEWAY_LOCK"));
        // Inside this loop device is the loop variable, not the doorbell field.
        for (Device device : deviceList) {
            // Each lock is built with the gateway's address and reports its results to onSuccess
            // and onFail here.
            SmartDevice sd = (SmartDevice) DeviceFactory.buildDevice(device, deviceEntity.getAddr());
            sd.setListener(DoorBellRTActivity.this);
            if (sd instanceof SmartLock) {
                final SmartLock smartLock = (SmartLock) sd;
                smartLockList.add(smartLock);
                // A one-byte array is used only as a monitor object, so each smart lock gets its
                // own wait and notify pair.
                final byte[] lock = new byte[1];
                synchronized (lock) {
                    DeviceManager.getInstance().getSmartLockInfo(device.getId(), new DataModifyHandler<SmartLockModel>() {
                        @Override
                        public void onResult(SmartLockModel result, Exception error) {
                            synchronized (lock) {
                                try {
                                    // A missing result, a null password or an empty password all
                                    // fall back to "1", which is set as is; any other value is
                                    // treated as DES-encrypted and decrypted first.
                                    String pwd = "1";
                                    if (result != null) {
                                        pwd = result.getPwd();
                                        if (pwd == null || pwd.isEmpty() || pwd.equals("")) {
                                            pwd = "1";
                                        }
                                    }
                                    GLog.i("olife", " pwd:***");
                                    if (pwd.equals("1"))
                                        smartLock.setPassword(pwd);
                                    else
                                        smartLock.setPassword(Encoder.decryptDES(pwd));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // notify runs in finally so the waiting thread wakes even when
                                    // decryption throws; the password is then left unset.
                                    lock.notify();
                                }
                            }
                        }
                    });
                    // 阻塞等待锁密码返回
                    try {
                        // wait releases the monitor taken above, letting onResult enter its
                        // synchronized block and call notify; the loop resumes only after that.
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (sd instanceof GatewayLock) {
                GatewayLock gatewayLock = (GatewayLock) sd;
                gatewayLockList.add(gatewayLock);
            }
        }
    }

    /**
     * 当前房间内智能锁，和网关锁，打开开关
     */
    private void openLock() {
        // Every lock found in the room receives the same turnOn(0) command; results come back one
        // per device through onSuccess and onFail.
        if (smartLockList.size() > 0 || gatewayLockList.size() > 0) {
            for (SmartLock smartLock : smartLockList) {
                smartLock.turnOn(0);
            }
            for (GatewayLock gatewayLock : gatewayLockList) {
                gatewayLock.turnOn(0);
            }
        } else {
            SystemUtil.toast(this, getString(R.string.cur_room_no_lock), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSuccess(Status status) {
        // A status is matched to its device by comparing MAC addresses without regard to case, and
        // every matching device in the list produces a success toast.
        if (deviceList.size() > 0) {
            for (Device deviceEntity : deviceList) {
                // If several devices in the list shared one address, a toast would be shown for
                // each of them.
                if (deviceEntity.getAddr().equalsIgnoreCase(status.getMac())) {
                    SystemUtil.toast(this, deviceEntity.getName() + " " + getString(R.string.open_lock_success), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void onFail(Status status) {
        // Same MAC lookup as onSuccess, with the open-failed text; a status whose MAC matches no
        // room lock shows nothing.
        if (deviceList.size() > 0) {
            for (Device deviceEntity : deviceList) {
                if (deviceEntity.getAddr().equalsIgnoreCase(status.getMac())) {
                    SystemUtil.toast(this, deviceEntity.getName() + " " + getString(R.string.open_lock_fail), Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
