/*
 * Shows and edits a camera's date, time zone and NTP settings. On resume it asks the superclass
 * for the camera's date/time parameters. The datetimeParams callback fills a DateBean and posts
 * message 3, whose handler case shows the time, zone name and NTP server. The two switches and the
 * time zone and NTP picker screens all edit that same DateBean. Submit sends it back through
 * setCameraDate, and setSystemParamsResult reports the outcome through the handler. A progress
 * dialog covers each request, and a 3-second TimerOutTask dismisses it with a timeout toast if no
 * reply has come.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.CameraNtpServerActivity;
import com.evsabex.ismartandroid2.ui.activity.ResetCameraUserTimeActivity;
import com.evsabex.ismartandroid2.ui.activity.TimeZoneActivity;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.ipcamer.demo.DateBean;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class CameraTimeSettingActivity extends ResetCameraUserTimeActivity
        implements View.OnClickListener {
    /**
     * One Timer shared by startTimeOutTimer and submit. It is created in startTimeOutTimer, which
     * runs from onResume, so submit depends on onResume having run first.
     */
    private Timer timer;
    private RelativeLayout ntpServer;
    Button textTime, textZone;
    TextView textNTP;
    /**
     * Time in seconds as last reported by the camera in datetimeParams. The localAdjuest switch
     * puts this value back into dataBean when it is turned off.
     */
    int backTime = 0;
    private LinearLayout timeZone;
    Switch selfAdjuest, localAdjuest;
    /**
     * Holds the values that submit sends. onCreate creates an empty one, datetimeParams replaces
     * it, and the switches and onActivityResult change single fields of it.
     */
    DateBean dataBean;
    /**
     * Created in onCreate and reused by submit. It is dismissed either by handler case 3 or by
     * TimerOutTask, whichever runs first.
     */
    ProgressDialog progressDialog;

    private Context context;
    /**
     * Set in onActivityResult so the next onResume skips re-reading the camera. That reread would
     * replace dataBean and discard the zone or server just picked.
     */
    private boolean returnedFromPicker;

    /**
     * did, vendor, username and pwd come from the launching Intent. did and vendor are passed to
     * every camera request made here.
     */
    public String did;
    public String username;
    public String pwd;
    public int vendor;
    /**
     * Created with the no-argument constructor during activity construction, so it delivers
     * messages on that thread's looper. Callbacks hand their results to the UI through it as
     * what-codes: 0 timeout, 1 success, 3 refresh, 0xff failure.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted only by TimerOutTask, and only when the progress dialog was still showing
                // after 3 seconds.
                case 0:
                    Toast.makeText(
                            context,
                            CameraTimeSettingActivity.this.
                                    getResources().getString(
                                            R.string.getting_camera_date_time_over),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Posted when setSystemParamsResult gets result 1. The screen closes after the
                // toast.
                case 1:
                    Toast.makeText(
                            context,
                            CameraTimeSettingActivity.this
                                    .getResources().getString(
                                            R.string.time_setting_success),
                            Toast.LENGTH_SHORT).show();
                    finish();

                    break;
                // Refreshes the screen from dataBean. It is posted after the camera replies and
                // after a picker returns a zone or server.
                case 3:
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // An ntp_enable of 1 turns the switch on, and any other value turns it off.
                    selfAdjuest.setChecked(dataBean.getNtp_enable()==1?true:false);
                    // tz is an offset in seconds, where positive values are west of GMT. For
                    // example, 18000 / 3600 = 5 gives "GMT-5:00". A tz value with no matching case
                    // leaves the time, zone and NTP texts as they were.
                    switch (dataBean.getTz()) {
                        case 0:
                            // Zero offset shows the time in plain GMT.
                            textTime.setText(setDate(dataBean.getNow(), "GMT"));
                            textZone.setText(getResources().getString(
                                    R.string.date_greenwich));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case 3600:
                            textTime.setText(setDate(dataBean.getNow(),
                                    "GMT-1:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_cape_verde_island));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case 7200:
                            textTime.setText(setDate(dataBean.getNow(),
                                    "GMT-2:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_center_ocean));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case 10800:
                            textTime.setText(setDate(dataBean.getNow(),
                                    "GMT-3:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_brasilia));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case 12600:
                            textTime.setText(setDate(dataBean.getNow(),
                                    "GMT-3:30"));
                            textZone.setText(getResources().getString(
                                    R.string.date_newfoundland));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case 14400:
                            textTime.setText(setDate(dataBean.getNow(),
                                    "GMT-4:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_atlantic_time));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case 18000:
                            textTime.setText(setDate(dataBean.getNow(),
                                    "GMT-5:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_eastern_time));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case 21600:
                            textTime.setText(setDate(dataBean.getNow(),
                                    "GMT-6:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_middle_part_time));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case 25200:
                            textTime.setText(setDate(dataBean.getNow(),
                                    "GMT-7:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_mountain_time));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case 28800:
                            textTime.setText(setDate(dataBean.getNow(),
                                    "GMT-8:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_pacific_time));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case 32400:
                            textTime.setText(setDate(dataBean.getNow(),
                                    "GMT-9:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_alaska));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case 36000:
                            textTime.setText(setDate(dataBean.getNow(),
                                    "GMT-10:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_hawaii));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case 39600:
                            textTime.setText(setDate(dataBean.getNow(),
                                    "GMT-11:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_middle_island));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        // Negative offsets are east of GMT. For example, -19800 / 3600 = -5.5 is
                        // shown as "GMT+5:30".
                        case -3600:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+1:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_brussels));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -7200:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+2:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_athens));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -10800:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+3:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_nairobi));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -12600:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+3:30"));
                            textZone.setText(getResources().getString(
                                    R.string.date_tehran));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -14400:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+4:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_baku));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -16200:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+4:30"));
                            textZone.setText(getResources().getString(
                                    R.string.date_kebuer));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -18000:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+5:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_islamabad));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -19800:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+5:30"));
                            textZone.setText(getResources().getString(
                                    R.string.date_calcutta));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -21600:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+6:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_alamotu));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -25200:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+7:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_bangkok));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -28800:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+8:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_beijing));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -32400:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+9:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_seoul));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -34200:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+9:30"));
                            textZone.setText(getResources().getString(
                                    R.string.date_darwin));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -36000:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+10:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_guam));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -39600:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+11:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_suolumen));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                        case -43200:
                            textTime.setText(setDate(dataBean.getNow(), "GMT+12:00"));
                            textZone.setText(getResources().getString(
                                    R.string.date_auckland));
                            textNTP.setText(dataBean.getNtp_ser());
                            break;
                    }
                    break;
                // Posted by setSystemParamsResult for any result other than 1. The screen stays
                // open so the user can submit again.
                case 0xff:
                    Toast.makeText(
                            context,
                            CameraTimeSettingActivity.this.getResources()
                                    .getString(R.string.time_setting_failed),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_time_setting);

        // Kept for the Toast and ProgressDialog calls, which are made from the handler and submit.
        context = this;
        dataBean = new DateBean();
        textTime = (Button) findViewById(R.id.zq_camera_device_time_string);
        textZone = (Button) findViewById(R.id.zq_camera_zone_name);
        textNTP = (TextView) findViewById(R.id.zq_camera_ntp_name);
        timeZone = (LinearLayout) findViewById(R.id.camera_time_zone);
        timeZone.setOnClickListener(this);
        ntpServer = (RelativeLayout) findViewById(R.id.camera_ntp_server);
        ntpServer.setOnClickListener(this);
        ImageButton back = (ImageButton) findViewById(R.id.backBtn);
        back.setOnClickListener(this);
        selfAdjuest = (Switch) findViewById(R.id.self_adjuest);
        localAdjuest = (Switch) findViewById(R.id.local_adjuest);
        Button submit = (Button) findViewById(R.id.add_camera_submit);
        submit.setOnClickListener(this);

        // The switch is set off before its listener is attached, so this initial state never
        // reaches dataBean. Handler case 3 later sets it from the camera's value.
        selfAdjuest.setChecked(false);
        selfAdjuest.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean check) {
                GLog.v("LZP", "isChecked:" + check);
                // Stores 1 or 0, which submit sends as the camera's NTP flag.
                dataBean.setNtp_enable(check?1:0);
            }
        });

        localAdjuest.setChecked(false);
        localAdjuest.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean check) {
                GLog.v("LZP", "isChecked:" + check);
                if (check) {
                    // Turning the switch on replaces the time to send with the phone's current
                    // time, in whole seconds since the epoch.
                    dataBean.setNow((int) (System.currentTimeMillis() / 1000));
                } else {
                   // Turning it off restores the camera-reported time. backTime stays 0 until
                   // datetimeParams has run.
                   dataBean.setNow(backTime);
                }
            }
        });

        // Runs before onResume, so did and vendor are set when onResume sends the first request.
        getDataFromIntent();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.getting_camera_date));
        // This spinner covers the first read. It is closed by handler case 3 when the reply
        // arrives, or by the timer started in onResume.
        progressDialog.show();
    }

    private void getDataFromIntent() {
        did = getIntent().getStringExtra("strDID");
        username = getIntent().getStringExtra("username");
        pwd = getIntent().getStringExtra("password");
        // vendor falls back to 256 when the extra is absent. The string extras are null when
        // absent.
        vendor = getIntent().getIntExtra("vendor", 256);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Arms the 3-second timeout for the read requested just below.
        startTimeOutTimer();
        // parameter type 4: the camera's date/time settings
        if (!returnedFromPicker)
            super.getCameraSystemParams(did, 4, vendor);
        // The flag covers only a single resume, so later resumes read from the camera again.
        returnedFromPicker = false;
    }

    public void startTimeOutTimer() {
        // Reuses the existing Timer on later resumes, so each call adds one more 3-second task to
        // the same timer thread.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerOutTask(), 3 * 1000);
        } else {
            timer.schedule(new TimerOutTask(), 3 * 1000);
        }

    }

    @Override
    public void setSystemParamsResult(String did, int paramType, int result) {
        // Only a result of exactly 1 counts as success. Any other value, including 0 or negative
        // numbers, shows the failure toast.
        if (result == 1) {
            mHandler.sendEmptyMessage(1);
        } else {
            mHandler.sendEmptyMessage(0xff);
        }

    }

    @Override
    public void datetimeParams(String did, int now, int nTimeZone,
                               int ntpEnable, String ntpServer) {
        dataBean = null;
        // Starts from a fresh bean, so edits made before this reply are replaced by the camera's
        // values.
        dataBean = new DateBean();
        // Remembered separately so the localAdjuest switch can restore it after the bean's time
        // has been overwritten.
        this.backTime = now;
        dataBean.setNow(now);
        dataBean.setTz(nTimeZone);
        dataBean.setNtp_enable(ntpEnable);
        dataBean.setNtp_ser(ntpServer);
        GLog.v("LZP", dataBean.toString());
        // The views are touched only inside the handler, never in this callback.
        mHandler.sendEmptyMessage(3);

    }

    @Override
    public void onClick(View v) {
        // Only the picker cases use this Intent. For the back and submit buttons it stays unused.
        Intent in = new Intent();
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.add_camera_submit:
                submit();
                break;
            case R.id.camera_time_zone:
                in.setClass(this, TimeZoneActivity.class);
                // Both pickers are started with request code 1, so onActivityResult tells them
                // apart by resultCode instead.
                startActivityForResult(in, 1);
                break;
            case R.id.camera_ntp_server:
                in.setClass(this, CameraNtpServerActivity.class);
                startActivityForResult(in, 1);
                break;
            default:
                break;
        }
    }

    private void submit() {
        // onCreate always creates the dialog, so this branch only matters if it was cleared. The
        // message is then switched from the reading text to the submitting text.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.time_setting_submit));
        progressDialog.show();
        // Arms the 3-second timeout for the write. If setSystemParamsResult has not dismissed the
        // dialog by then, the timeout toast appears. A successful reply finishes the activity.
        timer.schedule(new TimerOutTask(), 3 * 1000);
        // Sends all four values from dataBean, including ones the user left unchanged, so the
        // camera receives its full date/time state in a single request.
        super.setCameraDate(did, dataBean.getNow(), dataBean.getTz(),
                dataBean.getNtp_enable(), dataBean.getNtp_ser(),vendor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 1 carries a "timeZone" extra and 2 carries an "ntpServer" extra. 0 and any
        // other code leave dataBean untouched.
        switch (resultCode) {
            case 1:
                // A missing extra gives 0, which handler case 3 shows as GMT.
                int time = data.getIntExtra("timeZone", 0);
                dataBean.setTz(time);
                returnedFromPicker = true;

                mHandler.sendEmptyMessage(3);

                break;
            case 2:
                String ntpServer = data.getStringExtra("ntpServer");
                dataBean.setNtp_ser(ntpServer);
                returnedFromPicker = true;
                mHandler.sendEmptyMessage(3);
                break;
            case 0:
                GLog.v("LZP", "Finish");
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the Timer's thread 3 seconds after scheduling. It reports a timeout only if nothing
     * has dismissed the dialog yet.
     */
    class TimerOutTask extends TimerTask {
        public void run() {
            // When a reply has already arrived, the handler has dismissed the dialog, so this task
            // does nothing and no timeout toast is shown.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Builds the display string from date, given in seconds, read in the zone named by
     * timeZoneId.
     */
    private String setDate(long date, String timeZoneId) {
        int year, month, day, week, hour, minute, second;
        String strWeek = null;
        // The Calendar is built in the requested zone, so every field read below is local to that
        // zone rather than to the phone's zone.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        // The 1000L multiplier forces long arithmetic, so large second counts do not overflow int
        // when converted to milliseconds.
        c.setTime(new Date(date * 1000L));
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DATE);
        week = c.get(Calendar.DAY_OF_WEEK);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND);
        // DAY_OF_WEEK starts at 1 for Sunday
        switch (week) {
            case 1:
                strWeek = getResources().getString(R.string.sunday);
                break;
            case 2:
                strWeek = getResources().getString(R.string.monday);
                break;
            case 3:
                strWeek = getResources().getString(R.string.tuesday);
                break;
            case 4:
                strWeek = getResources().getString(R.string.wednesday);
                break;
            case 5:
                strWeek = getResources().getString(R.string.thursday);
                break;
            case 6:
                strWeek = getResources().getString(R.string.friday);
                break;
            case 7:
                strWeek = getResources().getString(R.string.saturday);
                break;
        }
        // Fields are not zero-padded. For example, date 0 in "GMT" gives 1970, month 1, day 1,
        // 0:0:0, followed by the Thursday string, since week is 5.
        return year + getResources().getString(R.string.year) +
                month + getResources().getString(R.string.month) +
                day + getResources().getString(R.string.day) +
                hour + ":" + minute + ":" + second + " " + strWeek;
    }
}
