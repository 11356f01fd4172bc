/*
 * Shows one sliding-window device, lets the user drag it to a position and lists its repeating
 * schedules. onCreate builds the device from the intent extras, registers this activity as its
 * listener and calls synTime. onResume and onStop start and stop status reporting. Each status
 * callback is moved onto the UI thread by callbackSet, which moves the seek bar and both animated
 * panels to the destination location and decodes the schedule bytes into timeList for
 * TimmingAdapter. Dragging the seek bar sends every progress value to the device, while a failed
 * status slides in a notification strip.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.WindowSliding;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.WindowSlidingStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.ProgressPopupWindow;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widge.TranslationView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own DeviceListener, so onSuccess and onFail receive WindowSlidingStatus objects for
 * the device built in onCreate.
 */
public class WindowSlidingActivity extends BaseActivity implements DeviceListener<WindowSlidingStatus> {
    private static final String TAG = "WindowSlidingActivity";

    public ImageView imgSignal;

    private TranslationView leftImageView;
    private TranslationView rightImageView;
    private SeekBar seekBar;
    private ListView listView;
    private LinearLayout notificationLy;

    private TimmingAdapter adapter;
    /**
     * Holds the status data with its first 4 bytes dropped, rebuilt on every successful status
     * that carries data.
     */
    private byte[] alertTimmingcloth;//闹钟byte数组
    /**
     * The same list instance is handed to the adapter, so getTimeList clears and refills what the
     * adapter shows; notifyDataSetChanged must follow each refill.
     */
    private List<WindowTime> timeList = new ArrayList<>();

    private WindowSliding windowSlidingDevice;
    protected Device deviceModel;
    private String gateway;

    /**
     * 拖动进度提示弹窗
     */
    private ProgressPopupWindow popupWindow;
    private iSmartApplication isapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_window_sliding_layout);
        Bundle bundle = getIntent().getExtras();
        // Without extras the method returns before initView and before the device exists, which is
        // why onResume and onStop check windowSlidingDevice for null.
        if (bundle == null) {
            return;
        }
        isapp = (iSmartApplication) getApplication();
        deviceModel = (Device) bundle.getSerializable("deviceinfo");
        gateway = bundle.getString("gateway");
        windowSlidingDevice = (WindowSliding) DeviceFactory.buildDevice(deviceModel, gateway);
        // The listener is attached before the first device call, so a reply to synTime can reach
        // onSuccess or onFail.
        windowSlidingDevice.setListener(this);
        windowSlidingDevice.synTime();

        // initView reads deviceModel, so it must run after the extras are parsed.
        initView();
    }

    private void initView() {
        ImageButton back = (ImageButton) findViewById(R.id.backBtn);
        TextView title = (TextView) findViewById(R.id.mainTitle);
        title.setText(deviceModel.getName());
        Button setting = (Button) findViewById(R.id.timingBtn);
        setting.setText(R.string.timing);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        back.setOnClickListener(onClickListener);
        setting.setOnClickListener(onClickListener);

        leftImageView = (TranslationView) findViewById(R.id.window_sliding_left_imageview);
        rightImageView = (TranslationView) findViewById(R.id.window_sliding_right_imageview);
        seekBar = (SeekBar) findViewById(R.id.seekBar);

        seekBar.setOnSeekBarChangeListener(osbcl);
        listView = (ListView) findViewById(R.id.time_show_listview);

        leftImageView.setDirection(true);
        rightImageView.setDirection(false);
        // The device type string selects the panel animation: the Trans type turns off the right
        // panel's own animation, and the Chain type switches both panels to rotation; getRctype
        // must not be null here.
        if (deviceModel.getRctype().equals("TransWindowSlidingDev_v1")) {
            rightImageView.setOwnAnimation(false);
        }
        if (deviceModel.getRctype().equals("ChainWindowSlidingDev_v1")) {
            leftImageView.setAnimationStytle(TranslationView.AnimationStytle.rotation);
            rightImageView.setAnimationStytle(TranslationView.AnimationStytle.rotation);
        }

        // The adapter is created only once, even if initView runs again.
        if (adapter == null) {
            adapter = new TimmingAdapter();
        }
        listView.setAdapter(adapter);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.timingBtn:
                    Intent intent = new Intent(WindowSlidingActivity.this, CurtainTimmingActivity.class);
                    // Forwards the same extras, including deviceinfo and gateway, so the timing
                    // screen can build the same device.
                    intent.putExtras(getIntent().getExtras());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set only between onStartTrackingTouch and onStopTrackingTouch, so setProgress calls made
     * from callbackSet return early instead of sending a location back to the device.
     */
    private boolean isUserTouch = false;
    private SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!isUserTouch) {
                return;
            }
            if (popupWindow == null) {
                popupWindow = new ProgressPopupWindow(WindowSlidingActivity.this);
            }
            // On API 16 and above the popup is placed at the thumb's right edge: bounds left 40
            // and right 80 give centerX 60 plus 20, so x is 80.
            if (Build.VERSION.SDK_INT >= 16) {
                Rect bounds = seekBar.getThumb().getBounds();
                int x = bounds.centerX() + (bounds.right - bounds.left) / 2;
                popupWindow.show(seekBar, x, progress, 300);
            } else {
                popupWindow.show(seekBar, progress, 300);
            }
            leftImageView.setProgress(progress);
            rightImageView.setProgress(progress);
            // Every intermediate progress value during a drag is sent to the device, not just the
            // final one.
            windowSlidingDevice.setLocation(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The vibration marks both the start and the end of a drag.
            isUserTouch = true;
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouch = false;
            InteractionUtils.vibrator(getApplicationContext());
        }
    };

    /**
     * 返回前台时开始状态监听
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (windowSlidingDevice != null) {
            windowSlidingDevice.startStatus();
        }
    }

    /**
     * 进入后台时停止状态监听
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (windowSlidingDevice != null) {
            windowSlidingDevice.stopStatus();
        }
    }

    @Override
    public void onSuccess(final WindowSlidingStatus status) {
        // Logs both the current and the destination location, although only the destination drives
        // the UI.
        GLog.i(TAG, "----onSuccess-----getLocation:" + status.getLocation());
        GLog.i(TAG, "----onSuccess-----getDestLocation:" + status.getDestLocation());
        callbackSet(true, status);
    }

    @Override
    public void onFail(final WindowSlidingStatus status) {
        GLog.i(TAG, "----onFail-----");
        callbackSet(false, status);
    }

    private void callbackSet(final boolean isOk, final WindowSlidingStatus status) {
        // Status callbacks may arrive off the main thread, and every branch below touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOk) {
                    imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
                    hideNotification();
                    // The UI follows the destination location, so the panels show where the window
                    // is heading rather than where it currently is.
                    seekBar.setProgress(status.getDestLocation());
                    leftImageView.setProgress(status.getDestLocation());
                    rightImageView.setProgress(status.getDestLocation());

                    byte[] data = status.getData();
                    // The first 4 bytes are skipped and the rest is parsed as 8-byte schedule
                    // records; a null or empty payload leaves the previous list untouched.
                    if (data != null && data.length > 0) {
                        alertTimmingcloth = new byte[data.length - 4];
                        System.arraycopy(data, 4, alertTimmingcloth, 0, data.length - 4);
                        getTimeList(alertTimmingcloth);
                        adapter.setAlertTimming(timeList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the signal icon drops to level 0, and the strip slides down from
                    // one own-height above its place.
                    imgSignal.setImageResource(ImageUtil.signalDrawble(0));
                    showNotification(-1, 0, true);
                }
            }
        });
    }

    /**
     * 每条定时占8字节：第1字节为反向位置，第2、3字节为重复/星期信息，第4~7字节为时间（秒）
     */
    private void getTimeList(byte[] alertTimmingcloth) {
        // The list is cleared rather than replaced because the adapter holds a reference to this
        // same instance.
        if (timeList.size() > 0) {
            timeList.clear();
        }

        // Trailing bytes that do not fill a full record are ignored: 20 bytes give 2 records and 4
        // leftover bytes.
        int number = alertTimmingcloth.length / 8;

        for (int i = 0; i < number; i++) {
            WindowTime wt = new WindowTime();
            byte[] time = new byte[4];
            System.arraycopy(alertTimmingcloth, 4 + 8 * i, time, 0, 4);
            // Bytes 4 to 7 of each record are turned into seconds by ConvertUtils.byteToInt2, then
            // multiplied by 1000 for Date, whose hours and minutes use the default time zone.
            long curtainTime = ConvertUtils.byteToInt2(time);
            GLog.v("LZP", "time:" + curtainTime);
            Date curtainDate = new Date(curtainTime * 1000);
            // Values below 10 get a leading zero, so 7 becomes "07" while 12 stays "12".
            wt.hour = (curtainDate.getHours() > 9 ? "" : "0") + curtainDate.getHours();
            wt.min = (curtainDate.getMinutes() > 9 ? "" : "0") + curtainDate.getMinutes();
            // Byte 1 of each record is stored inverted, so a stored 30 gives location 70 and a
            // stored 0 gives 100.
            wt.location = 100 - alertTimmingcloth[8 * i + 1];
            wt.isRepeat = alertTimmingcloth[8 * i + 2] == 0 ? false : true;
            GLog.v("LZP", alertTimmingcloth[8 * i] + " " + alertTimmingcloth[8 * i + 2] + alertTimmingcloth[8 * i + 3] + alertTimmingcloth[8 * i + 4]);
            // Bytes 2 and 3 together are turned into the weekday text, and byte 2 alone decides
            // isRepeat.
            wt.weekly = TimeUtil.getWeeklyInfo(this, alertTimmingcloth[8 * i + 2], alertTimmingcloth[8 * i + 3]);
            // Records whose byte 2 is zero are decoded but never added, so only repeating
            // schedules are listed.
            if (wt.isRepeat) {
                timeList.add(wt);
            }
        }
    }

    private class TimmingAdapter extends BaseAdapter {
        private List<WindowTime> timeList;

        public void setAlertTimming(List<WindowTime> timeList) {
            this.timeList = timeList;
        }

        @Override
        public int getCount() {
            // Before the first status with data the list is null, so the list view shows no rows.
            return timeList != null ? timeList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view;
            // New rows are inflated once and their child views cached in a ViewHolder tag, and
            // recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(WindowSlidingActivity.this).inflate(R.layout.curtain_timming_item, null);
                holder.item = (LinearLayout) view.findViewById(R.id.layout_curtain_item);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.weekly = (TextView) view.findViewById(R.id.weekly);
                holder.locationProgress = (TextView) view.findViewById(R.id.progress_cloth);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar_cloth);
                holder.mySwitch = (Switch) view.findViewById(R.id.vibratorBtn);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            WindowTime wt = timeList.get(position);
            holder.time.setText(wt.hour + ":" + wt.min);
            Typeface face = Typeface.createFromAsset(getAssets(), "BebasNeue.otf");
            holder.time.setTypeface(face);
            holder.progressBar.setProgress(wt.location);
            // The switch from the shared item layout is always hidden on this screen.
            holder.mySwitch.setVisibility(View.INVISIBLE);
            holder.weekly.setText(wt.weekly);
            // Location 0 shows the close label in parentheses; any other value shows the open
            // label followed by the number and a percent sign, for example 70 followed by %.
            if (wt.location == 0) {
                holder.locationProgress.setText("(" + getString(R.string.close) + ")");
            } else {
                holder.locationProgress.setText("(" + getString(R.string.open) + wt.location + "%)");
            }
            holder.locationProgress.setVisibility(View.VISIBLE);
            return view;
        }

        private class ViewHolder {
            LinearLayout item;
            TextView time;
            TextView weekly;
            TextView locationProgress;
            ProgressBar progressBar;
            Switch mySwitch;
        }
    }

    /**
     * One decoded schedule record; hour and min are already zero-padded strings ready for display.
     */
    private class WindowTime {
        public String hour;
        public String min;
        public boolean isRepeat;
        public int location;
        public String weekly;
    }

    /**
     * top and bottom are Y offsets as fractions of the strip's own height, and the early returns
     * skip the animation when the strip is already in the requested state.
     */
    private void showNotification(float top, float bottom, boolean show) {
        if (show && notificationLy.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!show && notificationLy.getVisibility() == View.GONE) {
            return;
        }
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, top, Animation.RELATIVE_TO_SELF, bottom);
        // The slide lasts 1000 milliseconds, and visibility is switched at once while the
        // animation plays.
        animation.setDuration(1000);
        animation.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(animation);
        if (show) {
            notificationLy.setVisibility(View.VISIBLE);
        } else {
            notificationLy.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the strip from its place up by one own height and then marks it GONE; it does nothing
     * if the strip is not visible.
     */
    private void hideNotification() {
        if (notificationLy.getVisibility() == View.VISIBLE) {
            showNotification(0, -1, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the superclass, because status reporting is already stopped in onStop.
        super.onDestroy();
    }
}
