/*
 * Runs the control screen for one hotel smart lock. onCreate builds an SmartHotelLock from the
 * "deviceinfo" and "gateway" intent extras and registers the activity as its listener, so every
 * device reply comes back through onSuccess or onFail. After that it loads the locally stored lock
 * record and the remote user id, and copies the server's lock-user names into the local store.
 * Each resume queries the lock status and pushes the phone clock to it. A popup with two
 * horizontal pages collects a start and end time and a six-digit password, then adds a lock user
 * with that time window.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartHotelLock;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.SmartHotelLockResponse;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.widge.ConfirmDialog;
import com.evsabex.ismartandroid2.ui.widget.timeselector.TimeSelector;
import com.evsabex.ismartandroid2.ui.widget.timeselector.Utils.DateUtil;

import java.util.Date;

public class SmartHotelLockActivity extends BaseActivity implements View.OnClickListener, DeviceListener<SmartHotelLockResponse> {

    /**
     * Deserialized from the launching intent; its id, address and name key every local and remote
     * lookup below.
     */
    private Device mDevice;
    private HorizontalScrollView mPermissionHorizontalScrollView;
    private ImageView mImgSignal;
    private View notificationLy;
    private TimeSelector startTimeSelector;
    private TimeSelector endTimeSelector;
    /**
     * Lower bound handed to both time selectors; it only changes once the user picks a start time.
     */
    private String startTimeDefault = "2017/01/01";
    private String curStartTimeDefault = "2017/01/01";
    /**
     * Upper bound handed to both time selectors; initTimeSelect resets it to sixty days ahead each
     * time the popup opens.
     */
    private String endTimeDefault = "2017/01/01 00:00";
    private String curEndTimeDefault = "2017/01/01 00:00";
    private TextView startTiemTv;
    private TextView endTimeTv;
    /**
     * Epoch milliseconds; initTimeSelect seeds them and the selector callbacks overwrite them
     * before they are sent with the password.
     */
    private long startTime;
    private long endTime;
    private PopupWindow window;
    private SmartHotelLock mSmartHotelLock;
    private String mGw;
    private int mScreenWidth;
    /**
     * Stays null until the getSmartLockInfo callback in initData runs; openLock and
     * getSmartLockUserId write to it after that.
     */
    private SmartLockModel mOtherInfo;
    /**
     * Used only as the monitor for the wait/notify handshake in queryAndAddDataToDBSyn.
     */
    private byte[] lock = new byte[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_hotel_lock);
        Intent intent = getIntent();
        mDevice = (Device) intent.getSerializableExtra("deviceinfo");
        mGw = intent.getStringExtra("gateway");
        // Must be built and given its listener before initData and onResume, because both call
        // into mSmartHotelLock.
        mSmartHotelLock = (SmartHotelLock) DeviceFactory.buildDevice(mDevice, mGw);
        mSmartHotelLock.setListener(this);
        initView();
        initData();
        // Has to run before any menu tap, since showPermissionWindow relies on window and
        // mScreenWidth being set here.
        initPopupWindeow();
    }

    private void initView() {
        findViewById(R.id.timing_Btn).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.mainTitle)).setText(mDevice.getName());
        mImgSignal = (ImageView) findViewById(R.id.img_signal);
        notificationLy = findViewById(R.id.notificationLayout);
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);
    }

    /**
     * Starts two independent requests. The stored lock record is loaded, and the server's
     * lock-user name list is fetched right away without waiting for the first.
     */
    private void initData() {
        DeviceManager.getInstance().getSmartLockInfo(mDevice.getId(),new DataModifyHandler<SmartLockModel>(){

            @Override
            public void onResult(SmartLockModel obj, Exception e) {
                mOtherInfo = obj;
                // When no record exists yet, a default one with user id 1000 and an empty password
                // is created and persisted. getSmartLockUserId may then replace that id.
                if (mOtherInfo == null){
                    mOtherInfo = new SmartLockModel();
                    mOtherInfo.setDeviceId(mDevice.getId());
                    mOtherInfo.setUserId(1000);
                    mOtherInfo.setPwd("");
                    DeviceManager.getInstance().addSmartLockInfo(mOtherInfo,null);
                }
                // The stored id goes to the device first so commands have an id even if the remote
                // fetch below fails.
                mSmartHotelLock.setUserId(mOtherInfo.getUserId());
                getSmartLockUserId();


            }
        });
        queryLockIdConfigForLock();
    }

    /**
     * Fetches the lock user id from the remote service. When "result" is true, "value" replaces
     * the id on the model and on the device and is persisted. Otherwise errno 100004 sends the
     * user to LoginActivity, and any other error shows a toast.
     */
    private void getSmartLockUserId() {
        RemoteDeviceControlService.getinstance().getSmartLockUserId(mDevice.getAddr(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable errorArg,String errorMsg) {
                SystemUtil.toast(SmartHotelLockActivity.this, R.string.get_user_id_failed, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode,String realResult) {
                JSONObject jsonObject = JSONObject.parseObject(realResult);
                if (jsonObject.getBoolean("result")) {
                    int value = jsonObject.getIntValue("value");
                    mOtherInfo.setUserId(value);
                    mSmartHotelLock.setUserId(value);
                    DeviceManager.getInstance().updateSmartLockInfo(mOtherInfo,null);
                } else {
                    if (jsonObject.getIntValue("errno") == 100004) {
                        SystemUtil.toast(SmartHotelLockActivity.this, R.string.relogin, Toast.LENGTH_SHORT);
                        Intent intent = new Intent(SmartHotelLockActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        SystemUtil.toast(SmartHotelLockActivity.this, R.string.get_user_id_failed2, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Reads the server's list of lock users and turns each entry's deviceAddr, lockId and userName
     * into a UserIdNameModel. Each model is stored in array order through queryAndAddDataToDBSyn.
     * Failures, a false result and an empty or missing list all leave the local store untouched.
     */
    private void queryLockIdConfigForLock() {
        RemoteDeviceControlService.getinstance().queryLockIdConfigForLock(mDevice.getAddr(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable errorArg,String errorMsg) {
            }

            @Override
            public void onSuccess(int statusCode,String realResult) {
                JSONObject jsonObject = JSONObject.parseObject(realResult);
                if (jsonObject.getBoolean("result")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("value");
                    if (jsonArray != null && jsonArray.size() > 0) {
                        GLog.i("-----jsonArray.size()=" + jsonArray.size());
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            UserIdNameModel smartLockUserIdNameModel = new UserIdNameModel();
                            smartLockUserIdNameModel.setDeviceAddr(temp.getString("deviceAddr"));
                            smartLockUserIdNameModel.setLockUserId(temp.getString("lockId"));
                            smartLockUserIdNameModel.setUserName(temp.getString("userName"));
                            queryAndAddDataToDBSyn(smartLockUserIdNameModel);
                        }
                    }
                }
            }
        });
    }

    /**
     * Makes the asynchronous DB lookup behave as a blocking call. The caller holds lock, starts
     * the lookup, then waits. wait releases the monitor so the callback can take it, save the
     * model and call notify. That wakes the caller, so one entry finishes before the next begins.
     */
    private void queryAndAddDataToDBSyn(final UserIdNameModel smartLockUserIdNameModel) {
        synchronized (lock) {
            DeviceManager.getInstance().getSmartLockUserIDByUserId(smartLockUserIdNameModel.getDeviceAddr(), smartLockUserIdNameModel.getLockUserId(),new DataModifyHandler<UserIdNameModel>(){

                @Override
                public void onResult(UserIdNameModel obj, Exception e) {
                    synchronized (lock) {
                        // An existing row for this device address and lock id keeps its record and
                        // only takes the new user name. Otherwise the server model is inserted as
                        // is.
                        if(obj != null){
                            obj.setUserName(smartLockUserIdNameModel.getUserName());
                            DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(obj,null);
                        } else {
                            DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(smartLockUserIdNameModel,null);
                        }
                        SmartHotelLockActivity.this.lock.notify();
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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only the first, so the status and the lock
        // clock are refreshed each time. The time sent is in milliseconds.
        mSmartHotelLock.queryStatus();
        mSmartHotelLock.setSystemTime(System.currentTimeMillis());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.openBtn:
                openLock();
                break;
            case R.id.add_permission_rl:
                // Scrolling by the full view width moves to the second page, because each page is
                // exactly as wide as the popup.
                mPermissionHorizontalScrollView.smoothScrollTo(mPermissionHorizontalScrollView.getWidth(), 0);
                break;
            case R.id.permission_list_rl:
                // Despite the view name, this opens the confirm dialog that deletes all lock
                // users.
                clearData();
                break;
            case R.id.step1:
                window.dismiss();
                break;
            case R.id.step2:
                // Goes back to the first page; the scroll view ignores finger swipes, so these
                // taps are the only way to change pages.
                mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
                break;
            case R.id.start_time_rl:
                //  选择起始时间
                startTimeSelector.show();
                break;
            case R.id.end_time_rl:
                //  选择结束时间
                endTimeSelector.show();
                break;
            case R.id.menu_permission:
                showPermissionWindow();
                break;
            case R.id.menu_history:
                ActivityManager.gotoActivity(this, "ACTIVITY_SMART_LOCK_HISTORY",null);
                break;
            case R.id.menu_restore_factory:
                restoreFactory();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the popup content on every open. The time selectors are recreated, which resets
     * startTime and endTime. A fresh layout is inflated, so any earlier password text is dropped.
     */
    private void showPermissionWindow() {
        if (window.isShowing())
            window.dismiss();
        //  init time picker select
        initTimeSelect();
        //  control scrollview to show pageView
        window.setWidth(3 * (mScreenWidth / 4));

        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.hotel_lock_permission_win, null);

        RelativeLayout step1RelativeLayout = (RelativeLayout) view.findViewById(R.id.step1);
        ViewGroup.LayoutParams layoutParams = step1RelativeLayout.getLayoutParams();
        // Both pages get the same width as the popup so smoothScrollTo lands exactly on a page
        // boundary.
        layoutParams.width = 3 * (mScreenWidth / 4);

        RelativeLayout step2RelativeLayout = (RelativeLayout) view.findViewById(R.id.step2);
        ViewGroup.LayoutParams layoutParams2 = step2RelativeLayout.getLayoutParams();
        layoutParams2.width = 3 * (mScreenWidth / 4);

        window.setContentView(view);
        mPermissionHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.scrollView);
        mPermissionHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the user cannot drag between pages.
                return true;
            }
        });
        startTiemTv = (TextView) view.findViewById(R.id.start_time_tv);
        endTimeTv = (TextView) view.findViewById(R.id.end_time_tv);

        final EditText pwEditText = (EditText) view.findViewById(R.id.password_text);
        pwEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //  add user
                if (s.toString().length() == 6) {
                    pwEditText.clearFocus();
                    window.dismiss();
                    mSmartHotelLock.AddLockUserByPwd(3,
                            s.toString(), startTime, endTime);
                }
            }
        });
        // Anchored to the activity's container view and centred with zero offset.
        window.showAtLocation((View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
    }

    /**
     * Gives the window a default: it starts now and ends 60 days later minus 1 ms. 60*24*60*60 is
     * 5,184,000, and the 1000L makes the product long, giving 5,184,000,000 ms without int
     * overflow.
     */
    private void initTimeSelect() {
        startTime = System.currentTimeMillis();
        endTime = System.currentTimeMillis() + 60 * 24 * 60 * 60 * 1000L - 1;
        curStartTimeDefault = TimeUtils.getTime(new Date(startTime), "yyyy/MM/dd HH:mm");
        endTimeDefault = TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd HH:mm");
        // 时间选择器
        startTimeSelector = new TimeSelector(this, startTimeDefault, endTimeDefault, curStartTimeDefault, "yyyy/MM/dd", new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                GLog.i("  time:" + time);
                Date date = DateUtil.parse(time, "yyyy/MM/dd HH:mm");
                GLog.i("  date:" + date.getTime());
                startTime = date.getTime();
                GLog.i("  date:" + TimeUtils.getTime(date, "yyyy/MM/dd HH:mm:ss"));
                // The picked start also becomes the lower bound for selectors built on the next
                // popup open.
                startTimeDefault = TimeUtils.getTime(date, "yyyy/MM/dd HH:mm");
                startTiemTv.setText(startTimeDefault);
            }
        });
        startTimeSelector.setIsLoop(false);
        // 显示时和分
        startTimeSelector.setMode(TimeSelector.MODE.YMDHM);
        // 时间选择器
        endTimeSelector = new TimeSelector(this, startTimeDefault, endTimeDefault, curStartTimeDefault, "yyyy/MM/dd", new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                GLog.i("  time:" + time);
                Date date = DateUtil.parse(time, "yyyy/MM/dd HH:mm");
                GLog.i("  date:" + date.getTime());
                endTime = date.getTime();
                // An end before the start only raises a warning toast. endTime keeps the picked
                // value and is sent with the password.
                if (endTime < startTime) {
                    SystemUtil.toast(SmartHotelLockActivity.this, "End time must be later than start time.", Toast.LENGTH_SHORT);
                }
                GLog.i("  date:" + TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd HH:mm:ss"));
                endTimeDefault = TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd HH:mm");
                endTimeTv.setText(endTimeDefault);
            }
        });
        endTimeSelector.setIsLoop(false);
        endTimeSelector.setMode(TimeSelector.MODE.YMDHM);
    }

    /**
     * Sends the open command with argument 0, then stamps the stored record with the current time
     * in seconds, not milliseconds, and persists it.
     */
    private void openLock() {
        mSmartHotelLock.turnOn(0);
        mOtherInfo.setLastTime(System.currentTimeMillis() / 1000);
        DeviceManager.getInstance().updateSmartLockInfo(mOtherInfo,null);
    }

    private void clearData() {
        new ConfirmDialog(this, getString(R.string.clear_all_pwd_tip), new ConfirmDialog.OnConfirmDialogListener() {
            @Override
            public void confirm() {
                mSmartHotelLock.deleteAllUser();
            }

            @Override
            public void cancel() {

            }
        }, R.style.dialog).show();
    }

    private void restoreFactory() {
        new ConfirmDialog(this,getString(R.string.restore_factory_tip1), new ConfirmDialog.OnConfirmDialogListener() {
            @Override
            public void confirm() {
                mSmartHotelLock.factoryReset();
            }
            @Override
            public void cancel() {
            }
        }, R.style.dialog).show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With the popup open, Back only closes it. The null check covers a key press before
        // initPopupWindeow has run.
        if (keyCode == KeyEvent.KEYCODE_BACK && window != null && window.isShowing()) {
            window.dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSuccess(final SmartHotelLockResponse smartHotelLockResponse) {
        // Device callbacks are switched to the UI thread because they update views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every successful reply refreshes the signal icon and hides the offline banner,
                // whatever its func code.
                mImgSignal.setImageResource(ImageUtil.signalDrawble(smartHotelLockResponse.getSignal()));
                AnimationsUtils.hideNotification(notificationLy);
                int status = smartHotelLockResponse.getStatus();
                int func = smartHotelLockResponse.getFunc();
                GLog.i("  onSuccess   func:" + func + "  status:" + status);
                // Most func codes are only logged. A toast appears only for 35 (open success) and
                // for 49, 21 or 16 (generic success).
                if (func == 18) {
                    GLog.i("查询注册id长度:" + smartHotelLockResponse.getmRegisterList().size());
                    for (int i = 0; i < smartHotelLockResponse.getmRegisterList().size(); i++)
                        GLog.i("userId:" + ((SmartHotelLock.RegisterList) smartHotelLockResponse.getmRegisterList().get(i)).userId + "  userType:" + ((SmartHotelLock.RegisterList) smartHotelLockResponse.getmRegisterList().get(i)).userType);
                } else if (func == 17) {
                    GLog.i(" 添加用户" + smartHotelLockResponse.isResultBack());
                } else if (func == 19) {
                    GLog.i(" 修改密码" + smartHotelLockResponse.isResultBack());
                } else if (func == 20) {
                    // nothing beyond the signal update above
                } else if (func == 33) {
                    GLog.i(" 远程密码开锁" + smartHotelLockResponse.isResultBack());
                } else if (func == 34) {
                    GLog.i(" 设置敞开模式" + smartHotelLockResponse.isResultBack());
                } else if (func == 35) {
                    SystemUtil.toast(SmartHotelLockActivity.this, R.string.open_lock_success, Toast.LENGTH_SHORT);
                } else if (func == 49 || func == 21 || func == 16) {
                    SystemUtil.toast(SmartHotelLockActivity.this, R.string.successfully, Toast.LENGTH_SHORT);
                } else if (func == 65) {
                    GLog.i(" 同步系统时间" + smartHotelLockResponse.isResultBack());
                }
            }
        });
    }

    @Override
    public void onFail(final SmartHotelLockResponse smartHotelLockResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int status = smartHotelLockResponse.getStatus();
                int func = smartHotelLockResponse.getFunc();
                GLog.i(" failure   func:" + func + "  status:" + status);
                // A failed func 20 shows the notification banner and sets the signal icon to level
                // 0. A failure on 49, 21 or 16 shows a failure toast, and other failures are only
                // logged.
                if (func == 20) {
                    AnimationsUtils.showNotification(notificationLy, -1f, 0f, true);
                    mImgSignal.setImageResource(ImageUtil.signalDrawble(0));
                } else if (func == 49 || func == 21 || func == 16) {
                    SystemUtil.toast(SmartHotelLockActivity.this, R.string.failed, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void initPopupWindeow() {
        // The screen width in pixels is captured once here and later sizes the popup and its
        // pages.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        window = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.alphaStyle);
        // Focusable lets the password field take keyboard input. ADJUST_RESIZE lets the popup
        // resize when the soft keyboard appears.
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
