/*
 * Shows the password entries of a lock device and lets the user delete one or add a new one. The
 * device and gateway come from the launching intent in onCreate. Every onResume and every
 * pull-down refresh calls initData, which fetches the list from RemoteDeviceControlService into
 * doorBellList, the same list object that BluePwdRecycleViewAdapter displays. A delete tap in the
 * adapter comes back through onDelete, a confirm dialog and deleteDevInfo. The edit button opens a
 * reused PopupWindow whose time selectors set startTime and endTime, and typing a sixth password
 * character sends the add request, which reloads the list on success.
 */
package com.evsabex.ismartandroid2.ui.activity.smartlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.SmartBuleLock;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.model.BluePwd;
import com.evsabex.ismartandroid2.ui.widge.ConfirmWaitDialog;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;
import com.evsabex.ismartandroid2.ui.widget.timeselector.TimeSelector;
import com.evsabex.ismartandroid2.ui.widget.timeselector.Utils.DateUtil;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for the back button, the edit button and the popup's controls,
 * and as the adapter's OnDeleteListener so that row delete taps reach deleteDialog.
 */
public class BluePwdManageActivity extends BaseActivity implements View.OnClickListener, BluePwdRecycleViewAdapter.OnDeleteListener {


    /**
     * Passed unchanged as the second argument of querySmartLockAuth in initData.
     */
    private static final int APP_PLATFORM = 1;
    private ProgressBar progressBar;
    private PtrRecyclerView recyclerView;
    private Device mDevice;
    private String mGw;
    private StatusButton editBtn;
    private static final String TAG = BluePwdManageActivity.class.getSimpleName();

    private BluePwdRecycleViewAdapter adapter;

    private int mScreenWidth;

    private PopupWindow window;
    private HorizontalScrollView mPermissionHorizontalScrollView;

    private TextView startTiemTv;
    private TextView endTimeTv;
    //开始时间
    private TimeSelector startTimeSelector;
    /**
     * First string given to both TimeSelectors; a confirmed start pick overwrites it, so the next
     * opening of the window starts from the last picked start time.
     */
    private String startTimeDefault = "2017/01/01";
    //默认开始时间
    private String curStartTimeDefault = "2017/01/01";
    //结束时间
    private String endTimeDefault = "2017/01/01 00:00";
    private TimeSelector endTimeSelector;

    /**
     * Filled by initData and handed to the adapter by reference in initView, so adapter.remove and
     * adapter.clearAll change this same list.
     */
    private List<BluePwd> doorBellList = new ArrayList<>();

    private SmartBuleLock smartBuleLock;

    /**
     * Epoch milliseconds sent with blueLockAddPwd; reset by initTimeSelect each time the window
     * opens, then changed by the two selector handlers.
     */
    private long startTime;
    private long endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws
        // because the content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.pwd_manager_layout);
        // Views and popup are set up before requestData, and requestData must finish before
        // onResume because initData reads mDevice.
        initView();
        initPopupWindeow();
        requestData();
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        recyclerView = (PtrRecyclerView) findViewById(R.id.password_recycleview);
        editBtn = (StatusButton) findViewById(R.id.editBtn);

        // The gap between rows reuses the bottom_tab_font_size dimension as a pixel size.
        int space = getResources().getDimensionPixelSize(R.dimen.bottom_tab_font_size);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(space);
        recyclerView.addItemDecoration(spaceItemDecoration);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView.getLoadingLayoutProxy().setPullLabel(
                getString(R.string.pull_to_refresh_pull_label2));// 刚下拉时，显示的提示
        recyclerView.getLoadingLayoutProxy().setReleaseLabel(
                getString(R.string.pull_to_refresh_release_label2));// 下来达到一定距离时，显示的提示
        recyclerView.getLoadingLayoutProxy().setRefreshingLabel(
                getString(R.string.refreshing));
        // Pulling down reloads the list from the server through initData.
        recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }
        });


        // The adapter keeps doorBellList itself rather than a copy, so deletions in the adapter
        // and reloads in initData act on one list.
        adapter = new BluePwdRecycleViewAdapter(this);
        adapter.setData(doorBellList);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels; it sizes the confirm dialog and the popup pages, and
        // initPopupWindeow reads it again.
        mScreenWidth = dm.widthPixels;
        adapter.setOnDeleteListener(this);
        recyclerView.setAdapter(adapter);
        // The list stays hidden until initData receives at least one entry.
        recyclerView.setVisibility(View.GONE);
    }

    private void requestData() {
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra("deviceinfo");
            mGw = intent.getStringExtra("gateway");
            // This lock object is used later only for its getUserId value when a password is
            // added.
            smartBuleLock = (SmartBuleLock) DeviceFactory.buildDevice(mDevice, mGw);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume also covers the first display, since onResume follows onCreate.
        initData();
    }


    @Override
    protected void onPause() {
        super.onPause();
        GLog.d("", "蓝牙密码管理onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.backBtn:
                this.finish();
                break;
            case R.id.add_permission_rl:
                // Scrolling by the view's own width moves the popup to its other page; both pages,
                // step1 and step2, get the window's width in showPermissionWindow.
                mPermissionHorizontalScrollView.smoothScrollTo(mPermissionHorizontalScrollView.getWidth(), 0);
                break;
            case R.id.step1:
                window.dismiss();
                break;
            case R.id.step2:
                // Returns the popup to its first page at scroll x = 0.
                mPermissionHorizontalScrollView.smoothScrollTo(0, 0);
                break;
            case R.id.start_time_rl:
                startTimeSelector.show();
                break;
            case R.id.end_time_rl:
                endTimeSelector.show();
                break;
            case R.id.editBtn:
                // Each tap rebuilds the popup content and resets the time window.
                showPermissionWindow();
                break;
            default:
                break;
        }
    }


    //查询密码列表
    private void initData() {
        // The progress bar is shown through runOnUiThread so initData works from any thread,
        // including the add-password success callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        try {
            // Asks the server for the lock's password list by device address; the answer is read
            // from its "value" JSON array.
            RemoteDeviceControlService.getinstance().querySmartLockAuth(mDevice.getAddr(), APP_PLATFORM, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String content) {
                    recyclerView.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);
                    // After a failed load the list is hidden only when nothing was loaded before,
                    // so earlier entries stay visible.
                    if (doorBellList.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    JSONObject object = JSONObject.parseObject(content);
                    JSONArray jsonAry = object.getJSONArray("value");
                    // The list is replaced only when the array has entries; an absent or empty
                    // array leaves doorBellList as it was, so with 3 earlier entries and an empty
                    // answer those 3 stay shown.
                    if (jsonAry != null && jsonAry.size() > 0) {
                        List<BluePwd> doorBellLists = JSON.parseArray(jsonAry.toJSONString(), BluePwd.class);
                        GLog.i(TAG, " size:" + doorBellLists.size());
                        doorBellList.clear();
                        doorBellList.addAll(doorBellLists);
                    }
                    // View updates run on the UI thread, and the list's visibility follows its
                    // size after the possible replacement.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            recyclerView.onRefreshComplete();
                            if (doorBellList.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerView.setFooterViewVisible(true);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                            }
                            // setData notifies the adapter, so every row is rebound even when the
                            // list was left unchanged.
                            adapter.setData(doorBellList);
                        }
                    });
                    GLog.i(TAG, " doorBellList size:" + doorBellList.size());

                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //删除密码，position 为 -1 时删除全部
    private void deleteDevInfo(String sn, final int position, String deviceKeyId) {
        // position is the adapter index to remove on success, or -1 to clear everything;
        // deviceKeyId is that entry's config id, null in the clear-all case.
        try {
            RemoteDeviceControlService.getinstance().blueLockDeletePwd(sn, deviceKeyId, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable e, final String s) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            GLog.i(TAG, "删除密码失败：" + s);
                            SystemUtil.toast(BluePwdManageActivity.this, R.string.blue_lock_delete_pwd_fail, Toast.LENGTH_LONG);
                        }
                    });
                }

                @Override
                public void onSuccess(int i, String content) {
                    GLog.i(TAG, "解析：" + content);
                    JSONObject object = JSONObject.parseObject(content);
                    // The local list changes only when the response's boolean result is true, so a
                    // rejected delete leaves the rows as they were.
                    final Boolean result = object.getBoolean("result");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                // Removing through the adapter also removes from doorBellList,
                                // since both hold the same list.
                                if (position != -1) {
                                    adapter.remove(position);
                                } else {
                                    adapter.clearAll();
                                }
                                SystemUtil.toast(BluePwdManageActivity.this, R.string.success_delete, Toast.LENGTH_LONG);
                            } else {
                                SystemUtil.toast(BluePwdManageActivity.this, R.string.blue_lock_delete_pwd_fail, Toast.LENGTH_LONG);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDelete(View view, int position) {
        // position is the adapter index read from the tapped row's delete-button tag.
        deleteDialog(position);
    }

    private void deleteDialog(final int position) {
        String title = getString(R.string.blue_lock_sure_delete_devinfo);
        ConfirmWaitDialog dialog = new ConfirmWaitDialog(BluePwdManageActivity.this, title, false,
                new ConfirmWaitDialog.OnConfirmWaitDialogListener() {

                    @Override
                    public void confirm(ConfirmWaitDialog dialog) {
                        {
                            // configId stays null in the delete-all case, where position is -1.
                            String configId = null;
                            if (position != -1) {
                                // The config id is read before the request so that the server call
                                // names the entry at that position.
                                configId = adapter.getItemDateID(position);
                                deleteDevInfo(mDevice.getAddr(), position, configId);

                            } else {
                                // Deleting all from an empty list only shows a toast and sends no
                                // request.
                                if (adapter.getItemCount() == 0) {
                                    Toast.makeText(BluePwdManageActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                                } else {
                                    deleteDevInfo(mDevice.getAddr(), position, configId);
                                }
                            }
                        }
                        // The dialog closes at once in every branch; the delete result arrives
                        // later as a toast.
                        dialog.dismiss();

                    }

                    @Override
                    public void cancel(ConfirmWaitDialog dialog) {

                        dialog.dismiss();
                    }
                }, R.style.dialog, mScreenWidth);

        dialog.show();
    }

    private void showPermissionWindow() {
        // The same PopupWindow object is reused; a window still showing is closed before its
        // content is replaced.
        if (window.isShowing()) {
            window.dismiss();
        }
        // initTimeSelect resets startTime to now and endTime to the default end before the new
        // content is built, so each opening starts from a fresh time range.
        initTimeSelect();
        // Three quarters of the screen width, with integer division first: a 1080-pixel screen
        // gives 1080 / 4 = 270, times 3 = 810, and a 1081-pixel screen also gives 810.
        window.setWidth(mScreenWidth / 4 * 3);
        View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.blue_lock_permission_win, null);
        RelativeLayout relativeLayout = (RelativeLayout) contentView.findViewById(R.id.step1);
        // Both step pages get the window's width, so one page fills the window and scrolling by
        // the window width shows the other.
        relativeLayout.getLayoutParams().width = mScreenWidth / 4 * 3;
        RelativeLayout relativeLayout1 = (RelativeLayout) contentView.findViewById(R.id.step2);
        relativeLayout1.getLayoutParams().width = mScreenWidth / 4 * 3;
        window.setContentView(contentView);
        mPermissionHorizontalScrollView = (HorizontalScrollView) contentView.findViewById(R.id.scrollView);
        // Returning true consumes every touch, so the user cannot swipe between pages; only the
        // smoothScrollTo calls in onClick move them.
        mPermissionHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        startTiemTv = (TextView) contentView.findViewById(R.id.start_time_tv);
        endTimeTv = (TextView) contentView.findViewById(R.id.end_time_tv);
        final EditText pwEditText = (EditText) contentView.findViewById(R.id.password_text);
        pwEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The request fires when the text length becomes exactly 6, that is on typing the
                // sixth character, and the window is closed at the same moment.
                if (s.toString().length() == 6) {
                    pwEditText.clearFocus();
                    window.dismiss();
                    // The add request carries the device address, a value from
                    // SystemUtil.getRandomStringNumber(6), the lock's user id as text, the typed
                    // password, and the startTime and endTime chosen in this window.
                    try {
                        //设置蓝牙锁密码时userId
                        RemoteDeviceControlService.getinstance().blueLockAddPwd(mDevice.getAddr(), SystemUtil.getRandomStringNumber(6), String.valueOf(smartBuleLock.getUserId()), s.toString(), startTime, endTime, new AsyncHttpResponseHandler() {

                            @Override
                            public void onFailure(Throwable e, String s) {
                                SystemUtil.toast(BluePwdManageActivity.this, R.string.save_fail, Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onSuccess(int i, String s) {
                                JSONObject jsonObject = JSONObject.parseObject(s);
                                if (jsonObject.getBooleanValue("result")) {
                                    // A confirmed add reloads the whole list from the server
                                    // instead of inserting the entry locally.
                                    initData();
                                } else {
                                    SystemUtil.toast(BluePwdManageActivity.this, R.string.save_fail, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The popup is centred over the activity's container view.
        window.showAtLocation((View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
    }

    private void initTimeSelect() {
        // Each opening resets the window to start at the current time.
        startTime = System.currentTimeMillis();
        // The L suffix is needed because 5184000000 exceeds the int range; with now = 1,000 ms,
        // endTime becomes 1,000 + 5,184,000,000 - 1 = 5,184,000,999.
        endTime = System.currentTimeMillis() + 5184000000L - 1;
        // Both defaults are formatted down to minutes, matching the pattern the selector handlers
        // parse.
        curStartTimeDefault = TimeUtils.getTime(new Date(startTime), "yyyy/MM/dd HH:mm");
        endTimeDefault = TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd HH:mm");

        startTimeSelector = new TimeSelector(this, startTimeDefault, endTimeDefault, curStartTimeDefault, "yyyy/MM/dd", new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                GLog.i("  time:" + time);
                // The picked string is parsed with the same yyyy/MM/dd HH:mm pattern used to
                // format the defaults.
                Date date = DateUtil.parse(time, "yyyy/MM/dd HH:mm");
                GLog.i("  date:" + date.getTime());
                startTime = date.getTime();
                GLog.i("  date:" + TimeUtils.getTime(date, "yyyy/MM/dd HH:mm:ss"));
                // The stored string becomes the first argument of both selectors the next time the
                // window opens.
                startTimeDefault = TimeUtils.getTime(date, "yyyy/MM/dd HH:mm");
                startTiemTv.setText(startTimeDefault);
            }
        });
        //日期是否循环
        startTimeSelector.setIsLoop(false);
        startTimeSelector.setMode(TimeSelector.MODE.YMDHM);

        // The end selector gets the same three strings as the start selector; a start picked
        // afterwards does not change them until the window is reopened.
        endTimeSelector = new TimeSelector(this, startTimeDefault, endTimeDefault, curStartTimeDefault, "yyyy/MM/dd", new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                GLog.i("  time:" + time);
                Date date = DateUtil.parse(time, "yyyy/MM/dd HH:mm");
                GLog.i("  date:" + date.getTime());
                // An end earlier than the start is rejected with a toast, and endTime keeps its
                // previous value.
                if (date.getTime() < startTime) {
                    SystemUtil.toast(BluePwdManageActivity.this, "End time must be later than start time.", Toast.LENGTH_SHORT);
                    return;
                }
                endTime = date.getTime();
                GLog.i("  date:" + TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd HH:mm:ss"));
                endTimeDefault = TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd HH:mm");
                endTimeTv.setText(endTimeDefault);
            }
        });
        //日期是否循环
        endTimeSelector.setIsLoop(false);
        endTimeSelector.setMode(TimeSelector.MODE.YMDHM);


    }

    private void initPopupWindeow() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        // Created once and reused by showPermissionWindow, which replaces its content and width on
        // each opening.
        window = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可点击
        window.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体动画效果
        window.setAnimationStyle(R.style.alphaStyle);
        // 设置可以获取集点
        window.setFocusable(true);
        // 设置点击窗体外边不消失
        window.setOutsideTouchable(false);
        // Together with the focusable setting, this lets the password field take the keyboard, and
        // ADJUST_RESIZE asks the window to resize when the keyboard appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

}
