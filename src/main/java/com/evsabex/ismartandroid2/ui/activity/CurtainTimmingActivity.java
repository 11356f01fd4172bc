/*
 * Shows the timers of one or two curtain devices, each on its own ViewPager page, with a radio
 * group to switch between them. Devices report through the DeviceListener callbacks. onSuccess
 * splits each payload into a 4-byte head and a run of 8-byte timer records, caches both per
 * device, and hands the records to the adapter of the visible page. Swiping pages and checking
 * radios keep currentPage and the adapter data in step. Toggling a row's switch rebuilds the whole
 * payload with one byte changed and sends it, while tapping a row opens the edit screen with the
 * cached arrays.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ViewPagerAdapter;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import java.util.ArrayList;
import java.util.Date;

/**
 * Page index FIRST_ELEC pairs with deviceOne and the cloth arrays, and SECOND_ELEC pairs with
 * deviceTwo and the sha arrays. Switch toggles and row taps read currentPage to pick which
 * device's data to use.
 */
public class CurtainTimmingActivity extends CurtainDeviceActivity implements View.OnClickListener, DeviceListener<Status> {

    private LinearLayout notificationLy;
    private TextView notification;

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private RadioButton radio_tv_main;
    private RadioButton radio_tv_nums;
    private ProgressBar progressBar;
    /**
     * Backs the first page and is fed alertTimmingcloth.
     */
    private CurtainTimmingAdapter adapter;
    /**
     * Backs the second page and is fed alertTimmingsha.
     */
    private CurtainTimmingAdapter adapterSha;
    private static final int FIRST_ELEC = 0;
    private static final int SECOND_ELEC = 1;
    /**
     * Changed by both the radio listener and the page listener, so the two stay in step whichever
     * one the user touches.
     */
    private int currentPage = FIRST_ELEC;

    /**
     * The first 4 bytes of the last payload from deviceOne. It is null until onSuccess runs for
     * that device.
     */
    private byte[] headInfoCloth;
    /**
     * The rest of deviceOne's payload after the head, read as consecutive 8-byte timer records.
     */
    private byte[] alertTimmingcloth;
    private byte[] headInfoSha;
    private byte[] alertTimmingsha;

    /**
     * These flags are set by onSuccess and cleared by onFail for each device. The failure
     * notification hides only once the flag of every configured device is true.
     */
    private boolean isConnectedCloth = false;
    private boolean isConnectedSha = false;

    public ImageView imgSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_timming);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.mainTitle);
        title.setText(R.string.timing);

        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        notification = (TextView) findViewById(R.id.notification);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
        radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner stays visible until onSuccess delivers data for the page being shown.
        progressBar.setVisibility(View.VISIBLE);

        final ListView listView = new ListView(this);
        final ListView listViewTwo = new ListView(this);

        adapter = new CurtainTimmingAdapter();
        adapterSha = new CurtainTimmingAdapter();

        listView.setAdapter(adapter);
        listViewTwo.setAdapter(adapterSha);

        ArrayList<View> list = new ArrayList<View>();
        list.add(listView);
        // A second page and the radio group appear only when addressTemp holds more than one
        // "&"-separated part. For example, "a&b" splits into 2 parts, but "a" gives a single page
        // and the radios stay hidden.
        if (addressTemp.split("&").length > 1) {
            radioGroup.setVisibility(View.VISIBLE);
            list.add(listViewTwo);
        }

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(list);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new PageOnPageChangeListener());
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);

        //注册接口
        deviceOne.setListener(this);
        if (deviceTwo != null) {
            deviceTwo.setListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Turns one device's flat record array into rows, 8 bytes per row, reading the bytes straight
     * from the array set by setAlertTimming.
     */
    private class CurtainTimmingAdapter extends BaseAdapter {
        private byte[] alertTimming;

        public void setAlertTimming(byte[] alertTimming) {
            this.alertTimming = alertTimming;
        }

        @Override
        public int getCount() {
            // Trailing bytes that do not fill a whole record are dropped. For example, 24 bytes
            // give 3 rows and 20 bytes give 2. A null array gives 0 rows.
            int count = 0;
            if (alertTimming != null) {
                count = alertTimming.length / 8;
            }
            return count;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CurtainTimmingActivity.this).inflate(
                        R.layout.curtain_timming_item, null);
                holder.item = (LinearLayout) convertView.findViewById(R.id.layout_curtain_item);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.weekly = (TextView) convertView.findViewById(R.id.weekly);
                holder.locationProgress = (TextView) convertView.findViewById(R.id.progress_cloth);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_cloth);
                holder.mySwitch = (Switch) convertView
                        .findViewById(R.id.vibratorBtn);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Bytes 4 to 7 of the record are converted by ConvertUtils.byteToInt2 into a count of
            // seconds and then scaled to milliseconds for Date.
            byte[] dst = new byte[4];
            System.arraycopy(alertTimming, 8 * position + 4, dst, 0, 4);
            long time = ConvertUtils.byteToInt2(dst);
            GLog.v("LZP", "time:" + time);
            Date date = new Date(time * 1000);

            // Date.getHours and getMinutes use the default time zone. Values below 10 are
            // zero-padded, so 7 hours and 5 minutes show as "07:05".
            String timeStringH = date.getHours() > 9 ? date.getHours() + ""
                    : ("0" + date.getHours());
            String timeStringM = date.getMinutes() > 9 ? date.getMinutes() + ""
                    : ("0" + date.getMinutes());

            holder.time.setText(timeStringH + ":" + timeStringM);

            // The typeface is loaded from assets again for every row that is bound.
            Typeface mFont = Typeface.createFromAsset(getAssets(), "BebasNeue.otf");
            holder.time.setTypeface(mFont);

            // Byte 1 of the record drives the progress bar. For the two listed sliding-window
            // types it is inverted, so a stored 30 shows as 70.
            byte temp = alertTimming[8 * position + 1];
            if (deviceModel.getRctype().equals("ChainWindowSlidingDev_v1") || deviceModel.getRctype().equals("TransWindowSlidingDev_v1")) {
                temp = (byte) (100 - temp);
            }

            holder.progressBar.setProgress(temp);
            holder.progressBar.setVisibility(View.VISIBLE);

            // Byte 2 of the record decides the switch: zero means off and any other value means
            // on.
            if (alertTimming[8 * position + 2] == 0) {
                holder.mySwitch.setChecked(false);
            } else {
                holder.mySwitch.setChecked(true);
            }

            GLog.v("LZP", alertTimming[8 * position] + " " + alertTimming[8 * position + 2] + alertTimming[8 * position + 3] + alertTimming[8 * position + 4]);
            // Bytes 2 and 3 are passed to getWeeklyInfo to build the repeat text.
            String weeklyStr = getWeeklyInfo(alertTimming[8 * position + 2], alertTimming[8 * position + 3]);
            holder.weekly.setText(weeklyStr);

            // The position goes on the view's tag because recycled rows get a new listener and tag
            // on each bind. The listener reads the tag rather than the captured index.
            holder.mySwitch.setTag(position);
            holder.mySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch switchView, boolean isChecked) {
                    int position = Integer.valueOf(switchView.getTag().toString());
                    GLog.v("LZP", "switchView:" + switchView.getTag() + " isChecked:" + isChecked);
                    byte[] timmingData;
                    if (currentPage == FIRST_ELEC) {
                        // Rebuilds the full payload, the head followed by every record, so the
                        // send carries all timers with only one byte altered. Record bytes start
                        // at offset 4, just after the 4-byte head.
                        timmingData = new byte[headInfoCloth.length + alertTimmingcloth.length];
                        System.arraycopy(headInfoCloth, 0, timmingData, 0, headInfoCloth.length);
                        System.arraycopy(alertTimmingcloth, 0, timmingData, 4, alertTimmingcloth.length);
                    } else {
                        timmingData = new byte[headInfoSha.length + alertTimmingsha.length];
                        System.arraycopy(headInfoSha, 0, timmingData, 0, headInfoSha.length);
                        System.arraycopy(alertTimmingsha, 0, timmingData, 4, alertTimmingsha.length);
                    }
                    // The new byte 2 depends on the record's byte 3: 0 or 1 gives 1, and anything
                    // else gives 0xff. Unchecking then forces it to 0. For position 1 the changed
                    // index is 4 + 8 + 2 = 14.
                    if (alertTimming[position * 8 + 3] == 0 || alertTimming[position * 8 + 3] == 1) {
                        timmingData[4 + position * 8 + 2] = 1;
                    } else {
                        timmingData[4 + position * 8 + 2] = (byte) 0xff;
                    }
                    if (!isChecked) {
                        timmingData[4 + position * 8 + 2] = 0;
                    }
                    if (currentPage == FIRST_ELEC) {
                        sendCurtainTimerCMD(FIRST_ELEC, timmingData);
                    } else {
                        sendCurtainTimerCMD(SECOND_ELEC, timmingData);
                    }
                }
            });

            holder.item.setTag(position);
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row index is passed 1-based as "alert", so the first row sends 1.
                    int position = Integer.valueOf(v.getTag().toString()) + 1;
                    GLog.v("LZP", "onClick:" + position);
                    if (currentPage == FIRST_ELEC) {
                        Intent intent = new Intent(CurtainTimmingActivity.this, CurtainTimmingEditActivity.class);

                        // The edit screen gets the extras this activity was started with, plus the
                        // page, the alert number and the cached arrays of the current device.
                        Bundle bundle = getIntent().getExtras();
                        bundle.putInt("curtain", currentPage);
                        bundle.putInt("alert", position);
                        bundle.putByteArray("alertTimming", alertTimmingcloth);
                        bundle.putByteArray("headInfo", headInfoCloth);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CurtainTimmingActivity.this, CurtainTimmingEditActivity.class);

                        Bundle bundle = getIntent().getExtras();
                        bundle.putInt("curtain", currentPage);
                        bundle.putInt("alert", position);
                        bundle.putByteArray("alertTimming", alertTimmingsha);
                        bundle.putByteArray("headInfo", headInfoSha);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                }
            });

            return convertView;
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
     * Selecting a radio moves the pager and reloads that page's adapter with the latest cached
     * array. If that device has not reported yet, the array is null, so the list empties and the
     * spinner shows.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_tv_main:
                    currentPage = FIRST_ELEC;
                    viewPager.setCurrentItem(currentPage);
                    adapter.setAlertTimming(alertTimmingcloth);
                    adapter.notifyDataSetChanged();
                    if (alertTimmingcloth == null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.radio_tv_nums:
                    currentPage = SECOND_ELEC;
                    viewPager.setCurrentItem(currentPage);
                    adapterSha.setAlertTimming(alertTimmingsha);
                    adapterSha.notifyDataSetChanged();
                    if (alertTimmingsha == null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Syncs the radios when the user swipes. performClick checks the matching radio, which runs
     * checkedChangeListener. That listener then sets the same pager item and refreshes its
     * adapter.
     */
    public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case FIRST_ELEC:
                    currentPage = FIRST_ELEC;
                    radio_tv_main.performClick();
                    break;
                case SECOND_ELEC:
                    currentPage = SECOND_ELEC;
                    radio_tv_nums.performClick();

                    break;
            }
        }
    }

    /**
     * True hides the failure notification and false shows it, both through AnimationsUtils.
     */
    private void callbackSet(boolean isCallbackSuc) {
        if (isCallbackSuc) {
            AnimationsUtils.hideNotification(notificationLy);
        } else {
            AnimationsUtils.showNotification(notificationLy, -1, 0, true);
        }
    }

    @Override
    public void onSuccess(final Status status) {
        // The handling is posted to the UI thread because it updates adapters, views and the
        // shared state fields.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isCurrentDevice maps the status to FIRST_ELEC or SECOND_ELEC. A result of -1
                // means the status belongs to neither device and is ignored.
                int currentDevice = isCurrentDevice(status);
                if (currentDevice == -1) {
                    return;
                }

                byte[] receiver = status.getData();
                if (currentDevice == FIRST_ELEC) {
                    GLog.v("LZP", "FIRST_ELEC");
                    isConnectedCloth = true;

                    // The payload must hold at least the 4-byte head. For example, 20 received
                    // bytes split into a 4-byte head and 16 record bytes, which is 2 rows.
                    headInfoCloth = new byte[4];
                    System.arraycopy(receiver, 0, headInfoCloth, 0, 4);
                    alertTimmingcloth = new byte[receiver.length - 4];
                    System.arraycopy(receiver, 4, alertTimmingcloth, 0, receiver.length - 4);

                    // Data for a page that is not visible is only cached here. The radio listener
                    // hands it to the adapter when that page is selected.
                    if (currentPage == FIRST_ELEC) {
                        adapter.setAlertTimming(alertTimmingcloth);
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }

                } else if (currentDevice == SECOND_ELEC) {
                    GLog.v("LZP", "SECOND_ELEC");
                    isConnectedSha = true;

                    headInfoSha = new byte[4];
                    System.arraycopy(receiver, 0, headInfoSha, 0, 4);
                    alertTimmingsha = new byte[receiver.length - 4];
                    System.arraycopy(receiver, 4, alertTimmingsha, 0, receiver.length - 4);

                    if (currentPage == SECOND_ELEC) {
                        adapterSha.setAlertTimming(alertTimmingsha);
                        adapterSha.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }

                }

                // With no deviceTwo, only the cloth flag has to be true.
                if (isConnectedCloth && (isConnectedSha || deviceTwo == null)) {
                    callbackSet(true);
                }
            }
        });
    }

    @Override
    public void onFail(final Status status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int currentDevice = isCurrentDevice(status);
                if (currentDevice == -1) {
                    return;
                }

                if (currentDevice == FIRST_ELEC) {
                    isConnectedCloth = false;
                } else if (currentDevice == SECOND_ELEC) {
                    isConnectedSha = false;
                }

                // When deviceTwo is absent, isConnectedSha is never set true, so any failure
                // reaches this branch.
                if (!(isConnectedCloth && isConnectedSha)) {
                    callbackSet(false);

                    // The prefix names the one device that failed: the cloth name when only the
                    // cloth flag is false, and the sha name when only the sha flag is false. When
                    // both are false the prefix stays empty and only the tip text shows.
                    String deviceName = "";
                    if (!isConnectedCloth && isConnectedSha) {
                        deviceName = getResources().getString(R.string.curtain_cloth_string).replace(" ", "");
                    } else if (!isConnectedSha && isConnectedCloth) {
                        deviceName = getResources().getString(R.string.curtain_sha_string).replace(" ", "");

                    }
                    notification.setText(deviceName + getResources().getString(R.string.notification_tip));
                }
            }
        });
    }
}
