/*
 * Lets the user list the recordings kept on the device for a chosen day. onCreate works out
 * today's date, fills the year, month and day fields, and sends a first list command through
 * DoorBellCatManager. The date label opens a TimeSelector that rewrites those fields, and the
 * search button sends a query built from them. Replies come back through cmdSuccess, which
 * replaces catVideoList and gives it to the adapter on the UI thread. onResume logs in when the
 * shared session handle is negative, and onStop logs out and clears the handle unless the user is
 * leaving by back, as tracked by mBackToPrevious.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.evsabex.ismartandroid2.ui.widget.timeselector.TimeSelector;
import com.evsabex.ismartandroid2.ui.widget.timeselector.Utils.DateUtil;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.SpaceItemDecoration;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.EasyCamCmd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DoorBellCatQueryActivity extends BaseActivity implements View.OnClickListener, DoorBellCatManager.LoginListener, DoorBellCatManager.EasyCmdListener {
    private static final String TAG = DoorBellCatQueryActivity.class.getSimpleName();
    private PtrRecyclerView recyclerView;
    private List<String> catVideoList = new ArrayList<>();
    private DoorbellCatRecycleViewAdapter adapter;
    private TimeSelector curYMTimeSelector;
    /**
     * Last millisecond of the selected day, set in onCreate and by the date picker; it is only
     * written to the log, never put in a command.
     */
    private long curTime = 0;
    private LoadingView loading;
    /**
     * Lower bound of the picker's range, passed to the TimeSelector when it is built.
     */
    private String startTimeDefault = "2017/01/01";
    /**
     * onCreate overwrites this with today's date before initView reads it, so this initial value
     * never reaches the view.
     */
    private String endTimeDefault = "1971/01/01";
    private String ddTimeDefault = "";
    private TextView curTiemTv;
    /**
     * Static, so every instance of this activity shares it; the back paths set it true and
     * onResume sets it false, and onStop reads it to decide whether to log out.
     */
    public static boolean mBackToPrevious;
    /**
     * These defaults are replaced in onCreate with today's date before any query can use them.
     */
    private int curYear = 2017;
    private int curMonth = 1;
    private int curDay = -1;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_cat_query_layout);
        long currentTime = System.currentTimeMillis();
        // Formatting to yyyy/MM/dd and parsing back drops the time of day, which gives local
        // midnight of today.
        Date mZeroTime = DateUtil.parse(TimeUtils.getTime(new Date(currentTime), "yyyy/MM/dd"), "yyyy/MM/dd");
        // Midnight plus one day minus 1 ms is the end of the day, e.g. 2017/03/05 00:00:00.000
        // becomes 2017/03/05 23:59:59.999.
        curTime = mZeroTime.getTime() + 24 * 60 * 60 * 1000 - 1;
        /*當前日期初始化*/
        endTimeDefault = TimeUtils.getTime(new Date(curTime), "yyyy/MM/dd");
        ddTimeDefault = endTimeDefault;
        // E.g. "2017/03/05" splits into 2017, 3 and 5; parseInt drops the leading zeros.
        String[] data = TimeUtils.getTime(mZeroTime, "yyyy/MM/dd").split("/");
        curYear = Integer.parseInt(data[0]);
        curMonth = Integer.parseInt(data[1]);
        curDay = Integer.parseInt(data[2]);
        //init
        initView();
        initListener();
    }

    private void initListener() {
        // Both listeners are registered before the command below is sent, so this activity is
        // already listening when a reply comes back.
        DoorBellCatManager.getInstance().regEasyCmdListener(this);
        DoorBellCatManager.getInstance().setLoginListener(this);
        /*登录设备直接查询*/
        // 769: query the recorded video list
        DoorBellCatManager.getInstance().EasyCmd(EasyCamCmd.ECformatCmd(769));
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(getString(R.string.Cat_Bell));
        TextView searchTv = (TextView) findViewById(R.id.editBtn);
        searchTv.setText(getString(R.string.doorbell_search));
        searchTv.setOnClickListener(this);
        loading = (LoadingView) findViewById(R.id.loading);
        curTiemTv = (TextView) findViewById(R.id.start_data_time_tv);
        curTiemTv.setOnClickListener(this);
        curTiemTv.setText(endTimeDefault);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        recyclerView = (PtrRecyclerView) findViewById(R.id.doorbell_recycleview);
        // A font-size dimension is reused here as the pixel gap between list items.
        int space = getResources().getDimensionPixelSize(R.dimen.bottom_tab_font_size);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(space);
        recyclerView.addItemDecoration(itemDecoration);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Both pull directions are enabled, but the header and footer views are hidden.
        recyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView.setFooterViewVisible(false);
        recyclerView.setHeadViewVisible(false);
        recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The refresh is ended at once in both directions, so pulling never reloads the
                // list.
                recyclerView.onRefreshComplete();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                recyclerView.onRefreshComplete();

            }
        });
        adapter = new DoorbellCatRecycleViewAdapter(this);
        recyclerView.setAdapter(adapter);
        // The list stays hidden until cmdSuccess receives a non-empty record list.
        recyclerView.setVisibility(View.GONE);

        // The picker's range runs from startTimeDefault to today, and it opens at ddTimeDefault.
        curYMTimeSelector = new TimeSelector(this, startTimeDefault, endTimeDefault,
                ddTimeDefault, "yyyy/MM/dd", new TimeSelector.ResultHandler() {

            @Override
            public void handle(String time) {
                GLog.i(TAG, "  time:" + time);    //返回的操作时间
                Date curDate = DateUtil.parse(time, "yyyy/MM/dd");
                GLog.i(TAG, "  date:" + curDate.getTime());
                // Same end-of-day rule as in onCreate: the picked date's midnight plus one day
                // minus 1 ms.
                curTime = curDate.getTime() + 24 * 60 * 60 * 1000 - 1;
                GLog.i(TAG, "  date:" + TimeUtils.getTime(curDate, "yyyy/MM/dd HH:mm:ss"));

                // Reassigning startTimeDefault here only feeds the label; the selector keeps the
                // range strings it was given when it was built.
                startTimeDefault = TimeUtils.getTime(curDate, "yyyy/MM/dd");
                ddTimeDefault = TimeUtils.getTime(curDate, "yyyy/MM/dd");
                curTiemTv.setText(startTimeDefault);
                // Picking a date only updates these fields. No query is sent until the search
                // button calls queryDoorbellByTime.
                String[] data = TimeUtils.getTime(curDate, "yyyy/MM/dd").split("/");
                curYear = Integer.parseInt(data[0]);
                curMonth = Integer.parseInt(data[1]);
                curDay = Integer.parseInt(data[2]);

            }
        });

        curYMTimeSelector.setIsLoop(false);

    }

    /**
     * Builds a fastjson command from the current year, month and day and shows the progress bar,
     * which cmdSuccess or cmdFail hides again.
     */
    private void queryDoorbellByTime() {
        JSONObject cmdObj = new JSONObject();
        cmdObj.put("cmdId", 769);
        cmdObj.put("year", curYear);
        cmdObj.put("month", curMonth);
        cmdObj.put("day", curDay);
        // Only the first page is ever requested; pulling up ends the refresh without asking for
        // more.
        cmdObj.put("page", 1);
        GLog.i("mtmt:" + cmdObj.toJSONString());
        progressBar.setVisibility(View.VISIBLE);
        GLog.i(TAG, cmdObj.toJSONString());
        DoorBellCatManager.getInstance().EasyCmd(cmdObj.toJSONString());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                mBackToPrevious = true;
                finish();
                break;
            case R.id.editBtn:
                GLog.i(TAG, "  curTime:" + curTime);
                queryDoorbellByTime();
                break;
            case R.id.start_data_time_tv:
                // Reopens the picker at the last chosen date, in year-month-day mode.
                curYMTimeSelector.setCurTime(ddTimeDefault);
                curYMTimeSelector.setMode(TimeSelector.MODE.YMD);
                curYMTimeSelector.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and onStop runs later, so the flag is already
        // set when onStop checks it and the logout is skipped.
        mBackToPrevious = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBackToPrevious = false;
        // A negative handle means there is no session. onStop sets it to -1, so coming back after
        // a stop logs in again, and loginSuccess or loginFail hides the loading view.
        if (DoorBellCatManager.getInstance().getSessionHandle() < 0) {
            DoorBellCatManager.getInstance().Login();
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!mBackToPrevious) {
            // Reached when the activity stops for any reason other than the back paths, such as
            // the app going to the background.
            EasyCamApi.getInstance().logOut(DoorBellCatManager.getInstance().getSessionHandle());
            DoorBellCatManager.getInstance().setSessionHandle(-1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the manager from calling back into a destroyed activity.
        DoorBellCatManager.getInstance().unregEasyCmdListener(this);
        DoorBellCatManager.getInstance().setLoginListener(null);
    }

    @Override
    public void loginSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void loginFail(int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.INVISIBLE);
                SystemUtil.toast(DoorBellCatQueryActivity.this, getString(R.string.pppp_status_connect_failed), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void cmdSuccess(int subCmd, int respId, final org.json.JSONObject response) {
        // A reply without "result" is ignored, and the progress bar stays visible.
        if (response.has("result")) {
            try {
                // The value is discarded. If it is not an int, a JSONException is thrown and the
                // list is left as it was.
                response.getInt("result");
                if (subCmd == 769) {
                    JSONArray nDateTimeList = response.optJSONArray("recordList");
                    // A non-empty list replaces the previous one. A null list or an empty array
                    // clears it.
                    if (nDateTimeList != null && nDateTimeList.length() > 0) {
                        catVideoList.clear();
                        for (int i = 0; i < nDateTimeList.length(); i++) {
                            catVideoList.add((String) nDateTimeList.get(i));
                        }
                        // The list is reversed from the reply's order, e.g. ["a","b","c"] is shown
                        // as c, b, a.
                        Collections.reverse(catVideoList);
                    }
                    if(nDateTimeList == null || nDateTimeList.length() == 0){
                        catVideoList.clear();
                    }
                    // View changes are posted to the UI thread, whatever thread delivered the
                    // reply.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.onRefreshComplete();
                            progressBar.setVisibility(View.INVISIBLE);
                            if (catVideoList.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                            }
                            // The adapter is given the same catVideoList object that this activity
                            // clears and refills.
                            adapter.setData(catVideoList);
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void cmdFail(int subCmd, int respId, org.json.JSONObject data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure only the progress bar is hidden; the list and its visibility stay as
                // they were.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }
}
