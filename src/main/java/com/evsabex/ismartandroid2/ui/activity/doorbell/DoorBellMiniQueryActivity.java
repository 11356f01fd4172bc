/*
 * Lists a doorbell's recorded events for a chosen date range. onCreate sets the default range from
 * local midnight 60 days before today to the last millisecond of today, and initView builds the
 * two date pickers and an event list that starts hidden. Each picker writes startTime or endTime
 * and updates its label. The search button sends the range, the device MAC and the current time
 * zone to the remote service, but only when start is before end. The response's "value" array
 * becomes DoorBell items that replace the shared list on the UI thread, after which the list is
 * shown or a not-found toast appears.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widget.timeselector.TimeSelector;
import com.evsabex.ismartandroid2.ui.widget.timeselector.Utils.DateUtil;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoorBellMiniQueryActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DoorBellMiniQueryActivity.class.getSimpleName();

    private ProgressBar progressBar;
    private PtrRecyclerView recyclerView;
    private DoorbellRecycleViewAdapter adapter;
    /**
     * This same list instance is handed to the adapter and refilled in place after each query.
     */
    private List<DoorBell> doorBellList = new ArrayList<>();

    private TimeSelector startTimeSelector, endTimeSelector;
    private TextView startTiemTv, endTimeTv;
    /**
     * Taken from the "mac" extra in onCreate and sent with every query.
     */
    private String mac = "";
    /**
     * Stays 0 until onCreate computes the default range. After that it is only changed by the
     * start picker.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Shown on the start field and passed to both pickers. Unlike the other two labels, onCreate
     * does not recompute it.
     */
    private String startTimeDefault = "2017/01/01";
    private String curTimeDefault = "2017/01/01";
    /**
     * Replaced in onCreate with today's date in yyyy/MM/dd before any use.
     */
    private String endTimeDefault = "01/01/2017 00:00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbelll_query_layout);

        mac = getIntent().getExtras().getString("mac");
        long curTime = System.currentTimeMillis();
        // Formatting today's date and parsing it back drops the time of day, which gives local
        // midnight.
        String curDate = TimeUtils.getTime(new Date(curTime), "yyyy/MM/dd");

        Date myDate = DateUtil.parse(curDate, "yyyy/MM/dd");
        // The 1000L forces long arithmetic: 60 days is 5,184,000,000 ms, which is above the int
        // limit of 2,147,483,647.
        startTime = myDate.getTime() - 1000L * 60 * 60 * 24 * 60;
        // 86,400,000 ms fits in an int. Subtracting 1 from the next midnight gives 23:59:59.999 of
        // today.
        endTime = myDate.getTime() + 60 * 60 * 24 * 1000 - 1;
        // curTimeDefault becomes the start of the range, 60 days back, and endTimeDefault becomes
        // today. Both go to the pickers.
        curTimeDefault = TimeUtils.getTime(new Date(startTime), "yyyy/MM/dd");
        endTimeDefault = TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd");
        GLog.i(TAG, " startTime date:" + TimeUtils.getTime(new Date(startTime), "yyyy/MM/dd HH:mm"));
        GLog.i(TAG, "  endTime date:" + TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd HH:mm"));
        initView();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.doorbell));

        TextView editBtn = (TextView) findViewById(R.id.editBtn);
        editBtn.setText(getString(R.string.doorbell_search));
        editBtn.setOnClickListener(this);
        startTiemTv = (TextView) findViewById(R.id.start_data_time_tv);
        endTimeTv = (TextView) findViewById(R.id.end_data_time_tv);

        startTiemTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);

        startTiemTv.setText(startTimeDefault);
        endTimeTv.setText(endTimeDefault);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        recyclerView = (PtrRecyclerView) findViewById(R.id.doorbell_recycleview);


        // Item spacing reuses the bottom_tab_font_size dimension as a pixel size.
        int iSpaceLen = getResources().getDimensionPixelSize(R.dimen.bottom_tab_font_size);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(iSpaceLen);
        recyclerView.addItemDecoration(itemDecoration);
        LinearLayoutManager layoutm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutm);
        // Both pull directions are enabled, but each listener ends the refresh immediately, so
        // pulling never reloads. Queries come only from the search button.
        recyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView.setFooterViewVisible(false);
        recyclerView.setHeadViewVisible(false);
        recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                recyclerView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                recyclerView.onRefreshComplete();
            }
        });
        adapter = new DoorbellRecycleViewAdapter(this);
        adapter.setData(doorBellList);
        recyclerView.setAdapter(adapter);
        // Kept hidden until a query returns at least one event.
        recyclerView.setVisibility(View.GONE);

        // The label strings are read only once, here, so later changes to startTimeDefault or
        // endTimeDefault never reach the pickers. A picked date becomes startTime at local
        // midnight of that day.
        startTimeSelector = new TimeSelector(DoorBellMiniQueryActivity.this, startTimeDefault, endTimeDefault, curTimeDefault, "yyyy/MM/dd",
                new TimeSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        GLog.i(TAG, "  time:" + time);
                        Date myDate = DateUtil.parse(time, "yyyy/MM/dd");
                        GLog.i(TAG, "  date:" + myDate.getTime());
                        startTime = myDate.getTime();
                        GLog.i(TAG, "  date:" + TimeUtils.getTime(myDate, "yyyy/MM/dd HH:mm:ss"));
                        startTimeDefault = TimeUtils.getTime(myDate, "yyyy/MM/dd");
                        startTiemTv.setText(startTimeDefault);
                    }
                });
        startTimeSelector.setIsLoop(false);
        startTimeSelector.setMode(TimeSelector.MODE.YMD);

        // endTime is stored as the picked day's last millisecond even when it falls before
        // startTime. The toast only warns, and the search button checks the range again.
        endTimeSelector = new TimeSelector(DoorBellMiniQueryActivity.this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                GLog.i(TAG, "  time:" + time);
                Date myDate = DateUtil.parse(time, "yyyy/MM/dd");
                GLog.i(TAG, "  date:" + myDate.getTime());
                endTime = myDate.getTime() + 60 * 60 * 24 * 1000 - 1; //转为为当天的23:59:59
                if (endTime < startTime) {
                    SystemUtil.toast(DoorBellMiniQueryActivity.this, "End time must be later than start time.", Toast.LENGTH_SHORT);
                }
                GLog.i(TAG, "  date:" + TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd HH:mm:ss"));
                endTimeDefault = TimeUtils.getTime(new Date(endTime), "yyyy/MM/dd");
                endTimeTv.setText(endTimeDefault);
            }
        }, startTimeDefault, endTimeDefault, "yyyy/MM/dd");
        endTimeSelector.setIsLoop(false);
        endTimeSelector.setMode(TimeSelector.MODE.YMD);
    }

    /**
     * Shows the progress bar and sends the range with the device's time zone. Both callbacks hide
     * the bar on the UI thread.
     */
    private void queryDoorbellByTime(String mac, long startTime, long endTime) {
        progressBar.setVisibility(View.VISIBLE);
        RemoteDeviceControlService.getinstance().queryDoorbellByTime(mac, startTime, endTime, TimeUtils.getCurTimeZone(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e, String error) {
                // After a failure, earlier results stay on screen. The list is hidden only when it
                // is already empty.
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (doorBellList.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                GLog.i(TAG, " data:" + content);
                // Results are parsed into a temporary list here, and the shared list is refilled on
                // the UI thread. A missing or empty "value" leaves it empty.
                final List<DoorBell> doorBellListTmp = new ArrayList<>();

                // fastjson's getIntValue and getLongValue return 0 for a missing key, and a
                // missing "id" becomes an empty server id.
                JSONObject jsonObject = JSONObject.parseObject(content);
                JSONArray jsonArray = jsonObject.getJSONArray("value");
                if (jsonArray!=null&&jsonArray.size()>0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        DoorBell doorBell = new DoorBell();
                        doorBell.setServerId(jsonObject1.containsKey("id") ? jsonObject1.getString("id") : "");
                        doorBell.setDeviceType(jsonObject1.getIntValue("deviceType"));
                        doorBell.setMac(jsonObject1.getString("mac"));
                        doorBell.setFun(jsonObject1.getIntValue("fun"));
                        String path = "http://" + PublishHelper.getControlServerIP() + jsonObject1.getString("path");
                        doorBell.setPath(path);
                        // The epoch-millisecond "time" is stored as Date.toString() text, not as a
                        // number.
                        doorBell.setTime(new Date(jsonObject1.getLongValue("time")).toString());
                        doorBell.setData(jsonObject1.getString("data"));
                        doorBellListTmp.add(doorBell);
                    }
                    GLog.i(TAG, " size:" + doorBellListTmp.size());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doorBellList.clear();
                        doorBellList.addAll(doorBellListTmp);
                        progressBar.setVisibility(View.GONE);
                        // An empty result both hides the list and shows doorbell_search_error.
                        if (doorBellList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            SystemUtil.toast(DoorBellMiniQueryActivity.this, getString(R.string.doorbell_search_error), Toast.LENGTH_SHORT);
                        }
                        adapter.setData(doorBellList);
                    }
                });

                // This runs on the callback thread and can happen before the Runnable above, so it
                // may log the previous size.
                GLog.i(TAG, " doorBellList size:" + doorBellList.size());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.start_data_time_tv:
                startTimeSelector.show();
                break;
            case R.id.end_data_time_tv:
                endTimeSelector.show();
                break;
            case R.id.editBtn:
                GLog.i(TAG, "  startTime:" + startTime + "  endTime:" + endTime);
                GLog.i(TAG, "  startTimeDefault:" + startTimeDefault + "  endTime:" + endTimeDefault);
                // The comparison is strict, so equal start and end times are rejected. The default
                // range from onCreate always passes.
                if (startTime < endTime) {
                    queryDoorbellByTime(mac, startTime, endTime);
                } else {
                    SystemUtil.toast(DoorBellMiniQueryActivity.this, "End time must be later than start time.", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
