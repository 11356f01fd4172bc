/*
 * Drives the door-bell camera screen: it logs into the camera session, shows its video, toggles
 * two-way talk, and opens the door locks in the same room. Logins and talk commands go through the
 * shared DoorBellCatManager, whose results come back on the listener callbacks; those callbacks
 * post messages to mHandler, so all screen updates happen in handleMsg. The camera password is
 * read from the "CAT" preferences, keyed by device address, or typed into InputPopupWindow, and it
 * is saved after a successful login. The session handle held by the manager is shared with the
 * child screens opened from here. isToCmdTestActivity tells onStop whether to keep that session or
 * to log out and finish.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evsabex.ismartandroid2.ui.widge.InputPopupWindow;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.evsabex.ismartandroid2.ui.widget.timeselector.Utils.TextUtil;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.EasyCamCmd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorBellCatActivity extends BaseActivity implements DeviceListener<Status>, DoorBellCatManager.LoginListener, DoorBellCatManager.EasyCmdListener {
    private static final String TAG = DoorBellCatActivity.class.getSimpleName();
    private ImageButton EditBtn;
    /**
     * Sized in initView to full screen width at a 1280x720 ratio and reused by checkLogin when an
     * existing session's video is reattached.
     */
    ViewGroup.LayoutParams params;

    private FrameLayout mStreamViewerContainer;
    private Button btn_hangUp, btn_onTalk;
    private TextView tv_doorState;
    private LoadingView glInfo_loading;
    private ProgressDialog mConnectingDlg;


    private boolean isTalk = false;
    private int seq = 0;

    private List<SmartLock> smartLockList;
    private List<GatewayLock> gatewayLockList;
    private Device device;
    private List<Device> deviceList;
    /**
     * Once true, onWindowFocusChanged stops prompting for a password; it is set after a successful
     * login or after the first prompt.
     */
    private boolean flag = false;

    /**
     * Equals 256; onRequestPermissionsResult only acts on results carrying this code.
     */
    private final int REQUEST_CODE_AUDIO_PERMISSION = 1 << 8;

    /**
     * Last password passed to Login; handleMsg persists it after a successful login, and it stays
     * null if Login was never called.
     */
    private String DialoginputPwd;

    private final int MSG_ID_LOGIN_FAIL = 0;
    private final int MSG_ID_LOGIN_SUCCESS = 1;
    private final int MSG_ID_START_TALK_SUCCESS = 4;
    private final int MSG_ID_START_TALK_OCCUPIED = 5;
    private final int MSG_ID_START_TALK_FAILED = 6;
    private final int MSG_ID_CLOSE_TALK_SUCCESS = 7;
    /**
     * Built at field initialization while the activity is constructed, so the handler is bound to
     * the main looper and handleMsg runs on the UI thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    private InputPopupWindow mInputPopupWindow;

    /**
     * Set true just before launching a child screen that reuses the session, so onStop keeps the
     * login; onResume resets it.
     */
    private boolean isToCmdTestActivity = false;

    /**
     * Single UI-side dispatcher for login and talk results posted by the manager callbacks; it
     * returns early if the activity is finishing so no widget of a closing screen is touched.
     */
    public void handleMsg(Message msg) {
        if (isFinishing()) {
            return;
        }
        if (msg.what == MSG_ID_LOGIN_FAIL) {
            mConnectingDlg.dismiss();
            btn_onTalk.setEnabled(false);

            GLog.i(TAG, " handleMsg  logOut ");
            // Every login failure closes whatever handle the manager currently holds before the
            // status text is updated.
            EasyCamApi.getInstance().logOut(DoorBellCatManager.getInstance().getSessionHandle());
            if (msg.arg1 == -1) {
                tv_doorState.setText(getString(R.string.pppp_status_connect_failed));
            } else if (msg.arg1 == -2) {
                // Code -2 reopens the password popup instead of showing a status text; codes
                // outside -1 to -6 leave the status text unchanged.
                showEditPopWin();
            } else if (msg.arg1 == -3) {
                tv_doorState.setText(getString(R.string.pppp_status_connect_failed));
            } else if (msg.arg1 == -4) {
                tv_doorState.setText(getString(R.string.pppp_status_connect_failed));
            } else if (msg.arg1 == -5) {
                tv_doorState.setText(getString(R.string.pppp_status_unknown));
            } else if (msg.arg1 == -6) {
                tv_doorState.setText(getString(R.string.pppp_status_connect_timeout));
            }
        } else if (msg.what == MSG_ID_LOGIN_SUCCESS) {
            flag = true;
            tv_doorState.setText(getString(R.string.Door_Bell_Listening));

            // Only a password entered through Login in this activity is written back; a login
            // resumed from an existing session leaves preferences alone.
            if (DialoginputPwd != null) {
                SharedPreferences sp = getSharedPreferences("CAT", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Key is the device address, the same key getPwdBySharePreference reads, so the
                // next visit logs in without prompting.
                editor.putString(device.getAddr() + "", DialoginputPwd.trim());
                editor.apply();
            }

            btn_onTalk.setEnabled(true);
            glInfo_loading.setVisibility(View.INVISIBLE);
        } else if (msg.what == MSG_ID_START_TALK_SUCCESS) {
            setDrawableTop(R.drawable.door_bell_talk_a);
            tv_doorState.setText(getString(R.string.Door_Bell_Talking));
            mConnectingDlg.dismiss();

            // Microphone capture only starts after the camera confirms talk, not when the button
            // is pressed.
            CatVideoPlayManager.getInstance(this).StartAudioRecordThread();

        } else if (msg.what == MSG_ID_START_TALK_OCCUPIED) {
            mConnectingDlg.dismiss();
            tv_doorState.setText(getString(R.string.cat_occupied_by_another_user));
        } else if (msg.what == MSG_ID_START_TALK_FAILED) {
            mConnectingDlg.dismiss();
            tv_doorState.setText(getString(R.string.cat_Start_talk_failed));
        } else if (msg.what == MSG_ID_CLOSE_TALK_SUCCESS) {
            tv_doorState.setText(R.string.Door_Bell_Listening);
            setDrawableTop(R.drawable.door_bell_talk_b);
            mConnectingDlg.dismiss();
            Toast.makeText(this, getString(R.string.cat_close_talk_sus), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the activity weakly so a queued message does not keep a destroyed activity reachable;
     * messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<DoorBellCatActivity> reference;

        private MyHandler(DoorBellCatActivity activity) {
            this.reference = new WeakReference<DoorBellCatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DoorBellCatActivity activity = reference.get();
            if (activity != null) {
                activity.handleMsg(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_doorbell);
        // The launching intent must carry a serializable Device under "device"; every later step
        // uses its address, name, room or id.
        device = (Device) getIntent().getExtras().getSerializable("device");
        initView();
        DoorBellCatManager.getInstance().setmUid(device.getAddr());
        GLog.i(TAG, "mac:" + device.getAddr());
        // Runs before checkLogin, and may block this thread while lock passwords load.
        getCurRoomLocks();
        checkLogin();
        // Listeners are registered after checkLogin, which is safe only while results arrive
        // asynchronously.
        DoorBellCatManager.getInstance().setLoginListener(this);
        DoorBellCatManager.getInstance().regEasyCmdListener(this);
    }

    /**
     * A non-negative session handle means a live login, so only the video view is reattached;
     * otherwise a saved password, if any, starts a fresh login. It runs from both onCreate and
     * onResume.
     */
    private void checkLogin() {
        if (DoorBellCatManager.getInstance().getSessionHandle() >= 0) {

            CatVideoPlayManager.getInstance(this).initView(mStreamViewerContainer, params);
        } else {
            String pwd = getPwdBySharePreference();

            if (!TextUtil.isEmpty(pwd)) {
                Login(pwd);
            }
        }
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(onClickListener);
        TextView tvName = (TextView) findViewById(R.id.title);
        tvName.setText(device.getName());
        mStreamViewerContainer = (FrameLayout) findViewById(R.id.layout_player_container);
        btn_onTalk = (Button) findViewById(R.id.btn_onTalk);
        btn_onTalk.setOnClickListener(onClickListener);
        btn_onTalk.setEnabled(false);
        btn_hangUp = (Button) findViewById(R.id.btn_hangUp);
        btn_hangUp.setOnClickListener(onClickListener);
        findViewById(R.id.btn_camera).setOnClickListener(onClickListener);
        findViewById(R.id.btn_screenShot).setOnClickListener(onClickListener);
        findViewById(R.id.btn_openDoor).setOnClickListener(onClickListener);
        findViewById(R.id.btn_Msg).setOnClickListener(onClickListener);
        findViewById(R.id.btn_playback).setOnClickListener(onClickListener);
        tv_doorState = (TextView) findViewById(R.id.tv_doorState);
        EditBtn = (ImageButton) findViewById(R.id.EditBtn);
        EditBtn.setOnClickListener(onClickListener);
        glInfo_loading = (LoadingView) findViewById(R.id.glInfo_loading);
        mConnectingDlg = new ProgressDialog(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
         params = mStreamViewerContainer.getLayoutParams();
        params.width = width;
        // Keeps a 16:9 frame at full width; for example a 1080-pixel-wide screen gives 1080 * 720
        // / 1280 = 607.5, truncated to 607 pixels high.
        params.height = (int) (((double) width) * 720.0 / 1280.0);
        CatVideoPlayManager.getInstance(this).initView(mStreamViewerContainer, params);
    }

    /**
     * Waits for window focus before prompting because showAtLocation needs the main view attached
     * to a window.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!flag) {
            String pwd = getPwdBySharePreference();

            if (TextUtil.isEmpty(pwd)) {
                showEditPopWin();
                flag = true;
            }
        }
    }

    private void showEditPopWin() {
        mInputPopupWindow = new InputPopupWindow(this, onClickListener);
        mInputPopupWindow.showAtLocation((View) this.findViewById(R.id.main_view), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_AUDIO_PERMISSION) {
            // PERMISSION_GRANTED is 0 and a denial is negative, so OR-ing the results leaves 0
            // only when every entry is granted; for example results of 0 and -1 give -1 and
            // nothing happens. An empty result array also gives 0.
            int granted = 0;
            for (int n : grantResults) {
                granted |= n;
            }
            if (granted == 0) {
                // Repeats the toggle the button click would have made, so granting the permission
                // immediately starts or stops talk.
                if (!btn_onTalk.isSelected()) {
                    btn_onTalk.setSelected(true);
                    onTalkEnabled(true);

                } else {
                    btn_onTalk.setSelected(false);
                    onTalkEnabled(false);

                }

            }
        }
    }

    /**
     * Asks directly unless Android advises a rationale, in which case a dialog explains first and
     * only its OK button triggers the request; Cancel makes no request.
     */
    @TargetApi(23)
    private void requestPermissions() {
        final String[] permissions = new String[]{android.Manifest.permission.RECORD_AUDIO};
        boolean shouldProvideRationale = false;
        for (String permission : permissions) {
            shouldProvideRationale |= shouldShowRequestPermissionRationale(permission);
        }
        if (!shouldProvideRationale) {
            requestPermissions(permissions, REQUEST_CODE_AUDIO_PERMISSION);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Need permission to record audio")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(permissions, REQUEST_CODE_AUDIO_PERMISSION);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
        }
    }

    private boolean hasPermissions() {
        final String permission = android.Manifest.permission.RECORD_AUDIO;
        return getPackageManager().checkPermission(permission, getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Branches that open child screens set isToCmdTestActivity first and require a live
            // session; without one the messages and playback buttons do nothing and the edit
            // button shows the password popup.
            switch (v.getId()) {
                case R.id.btn_openDoor:
                    openLock();
                    break;
                case R.id.btn_camera:
                    SystemUtil.toast(DoorBellCatActivity.this, R.string.message_function_tip, Toast.LENGTH_SHORT);
                    break;
                // The button's selected state tracks whether talk was requested; each press flips
                // it and sends the matching start or stop command.
                case R.id.btn_onTalk:
                    if (!hasPermissions()) {
                        requestPermissions();
                    } else {
                        if (!v.isSelected()) {
                            v.setSelected(true);
                            onTalkEnabled(true);
                        } else {
                            v.setSelected(false);
                            onTalkEnabled(false);
                        }
                    }
                    break;
                case R.id.btn_hangUp:
                    finish();
                    break;
                case R.id.btn_screenShot:
                    CatVideoPlayManager.getInstance(DoorBellCatActivity.this).doSnapshot(DoorBellCatActivity.this);
                    break;
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.EditBtn:
                    if (DoorBellCatManager.getInstance().getSessionHandle() >= 0) {
                        isToCmdTestActivity = true;
                        Intent intent = new Intent(DoorBellCatActivity.this, DoorBellCatSettingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("device", device);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        showEditPopWin();
                    }
                    break;
                case R.id.btn_Msg:
                    if (DoorBellCatManager.getInstance().getSessionHandle() >= 0) {
                        isToCmdTestActivity = true;
                        // Video display is paused while the child screen uses the session;
                        // onResume turns it back on.
                        CatVideoPlayManager.getInstance(DoorBellCatActivity.this).setNeedShow(false);
                        Intent intent2 = new Intent(DoorBellCatActivity.this, CatMessagesActivity.class);
                        startActivity(intent2);
                    }
                    break;
                case R.id.btn_playback:
                    if (DoorBellCatManager.getInstance().getSessionHandle() >= 0) {
                        isToCmdTestActivity = true;
                        CatVideoPlayManager.getInstance(DoorBellCatActivity.this).setNeedShow(false);
                        Intent intent1 = new Intent(DoorBellCatActivity.this, DoorBellCatQueryActivity.class);
                        startActivity(intent1);
                    }
                    break;
                // Save button of the password popup: the trimmed input starts a login and the
                // popup closes regardless of its result.
                case R.id.btn_save_pop:
                    String password = mInputPopupWindow.text_loginPwd.getText().toString().trim();
                    Login(password);
                    mInputPopupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Resets the talk button to its idle picture and label each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GLog.i(TAG, "  onStart  ");
        setDrawableTop(R.drawable.door_bell_talk_b);
        btn_onTalk.setText(R.string.Door_Bell_Talk);

        isTalk = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GLog.i(TAG, "  onResume  " + DoorBellCatManager.getInstance().getSessionHandle());

        // Returning here from a child screen clears the marker, re-enables video and reconnects if
        // the session was lost meanwhile.
        isToCmdTestActivity = false;
        CatVideoPlayManager.getInstance(this).setNeedShow(true);
        checkLogin();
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

        // Leaving for anything other than a child screen ends the session: talk is disabled, the
        // handle is logged out and reset to -1, and the activity finishes so the next visit logs
        // in again.
        if (!isToCmdTestActivity) {
            btn_onTalk.setEnabled(false);
            EasyCamApi.getInstance().logOut(DoorBellCatManager.getInstance().getSessionHandle());
            DoorBellCatManager.getInstance().setSessionHandle(-1);
            GLog.i(TAG, "  onStop out " + DoorBellCatManager.getInstance().getSessionHandle());
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches both listeners from the long-lived manager so later results do not reach this
        // destroyed activity.
        DoorBellCatManager.getInstance().setLoginListener(null);
        DoorBellCatManager.getInstance().unregEasyCmdListener(this);
        CatVideoPlayManager.getInstance(this).Relase();
    }

    /**
     * Shows the connecting state, then hands address and password to the manager; the outcome
     * arrives through loginSuccess or loginFail. An empty password only shows a toast and sends no
     * login.
     */
    private void Login(String password) {
        final String uid = device.getAddr();
        DialoginputPwd = password;
        glInfo_loading.setVisibility(View.VISIBLE);
        tv_doorState.setText(getString(R.string.conneting));
        System.out.println("uid:" + uid);
        if (password.length() == 0) {
            Toast.makeText(this, getString(R.string.zq_add_camera_pwd_not_null), Toast.LENGTH_SHORT).show();
        } else {
            DoorBellCatManager.getInstance().setmUid(uid);
            DoorBellCatManager.getInstance().setmPassword(DialoginputPwd);
            DoorBellCatManager.getInstance().Login();
        }
    }

    @Override
    public void loginSuccess() {
        mHandler.sendEmptyMessage(MSG_ID_LOGIN_SUCCESS);
        DoorBellCatManager.getInstance().setmPassword(DialoginputPwd);
    }

    /**
     * The manager's result code travels in arg1 so handleMsg can choose the status text.
     */
    @Override
    public void loginFail(int result) {
        Message msg = new Message();
        msg.what = MSG_ID_LOGIN_FAIL;
        msg.arg1 = result;
        mHandler.sendMessage(msg);
    }

    /**
     * Swaps the picture above the talk button's text; the "a" drawable marks active talk and the
     * "b" drawable the idle state.
     */
    public void setDrawableTop(int drawable) {
        Drawable img = getResources().getDrawable(drawable);
        btn_onTalk.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
    }

    /**
     * Collects every smart lock and gateway lock in the door bell's room, each built against the
     * room gateway's address and reporting to this activity. Without a gateway it returns with
     * both lists empty.
     */
    private void getCurRoomLocks() {
        smartLockList = new ArrayList<>();
        gatewayLockList = new ArrayList<>();
        Room room = RoomManager.getInstance(DoorBellCatActivity.this).getRoomById(device.getRoomId());
        Device gateway = RoomManager.getInstance(DoorBellCatActivity.this).searchGatewayByDeviceId(device.getId());
        if (gateway == null)
            return;
        deviceList = room.getDeviceByType(this, "SMART_LOCK");
        deviceList.addAll(room.getDeviceByType(this, "GATEWAY_LOCK"));

        for (final Device d : deviceList) {
            // This activity becomes the listener of each lock, so onSuccess and onFail receive the
            // open results.
            SmartDevice smartDevice = (SmartDevice) DeviceFactory.buildDevice(d, gateway.getAddr());
            smartDevice.setListener(this);
            if (smartDevice instanceof SmartLock) {
                final SmartLock smartLock = (SmartLock) smartDevice;
                smartLockList.add(smartLock);
                final byte[] lock = new byte[1];
                // Block until the lock password has been loaded
                synchronized (lock) {
                    DeviceManager.getInstance().getSmartLockInfo(d.getId(), new DataModifyHandler<SmartLockModel>() {
                        @Override
                        public void onResult(SmartLockModel smartLockModel, Exception e) {
                            synchronized (lock) {
                                try {
                                    // An absent model or an empty stored password falls back to
                                    // "1", which is set as-is; any other stored value is
                                    // DES-decrypted before use.
                                    String pwd = "1";
                                    if (smartLockModel != null) {
                                        pwd = smartLockModel.getPwd();
                                        if (pwd == null || pwd.isEmpty() || pwd.equals("")) {
                                            pwd = "1";
                                        }
                                    }
                                    GLog.i("olife", " pwd loaded");
                                    if (pwd.equals("1")) {
                                        smartLock.setPassword(pwd);
                                    } else {
                                        smartLock.setPassword(Encoder.decryptDES(pwd));
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                } finally {
                                    // The notify sits in finally so the waiting thread is released
                                    // even when decryption throws.
                                    lock.notify();
                                }
                            }
                        }
                    });
                    try {
                        // wait releases the monitor, which lets the callback enter its own
                        // synchronized block and notify.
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

    /**
     * Sends the same open command to every collected lock at once; results return per lock to
     * onSuccess or onFail.
     */
    private void openLock() {
        if (smartLockList.size() <= 0 && gatewayLockList.size() <= 0) {
            SystemUtil.toast(DoorBellCatActivity.this, getString(R.string.cur_room_no_lock), Toast.LENGTH_SHORT);
            return;
        }
        for (SmartLock lock : smartLockList) {
            lock.turnOn(0);
        }
        for (GatewayLock lock : gatewayLockList) {
            lock.turnOn(0);
        }
    }

    @Override
    public void onSuccess(Status status) {
        if (deviceList.size() > 0) {
            for (Device de : deviceList) {
                if (de.getAddr().equalsIgnoreCase(status.getMac())) {
                    SystemUtil.toast(DoorBellCatActivity.this, de.getName() + " " + getString(R.string.open_lock_success), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void onFail(Status status) {
        if (deviceList.size() > 0) {
            for (Device de : deviceList) {
                if (de.getAddr().equalsIgnoreCase(status.getMac())) {
                    SystemUtil.toast(DoorBellCatActivity.this, de.getName() + " " + getString(R.string.open_lock_fail), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Shows a progress dialog and sends the start or stop command; the reply reaches cmdSuccess or
     * cmdFail, and handleMsg dismisses the dialog. When stopping, the audio thread ends before the
     * command is sent.
     */
    protected void onTalkEnabled(boolean enabled) {
        if (enabled) {
            mConnectingDlg.setMessage(getString(R.string.cat_open_talk));
        } else {
            mConnectingDlg.setMessage(getString(R.string.cat_close_talk));
            CatVideoPlayManager.getInstance(this).StopAudioThread();
        }
        mConnectingDlg.setCancelable(true);
        mConnectingDlg.setCanceledOnTouchOutside(false);
        mConnectingDlg.show();

        // 0x0100 starts talking, 0x0101 stops it
        String cmd = enabled ? EasyCamCmd.ECformatCmd(0x0100) : EasyCamCmd.ECformatCmd(0x0101);
        DoorBellCatManager.getInstance().EasyCmd(cmd);
    }

    /**
     * Returns an empty string when nothing is saved for this device address, which callers treat
     * as no password.
     */
    private String getPwdBySharePreference() {
        SharedPreferences sp = getSharedPreferences("CAT", MODE_PRIVATE);
        String pwd = sp.getString(device.getAddr().toString(), "");
        return pwd;
    }

    /**
     * A start reply with openTalkResult equal to 1, or with no such key, counts as success; any
     * other value means another user holds the line. Any stop reply counts as closed.
     */
    @Override
    public void cmdSuccess(int cmd, int cmdAck, JSONObject jsonH) {
        if (cmd == 0x0100) {
            try {
                if (jsonH.has("openTalkResult")) {
                    if (jsonH.getInt("openTalkResult") == 1) {
                        mHandler.sendEmptyMessage(MSG_ID_START_TALK_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(MSG_ID_START_TALK_OCCUPIED);
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_ID_START_TALK_SUCCESS);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (cmd == 0x0101) {
            mHandler.sendEmptyMessage(MSG_ID_CLOSE_TALK_SUCCESS);
        }
    }

    @Override
    public void cmdFail(int cmd, int cmdAck, JSONObject jsonH) {
        if (cmd == 0x0100) {
            Message msg = new Message();
            msg.what = MSG_ID_START_TALK_FAILED;
            msg.arg1 = cmdAck;
            mHandler.sendMessage(msg);
        }
    }
}
