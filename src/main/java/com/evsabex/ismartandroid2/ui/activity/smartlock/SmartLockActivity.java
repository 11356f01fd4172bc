/*
 * Drives the screen for one lock device: it opens the lock, grants time-limited or lasting access
 * with a second password, arms the device and links to its record and config screens. onCreate
 * builds a SmartLock from the intent's device and gateway and loads the stored per-device record;
 * the record supplies the saved encrypted password and user id, and both are then refreshed from
 * the remote service. Lock user names fetched remotely are written to the local database on a
 * worker thread, one at a time. One reused PopupWindow carries the password entry and the
 * permission pages. Lock replies come back through onSuccess and onFail, which clear the
 * isCallback gate that openLock sets, update the signal and notification views, and may reopen the
 * password prompt.
 */
package com.evsabex.ismartandroid2.ui.activity.smartlock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartLock;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.SmartLockResponse;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.widge.ConfirmDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;

/**
 * Registers itself as the SmartLock's listener in onCreate, so each reply to turnOn, authorize,
 * fortification, queryStatus and similar calls lands in onSuccess or onFail below.
 */
public class SmartLockActivity extends BaseActivity implements DeviceListener<SmartLockResponse> {

    private static final String TAG = "SmartLockActivity";
    CustomeImageView mBg;
    StatusButton mOpenBtn;
    Button mRightBtn;
    /**
     * Shown by onFail as an alert strip and hidden again by any onSuccess reply.
     */
    View notificationLy;

    /**
     * Device read from the "deviceinfo" extra; its id keys the local SmartLockModel record, its
     * addr keys the remote queries and its name becomes the title.
     */
    private Device mDeviceInfo;
    private SmartLock mSmartLock;
    /**
     * Gateway string from the "gateway" extra, used to build the SmartLock and passed on to the
     * open-record screen and to clearLockAllConfig.
     */
    private String mGw;
    private DeviceManager mDeviceManager;

    // 获取智能门锁其他信息
    private SmartLockModel mOtherInfo;

    /**
     * Gate against sending a second open request while one is pending: openLock sets it false
     * before turnOn, and only onSuccess or onFail set it back to true, so if no reply ever arrives
     * further taps on the open button send nothing.
     */
    private Boolean isCallback = true;

    // 记录总的开锁记录条数
    int mTotalRecordCount;

    /**
     * Shows the signal level taken from each reply, or level 0 after a failed one.
     */
    private ImageView imgSignal;
    
    ////////// 开锁/////////////
    // 记录最后点击了哪个按钮
    private int mLastClickView;
    // 授权时输入的密码，选择权限后使用
    private String mAuthPwd;
    // 保存密码的选择框
    CheckBox mSavePasswordCK;

    /**
     * One popup shared by the menu, password and permission layouts; every show method dismisses
     * it first and swaps in a freshly inflated content view.
     */
    private PopupWindow window;

    /**
     * Used to post smoothScrollTo calls so the scroll runs after the current click and label
     * change have been handled.
     */
    private Handler mHandler;

    // //////////开锁密码授权////////////
    HorizontalScrollView mPermissionHorizontalScrollView;
    // 所选的权限类型
    private int mPermissionType = PERMISSION_TYPE_ONCE;
    /**
     * These three values are passed as the first argument of SmartLock.authorize; the authorize
     * reply branch in onSuccess tests func against the same numbers 4, 5 and 6.
     */
    static final int PERMISSION_TYPE_ONCE = 4;
    static final int PERMISSION_TYPE_PERMANENCE = 5;
    static final int PERMISSION_TYPE_TIME = 6;
    /**
     * Hours for a time-limited grant, sent to authorize as whole seconds, e.g. 12 hours gives
     * 12*60*60 = 43200. It starts at 0 and is never reset, so a later once or permanent grant
     * still sends the last hours chosen.
     */
    private float mHour;
    // 所选的权限类型文字描述，用来显示在输入密码的上方
    TextView mPermissionTypeTV;
    // 屏幕宽度
    int mScreenWidth;
    ////////////////////////////////////////////
    
    //默认密码
    private String mPasswd = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Created on the main thread, so posted runnables run on the UI thread.
        mHandler = new Handler();
        
        setContentView(R.layout.activity_smart_lock);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Full screen width in pixels; the popups and their pages are sized to three quarters of
        // it.
        mScreenWidth = metrics.widthPixels;

        mDeviceManager = DeviceManager.getInstance();
        // Popup setup: focusable so its EditText can take keyboard input, with a background
        // drawable set.
        window = new PopupWindow(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.alphaStyle);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // 设置window1的显示模式
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The button shows the open image when pressed or on and the closed image otherwise.
        mOpenBtn = (StatusButton) findViewById(R.id.openBtn);

        mOpenBtn.setPressedImg(R.drawable.smart_lock_open);
        mOpenBtn.setOnImg(R.drawable.smart_lock_open);
        mOpenBtn.setNormalImg(R.drawable.smart_lock_close);
        
        mRightBtn = (Button) findViewById(R.id.popBtn);
        notificationLy = findViewById(R.id.notificationLayout);
        mBg = (CustomeImageView) findViewById(R.id.suo);

        // 获取相关信息
        imgSignal = (ImageView) findViewById(R.id.img_signal);

        // 获取相关信息
        mDeviceInfo = (Device) getIntent().getSerializableExtra("deviceinfo");
        mGw = getIntent().getStringExtra("gateway");
        // The factory result is cast to SmartLock, so the intent must carry a device the factory
        // builds as a SmartLock, or this cast throws.
        mSmartLock = (SmartLock) DeviceFactory.buildDevice(mDeviceInfo, mGw);
        mSmartLock.setListener(this);

        // Loads the local record asynchronously; everything that needs mOtherInfo, including the
        // remote user-id lookup, runs inside this callback so the record exists first.
        mDeviceManager.getSmartLockInfo(mDeviceInfo.getId(), new DataModifyHandler<SmartLockModel>() {

            @Override
            public void onResult(SmartLockModel result, Exception e) {
                mOtherInfo = result;

                // No stored record yet: a default is created with user id 1000 and an empty
                // password and written out, so later updateSmartLockInfo calls have a row to
                // change.
                if (mOtherInfo == null) {
                	mOtherInfo = new SmartLockModel();
                	mOtherInfo.setDeviceId(mDeviceInfo.getId());
                	//默认用户id（用于获取对应用户id用）
                	mOtherInfo.setUserId(1000);
                	mOtherInfo.setPwd("");
                	//添加记录
                	mDeviceManager.addSmartLockInfo(mOtherInfo, null);
                }
                
                // 解密密码
                String pwd = mOtherInfo.getPwd();
                // An empty stored password means none was saved and mPasswd stays "". If
                // decryption throws, mPasswd also keeps its previous value.
                if (!pwd.equals("")) {
                    try {
                        mPasswd = Encoder.decryptDES(pwd);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // The lock gets the locally stored id at once, so commands sent before the remote
                // lookup answers still carry a user id.
                mSmartLock.setUserId(mOtherInfo.getUserId());
                
                // Asks the remote service for this account's user id on the lock, keyed by device
                // address.
                RemoteDeviceControlService.getinstance().getSmartLockUserId(mDeviceInfo.getAddr(), new AsyncHttpResponseHandler() {
                    
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        JSONObject jsonObject = JSONObject.parseObject(content);
                        boolean result = jsonObject.getBoolean("result");
                        if (result == true) {
                            int value = jsonObject.getIntValue("value");
                            
                            // 当前用户id
                            mOtherInfo.setUserId(value);
                             // The remote id replaces the local one in both the lock and the
                             // stored record; syncTime is sent after setUserId so it goes out
                             // under the new id.
                             mSmartLock.setUserId(value);
                             mSmartLock.syncTime();
                            mDeviceManager.updateSmartLockInfo(mOtherInfo, null);
                            
                        }
                        else{
                            int errno = jsonObject.getIntValue("errno");
                            // Only errno 100004 sends the user to LoginActivity with the relogin
                            // message; every other errno shows the get_user_id_failed2 message
                            // instead.
                            if (errno == 100004) {
                                SystemUtil.toast(SmartLockActivity.this, R.string.relogin, Toast.LENGTH_SHORT);
                                Intent intent = new Intent(SmartLockActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                            else {
                                SystemUtil.toast(SmartLockActivity.this, R.string.get_user_id_failed2, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    
                    
                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A transport failure shows a separate message from a result=false reply.
                        SystemUtil.toast(SmartLockActivity.this, R.string.get_user_id_failed, Toast.LENGTH_SHORT);
                    }
                });
            }
        });

        // 设置标题信息
        TextView tv1 = (TextView) findViewById(R.id.mainTitle);
        tv1.setText(mDeviceInfo.getName());
        
        //请求所有门锁绑定用户名称信息
        RemoteDeviceControlService.getinstance().queryLockIdConfigForLock(mDeviceInfo.getAddr(), new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jsonObject = JSONObject.parseObject(content);
                boolean result = jsonObject.getBoolean("result");
                if (result) {
                    final JSONArray jsonArray = jsonObject.getJSONArray("value");
                    // A missing or empty "value" array writes nothing.
                    if (jsonArray != null && jsonArray.size() > 0) {
                        GLog.i(TAG, "-----jsonArray.size()=" + jsonArray.size());
                        // A worker thread is needed because queryAndAddDataToDBSyn blocks until
                        // each database callback has finished.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                UserIdNameModel smartLockUserIdNameModel;
                                // Each array element is copied into a new model, and the elements
                                // are written strictly one after another.
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject childJsonObject = jsonArray.getJSONObject(i);
                                    smartLockUserIdNameModel = new UserIdNameModel();
                                    smartLockUserIdNameModel.setDeviceAddr(childJsonObject.getString("deviceAddr"));
                                    smartLockUserIdNameModel.setLockUserId(childJsonObject.getString("lockId"));
                                    smartLockUserIdNameModel.setUserName(childJsonObject.getString("userName"));
                                    queryAndAddDataToDBSyn(smartLockUserIdNameModel);
                                }
                            }
                        }).start();
                    }
                }
                else {
                    jsonObject.getIntValue("errno");
                }
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                
            }
        });

    }

    public void back(View view) {
        finish();
    }

    public void onClickRight(View view) {
        // 清除所有单元配置信息
        showClearConfigDialog();
    }

    // 清除配置的提示
    private void showClearConfigDialog() {
        // Confirmation dialog started for result with request code 1; the "target" value 3 tells
        // the dialog which action it serves, and onActivityResult reads result code 1 as
        // confirmed.
        Intent intent = new Intent(this, CustomDialog.class);
        intent.putExtra("headTitle", getString(R.string.clear_config));
        intent.putExtra("replaceTip", getString(R.string.clear_config_tip));

        intent.putExtra("sureText", getResources().getString(R.string.ok));
        intent.putExtra("cancleText", getResources().getString(R.string.cancle));
        intent.putExtra("target", 3);// 用于辨别对门锁的操作
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GLog.i(" requestCode:" + requestCode + "  resultCode:" + resultCode);
        // Both codes must be 1; a cancelled dialog or any other request leaves the lock's config
        // alone.
        if (requestCode == 1 && resultCode == 1) {
            // 清除所有单元配置信息
            SystemUtil.clearLockAllConfig(this, mDeviceInfo.getId(), mSmartLock.getDeviceMac(), mGw);
        }
    }

    /**
     * 监听左边窗口内的点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        // Matches ids from the main layout and from the popup layouts inflated in the show
        // methods, so the step and line cases only apply while their popup is on screen.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.openBtn:
                // mLastClickView tells the shared password window whether the six digits it
                // collects are for opening or for authorizing.
                mLastClickView = R.id.openBtn;
                // 开锁
                openLock(true);
                break;
            case R.id.menu_open_history:
                Intent intent = new Intent();
                intent.putExtra("deviceinfo", mDeviceInfo);
                intent.putExtra("gateway", mGw);
                intent.putExtra("count", mTotalRecordCount);
                // Passes the record total from the latest func 8 reply; it is 0 until such a reply
                // arrives.
                ActivityManager.gotoActivity(this, "ACTIVITY_OPEN_RECORD", intent);
                break;
            case R.id.menu_config_user_id:
                intent = new Intent();
                intent.putExtra("deviceinfo", mDeviceInfo);
                ActivityManager.gotoActivity(this, "ACTIVITY_LOCK_CONFIG_USER_ID", intent);
                break;
            case R.id.menu_fortification:
                GLog.i(TAG, "  menu_fortification  ");
                // 布防
                mSmartLock.fortification();
                break;
            case R.id.menu_permission:
                mLastClickView = R.id.menu_permission;
                // Authorizing takes two entries: the current password here, then the permission
                // window for the new password.
                showPasswordWindow();
                break;
            case R.id.menu_cancle:
                new ConfirmDialog(this, getResources().getString(R.string.cancel_saved_password) + "?", new ConfirmDialog.OnConfirmDialogListener() {
                    @Override
                    public void confirm() {
                        // 取消已保存的密码
                        mOtherInfo.setPwd("");
                        mDeviceManager.updateSmartLockInfo(mOtherInfo, null);
                    }

                    @Override
                    public void cancel() {
                    }
                }, R.style.dialog).show();
                break;
            case R.id.menu_history:
                ActivityManager.gotoActivity(this, "ACTIVITY_SMART_LOCK_HISTORY", null);
                break;
            // 授权窗口
            case R.id.step1:
                window.dismiss();
                break;
            case R.id.step2:
                // The permission window's pages are each one popup width wide, so x = 0 shows the
                // first page, x = width the second and x = 2*width the third; with a 1080 px
                // screen the pages are 810 px and the third starts at 1620.
                mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
                break;
            case R.id.step3:
                mPermissionHorizontalScrollView.smoothScrollTo(mPermissionHorizontalScrollView.getWidth(), 0);
                break;
            case R.id.line_save_password:
                // The whole row toggles the checkbox, not just the box itself.
                mSavePasswordCK.setChecked(!mSavePasswordCK.isChecked());
                break;
            case R.id.line_once:
                // Sets the type and its label, then returns to the first page, where the new
                // password is typed.
                mPermissionType = SmartLockActivity.PERMISSION_TYPE_ONCE;
                mPermissionTypeTV.setText(R.string.mode_once);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
                    }
                });
                break;
            case R.id.line_permanence:
                mPermissionType = SmartLockActivity.PERMISSION_TYPE_PERMANENCE;
                mPermissionTypeTV.setText(R.string.mode_permanence);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
                    }
                });
                break;
            case R.id.line_time:
                mPermissionType = SmartLockActivity.PERMISSION_TYPE_TIME;
                // The label is not set here; it is set once an hour value is picked on the third
                // page.
                mPermissionHorizontalScrollView.smoothScrollTo(mPermissionHorizontalScrollView.getWidth() * 2, 0);
                break;
            case R.id.line_hour_12:
                // Preset durations set the hours and label, then return to the password page; the
                // type was already set to time by line_time.
                mPermissionTypeTV.setText("12" + getString(R.string.time_hour));
                mHour = 12;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
                    }
                });
                break;
            case R.id.line_hour_2:
                mHour = 2;
                mPermissionTypeTV.setText("2" + getString(R.string.time_hour));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
                    }
                });
                break;
            case R.id.line_select_permission:
                mPermissionHorizontalScrollView.smoothScrollTo(mPermissionHorizontalScrollView.getWidth(), 0);
                break;
        }
    }

    // ///////////////////////开锁输入密码相关//////////////////////////////////////////////////////
    private void openLock(boolean openSysKeyboard) {
        // 如果密码为空,则弹出输入框进行输入
        if (!openSysKeyboard || (mOtherInfo.getPwd() != null && !mOtherInfo.getPwd().equals(""))) {
            // With openSysKeyboard false, which is the call made right after a password was typed,
            // or with a saved password on record, the request goes out with mPasswd; otherwise the
            // password window is shown.
            if (isCallback) {
                isCallback = false;
                // 使用明文的密码
                mSmartLock.setPassword(mPasswd);
                // 发送开锁请求
                mSmartLock.turnOn(0);
                // 记录最后操作时间
                mOtherInfo.setLastTime((System.currentTimeMillis() / 1000));
                // Last operation time is stored in whole seconds since the epoch.
                mDeviceManager.updateSmartLockInfo(mOtherInfo, null);
            }
        } else {// 需要系统弹出键盘输入密码
            showPasswordWindow();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Status polling stops while the screen is hidden and starts again in onResume with a
        // fresh query and a time sync.
        mSmartLock.stopStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取最新的状态
        mSmartLock.queryStatus();
        mSmartLock.syncTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 右上角菜单
    @SuppressWarnings("unused")
    private void showPopMenu() {
        // Fills the shared popup with the menu layout and drops it down under the right title
        // button.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popMenu = inflater.inflate(R.layout.smart_lock_pop_menu, null);
        if (window.isShowing()) {
            window.dismiss();
        }
        window.setWidth(LayoutParams.WRAP_CONTENT);
        window.setContentView(popMenu);
        window.showAsDropDown(mRightBtn);
    }

    // 初始化权限选择框，等待输入密码
    private void showPermissionWindow() {
        // Fills the shared popup with three side-by-side pages of equal width. The width is
        // divided before multiplying, so a 1081 px screen gives 1081/4 = 270, times 3 = 810 px.
        if (window.isShowing()) {
            window.dismiss();
        }
        window.setWidth(mScreenWidth / 4 * 3);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View permissionLayout = inflater.inflate(R.layout.smart_lock_permission_win, null);
        ((RelativeLayout) permissionLayout.findViewById(R.id.step1)).getLayoutParams().width = mScreenWidth / 4 * 3;
        ((RelativeLayout) permissionLayout.findViewById(R.id.step2)).getLayoutParams().width = mScreenWidth / 4 * 3;
        ((RelativeLayout) permissionLayout.findViewById(R.id.step3)).getLayoutParams().width = mScreenWidth / 4 * 3;

        window.setContentView(permissionLayout);

        // Replaced on every call; onClick scrolls whichever scroll view the current window holds.
        mPermissionHorizontalScrollView = (HorizontalScrollView) permissionLayout.findViewById(R.id.scrollView);
        // 拦截触摸，禁止手动滑动
        mPermissionHorizontalScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch, so pages change only through the onClick scroll calls.
                return true;
            }
        });

        mPermissionTypeTV = (TextView) permissionLayout.findViewById(R.id.permission_type);
        final EditText pwEditText = (EditText) permissionLayout.findViewById(R.id.password_text);
        pwEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable changedStr) {
                String str = changedStr.toString();
                // 输入满6位密码后授权
                if (str.length() == 6) {
                    pwEditText.clearFocus();

                    // 隐藏窗口
                    window.dismiss();
                    // 授权
                    mSmartLock.authorize(mPermissionType, mAuthPwd, changedStr.toString(), (int)(mHour * 60 * 60));
                    // 重置授权方式
                    mPermissionType = PERMISSION_TYPE_ONCE;
                }
            }
        });
        // 设置时间编辑框的监听
        EditText timeEditText = (EditText) permissionLayout.findViewById(R.id.permission_time);
        // On Done the keyboard hides and the text is parsed as hours, so "1.5" becomes 1.5 and
        // later 5400 seconds. Empty or unparsable text returns false, and mHour and the label stay
        // unchanged.
        timeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // 取得内容
                    String hour = v.getText().toString();
                    if (!hour.equals("")) {
                        try {
                            mHour = Float.parseFloat(hour);
                        } catch (NumberFormatException e) {
                            return false;
                        }
                        // 在这里主动将焦点给密码框
                        pwEditText.requestFocus();
                        // 向平移动画结束到最左边，显示成所填入的数字+小时
                        mPermissionTypeTV.setText(hour + getString(R.string.time_hour));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
                            }
                        });
                        // Returning true marks the Done action as handled.
                        return true;
                    }
                }
                return false;
            }
        });

        // 显示窗口
        window.showAtLocation((View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
    }

    /**
     * Fills the shared popup with the six-digit password page. In open mode it also shows the
     * save-password row, whose default comes from the "save_lock_pwd" preference, true if unset.
     * In authorize mode that row is hidden and the title changes.
     */
    private void showPasswordWindow() {
        if (window.isShowing()) {
            window.dismiss();
        }

        window.setWidth(mScreenWidth / 4 * 3);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View pwdLayout = inflater.inflate(R.layout.smart_lock_password_win, null);
        ((RelativeLayout) pwdLayout.findViewById(R.id.step1)).getLayoutParams().width = mScreenWidth / 4 * 3;
        // 设置是否保存密码
         mSavePasswordCK = (CheckBox) pwdLayout.findViewById(R.id.checked);
         mSavePasswordCK.setChecked(getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getBoolean("save_lock_pwd",true));
         if (mLastClickView == R.id.menu_permission) {// 隐藏掉保存密码选择栏
         pwdLayout.findViewById(R.id.line_save_password).setVisibility(View.GONE);
         TextView pwTV = (TextView) pwdLayout.findViewById(R.id.title);
         pwTV.setText(R.string.enter_auth_pwd);
         }

        window.setContentView(pwdLayout);
        final EditText pwEditText = (EditText) pwdLayout.findViewById(R.id.password_text);
        // 输入满6位密码后处理
        pwEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable changedStr) {
                String str = changedStr.toString();
                // Runs on exactly six characters; clearFocus and dismiss come first so the
                // keyboard and window close before the request is sent.
                if (str.length() == 6) {
                    pwEditText.clearFocus();

                    // 隐藏窗口
                    window.dismiss();
                    // Open path: the typed password becomes mPasswd. If saving is checked it is
                    // encrypted into the record and persisted, and the choice is remembered either
                    // way. openLock(false) then sends it without checking the record, so an
                    // unchecked box still opens this time.
                    if (mLastClickView == R.id.openBtn) {
                        // 开锁
                        // 保存当前密码
                        mPasswd = changedStr.toString();
                        if (mSavePasswordCK.isChecked()) {// 需要保存密码
                            GLog.i(TAG, "保存密码");
                            SharedPreferences preferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
                            preferences.edit().putBoolean("save_lock_pwd", true).commit();
                            try {
                                // If encryption throws, the record keeps its old password but is
                                // still written back.
                                mOtherInfo.setPwd(Encoder.encryptDES(mPasswd));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mDeviceManager.updateSmartLockInfo(mOtherInfo, null);
                        } else {
                            SharedPreferences preferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
                            preferences.edit().putBoolean("save_lock_pwd", false).commit();
                        }
                        openLock(false);
                    } else {
                        // 授权
                        // 暂存密码，选择权限后发送授权
                        mAuthPwd = changedStr.toString();
                        showPermissionWindow();
                    }
                }
            }
        });
        // 显示窗口
        window.showAtLocation((View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
    }
    
    // 同步写入数据库用的锁
    private byte[] lock = new byte[1];
    /**
     * Looks up the stored row for this device address and lock user id; if one exists only its
     * user name is replaced, otherwise the fetched model is added. The calling thread waits on
     * lock until the callback sets done, so rows are written one at a time. wait releases the
     * monitor so the callback can enter, and done covers a callback that finishes before the wait
     * starts.
     */
    private void queryAndAddDataToDBSyn(final UserIdNameModel smartLockUserIdNameModel) {
        // 获取到用户名称和用户id信息后，同步添加到数据库表中
        final boolean[] done = new boolean[1];
        synchronized (lock) {
            DeviceManager.getInstance().getSmartLockUserIDByUserId(smartLockUserIdNameModel.getDeviceAddr(), smartLockUserIdNameModel.getLockUserId(), 
                    new DataModifyHandler<UserIdNameModel>() {

                        @Override
                        public void onResult(UserIdNameModel result, Exception e) {
                            synchronized (lock) {
                                if (result != null) {
                                    result.setUserName(smartLockUserIdNameModel.getUserName());
                                    DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(result, null);
                                    
                                }
                                else {
                                    DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(smartLockUserIdNameModel, null);
                                }
                                
                                done[0] = true;
                                lock.notify();
                                
                            }

                        }
                    });
            try {
                // The loop rechecks done after each wake, so only the callback's notify ends the
                // wait.
                while (!done[0]) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and the method returns without the write being
                // confirmed.
                e.printStackTrace();
            }
        }
    }

    // 按返回键时关闭弹出窗口
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes an open popup and consumes the key; only with no popup showing does
        // the activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (window != null && window.isShowing()) {
                window.dismiss();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Any reply reopens the open gate. Status 4 clears the password in the in-memory record only,
     * without persisting it, and shows the password window again in whichever mode mLastClickView
     * last set.
     */
    @Override
    public void onSuccess(final SmartLockResponse obj) {
        isCallback = true;
        int status = obj.getStatus();
        int func = obj.getFunc();
        GLog.i(TAG, "  onSuccess   func:" + func + "  status:" + status);
        if (status == 4) {// 密码错误，需要输入新密码进行保存
            mOtherInfo.setPwd("");
            SystemUtil.toast(this, R.string.pppp_status_pwd_error, Toast.LENGTH_SHORT);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPasswordWindow();
                }
            });
        } else if (func == 6 || func == 4 || func == 5) {
            String msg = getString(R.string.authorize);
            if (status == 6) {
                msg += getString(R.string.failed);
            } else if (status == 5) {
                msg += getString(R.string.forbidden);
            } else if (status == 3) {
                msg += getString(R.string.successfully);
            }

            SystemUtil.toast(this, msg, Toast.LENGTH_SHORT);
        } else if (func == 8) {
            // Keeps the total from func 8 replies for the open-record screen.
            mTotalRecordCount = obj.getOpenRecordCount();
        }

        GLog.i(TAG, "lock status:" + obj.getStatus() + " func:" + obj.getFunc());
        // Runs for every successful reply, including the status 4 case, so the signal and alert
        // strip always follow the latest reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示信号强度
                imgSignal.setImageResource(ImageUtil.signalDrawble(obj.getSignal()));
                // 收到信息后视为解除了报警(不然也没办法了)
                AnimationsUtils.hideNotification(notificationLy);
                // 提示开锁或布防成功
                if (obj.getFunc() == 3 && obj.getStatus() == 1) {
                    SystemUtil.toast(SmartLockActivity.this, R.string.open_lock_success, Toast.LENGTH_SHORT);
                } else if (obj.getFunc() == 12) {
                    SystemUtil.toast(SmartLockActivity.this, getString(R.string.set_up_defence) + getString(R.string.successfully), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onFail(final SmartLockResponse obj) {
        isCallback = true;
        GLog.i(TAG, "  onFail  fun:" + obj.getFunc());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationsUtils.showNotification(notificationLy, -1, 0, true);
                imgSignal.setImageResource(ImageUtil.signalDrawble(0));
                if (obj.getFunc() == 12) {
                    SystemUtil.toast(SmartLockActivity.this, getString(R.string.set_up_defence) + getString(R.string.failed), Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
