/*
 * Edits a rule that links a PIR motion sensor to two scenes: one runs when a body is detected, and
 * one runs after no body has been seen for a chosen number of minutes, within a start and end
 * time. The screen opens blank, or with a PirLinkageHelper passed in the intent. In the second
 * case init fills the fields and loadDeviceDataOnServer asks the chosen server for its copy and
 * merges it into the helper. Each field is edited through one shared PopupWindow holding wheel
 * pickers, and the chosen wheel indices are kept in fields. onSave checks those indices and texts;
 * saveToServer then sends the values as JSON and, on success, stores the helper locally and
 * finishes with RESULT_ADD.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.PirLinkageHelper;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.adapter.SceneWheelAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.RegularListView;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener so the rows registered in initView send their taps to onClick, which
 * opens the matching picker.
 */
public class PirLinkageMagicActivity extends BaseActivity implements View.OnClickListener{
    private TextView mPir;
    private Switch mSwitch;
    private TextView mTVStartTime;
    private TextView mTVEndTime;
    private TextView mComeSceneTV;
    private TextView mLeaveSceneTV;
    private TextView mTimerTV;

    /**
     * Index into mPirList of the chosen sensor. -1 means none is chosen, which stops both onSave
     * and loadDeviceDataOnServer.
     */
    private int mSelectedPirIdx = -1;
    /**
     * PIR devices from RoomManager, loaded once in onCreate. PirAdapter and the saved PIR id both
     * index into this list, so its order must not change while the screen is open.
     */
    private List<Device> mPirList;
    /**
     * Every linkage already stored locally, filled by the MagicManager callback in onCreate. The
     * PIR picker uses it to refuse a sensor that already has a linkage.
     */
    private List<PirLinkageHelper> mPirLinkageHelpers;
    /**
     * One popup serves every picker; showPopupWindow swaps its content view each time it opens.
     */
    private PopupWindow window;
    /**
     * Wheel adapters are built once in initView and reused, so each keeps its current index
     * between popup openings.
     */
    private NumericWheelAdapter mMinAdapter, mHourAdapter;
    private PirAdapter mPirAdapter;
    private TimerAdapter mTimerAdapter;
    private SceneWheelAdapter mComeScenedapter, mLeaveScenedapter;
    /**
     * The linkage being edited. It is null for a new rule until saveToServer creates one; when it
     * is set, loadDeviceDataOnServer merges only the server config whose id matches its config id.
     */
    private PirLinkageHelper pirLinkageHelper;
    /**
     * Shown while a server request runs; every response branch hides it again.
     */
    private View mLoadingView;
    private RegularListView listview;

    /**
     * Scene wheel indices for the body-present and no-body scenes. -1 means cleared, and it is
     * passed unchanged to MagicListFragment.getSceneIdByIndex on save.
     */
    private int mSelectedComeSceneIndex = -1;
    private int mSelectedLeaveSceneIndex = -1;
    /**
     * Index into TimerAdapter's list of 1 to 60 minutes; the default 0 means one minute.
     */
    private int mSelectedTimerIndex = 0;
    /**
     * Shared manager for the local linkage store, used to read all helpers in onCreate and to
     * write them after a merge or a save.
     */
    private MagicManager mMagicManager;
    private TextView mIftttTv;
    private IFTTTWheelAdapter mIftttWheelAdapter;
    /**
     * Index in IFTTTWheelAdapter: 0 maps to server type 0 and any other index to type 1. It is
     * negative only when init finds no wheel entry for the stored server, which onSave rejects.
     */
    private int mSelectIFTTTIndex = 0;
    /**
     * Login name read from the CONFIG preferences. It is sent with every request and compared,
     * ignoring case, with the userName of each server config.
     */
    private String curAccountUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pir_linkage_magic);
        // Present only when editing an existing linkage; init returns early when it is null.
        pirLinkageHelper = (PirLinkageHelper) getIntent().getSerializableExtra("pirLinkage");

        SharedPreferences preferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        // An empty default leaves the name blank, and it is still used for requests and
        // comparisons.
        curAccountUserName = preferences.getString("login_name", "");

        mMagicManager = MagicManager.getInstance(this);

        // The callback stores the list. A failure is rethrown as RuntimeException, and a null
        // result becomes an empty list so the duplicate check in the PIR picker can iterate over
        // it.
        mMagicManager.getPirLinkageHelperList(new DataModifyHandler<List<PirLinkageHelper>>() {
            @Override
            public void onResult(List<PirLinkageHelper> pirLinkageHelpers, Exception ex) {
                if (ex != null) {
                    throw new RuntimeException(ex);
                }
                PirLinkageMagicActivity.this.mPirLinkageHelpers = pirLinkageHelpers;
                if (mPirLinkageHelpers == null) {
                    mPirLinkageHelpers = new ArrayList<>();
                }
            }
        });

        // The PIR list must be loaded before PirAdapter reads it and before init searches it for
        // the stored PIR id.
        mPirList = RoomManager.getInstance(this).getDeviceByType("PIR");
        initView();
        init();
    }

    /**
     * Binds the views, prepares the shared popup and the wheel adapters, and registers this
     * activity as the click listener on the rows whose ids onClick handles.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.magic_pir_linkage);
        mPir = (TextView) findViewById(R.id.select_pir);
        mSwitch = (Switch) findViewById(R.id.openBtn);
        mTVStartTime = (TextView) findViewById(R.id.startTime);
        mTVEndTime = (TextView) findViewById(R.id.endTime);
        mComeSceneTV = (TextView) findViewById(R.id.come_scene_tv);
        mLeaveSceneTV = (TextView) findViewById(R.id.leave_scene_tv);
        mTimerTV = (TextView) findViewById(R.id.timer);
        mIftttTv = (TextView) findViewById(R.id.ifttt_text);
        mLoadingView = findViewById(R.id.loading);

        // Full width and content height. With a background set and outside touch enabled, a tap
        // outside the popup dismisses it.
        window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        window.setAnimationStyle(R.style.popuStyle);
        window.setOutsideTouchable(true);
        // 转盘适配器
        mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mMinAdapter.setItemResource(R.layout.item_wheel);
        mMinAdapter.setItemTextResource(R.id.tempValue);
        mHourAdapter = new NumericWheelAdapter(this, 0, 23);
        mHourAdapter.setItemResource(R.layout.item_wheel);
        mHourAdapter.setItemTextResource(R.id.tempValue);
        mPirAdapter = new PirAdapter(this);
        mComeScenedapter = new SceneWheelAdapter(this);
        mLeaveScenedapter = new SceneWheelAdapter(this);
        mTimerAdapter = new TimerAdapter(this);
        mIftttWheelAdapter = new IFTTTWheelAdapter(this);

        findViewById(R.id.select_pir_layout).setOnClickListener(this);
        findViewById(R.id.startTime_layout).setOnClickListener(this);
        findViewById(R.id.endTime_layout).setOnClickListener(this);
        findViewById(R.id.come_scene_layout).setOnClickListener(this);
        findViewById(R.id.leave_scene_layout).setOnClickListener(this);
        findViewById(R.id.set_scene_time).setOnClickListener(this);
    }

    /**
     * Runs only in edit mode. It locks the PIR row so the sensor cannot be changed, fills every
     * field from the helper, and turns each stored value into a wheel index before asking the
     * server for fresher data.
     */
    private void init() {
        if (pirLinkageHelper == null) {
            return;
        }
        // The sensor of an existing rule is fixed; only a new rule lets the user pick one.
        findViewById(R.id.select_pir_layout).setClickable(false);
        // The stored PIR id may no longer resolve to a device, in which case the name stays blank.
        Device curPir = RoomManager.getInstance(this).searchDevice(pirLinkageHelper.getPIRId());
        mPir.setText(curPir != null ? curPir.getName() : "");
        // Status 1 means enabled; saveToServer writes 2 for disabled, and any value other than 1
        // shows as off.
        mSwitch.setChecked(pirLinkageHelper.getStatus() == 1);
        mTVStartTime.setText(pirLinkageHelper.getStartTime());
        mTVEndTime.setText(pirLinkageHelper.getEndTime());

        // Finds the stored PIR's position in mPirList. If the device is gone, mSelectedPirIdx
        // stays -1, and neither the query nor the save will run.
        for (int i = 0; i < mPirList.size(); i++) {
            if (mPirList.get(i).getId() == pirLinkageHelper.getPIRId()) {
                mSelectedPirIdx = i;
                break;
            }
        }

        // Scene ids are turned into wheel positions here so the scene pickers open on the stored
        // scenes.
        mSelectedComeSceneIndex = MagicListFragment.getSceneIndexById(this, pirLinkageHelper.getHaveBodySceneId());
        mSelectedLeaveSceneIndex = MagicListFragment.getSceneIndexById(this, pirLinkageHelper.getNoBodySceneId());
        // The helper stores the delay in seconds. For example, 600 resolves to index 9, the
        // 10-minute entry; an unmatched value falls back to index 0.
        mSelectedTimerIndex = mTimerAdapter.getSelectNumberIndex(pirLinkageHelper.getToNoBodyTimeInterval());
        mComeSceneTV.setText(MagicListFragment.getSceneNameById(this, pirLinkageHelper.getHaveBodySceneId()));
        mLeaveSceneTV.setText(MagicListFragment.getSceneNameById(this, pirLinkageHelper.getNoBodySceneId()));
        mTimerTV.setText(mTimerAdapter.getItemText(mSelectedTimerIndex));
        // A negative index means no wheel entry matches the stored server type and address, so the
        // raw server string is shown instead.
        mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(pirLinkageHelper.getServerType(), pirLinkageHelper.getServer());
        mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) : pirLinkageHelper.getServer());

        // Once the local values are on screen, the server's copy may overwrite them.
        loadDeviceDataOnServer();
    }

    /**
     * Asks the selected server for the chosen PIR's configs. In edit mode it merges the matching
     * config into pirLinkageHelper and stores it locally. Each config it processes is also copied
     * into the form on the UI thread. The loading view is shown here and hidden by whichever
     * response branch runs.
     */
    private void loadDeviceDataOnServer(){
        // A negative index means the helper's stored server matched no wheel entry, or no PIR is
        // selected. In that case nothing is queried and the current text stays on screen.
        if (mSelectIFTTTIndex < 0 || mSelectedPirIdx < 0) {
            return;
        }
        // Every branch below, including failure, hides this again.
        mLoadingView.setVisibility(View.VISIBLE);
        String[] deviceAddrs = new String[1];
        deviceAddrs[0] = mPirList.get(mSelectedPirIdx).getAddr();
        // Same index-to-type rule as saveToServer: index 0 gives 0, and any other index gives 1.
        int serverType = mSelectIFTTTIndex == 0 ? 0 : 1;
        // The request carries a single device address, that of the selected PIR.
        RemoteIFTTTConfigServer.getinstance().queryMagicList(serverType, mIftttWheelAdapter.getServer(mSelectIFTTTIndex), curAccountUserName,
                deviceAddrs, 7, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        com.alibaba.fastjson.JSONObject resp = JSON.parseObject(content);
                        // getBooleanValue gives false when result is missing, which leads to the
                        // error branch.
                        boolean result = resp.getBooleanValue("result");
                        if (result) {
                            JSONArray value = resp.getJSONArray("value");
                            // An empty list leaves the form as it is and only hides the loading
                            // view.
                            if (value.size() == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoadingView.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                // Each entry has a device address and a config array, and each
                                // config is handled on its own. With several configs and no
                                // helper, the last config posted to the UI is the one left on
                                // screen.
                                for (int i=0; i<value.size(); i++) {
                                    com.alibaba.fastjson.JSONObject deviceConfig = value.getJSONObject(i);
                                    String deviceAddr = deviceConfig.getString("deviceAddr");
                                    JSONArray configs = deviceConfig.getJSONArray("config");
                                    for (int j=0; j<configs.size(); j++) {
                                        // Reset for each config so a local save happens only for a
                                        // config whose fields actually differ.
                                        boolean isDataChanged = false;
                                        com.alibaba.fastjson.JSONObject conf = configs.getJSONObject(j);
                                        final int enable = conf.getIntValue("enable");
                                        final String time = conf.getString("time");
                                        // time holds the start and end joined by a dash, the same
                                        // form saveToServer sends; for example, 08:00-22:30 splits
                                        // into 08:00 and 22:30.
                                        String[] times = time.split("-");
                                        // Stays empty when the config has no timeZone key. An
                                        // empty, null or literal "null" value is replaced by the
                                        // device's current zone.
                                        String curTimeZone = "";
                                        if (conf.containsKey("timeZone")) {
                                            curTimeZone = conf.getString("timeZone");
                                            if (curTimeZone == null || curTimeZone.isEmpty() || curTimeZone.equals("null")) {
                                                curTimeZone = TimeUtils.getCurTimeZone();
                                            }
                                        }

                                        final int configId = conf.getIntValue("id");
                                        final String userName = conf.getString("userName");
                                        // value is itself JSON text holding the two scene ids and
                                        // the no-body delay in seconds.
                                        final com.alibaba.fastjson.JSONObject json = JSON.parseObject(conf.getString("value"));
                                        final int scene1Id = json.getIntValue("haveBodySceneId");
                                        final int scene2Id = json.getIntValue("nobodySceneId");
                                        final int timerId = json.getIntValue("toNobodyTimeInterval");

                                        // The merge runs only in edit mode; for a new rule the
                                        // config only updates the form.
                                        if (pirLinkageHelper != null) {
                                            // Configs with another id belong to other rules and
                                            // are skipped, including their UI update.
                                            if (pirLinkageHelper.getConfigId() != configId) {
                                                continue;
                                            }
                                            // Each field that differs is copied into the helper
                                            // and marks it as changed. Time, status, zone and
                                            // delay always follow the server.
                                            if (!pirLinkageHelper.getEndTime().equals(times[1])) {
                                                pirLinkageHelper.setEndTime(times[1]);
                                                isDataChanged = true;
                                            }
                                            if (!pirLinkageHelper.getStartTime().equals(times[0])) {
                                                pirLinkageHelper.setStartTime(times[0]);
                                                isDataChanged = true;
                                            }

                                            if (pirLinkageHelper.getStatus() != enable) {
                                                pirLinkageHelper.setStatus(enable);
                                                isDataChanged = true;
                                            }

                                            // A missing timeZone key gives an empty string here.
                                            // That differs from any stored non-empty zone, so it
                                            // marks a change and stores the empty zone.
                                            if (!curTimeZone.equals(pirLinkageHelper.getTimeZone())) {
                                                pirLinkageHelper.setTimeZone(curTimeZone);
                                                isDataChanged = true;
                                            }

                                            GLog.i("olife", "-----haveBodySceneId:"+scene1Id);

                                            // Scene ids are kept only when this account wrote the
                                            // config. Otherwise both are reset to 0 and the rule
                                            // is marked changed, even if they were already 0.
                                            if (curAccountUserName.equalsIgnoreCase(userName)) {
                                                if (scene1Id != pirLinkageHelper.getHaveBodySceneId()) {
                                                    pirLinkageHelper.setHaveBodySceneId(scene1Id);
                                                    isDataChanged = true;
                                                }
                                                if (scene2Id != pirLinkageHelper.getNoBodySceneId()) {
                                                    pirLinkageHelper.setNoBodySceneId(scene2Id);
                                                    isDataChanged = true;
                                                }
                                            } else {
                                                pirLinkageHelper.setHaveBodySceneId(0);
                                                pirLinkageHelper.setNoBodySceneId(0);
                                                isDataChanged = true;
                                            }

                                            if (timerId != pirLinkageHelper.getToNoBodyTimeInterval()) {
                                                pirLinkageHelper.setToNoBodyTimeInterval(timerId);
                                                isDataChanged = true;
                                            }

                                            // The merged helper is stored locally only if some
                                            // field differed; no result handler is passed.
                                            if (isDataChanged) {
                                                mMagicManager.addOrUpdatePirLinkageHelper(pirLinkageHelper, null);
                                            }
                                        }

                                        // The form follows the config rather than the helper, so
                                        // this runs for the matching config in edit mode and for
                                        // every config in create mode.
                                        PirLinkageMagicActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Config from another account: the user is told,
                                                // both scene selections are cleared to -1, and the
                                                // labels show the name MagicListFragment gives for
                                                // id 0.
                                                if (!curAccountUserName.equalsIgnoreCase(userName)) {
                                                    SystemUtil.toast(PirLinkageMagicActivity.this, R.string.lock_config_change_remind, Toast.LENGTH_SHORT);
                                                    mSelectedComeSceneIndex = -1;
                                                    mSelectedLeaveSceneIndex = -1;
                                                    mComeSceneTV.setText(MagicListFragment.getSceneNameById(PirLinkageMagicActivity.this, 0));
                                                    mLeaveSceneTV.setText(MagicListFragment.getSceneNameById(PirLinkageMagicActivity.this, 0));
                                                } else {
                                                    // Same account: the scene indices and labels follow
                                                    // the server's scene ids.
                                                    mSelectedComeSceneIndex = MagicListFragment.getSceneIndexById(PirLinkageMagicActivity.this, scene1Id);
                                                    mSelectedLeaveSceneIndex = MagicListFragment.getSceneIndexById(PirLinkageMagicActivity.this, scene2Id);
                                                    mComeSceneTV.setText(MagicListFragment.getSceneNameById(PirLinkageMagicActivity.this, scene1Id));
                                                    mLeaveSceneTV.setText(MagicListFragment.getSceneNameById(PirLinkageMagicActivity.this, scene2Id));
                                                }
                                                mLoadingView.setVisibility(View.GONE);
                                                mSwitch.setChecked(enable == 1);
                                                mTVStartTime.setText(times[0]);
                                                mTVEndTime.setText(times[1]);
                                                // The server delay is in seconds and is mapped back
                                                // to a minute entry; for example, 120 gives index 1.
                                                mSelectedTimerIndex = mTimerAdapter.getSelectNumberIndex(timerId);
                                                mTimerTV.setText(mTimerAdapter.getItemText(mSelectedTimerIndex));
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            // When result is false, the response goes to SystemUtil.errorReminder
                            // and loading ends.
                            PirLinkageMagicActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SystemUtil.errorReminder(PirLinkageMagicActivity.this, resp);
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        SystemUtil.toast(PirLinkageMagicActivity.this, R.string.query_server_failed, Toast.LENGTH_SHORT);
                        PirLinkageMagicActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
    }


    /**
     * Each handled id opens its own picker through showPopupWindow; any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.startTime_layout:
            case R.id.endTime_layout:
            case R.id.select_pir_layout:
            case R.id.come_scene_layout:
            case R.id.leave_scene_layout:
            case R.id.set_scene_time:
            case R.id.ifttt_layout:
                showPopupWindow(view.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Time picker layout, inflated on first use and then reused for both the start and end times.
     */
    private View view_time;

    /**
     * Fills the shared popup with the picker for clickId and shows it at the bottom of the screen.
     * Each branch sets the wheel to the current selection, treating -1 as 0, and wires Save to
     * copy the wheel index back into the matching field. Cancel only dismisses, so values change
     * only on Save.
     */
    private void showPopupWindow(final int clickId) {
        // Closes any open picker first, because its content view is about to be replaced.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        switch (clickId) {
            case R.id.startTime_layout:
            case R.id.endTime_layout:
                if (view_time == null) {
                    view_time = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.popup_wheel, null);
                }
                window.setContentView(view_time);
                final WheelView hours = (WheelView) view_time.findViewById(R.id.hour);
                hours.setViewAdapter(mHourAdapter);
                hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
                hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));
                final WheelView mins = (WheelView) view_time.findViewById(R.id.mins);
                mins.setViewAdapter(mMinAdapter);
                mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
                mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
                // 设置可以旋转
                mins.setCyclic(true);

                Button save_Btn = (Button) view_time.findViewById(R.id.save_btn);
                // Start and end share this popup; clickId decides which text view receives the
                // formatted time.
                save_Btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int hour = hours.getCurrentItem();
                        int min = mins.getCurrentItem();

                        if (clickId == R.id.startTime_layout) {
                            mTVStartTime.setText(TimeUtil.timeConversion(hour, min));
                        } else {
                            mTVEndTime.setText(TimeUtil.timeConversion(hour, min));
                        }
                        // Only the label changes here; the helper is updated from these labels in
                        // saveToServer.
                        window.dismiss();
                    }
                });
                Button cancle_Btn = (Button) view_time.findViewById(R.id.cancle_btn);
                cancle_Btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                    }
                });

                // Seeds the wheels from the stored time: the helper's value in edit mode,
                // otherwise the current label. An empty value falls back to the current time as
                // HH:mm.
                int min = 0;
                int hour = 0;
                String oldTime = "";
                if (clickId == R.id.startTime_layout) {
                    if (pirLinkageHelper != null) {
                        oldTime = pirLinkageHelper.getStartTime();
                    } else {
                        oldTime = mTVStartTime.getText().toString();
                    }
                } else {
                    if (pirLinkageHelper != null) {
                        oldTime = pirLinkageHelper.getEndTime();
                    } else {
                        oldTime = mTVEndTime.getText().toString();
                    }
                }
                if (oldTime.equals("")) {
                    Date time = new Date();
                    oldTime = TimeUtil.formatDate(time, "HH:mm");
                }
                // For example, 07:45 gives hour 7 and minute 45, which are also the wheel indices.
                // A value without a colon leaves both at 0.
                String[] times = oldTime.split(":");
                if (times.length > 1) {
                    hour = Integer.parseInt(times[0]);
                    min = Integer.parseInt(times[1]);
                }
                // Adapter index and wheel position are set together so both start on the same
                // item.
                mHourAdapter.setCurrentIndex(hour);
                mMinAdapter.setCurrentIndex(min);
                hours.setCurrentItem(hour);
                mins.setCurrentItem(min);

                break;
            case R.id.select_pir_layout:
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The single-wheel layout is inflated fresh each time, unlike the cached time
                // picker.
                View pirView = inflater.inflate(R.layout.popup_wheel_sigle, null);
                window.setContentView(pirView);
                final WheelView pirWheel = (WheelView) pirView.findViewById(R.id.wheel);
                pirWheel.setViewAdapter(mPirAdapter);
                pirWheel.addScrollingListener(new DefaultWheelScrollListener(mPirAdapter));
                pirWheel.addChangingListener(new DefaultWheelChangedListener(mPirAdapter));
                // With no sensor chosen yet (-1), the wheel starts at the first entry.
                pirWheel.setCurrentItem(mSelectedPirIdx < 0 ? 0 : mSelectedPirIdx);
                mPirAdapter.setCurrentIndex(mSelectedPirIdx < 0 ? 0 : mSelectedPirIdx);

                Button pirSaveBtn = (Button) pirView.findViewById(R.id.save_btn);
                pirSaveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no PIR devices there is nothing to pick, so Save just closes.
                        if (mPirList.size() == 0) {
                            window.dismiss();
                            return;
                        }
                        int idx = pirWheel.getCurrentItem();
                        Device pir = mPirList.get(idx);
                        // Refuses a sensor that already appears in mPirLinkageHelpers and leaves
                        // the current selection unchanged.
                        for (PirLinkageHelper h : mPirLinkageHelpers) {
                            if (h.getPIRId() == pir.getId()) {
                                SystemUtil.toast(PirLinkageMagicActivity.this, R.string.conf_exist, Toast.LENGTH_SHORT);
                                window.dismiss();
                                return;
                            }
                        }
                        // Accepting a sensor loads that sensor's config from the current server
                        // into the form.
                        mSelectedPirIdx = idx;
                        String name = pir.getName();
                        mPir.setText(name);
                        loadDeviceDataOnServer();
                        window.dismiss();
                    }
                });
                Button pirCancelBtn = (Button) pirView.findViewById(R.id.cancle_btn);
                pirCancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                    }
                });
                break;
            case R.id.come_scene_layout:
                LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View cameScene = inflater1.inflate(R.layout.popup_wheel_sigle, null);
                window.setContentView(cameScene);
                final WheelView cameSceneWheel = (WheelView) cameScene.findViewById(R.id.wheel);
                // 设置可见条目数量
                cameSceneWheel.setVisibleItems(5);
                cameSceneWheel.setViewAdapter(mComeScenedapter);
                cameSceneWheel.setCurrentItem(mSelectedComeSceneIndex < 0 ? 0 : mSelectedComeSceneIndex);
                mComeScenedapter.setCurrentIndex(mSelectedComeSceneIndex < 0 ? 0 : mSelectedComeSceneIndex);
                cameSceneWheel.addScrollingListener(new DefaultWheelScrollListener(mComeScenedapter));
                cameSceneWheel.addChangingListener(new DefaultWheelChangedListener(mComeScenedapter));
                Button saveBtn = (Button) cameScene.findViewById(R.id.save_btn);
                saveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the index is stored; saveToServer turns it into a scene id.
                        int idx = cameSceneWheel.getCurrentItem();
                        mSelectedComeSceneIndex = idx;
                        CharSequence text = mComeScenedapter.getItemText(idx);
                        mComeSceneTV.setText(text);
                        window.dismiss();
                    }
                });
                Button clearBtn0 = (Button) cameScene.findViewById(R.id.clear_btn);
                clearBtn0.setVisibility(View.VISIBLE);
                clearBtn0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clear sets -1 and blanks the label; that -1 still goes to
                        // getSceneIdByIndex on save.
                        mSelectedComeSceneIndex = -1;
                        mComeSceneTV.setText("");
                        window.dismiss();
                    }
                });
                Button cancelBtn0 = (Button) cameScene.findViewById(R.id.cancle_btn);
                // This picker's cancel button is relabelled Back; it still only dismisses.
                cancelBtn0.setText(R.string.back);
                cancelBtn0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                    }
                });
                break;
            case R.id.leave_scene_layout:
                LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View leaveScene = inflater2.inflate(R.layout.popup_wheel_sigle, null);
                window.setContentView(leaveScene);
                final WheelView leaveSceneWheel = (WheelView) leaveScene.findViewById(R.id.wheel);
                // 设置可见条目数量
                leaveSceneWheel.setVisibleItems(5);
                leaveSceneWheel.setViewAdapter(mLeaveScenedapter);
                leaveSceneWheel.setCurrentItem(mSelectedLeaveSceneIndex < 0 ? 0 : mSelectedLeaveSceneIndex);
                mLeaveScenedapter.setCurrentIndex(mSelectedLeaveSceneIndex < 0 ? 0 : mSelectedLeaveSceneIndex);
                leaveSceneWheel.addScrollingListener(new DefaultWheelScrollListener(mLeaveScenedapter));
                leaveSceneWheel.addChangingListener(new DefaultWheelChangedListener(mLeaveScenedapter));
                Button saveBtn2 = (Button) leaveScene.findViewById(R.id.save_btn);
                saveBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same flow as the come-scene picker, for the scene run after no body is
                        // seen.
                        int idx = leaveSceneWheel.getCurrentItem();
                        mSelectedLeaveSceneIndex = idx;
                        CharSequence text = mLeaveScenedapter.getItemText(idx);
                        mLeaveSceneTV.setText(text);
                        window.dismiss();
                    }
                });

                Button clearBtn2 = (Button) leaveScene.findViewById(R.id.clear_btn);
                clearBtn2.setVisibility(View.VISIBLE);
                clearBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing works as for the come scene: index -1 and an empty label.
                        mSelectedLeaveSceneIndex = -1;
                        mLeaveSceneTV.setText("");
                        window.dismiss();
                    }
                });
                Button pirCancelBtn2 = (Button) leaveScene.findViewById(R.id.cancle_btn);
                pirCancelBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                    }
                });
                break;
            case R.id.set_scene_time:
                LayoutInflater inflater3 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View timerView = inflater3.inflate(R.layout.popup_wheel_sigle, null);
                window.setContentView(timerView);
                final WheelView mTimerWheel = (WheelView) timerView.findViewById(R.id.wheel);
                // 设置可见条目数量
                mTimerWheel.setVisibleItems(5);
                mTimerWheel.setViewAdapter(mTimerAdapter);
                mTimerWheel.setCurrentItem(mSelectedTimerIndex < 0 ? 0 : mSelectedTimerIndex);
                mTimerAdapter.setCurrentIndex(mSelectedTimerIndex < 0 ? 0 : mSelectedTimerIndex);
                mTimerWheel.addScrollingListener(new DefaultWheelScrollListener(mTimerAdapter));
                mTimerWheel.addChangingListener(new DefaultWheelChangedListener(mTimerAdapter));
                Button timeSaveBtn = (Button) timerView.findViewById(R.id.save_btn);
                timeSaveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index stays in minutes order; saveToServer converts it with
                        // getSecond, so index 2 becomes 180 seconds.
                        int idx = mTimerWheel.getCurrentItem();
                        mSelectedTimerIndex = idx;
                        CharSequence text = mTimerAdapter.getItemText(idx);
                        mTimerTV.setText(text);
                        window.dismiss();
                    }
                });
                Button pirCancelBtn3 = (Button) timerView.findViewById(R.id.cancle_btn);
                pirCancelBtn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                    }
                });

                break;
            case R.id.ifttt_layout:
                LayoutInflater inflater4 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View iftttView = inflater4.inflate(R.layout.popup_wheel_sigle, null);
                window.setContentView(iftttView);
                final WheelView iftttWheel = (WheelView) iftttView.findViewById(R.id.wheel);
                iftttWheel.setViewAdapter(mIftttWheelAdapter);
                iftttWheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
                mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
                iftttWheel.addScrollingListener(new DefaultWheelScrollListener(mIftttWheelAdapter));
                iftttWheel.addChangingListener(new DefaultWheelChangedListener(mIftttWheelAdapter));
                Button iftttSaveBtn = (Button) iftttView.findViewById(R.id.save_btn);
                iftttSaveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a different server while a sensor is chosen asks that server
                        // again, so the form shows its config; picking the same index does nothing
                        // more.
                        int idx = iftttWheel.getCurrentItem();
                        CharSequence text = mIftttWheelAdapter.getItemText(idx);
                        mIftttTv.setText(text);
                        boolean changed = idx != mSelectIFTTTIndex;
                        mSelectIFTTTIndex = idx;
                        if (mSelectedPirIdx >= 0 && changed) {
                            loadDeviceDataOnServer();
                        }
                        window.dismiss();
                    }
                });
                Button iftttCancelBtn = (Button) iftttView.findViewById(R.id.cancle_btn);
                iftttCancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                    }
                });
                break;
        }
        // Every branch shares this placement at the bottom of the root view.
        window.showAtLocation((View) findViewById(R.id.constant_temperature_main), Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    /**
     * Leaves without saving; edits exist only on this screen.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Checks in order: sensor, start time, end time, server index. The first failure shows its
     * toast and stops. Scenes may be left empty.
     */
    public void onSave(View view) {
        if (mSelectedPirIdx < 0) {
            SystemUtil.toast(this, R.string.pls_select_pir, Toast.LENGTH_SHORT);
            return;
        } else if (mTVStartTime.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_start_time_select, Toast.LENGTH_SHORT);
            return;
        } else if (mTVEndTime.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_end_time_select, Toast.LENGTH_SHORT);
            return;
        }  else if (mSelectIFTTTIndex < 0) {
            SystemUtil.toast(this, R.string.select_local_server, Toast.LENGTH_SHORT);
            return;
        }
        saveToServer();
    }

    /**
     * Writes the form into pirLinkageHelper and sends it to the chosen server. After the server
     * accepts, it switches the magic on for the gateway or cloud path, stores the helper locally
     * and closes the screen.
     */
    public void saveToServer() {
        mLoadingView.setVisibility(View.VISIBLE);
        // A new rule starts with config id 1. That id is sent to the server and later matched in
        // loadDeviceDataOnServer.
        if (this.pirLinkageHelper == null) {
            this.pirLinkageHelper = new PirLinkageHelper();
            pirLinkageHelper.setConfigId(1);
        }

        // Seconds for the chosen minutes; for example, index 4 is 5 minutes, which is 300 seconds.
        int timerValue = mTimerAdapter.getSecond(mSelectedTimerIndex);

        pirLinkageHelper.setUserName(curAccountUserName);
        // Status 1 is on and 2 is off; the same value goes to the server as enable.
        pirLinkageHelper.setStatus(mSwitch.isChecked() ? 1 : 2);
        pirLinkageHelper.setEndTime(mTVEndTime.getText().toString());
        pirLinkageHelper.setName("magic_pir_linkage");
        // The helper takes the device id, while the request below uses the device address.
        pirLinkageHelper.setPIRId(mPirList.get(mSelectedPirIdx).getId());
        pirLinkageHelper.setStartTime(mTVStartTime.getText().toString());
        // The current device zone is always sent, replacing whatever zone the server held.
        pirLinkageHelper.setTimeZone(TimeUtils.getCurTimeZone());
        pirLinkageHelper.setHaveBodySceneId(MagicListFragment.getSceneIdByIndex(this, mSelectedComeSceneIndex));
        pirLinkageHelper.setNoBodySceneId(MagicListFragment.getSceneIdByIndex(this, mSelectedLeaveSceneIndex));
        pirLinkageHelper.setToNoBodyTimeInterval(timerValue);
        // Same index-to-type rule as loadDeviceDataOnServer, so saves and queries go to the same
        // server.
        int serverType = mSelectIFTTTIndex == 0 ? 0 : 1;
        pirLinkageHelper.setServerType(serverType);
        pirLinkageHelper.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));

        // Same shape that loadDeviceDataOnServer parses: enable, deviceAddr, id, userName, time as
        // start-dash-end, timeZone, and a value object holding the scenes and the delay in
        // seconds.
        JSONObject jo = new JSONObject();
        jo.put("enable", pirLinkageHelper.getStatus());
        jo.put("deviceAddr", mPirList.get(mSelectedPirIdx).getAddr());
        jo.put("id", pirLinkageHelper.getConfigId());
        jo.put("userName", pirLinkageHelper.getUserName());
        jo.put("time", pirLinkageHelper.getStartTime() + "-" + pirLinkageHelper.getEndTime());
        jo.put("timeZone", pirLinkageHelper.getTimeZone());
        JSONObject value = new JSONObject();
        value.put("haveBodySceneId", pirLinkageHelper.getHaveBodySceneId());
        value.put("nobodySceneId", pirLinkageHelper.getNoBodySceneId());
        value.put("toNobodyTimeInterval", pirLinkageHelper.getToNoBodyTimeInterval());
        jo.put("value", value);

        RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(pirLinkageHelper.getServerType(), pirLinkageHelper.getServer(), curAccountUserName,
                jo.toJSONString(), 7, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        PirLinkageMagicActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.GONE);
                                SystemUtil.toast(PirLinkageMagicActivity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        final com.alibaba.fastjson.JSONObject resp = JSON.parseObject(content);
                        boolean result = resp.getBoolean("result");
                        if (result) {
                            // For server type 0, switchMagic is sent only when a local gateway
                            // exists and its device record has rctype GATEWAY_INTEL_BOX, passing
                            // the gateway MAC. Type 1 sends it with an empty address. No handler
                            // is passed, so its outcome is not checked.
                            if (pirLinkageHelper.getServerType() == 0) {
                                GatewayStatus gs = GatewayManager.getInstance().getLocalGateway();
                                if (gs != null) {
                                    Device gateway = RoomManager.getInstance(PirLinkageMagicActivity.this).searchDevice(gs.getMac());
                                    if (gateway != null && gateway.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
                                        RemoteIFTTTConfigServer.getinstance().switchMagic(1, gs.getMac(), curAccountUserName,
                                                mPirList.get(mSelectedPirIdx).getAddr(), 7, 2, null);
                                    }
                                }
                            } else {
                                RemoteIFTTTConfigServer.getinstance().switchMagic(0, "", curAccountUserName,
                                        mPirList.get(mSelectedPirIdx).getAddr(), 7, 2, null);
                            }
                            // Local storage happens only after the server accepts. Its callback
                            // hides loading, sets RESULT_ADD as the result and closes the screen.
                            mMagicManager.addOrUpdatePirLinkageHelper(PirLinkageMagicActivity.this.pirLinkageHelper, new DataModifyHandler<PirLinkageHelper>() {
                                        public void onResult(PirLinkageHelper result, Exception ex) {
                                            if (ex != null) {
                                                throw new RuntimeException(ex);
                                            }
                                            PirLinkageMagicActivity.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    mLoadingView.setVisibility(View.GONE);
                                                }
                                            });
                                            PirLinkageMagicActivity.this.setResult(MagicListFragment.RESULT_ADD);
                                            PirLinkageMagicActivity.this.finish();
                                        }
                                    }
                            );
                        } else {
                            // Rejected save: the error is shown and loading is hidden, and the
                            // screen stays open with the form intact.
                            PirLinkageMagicActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SystemUtil.errorReminder(PirLinkageMagicActivity.this, resp);
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wheel adapter over mPirList. It reads the outer list on each call, so its item count follows
     * that field.
     */
    private class PirAdapter extends AbstractWheelTextAdapter {
        private Context mCtx;

        protected PirAdapter(Context context) {
            super(context, R.layout.item_wheel);
            setItemTextResource(R.id.tempValue);
            mCtx = context;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return mPirList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // An index past the end gives an empty label instead of an exception.
            if (index < mPirList.size()) {
                return mPirList.get(index).getName();
            } else {
                return "";
            }
        }
    }

    /**
     * Wheel adapter over whole minutes from 1 to 60. The rule stores seconds, so
     * getSelectNumberIndex and getSecond convert between the two.
     */
    private class TimerAdapter extends AbstractWheelTextAdapter {
        private Context mCtx;
        private List<Integer> numberList = new ArrayList<Integer>();

        protected TimerAdapter(Context context) {
            super(context, R.layout.item_wheel);
            initNumberList();
            setItemTextResource(R.id.tempValue);
            mCtx = context;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return numberList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // For example, index 0 shows 1 followed by the min string resource.
            return numberList.get(index).toString() + getString(R.string.min);
        }

        /**
         * Looks for the minute entry whose seconds equal the input; values are unique, so at most
         * one matches. No match, including 0 or a value such as 90 that is not a multiple of 60,
         * returns 0, which is one minute.
         */
        public int getSelectNumberIndex(int numberInSecond) {
            int selectIndex = 0;
            for (int i=0; i<numberList.size(); i++) {
                if (numberList.get(i)*60 == numberInSecond) {
                    selectIndex = i;
                }
            }
            return selectIndex;
        }

        /**
         * -1 is treated as index 0, so a missing selection saves 60 seconds.
         */
        public int getSecond(int seletedIdx) {
            if (seletedIdx < 0) {
                seletedIdx = 0;
            }
            return numberList.get(seletedIdx)*60;
        }

        /**
         * Called from the constructor before any index lookup. It fills 1 to 60 in ascending
         * order, so index i holds i+1 minutes.
         */
        private void initNumberList() {
            for (int i=1; i<=60; i++) {
                numberList.add(i);
            }
        }
    }
}
