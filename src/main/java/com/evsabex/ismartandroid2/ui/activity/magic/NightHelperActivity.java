/*
 * Edits one night-assistant rule: a PIR sensor, a start and end time, an on/off state, a chosen
 * server and a list of target devices with a number each. onCreate loads the PIR sensors and the
 * existing rules. When a NightHelper arrives in the intent, initView fills the form, loads its
 * items from the local store, then loadDeviceDataOnServer fetches the server copy and merges any
 * difference back locally. onClick opens pop-up wheels that edit the time, PIR and server, and the
 * device list comes back from another activity through onActivityResult. onSave checks the form,
 * saveToServer posts the rule as JSON and, on success, stores it locally and finishes.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.ixdelor.ismartandroid2.model.NightHelper;
import com.ixdelor.ismartandroid2.model.NightHelperItem;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NightHelperActivity extends Activity {
    private static final String TAG = "NightHelperActivity";
    private TextView mTVPIR, mTVStartTime, mTVEndTime, mTVDeviceCount;
    private View mTimeWheel, mLoadingView;
    private NumericWheelAdapter mHourAdapter, mMinAdapter;
    /**
     * mCurrentClickId is the id of the row that opened the pop-up, read again by the save buttons
     * to know which label to fill. mSelectedPirIdx indexes mPirList, with -1 meaning no sensor
     * chosen. mSelectIFTTTIndex indexes the server wheel, where index 0 maps to server type 0 and
     * any other index to type 1.
     */
    private int mCurrentClickId, mSelectedPirIdx, mSelectIFTTTIndex;
    /**
     * One pop-up window is shared by every wheel; showPopupWindow swaps its content view on each
     * open.
     */
    private PopupWindow window;
    private Switch mSwitch;
    private PirAdapter mPirAdapter;
    private NightHelper mNightHelper;
    /**
     * Read directly by PirAdapter, so its order defines what mSelectedPirIdx points at.
     */
    private List<Device> mPirList;
    /**
     * Replaced as a whole by the local load, by the server merge and by the device picker's
     * result.
     */
    private List<NightHelperItem> mNightHelperItemList;
    /**
     * Filled asynchronously in onCreate and used only to reject a PIR that another rule already
     * uses.
     */
    private List<NightHelper> mNightHelperList;
    private MagicManager mMagicManager;
    private TextView mIftttTv;
    private IFTTTWheelAdapter mIftttWheelAdapter;
    /**
     * Login name read from the CONFIG preferences and sent with every server query and save.
     */
    private String curAccountUserName;

    /**
     * Defaults for a new rule: no PIR selected, no items, the first server on the wheel and an
     * empty user name until onCreate reads the preferences.
     */
    public NightHelperActivity() {
        super();
        mSelectedPirIdx = -1;
        mNightHelperItemList = new ArrayList<NightHelperItem>();
        curAccountUserName = "";
        mSelectIFTTTIndex = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_helper);

        ((TextView) findViewById(R.id.title)).setText(R.string.magic_night_assis);
        mTVPIR = ((TextView) findViewById(R.id.pir));
        mSwitch = (Switch) findViewById(R.id.openBtn);
        mTVStartTime = ((TextView) findViewById(R.id.startTime));
        mTVEndTime = ((TextView) findViewById(R.id.endTime));
        mTVDeviceCount = ((TextView) findViewById(R.id.device_count));
        mLoadingView = findViewById(R.id.loading);
        mIftttTv = (TextView) findViewById(R.id.ifttt_text);

        window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        window.setAnimationStyle(R.style.popuStyle);
        window.setOutsideTouchable(true);

        // Minutes 0 to 59 shown with two digits, so 5 appears as "05"; the hour adapter below uses
        // the default format for 0 to 23.
        mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mMinAdapter.setItemResource(R.layout.item_wheel);
        mMinAdapter.setItemTextResource(R.id.tempValue);

        mHourAdapter = new NumericWheelAdapter(this, 0, 23);
        mHourAdapter.setItemResource(R.layout.item_wheel);
        mHourAdapter.setItemTextResource(R.id.tempValue);
        mPirAdapter = new PirAdapter(this);
        mIftttWheelAdapter = new IFTTTWheelAdapter(this);
        mPirList = RoomManager.getInstance(NightHelperActivity.this).getDeviceByType("PIR_SENSOR");
        mMagicManager = MagicManager.getInstance(NightHelperActivity.this);
        // The rule list is only cached here; any error from the lookup is rethrown as a
        // RuntimeException.
        mMagicManager.getNightHelperList(new DataModifyHandler<List<NightHelper>>() {
            @Override
            public void onResult(List<NightHelper> nightHelpers, Exception e) {
                if (e != null)
                    throw new RuntimeException(e);
                mNightHelperList = nightHelpers;
            }
        });

        Intent intent = getIntent();
        // Null when a new rule is being created, in which case initView returns at once and the
        // form stays blank.
        mNightHelper = (NightHelper) intent.getSerializableExtra("nightHelper");

        SharedPreferences account = getSharedPreferences("CONFIG", MODE_PRIVATE);
        curAccountUserName = account.getString("login_name","");

        initView();
    }

    private void initView() {
        // Nothing to prefill for a new rule.
        if (mNightHelper == null) {
            return;
        }

        // The PIR row stops taking clicks, so an existing rule keeps its sensor.
        findViewById(R.id.pir_layout).setClickable(false);
        Device device = RoomManager.getInstance(NightHelperActivity.this).searchDevice(mNightHelper.getPIRId());
        mTVPIR.setText(device != null ? device.getName() : "");
        mTVStartTime.setText(mNightHelper.getStartTime());
        mTVEndTime.setText(mNightHelper.getEndTime());
        // Status 1 means on; saveToServer writes 1 for a checked switch and 2 otherwise.
        mSwitch.setChecked(mNightHelper.getStatus() == 0x01);
        // Maps the stored server type and address to a wheel index; a negative result shows the
        // raw stored server string and later makes loadDeviceDataOnServer return without querying.
        mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(mNightHelper.getServerType(),mNightHelper.getServer());
        mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) : mNightHelper.getServer());
        // Finds the rule's sensor by id; if none matches, mSelectedPirIdx stays -1, which blocks
        // both the server load and saving.
        for (int i = 0; i < mPirList.size(); i++) {
            if (mPirList.get(i).getId() == mNightHelper.getPIRId()) {
                mSelectedPirIdx = i;
                break;
            }
        }

        // The loading view stays up until the server query's callbacks hide it.
        mLoadingView.setVisibility(View.VISIBLE);
        mMagicManager.getNightHelperItem(mNightHelper, new DataModifyHandler<List<NightHelperItem>>() {
            @Override
            public void onResult(final List<NightHelperItem> params, Exception e) {
                if (e != null)
                    throw new RuntimeException(e);
                mNightHelperItemList = params;
                // The count is posted with runOnUiThread so the view is only touched on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTVDeviceCount.setText(params.size() + getString(R.string.device_unit));
                    }
                });
                // The server query starts only after the local items are in mNightHelperItemList,
                // because the merge compares against them.
                loadDeviceDataOnServer();
            }
        });
    }

    /**
     * Queries the selected server for the night-assistant config of the selected PIR (magic type
     * 3) and merges it into the local model. Does nothing while no server or no PIR is selected
     * (index below 0).
     */
    private void loadDeviceDataOnServer() {
        // Both a server and a sensor must be chosen before there is anything to query.
        if (mSelectIFTTTIndex < 0 || mSelectedPirIdx < 0)
            return;
        // The query takes an array of sensor addresses; only the selected sensor's address is
        // sent.
        String pirIds[] = new String[1];
        pirIds[0] = mPirList.get(mSelectedPirIdx).getAddr();
        // Index 0 gives type 0 and any other index gives type 1; for example, index 2 queries as
        // type 1.
        int serviceType = mSelectIFTTTIndex == 0 ? 0 : 1;
        RemoteIFTTTConfigServer.getinstance().queryMagicList(serviceType, mIftttWheelAdapter.getServer(mSelectIFTTTIndex),
                curAccountUserName, pirIds, 3 // magic type
                , new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        SystemUtil.toast(NightHelperActivity.this, R.string.query_server_failed, Toast.LENGTH_SHORT);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Only the first entry of "value" and the first entry of its "config" are
                        // read; config "value" is itself a JSON array stored as a string and is
                        // parsed a second time.
                        JSONObject resp = JSON.parseObject(content);
                        if (resp.getBooleanValue("result") == true) {
                            JSONArray values = resp.getJSONArray("value");
                            if (values.size() > 0) {
                                JSONObject value = values.getJSONObject(0);
                                JSONArray configs = value.getJSONArray("config");
                                if (configs.size()> 0) {
                                    JSONObject config = configs.getJSONObject(0);
                                    JSONArray items = JSONArray.parseArray(config.getString("value"));
                                    // A change in item count alone marks the setting as changed;
                                    // items are not compared one by one, so same-size lists count
                                    // as changed only if a time, status or time zone differs.
                                    boolean bMagicSettingChanged = false;
                                    if (items.size() != mNightHelperItemList.size()) {
                                        bMagicSettingChanged = true;
                                    }
                                    // Local items are cleared and rebuilt from the server even
                                    // when nothing is written back to the store.
                                    mNightHelperItemList.clear();
                                    GLog.i(TAG, "item size:" + items.size());

                                    for (int i = 0; i < items.size(); ++i) {
                                        JSONObject item = items.getJSONObject(i);
                                        int number = item.getIntValue("data");
                                        String deviceMac = item.getString("mac");
                                        // Target devices are matched by MAC; a MAC with no known
                                        // device is skipped, so the rebuilt list can be shorter
                                        // than the server array.
                                        Device device = RoomManager.getInstance(NightHelperActivity.this).searchDevice(deviceMac);
                                        if (device != null) {
                                            NightHelperItem nightHelperItem = new NightHelperItem();
                                            nightHelperItem.setDeviceId(device.getId());
                                            if (mNightHelper != null) {
                                                nightHelperItem.setNightHelperId(mNightHelper.getId());
                                            }
                                            nightHelperItem.setNumber(number);
                                            mNightHelperItemList.add(nightHelperItem);
                                        }
                                    }

                                    final int enable = config.getIntValue("enable");
                                    String time = config.getString("time");
                                    // The window is stored as "start-end", so "22:00-06:30" gives
                                    // start "22:00" and end "06:30".
                                    String[] times = time.split("-");
                                    String startTime = times[0];
                                    String endTime = times[1];
                                    // Stays empty when the key is absent; a present but empty,
                                    // null or "null" value falls back to this device's current
                                    // time zone.
                                    String timeZone = "";
                                    if (config.containsKey("timeZone")) {
                                        timeZone = config.getString("timeZone");
                                        if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                            timeZone = TimeUtils.getCurTimeZone();
                                        }
                                    }

                                    if (mNightHelper != null) {
                                        // Any one differing field causes all four fields to be
                                        // copied from the server.
                                        if (!mNightHelper.getEndTime().equals(endTime) || !mNightHelper.getStartTime().equals(startTime)
                                                || mNightHelper.getStatus() != enable || !mNightHelper.getTimeZone().equals(timeZone)) {
                                            bMagicSettingChanged = true;
                                            mNightHelper.setTimeZone(timeZone);
                                            mNightHelper.setStartTime(startTime);
                                            mNightHelper.setStatus(enable);
                                            mNightHelper.setEndTime(endTime);
                                        }

                                        if (bMagicSettingChanged) {
                                            // Writes the merged rule and items to the local store
                                            // with no callback and sets RESULT_UPDATE as this
                                            // activity's result.
                                            mMagicManager.addorUpdateNightHelper(mNightHelper, mNightHelperItemList, null);
                                            setResult(MagicListFragment.RESULT_UPDATE);
                                        }
                                    }

                                    // The labels and switch are refreshed from the model on the UI
                                    // thread; for a new rule only the item list is rebuilt and
                                    // nothing here is shown.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mNightHelper != null) {
                                                mTVStartTime.setText(mNightHelper.getStartTime());
                                                mTVEndTime.setText(mNightHelper.getEndTime());
                                                mSwitch.setChecked(enable == 1);
                                                mTVDeviceCount.setText(mNightHelperItemList.size() + getString(R.string.device_unit));
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            // A false result is handed to errorReminder with the whole response.
                            SystemUtil.errorReminder(NightHelperActivity.this, resp);
                        }

                        // Runs after every successful response, including an empty "value" or
                        // "config", so the loading view is always hidden.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
    }

    public void onClick(View view) {
        // Saved before showPopupWindow because that method branches on it and the save listeners
        // read it again later.
        mCurrentClickId = view.getId();
        switch (view.getId()) {
            case R.id.pir_layout:
            case R.id.startTime_layout:
            case R.id.endTime_layout:
            case R.id.ifttt_layout:
                showPopupWindow();
                break;
            case R.id.select_device_layout:
                Intent intent = new Intent();
                // The current items go to the picker under request code 1, and the edited list
                // returns through onActivityResult.
                intent.putExtra("data", (Serializable) mNightHelperItemList);
                ActivityManager.gotoActivityForResult(this, "ACTIVITY_NIGHT_HELPER_DEVICE", intent, 1);
                break;
            default:
                break;
        }
    }

    private void showPopupWindow() {
        // A wheel that is already open is closed before the shared window gets new content.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        if (mCurrentClickId == R.id.startTime_layout || mCurrentClickId == R.id.endTime_layout) {
            // The time wheel is inflated once and kept in mTimeWheel for later opens.
            if (mTimeWheel == null) {
                mTimeWheel = (((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel, null));
            }

            window.setContentView(mTimeWheel);

            final WheelView hours = (WheelView) mTimeWheel.findViewById(R.id.hour);
            hours.setViewAdapter(mHourAdapter);
            hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
            hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));

            final WheelView mins = (WheelView) mTimeWheel.findViewById(R.id.mins);
            mins.setViewAdapter(mMinAdapter);
            mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
            mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
            // Only the minute wheel wraps from 59 back to 0; the hour wheel stops at 0 and 23.
            mins.setCyclic(true);

            Button saveBtn = (Button) mTimeWheel.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both adapters start at 0, so a wheel position equals its value, for example
                    // position 7 is hour 7.
                    int hour = hours.getCurrentItem();
                    int min = mins.getCurrentItem();
                    if (mCurrentClickId == R.id.startTime_layout) {
                        mTVStartTime.setText(TimeUtil.timeConversion(hour, min));
                    } else {
                        mTVEndTime.setText(TimeUtil.timeConversion(hour, min));
                    }

                    window.dismiss();
                }
            });

            Button cancel = (Button) mTimeWheel.findViewById(R.id.cancle_btn);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });

            // For an existing rule the wheel starts from the rule's stored time, otherwise from
            // the label's text.
            String time;
            if (mCurrentClickId == R.id.startTime_layout) {
                if (mNightHelper != null) {
                    time = mNightHelper.getStartTime();
                } else {
                    time = mTVStartTime.getText().toString();
                }
            } else {
                if (mNightHelper != null) {
                    time = mNightHelper.getEndTime();
                } else {
                    time = mTVEndTime.getText().toString();
                }
            }

            // An empty time starts the wheels at the current clock time in "HH:mm".
            if (time.equals("")) {
                time = TimeUtil.formatDate(new Date(), "HH:mm");
            }

            // "07:45" selects hour 7 and minute 45; a string without ':' leaves both at 0.
            String[] currTime = time.split(":");
            int hourSelect = 0;
            int minSelect = 0;
            if (currTime.length > 1) {
                hourSelect = Integer.parseInt(currTime[0]);
                minSelect = Integer.parseInt(currTime[1]);
            }
            // The adapter index and the wheel position are set together so the highlighted item
            // matches the shown one.
            mHourAdapter.setCurrentIndex(hourSelect);
            mMinAdapter.setCurrentIndex(minSelect);
            hours.setCurrentItem(hourSelect);
            mins.setCurrentItem(minSelect);

        } else if (mCurrentClickId == R.id.pir_layout) {
            // The PIR picker is inflated fresh on each open, unlike the time wheel.
            View popupWheel = (((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null));
            window.setContentView(popupWheel);
            final WheelView wheel = (WheelView) popupWheel.findViewById(R.id.wheel);
            wheel.setViewAdapter(mPirAdapter);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mPirAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mPirAdapter));
            // With no sensor chosen the wheel starts on the first PIR.
            wheel.setCurrentItem(mSelectedPirIdx < 0 ? 0 : mSelectedPirIdx);
            mPirAdapter.setCurrentIndex(mSelectedPirIdx < 0 ? 0 : mSelectedPirIdx);

            Button saveBtn = (Button) popupWheel.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no sensors there is nothing to pick, so the pop-up just closes.
                    if (mPirList.size() == 0) {
                        window.dismiss();
                        return;
                    }
                    int index = wheel.getCurrentItem();
                    Device pir = mPirList.get(index);
                    // A sensor already used by a different rule is rejected with a toast; the rule
                    // being edited may keep its own sensor.
                    for (NightHelper nightHelper : mNightHelperList) {
                        if (nightHelper.getPIRId() == pir.getId()) {
                            if (mNightHelper == null || (mNightHelper != null && mNightHelper.getId() != nightHelper.getId())) {
                                SystemUtil.toast(NightHelperActivity.this, R.string.conf_exist, Toast.LENGTH_SHORT);
                                window.dismiss();
                                return;
                            }
                        }
                    }

                    // The items belong to the previous sensor, so switching sensors clears them
                    // and blanks the count before the server load can refill them.
                    if (mSelectedPirIdx != index) {
                        mNightHelperItemList.clear();
                        mTVDeviceCount.setText("");
                    }
                    mSelectedPirIdx = index;

                    String str = pir.getName();
                    mTVPIR.setText(str);
                    loadDeviceDataOnServer();

                    window.dismiss();
                }
            });

            Button cancel = (Button) popupWheel.findViewById(R.id.cancle_btn);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        } else if (mCurrentClickId == R.id.ifttt_layout) {
            // The server picker follows the same pattern, backed by mIftttWheelAdapter.
            View popupWheel = (((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null));
            window.setContentView(popupWheel);
            final WheelView wheel = (WheelView) popupWheel.findViewById(R.id.wheel);
            wheel.setViewAdapter(mIftttWheelAdapter);
            wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
            mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mIftttWheelAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mIftttWheelAdapter));

            Button saveBtn = (Button) popupWheel.findViewById(R.id.save_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = wheel.getCurrentItem();
                    String str = mIftttWheelAdapter.getItemText(index);
                    mIftttTv.setText(str);
                    // Reloading only happens when the server index actually changed and a sensor
                    // is chosen, matching the guard in loadDeviceDataOnServer.
                    boolean serverChanged = index != mSelectIFTTTIndex;
                    mSelectIFTTTIndex = index;
                    if (mSelectedPirIdx >= 0 && serverChanged) {  //改变连接的服务器，从服务器重新加载时间和设备
                        loadDeviceDataOnServer();
                    }
                    window.dismiss();
                }
            });

            Button cancel = (Button) popupWheel.findViewById(R.id.cancle_btn);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        }
        // All three branches share one show call, anchoring the pop-up to the bottom of the main
        // layout.
        window.showAtLocation((View) findViewById(R.id.constant_temperature_main), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Reads mPirList live, so wheel positions line up with mSelectedPirIdx.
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
            View item = super.getItem(index, cachedView, parent);
            return item;
        }

        @Override
        public int getItemsCount() {
            return mPirList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // A position past the end of the list shows empty text rather than failing.
            return index < mPirList.size() ? mPirList.get(index).getName() : "";
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key first closes an open pop-up; only when none is showing does it reach the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && window != null && window.isShowing()) {
            window.dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void onSave(View view) {
        // Checks run in order and the first failure shows its toast and stops the save.
        if (mSelectedPirIdx < 0) {
            SystemUtil.toast(this, R.string.pls_select_pir, Toast.LENGTH_SHORT);
            return;
        }

        if (mTVStartTime.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_start_time_select, Toast.LENGTH_SHORT);
            return;
        }

        if (mTVEndTime.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_end_time_select, Toast.LENGTH_SHORT);
            return;
        }

        // A null list, which onActivityResult can leave behind, is treated the same as an empty
        // one.
        if (mNightHelperItemList == null || mNightHelperItemList.size() == 0) {
            SystemUtil.toast(this, R.string.no_device_selected, Toast.LENGTH_SHORT);
            return;
        }

        if (mSelectIFTTTIndex < 0) {
            SystemUtil.toast(this, R.string.select_local_server, Toast.LENGTH_SHORT);
            return;
        }

        saveToServer();
    }

    public void saveToServer() {
        // The loading view is hidden again in every callback branch below.
        mLoadingView.setVisibility(View.VISIBLE);
        if (mNightHelper == null) {
            // A new rule object is created on the first save and kept, so a retry after a failure
            // updates the same object.
            mNightHelper = new NightHelper();
        }
        mNightHelper.setStatus(mSwitch.isChecked() ? 1 : 2);
        mNightHelper.setEndTime(mTVEndTime.getText().toString());
        mNightHelper.setName("magic_night_assis");
        mNightHelper.setPIRId(mPirList.get(mSelectedPirIdx).getId());
        mNightHelper.setStartTime(mTVStartTime.getText().toString());
        // The saved time zone is always this device's current zone, whatever the server sent
        // before.
        mNightHelper.setTimeZone(TimeUtils.getCurTimeZone());
        boolean bLocalService = mSelectIFTTTIndex == 0 ? true : false;
        mNightHelper.setServerType(bLocalService ? 0 : 1);
        mNightHelper.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));

        // The payload holds enable, deviceAddr, time as "start-end" (for example "22:00-06:30"),
        // timeZone and a "value" array of {mac, data} entries, one per item.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("enable", mNightHelper.getStatus());
        jsonObject.put("deviceAddr", mPirList.get(mSelectedPirIdx).getAddr());
        jsonObject.put("time", mNightHelper.getStartTime() + "-" + mNightHelper.getEndTime());
        jsonObject.put("timeZone", mNightHelper.getTimeZone());

        JSONArray jArray = new JSONArray();
        for (NightHelperItem nightHelperItem : mNightHelperItemList) {
            JSONObject obj = new JSONObject();
            // Each item stores a device id, which is turned back into the device's address for the
            // server.
            obj.put("mac", RoomManager.getInstance(NightHelperActivity.this).searchDevice(nightHelperItem.getDeviceId()).getAddr());
            obj.put("data", nightHelperItem.getNumber());
            jArray.add(obj);
        }
        jsonObject.put("value", jArray);

        // Magic type 3 is the same type the query in loadDeviceDataOnServer asks for.
        RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(
                mNightHelper.getServerType(),mNightHelper.getServer(), curAccountUserName, jsonObject.toJSONString(),
                3, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        });
                        SystemUtil.toast(NightHelperActivity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        JSONObject resp = JSON.parseObject(content);
                        if (resp.getBoolean("result") == true) { //服务器操作成功

                            // For server type 0, switchMagic goes to the local gateway only when
                            // one is known and its device's rctype is GATEWAY_INTEL_BOX. For type
                            // 1 it is sent with an empty address.
                            if (mNightHelper.getServerType() == 0) {
                                GatewayStatus localGW = GatewayManager.getInstance().getLocalGateway();
                                if (localGW != null) {
                                    Device inteBox = RoomManager.getInstance(NightHelperActivity.this).searchDevice(localGW.getMac());
                                    if (inteBox != null && inteBox.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
                                        RemoteIFTTTConfigServer.getinstance().switchMagic(1, localGW.getMac(),
                                                curAccountUserName, mPirList.get(mSelectedPirIdx).getAddr(), 3, 2, null);
                                    }
                                }
                            } else {
                                RemoteIFTTTConfigServer.getinstance().switchMagic(0, "",
                                        curAccountUserName, mPirList.get(mSelectedPirIdx).getAddr(), 3, 2, null);
                            }
                            // The local store is written only after the server accepts the rule;
                            // the activity then returns RESULT_ADD and finishes, for new and
                            // existing rules alike.
                            mMagicManager.addorUpdateNightHelper(mNightHelper, mNightHelperItemList,
                                    new DataModifyHandler<NightHelper>() {
                                        @Override
                                        public void onResult(NightHelper params, Exception e) {
                                            if (e != null) {
                                                throw new RuntimeException(e);
                                            }

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mLoadingView.setVisibility(View.GONE);
                                                }
                                            });
                                            setResult(MagicListFragment.RESULT_ADD);
                                            finish();
                                        }
                                    });
                        } else {
                            // On a rejected save the form stays open, so the user can correct it
                            // and try again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            });
                            SystemUtil.errorReminder(NightHelperActivity.this, resp);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replaces the list; a missing extra leaves it null, and onSave then
        // reports that no device is selected.
        if (resultCode == RESULT_OK) {
            mNightHelperItemList = (List<NightHelperItem>) data.getSerializableExtra("data");
            if (mNightHelperItemList != null)
                mTVDeviceCount.setText(mNightHelperItemList.size() + getString(R.string.device_unit));
        }
    }
}
