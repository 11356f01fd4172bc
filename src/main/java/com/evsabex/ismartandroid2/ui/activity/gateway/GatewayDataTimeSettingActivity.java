/*
 * Reads the gateway's date, time and auto-sync flag through GatewaySettingsManger, shows them, and
 * lets the user pick a time zone or a date and time on wheel pickers in a popup anchored to the
 * bottom of the screen, then sends the result back. onCreate builds one reusable PopupWindow and
 * all wheel adapters, binds the views and only then starts the fetch, whose handler fills curData
 * and timeAuto. The fields curData, curTimeZone, timeAuto and times are shared: popup save buttons
 * write them, and the renew button reads them to build the upload. The pickers open only while
 * timeAuto is 0. A successful upload triggers a fresh fetch.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.TimeWheelAdapter;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.OnWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:网关日期时间设置
 */
public class GatewayDataTimeSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag passed to GLog.
     */
    private static final String TAG = GatewayDataTimeSettingActivity.class.getSimpleName();
    private PopupWindow window;
    /**
     * Written by the switch listener and by the fetched "auto" field, and sent unchanged with
     * setDateTime; while it is nonzero, taps on the zone and time rows are ignored.
     */
    private int timeAuto = 0;//是否是自动获取网络时间，0、非自动；1、自动
    private Switch autoSwtich;
    private RelativeLayout timeZoneLayout;
    private RelativeLayout timeLayout;
    private TextView dateTimeTv;
    private TextView timeZoneTv;
    private Button button;
    private LoadDialog loadDialog;
    /**
     * The same pattern formats curData for the label and for the string uploaded to the gateway,
     * so the displayed value and the sent value have one shape.
     */
    private static final String fomcat = "yyyy-MM-dd HH:mm";
    /**
     * Raw "dateTime" string from the last successful fetch; it is parsed into curData right away
     * and not read again.
     */
    private String dataTimeGatewat;
    /**
     * Starts as the device's current zone from TimeUtils and is replaced only by the zone popup's
     * save button; it is used both to format curData and as the zone uploaded.
     */
    private String curTimeZone;
    private Date curData;
    private TimeWheelAdapter timeZoneAdapter;
    private TimeWheelAdapter yearAdapter;
    private TimeWheelAdapter mouthAdapter;
    private TimeWheelAdapter dayAdapter;
    /**
     * Five picker fields rebuilt from curData each time the time popup opens: index 0 is year, 1
     * month, 2 day, 3 hour, 4 minute, matching the wheels they seed.
     */
    private int[] times;
    private TimeWheelAdapter hourAdapter;
    private TimeWheelAdapter minuteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_data_time_layout);
        // A single window is reused for both pickers; showPopupWindow swaps its content view each
        // time, so any open popup must be dismissed first.
        window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        window.setAnimationStyle(R.style.popuStyle);
        window.setOutsideTouchable(true);
        loadDialog = new LoadDialog(this);
        curTimeZone = TimeUtils.getCurTimeZone();
        // The adapters must exist before showPopupWindow can run, and initData runs last so the
        // views its response handler writes to are already bound.
        initAdapter();
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.data_time_setting);
        // The title bar's edit button has no role on this screen.
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);
        autoSwtich = (Switch) findViewById(R.id.openBtn);
        autoSwtich.setOnCheckedChangeListener(new SwitchListener());
        timeZoneTv = (TextView) findViewById(R.id.time_zone_text);
        dateTimeTv = (TextView) findViewById(R.id.data_time_tv);
        timeZoneLayout = (RelativeLayout) findViewById(R.id.time_zone_layout);
        timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
        timeZoneLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        button = (Button) findViewById(R.id.renew_lease_btn);
        button.setOnClickListener(this);
    }

    /**
     * Fills the wheel adapters once: zone ids from resources, years 1900 to 2099, months 1 to 12,
     * hours 0 to 23, minutes 0 to 59. The 1 to 30 day list is only a placeholder, because
     * showPopupWindow replaces it with the real length of the selected month before the day wheel
     * is bound.
     */
    private void initAdapter() {
        List<String> timeZones = new ArrayList<String>();
        String zoneIds[] = getResources().getStringArray(R.array.time_zone_id);
        for (int i = 0; i < zoneIds.length; i++) {
            timeZones.add(zoneIds[i]);
        }
        timeZoneAdapter = new TimeWheelAdapter(this);
        timeZoneAdapter.setData(timeZones);
        List<String> years = new ArrayList<String>();
        for (int i = 1900; i < 2100; i++) {
            years.add(String.valueOf(i));
        }
        yearAdapter = new TimeWheelAdapter(this);
        yearAdapter.setData(years);
        List<String> mouthes = new ArrayList<String>();
        for (int i = 1; i < 13; i++) {
            mouthes.add(String.valueOf(i));
        }
        mouthAdapter = new TimeWheelAdapter(this);
        mouthAdapter.setData(mouthes);

        List<String> days = new ArrayList<String>();
        for (int i = 1; i < 31; i++) {
            days.add(String.valueOf(i));
        }
        dayAdapter = new TimeWheelAdapter(this);
        dayAdapter.setData(days);
        List<String> hours = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            hours.add(String.valueOf(i));
        }
        hourAdapter = new TimeWheelAdapter(this);
        hourAdapter.setData(hours);

        List<String> mins = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            mins.add(String.valueOf(i));
        }
        minuteAdapter = new TimeWheelAdapter(this);
        minuteAdapter.setData(mins);
    }

    private void initData() {
        GatewaySettingsManger.getInstance().getDateTime(getDataTimeHandler);
    }

    /**
     * Records the switch state in timeAuto only; nothing is sent until the renew button is
     * pressed.
     */
    private class SwitchListener implements Switch.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(Switch swh, boolean isCHeck) {
            GLog.i(TAG, "-----isChecked=" + isCHeck);
            if (isCHeck) {
                timeAuto = 1;
            } else {
                timeAuto = 0;
            }
        }
    }

    /**
     * 显示时间选择框
     */
    private void showPopupWindow(View v) {

        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        if (v.getId() == R.id.time_zone_layout) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View generator = inflater.inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(generator);
            final WheelView wheel = (WheelView) generator.findViewById(R.id.wheel);
            wheel.setVisibleItems(5);
            wheel.setViewAdapter(timeZoneAdapter);
            // getCurIndex returns a negative value when the zone is not in the list, so the wheel
            // and the adapter both fall back to the first entry; setting both keeps the adapter's
            // highlighted item in step with the wheel.
            int index = timeZoneAdapter.getCurIndex(curTimeZone);
            wheel.setCurrentItem(index < 0 ? 0 : index);
            timeZoneAdapter.setCurrentIndex(index < 0 ? 0 : index);
            wheel.addScrollingListener(new DefaultWheelScrollListener(timeZoneAdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(timeZoneAdapter));
            Button button = (Button) generator.findViewById(R.id.save_btn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = wheel.getCurrentItem();
                    String curTime = (String) timeZoneAdapter.getItemText(index);
                    // The assignment is skipped only when the picked id differs from the current
                    // one by letter case alone.
                    if (!curTime.equalsIgnoreCase(curTimeZone)) {
                        curTimeZone = curTime;
                    }
                    timeZoneTv.setText(curTime);
                    // Changing the zone leaves curData as it is and re-formats it in the new zone,
                    // so the label shows that moment's wall-clock time there.
                    dateTimeTv.setText(TimeUtil.parseTimeByTimeZone(curData, curTimeZone, fomcat));
                    window.dismiss();
                }
            });
        } else if (v.getId() == R.id.time_layout) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View generator = inflater.inflate(R.layout.popup_wheel_five, null);
            window.setContentView(generator);
            // A new array on each open, so picks from a cancelled popup never carry over.
            times = new int[5];
            TimeUtil.dataToIntArryTime(curData, times);
            GLog.i(TAG, "date:" + times[0] + times[1] + times[2] + times[3] + times[4]);
            final WheelView year = (WheelView) generator.findViewById(R.id.year);
            year.setViewAdapter(yearAdapter);
            int yearIndex = yearAdapter.getCurIndex(String.valueOf(times[0]));
            yearIndex = yearIndex < 0 ? 0 : yearIndex;
            yearAdapter.setCurrentIndex(yearIndex);
            year.setCurrentItem(yearIndex);
            year.addScrollingListener(new DefaultWheelScrollListener(yearAdapter));
            year.addChangingListener(new DefaultWheelChangedListener(yearAdapter));
            final WheelView mouth = (WheelView) generator.findViewById(R.id.month);
            mouth.setViewAdapter(mouthAdapter);
            int mouthIndex = mouthAdapter.getCurIndex(String.valueOf(times[1]));
            mouthIndex = mouthIndex < 0 ? 0 : mouthIndex;
            mouthAdapter.setCurrentIndex(mouthIndex);
            mouth.setCurrentItem(mouthIndex);
            // The month wheel gets its own scroll listener instead of DefaultWheelScrollListener.
            // When scrolling stops, it re-reads year and month and rebuilds the day list, for
            // example 2024 and 2 give getDays 29 and days 1 to 29. Scrolling the year wheel alone
            // does not rebuild the list.
            mouth.setCyclic(true);
            mouth.addChangingListener(new DefaultWheelChangedListener(mouthAdapter));
            mouth.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    times[0] = Integer.valueOf((String) yearAdapter.getItemText(year.getCurrentItem()));
                    times[1] = Integer.valueOf((String) mouthAdapter.getItemText(mouth.getCurrentItem()));
                    int maxDay = getDays(times[0], times[1]);
                    List<String> days = new ArrayList<String>();
                    for (int i = 1; i <= maxDay; i++) {
                        days.add(String.valueOf(i));
                    }
                    dayAdapter.setData(days);
                }
            });
            // The day list is sized to the fetched year and month before the day wheel is bound,
            // so the lookup of times[2] below finds its index in a list of the right length.
            int maxDay = getDays(times[0], times[1]);
            List<String> days = new ArrayList<String>();
            for (int i = 1; i <= maxDay; i++) {
                days.add(String.valueOf(i));
            }
            dayAdapter.setData(days);
            final WheelView day = (WheelView) generator.findViewById(R.id.day);
            day.setViewAdapter(dayAdapter);
            int dayIndex = dayAdapter.getCurIndex(String.valueOf(times[2]));
            dayIndex = dayIndex < 0 ? 0 : dayIndex;
            dayAdapter.setCurrentIndex(dayIndex);
            day.setCurrentItem(dayIndex);
            day.setCyclic(true);
            day.addScrollingListener(new DefaultWheelScrollListener(dayAdapter));
            day.addChangingListener(new DefaultWheelChangedListener(dayAdapter));

            final WheelView hours = (WheelView) generator.findViewById(R.id.hour);
            hours.setViewAdapter(hourAdapter);
            int hourIndex = hourAdapter.getCurIndex(String.valueOf(times[3]));
            hourIndex = hourIndex < 0 ? 0 : hourIndex;
            hourAdapter.setCurrentIndex(hourIndex);
            hours.setCurrentItem(hourIndex);
            hours.setCyclic(true);
            hours.addScrollingListener(new DefaultWheelScrollListener(hourAdapter));
            hours.addChangingListener(new DefaultWheelChangedListener(hourAdapter));

            final WheelView mins = (WheelView) generator.findViewById(R.id.mins);
            mins.setViewAdapter(minuteAdapter);
            int minIndex = minuteAdapter.getCurIndex(String.valueOf(times[4]));
            minIndex = minIndex < 0 ? 0 : minIndex;
            minuteAdapter.setCurrentIndex(minIndex);
            mins.setCurrentItem(minIndex);
            mins.setCyclic(true);
            mins.addScrollingListener(new DefaultWheelScrollListener(minuteAdapter));
            mins.addChangingListener(new DefaultWheelChangedListener(minuteAdapter));

            Button button = (Button) generator.findViewById(R.id.save_btn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Year and month are stored first because the day clamp on the next line calls
                    // getDays with the newly picked values.
                    times[0] = Integer.valueOf((String) yearAdapter.getItemText(year.getCurrentItem()));
                    times[1] = Integer.valueOf((String) mouthAdapter.getItemText(mouth.getCurrentItem()));
                    // The day index is clamped to min(current item, min(list size, days in the
                    // picked month) - 1). For example, the wheel is still on item 30 (day 31), the
                    // list has 29 entries from February 2024, and the year is now 2023, which
                    // gives min(30, min(29, 28) - 1) = 27, so day 28 is stored.
                    times[2] = Integer.valueOf((String) dayAdapter.getItemText(Math.min(day.getCurrentItem(), Math.min(dayAdapter.getItemsCount(), getDays(times[0], times[1])) - 1)));
                    times[3] = Integer.valueOf((String) hourAdapter.getItemText(hours.getCurrentItem()));
                    times[4] = Integer.valueOf((String) minuteAdapter.getItemText(mins.getCurrentItem()));
                    // The five picked fields are read as wall-clock values in curTimeZone to
                    // rebuild curData.
                    curData = TimeUtil.intArryToDate(times, curTimeZone);
                    dateTimeTv.setText(TimeUtil.parseTimeByTimeZone(curData, curTimeZone, fomcat));
                    window.dismiss();
                }
            });
        }
        Button pop_cancel = (Button) window.getContentView().findViewById(R.id.cancle_btn);
        pop_cancel.setOnClickListener(onPopUpclick);
        // Shown at the bottom of the activity's root layout, at full width with wrap-content
        // height as set in onCreate.
        window.showAtLocation((View) findViewById(R.id.gateway_data_time_layout), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.renew_lease_btn:
                loadDialog.setText(getString(R.string.gateway_set_data_time_ing));
                loadDialog.show();
                // Uploads the auto flag, the zone id and curData formatted in that zone with
                // fomcat, for example a string of the shape 2024-02-29 13:05. The load dialog
                // stays up until either callback runs.
                GatewaySettingsManger.getInstance().setDateTime(timeAuto, curTimeZone, TimeUtil.parseTimeByTimeZone(curData, curTimeZone, fomcat), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        loadDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean result = jsonObject.getBoolean("result");
                            if (result) {
                                SystemUtil.toast(GatewayDataTimeSettingActivity.this, getString(R.string.gateway_set_data_time_success), 0);
                                // Re-fetches so the labels and switch show what the gateway
                                // actually stored.
                                initData();
                            } else {
                                String error = jsonObject.getString("err");
                                SystemUtil.toast(GatewayDataTimeSettingActivity.this, error, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        loadDialog.dismiss();
                        SystemUtil.toast(GatewayDataTimeSettingActivity.this, getString(R.string.gateway_set_data_time_fail), 0);
                    }
                });
                break;
            case R.id.time_zone_layout:
            case R.id.time_layout:
                // Both pickers are blocked while auto time is on, because the manual values are
                // only meaningful when the gateway does not sync by itself.
                if (timeAuto == 0) {
                    showPopupWindow(v);
                }
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes an open picker and consumes the key. Without an open picker, it falls
        // through to the default behaviour, which leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            if (window != null && window.isShowing()) {
                window.dismiss();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private View.OnClickListener onPopUpclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancle_btn:
                    window.dismiss();
                    break;
            }
        }
    };

    /**
     * Handles the fetch reply. On result true it reads value.dateTime and value.auto into the
     * fields, then posts the switch and label updates to the UI thread. On false it toasts the
     * "err" string, and a reply that is not valid JSON only prints a stack trace.
     */
    private AsyncHttpResponseHandler getDataTimeHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean result = jsonObject.getBoolean("result");
                if (result) {
                    JSONObject jsonObjectvalue = jsonObject.getJSONObject("value");
                    dataTimeGatewat = jsonObjectvalue.getString("dateTime");
                    timeAuto = jsonObjectvalue.getInt("auto");
                    curData = TimeUtil.parseTime(dataTimeGatewat);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any nonzero auto value turns the switch on. setChecked may fire
                            // SwitchListener, which writes the same 0 or 1 back into timeAuto.
                            autoSwtich.setChecked(timeAuto != 0);
                            dateTimeTv.setText(TimeUtil.dataToStringByFormat(curData, fomcat));
                            // The reply's zone is not read here; the label shows the device zone
                            // from TimeUtils, which is also curTimeZone's starting value.
                            timeZoneTv.setText(TimeUtils.getCurTimeZone());
                        }
                    });

                } else {
                    String error = jsonObject.getString("err");
                    SystemUtil.toast(GatewayDataTimeSettingActivity.this, error, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            SystemUtil.toast(GatewayDataTimeSettingActivity.this, getString(R.string.gateway_data_time_fail), 0);
        }
    };

    /**
     * Century years are leap only when divisible by 400, and other years when divisible by 4. For
     * example, 1900 gives false, 2000 true, 2023 false and 2024 true.
     */
    private boolean isLeap(int y) {
        return (y % 100 == 0 && y % 400 == 0)
                || (y % 100 != 0 && y % 4 == 0);
    }

    /**
     * Returns the length of month 1 to 12 in the given year, for example 2 in 2000 gives 29 and 2
     * in 2100 gives 28. Any other month falls through the switch and returns 0, which would yield
     * an empty day list.
     */
    private int getDays(int year, int month) {
        int days = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                days = isLeap(year) ? 29 : 28;
        }
        return days;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
