/*
 * Shows and edits a doorbell device's PIR settings: an on/off switch, a sensitivity level, one
 * start/end time pair and the weekdays it repeats on. On creation it registers with the
 * DoorBellCatManager singleton for login and command callbacks and sends command 517 to read the
 * current settings, which cmdSuccess decodes into the fields and text views. Pop-up wheels and the
 * weekday chooser change those same fields, and the save button packs them into a JSON command
 * 518. Leaving the screen other than by back or the weekday chooser logs the shared session out in
 * onStop; onResume logs in again, and loginSuccess then repeats the 517 read.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.PirWheelAdapter;
import com.evsabex.ismartandroid2.ui.activity.WeekChooseActivity;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.EasyCamCmd;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：PIR设置<br>
 */
public class DoorBellCatPirActivity extends Activity implements DoorBellCatManager.LoginListener, DoorBellCatManager.EasyCmdListener {
    /**
     * One popup is reused for every picker; showPopupWindow swaps its content view each time, and
     * onKeyUp lets the back key close it before the activity.
     */
    private PopupWindow window;

    private LoadingView mLoadingView;

    private NumericWheelAdapter mHourAdapter;
    private NumericWheelAdapter mMinAdapter;
    private PirWheelAdapter mPirdapter;
    private Button mSaveBtn;
    private String curAccountUserName = "";
    private Switch mSwitch;
    /**
     * Id of the row last tapped, set in onClick and read by showPopupWindow to choose which picker
     * to build.
     */
    private int mCurrentViewId;
    /**
     * Hours and minutes are kept as plain ints and packed into one byte each by DetectTimeFormat
     * when saving; setData unpacks them from the device reply.
     */
    private int mStartHour, mStartMinute;
    private int mEndHour, mEndMinute;
    /**
     * Index into the sensitivity wheel adapter, sent unchanged as "sensitivity"; the reply handler
     * sets it only for values 0, 1 and 2.
     */
    private int mSelectedPir = 0;
    /**
     * Weekday bitmask where bit 0 is Sunday and bit 6 is Saturday, matching the
     * detectTimeSun…detectTimeSat pairing in onSaveClick and cmdSuccess.
     */
    private byte mRepeat;

    private TextView mStartTimeTV, mEndTimeTV, mSceneTV, mRepeatTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_cat_pir);
        // The views must exist before the listeners are registered, because a callback may touch
        // them as soon as it arrives.
        initView();

        initLister();
    }

    /**
     * Registers this activity for login results and command replies on the shared manager;
     * onDestroy removes both so the singleton does not keep calling a finished activity.
     */
    private void initLister() {

        DoorBellCatManager.getInstance().setLoginListener(this);

        DoorBellCatManager.getInstance().regEasyCmdListener(this);
    }

    private void initView() {
        mPirdapter = new PirWheelAdapter(this);
        mStartTimeTV = (TextView) findViewById(R.id.start_time);
        mEndTimeTV = (TextView) findViewById(R.id.end_time);
        mSceneTV = (TextView) findViewById(R.id.scene_tv);
        mRepeatTV = (TextView) findViewById(R.id.repeat_tv);
        mSwitch = (Switch) findViewById(R.id.openBtn);

        mLoadingView = (LoadingView) findViewById(R.id.loading);

        // Full width and wrap-content height; with outside touch enabled, a tap outside the popup
        // dismisses it.
        window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        window.setAnimationStyle(R.style.popuStyle);
        window.setOutsideTouchable(true);

        // Hour wheel covers 0–23 and minute wheel 0–59, both two-digit padded, so a wheel index
        // equals the hour or minute value itself.
        mHourAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
        mHourAdapter.setItemResource(R.layout.item_wheel);
        mHourAdapter.setItemTextResource(R.id.tempValue);

        mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mMinAdapter.setItemResource(R.layout.item_wheel);
        mMinAdapter.setItemTextResource(R.id.tempValue);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.Cat_Bell);
        mSaveBtn = (Button) findViewById(R.id.editBtn);
        mSaveBtn.setOnClickListener(onSaveClick);
        curAccountUserName = getSharedPreferences("CONFIG", MODE_PRIVATE).getString("login_name", "");
        // Requests the current settings at once; the loading view stays visible until cmdSuccess
        // or cmdFail hides it.
        DoorBellCatManager.getInstance().EasyCmd(EasyCamCmd.ECformatCmd(517));
        mLoadingView.setVisibility(View.VISIBLE);
    }

    // The detect time is packed as four bytes: start hour, start minute, end hour, end minute
    @SuppressLint("StringFormatMatches")
    private void setData(int mPirMinute) {
        // A zero or negative value leaves the stored times and labels untouched, so a day without
        // a schedule does not clear times set from another day.
        if (mPirMinute > 0) {
            String s = String.format("%08x", mPirMinute);
            GLog.i("mtmt: [十进制]---->[十六进制] " + s);
            mStartHour = Integer.parseInt(s.substring(0, 2), 16);
            mStartMinute = Integer.parseInt(s.substring(2, 4), 16);
            mEndHour = Integer.parseInt(s.substring(4, 6), 16);
            mEndMinute = Integer.parseInt(s.substring(6, 8), 16);
            mStartTimeTV.setText(TimeUtil.timeConversion(mStartHour, mStartMinute));
            mEndTimeTV.setText(TimeUtil.timeConversion(mEndHour, mEndMinute));
        }
    }

    /**
     * True when this screen is being left on purpose (back, the back() handler, or opening the
     * weekday chooser); onStop then keeps the session open.
     */
    private boolean mBackToPrevious = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed, which only starts finishing the activity, so the flag is
        // in place before onStop runs.
        mBackToPrevious = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBackToPrevious = false;
        // A negative handle means no session, as after onStop logged out; logging in again leads
        // to loginSuccess, which re-reads the settings.
        if (DoorBellCatManager.getInstance().getSessionHandle() < 0) {
            DoorBellCatManager.getInstance().Login();
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any other reason for stopping, such as going to the home screen, closes the session and
        // marks the handle as -1 so onResume knows to log in.
        if (!mBackToPrevious) {
            EasyCamApi.getInstance().logOut(DoorBellCatManager.getInstance().getSessionHandle());
            DoorBellCatManager.getInstance().setSessionHandle(-1);
            GLog.i("CatSession->DoorBellCatPirActivity" + DoorBellCatManager.getInstance().getSessionHandle());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoorBellCatManager.getInstance().setLoginListener(null);
        DoorBellCatManager.getInstance().unregEasyCmdListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && window != null && window.isShowing()) {
            window.dismiss();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Every tapped row except repeat_layout opens a wheel popup; the repeat row instead opens the
     * weekday chooser with the current mask and expects request code 1 back.
     */
    public void onClick(View v) {
        mCurrentViewId = v.getId();
        if (mCurrentViewId != R.id.repeat_layout) {
            showPopupWindow();
        } else {
            // Set before starting the chooser so that this activity's onStop does not log out the
            // session while the chooser is in front.
            mBackToPrevious = true;
            Intent intent = new Intent(this, WeekChooseActivity.class);
            intent.putExtra("weekly", mRepeat);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Setting the flag before finish keeps the session alive for the previous screen, in the same
     * way as the back key.
     */
    public void back(View v) {
        mBackToPrevious = true;
        finish();
    }

    private void showPopupWindow() {
        // Closes a popup that is already showing before its content is replaced, so the shared
        // window is never swapped while visible.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        if (mCurrentViewId == R.id.start_time_layout) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(R.layout.popup_wheel, null);
            window.setContentView(view);
            final WheelView hours = (WheelView) view.findViewById(R.id.hour);
            // The shared adapters are given the current value as their highlighted index, and the
            // wheel is moved to the same item, so the picker opens on the stored time.
            mHourAdapter.setCurrentIndex(mStartHour);
            hours.setViewAdapter(mHourAdapter);
            final WheelView mins = (WheelView) view.findViewById(R.id.mins);
            mins.setViewAdapter(mMinAdapter);
            mMinAdapter.setCurrentIndex(mStartMinute);
            mins.setCurrentItem(mStartMinute);
            hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
            hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));
            hours.setCurrentItem(mStartHour);
            // Only the minute wheel wraps around; the hour wheel stops at 0 and 23.
            mins.setCyclic(true);
            mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
            mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
            Button mSavebtn = (Button) view.findViewById(R.id.save_btn);
            mSavebtn.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("StringFormatMatches")
                @Override
                public void onClick(View v) {

                    // The wheel indexes are the hour and minute values, because both adapters
                    // start at 0.
                    mStartHour = hours.getCurrentItem();
                    mStartMinute = mins.getCurrentItem();
                    mStartTimeTV.setText(TimeUtil.timeConversion(mStartHour, mStartMinute));
                    window.dismiss();
                }
            });
        } else if (mCurrentViewId == R.id.end_time_layout) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(R.layout.popup_wheel, null);
            window.setContentView(view);
            final WheelView hours = (WheelView) view.findViewById(R.id.hour);
            // The end-time picker repeats the start-time setup but reads and writes mEndHour and
            // mEndMinute.
            mHourAdapter.setCurrentIndex(mEndHour);
            hours.setViewAdapter(mHourAdapter);
            final WheelView mins = (WheelView) view.findViewById(R.id.mins);
            mins.setViewAdapter(mMinAdapter);
            mMinAdapter.setCurrentIndex(mEndMinute);
            mins.setCurrentItem(mEndMinute);
            hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
            hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));
            hours.setCurrentItem(mEndHour);
            mins.setCyclic(true);
            mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
            mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
            Button mSavebtn = (Button) view.findViewById(R.id.save_btn);
            mSavebtn.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("StringFormatMatches")
                @Override
                public void onClick(View v) {

                    // mCurrentViewId is still end_time_layout here, so only the end-time label is
                    // updated.
                    mEndHour = hours.getCurrentItem();
                    mEndMinute = mins.getCurrentItem();
                    if (mCurrentViewId == R.id.start_time_layout) {
                        mStartTimeTV.setText(TimeUtil.timeConversion(mEndHour, mEndMinute));
                    }
                    if (mCurrentViewId == R.id.end_time_layout) {
                        mEndTimeTV.setText(TimeUtil.timeConversion(mEndHour, mEndMinute));
                    }
                    window.dismiss();
                }
            });
        } else if (mCurrentViewId == R.id.sensitivity_layout) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(R.layout.popup_wheel_sigle, null);
            window.setContentView(view);
            final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
            wheel.setVisibleItems(5);
            wheel.setViewAdapter(mPirdapter);
            // A negative index is shown as the first entry; the field itself is changed only when
            // the popup's save button is pressed.
            wheel.setCurrentItem(mSelectedPir < 0 ? 0 : mSelectedPir);
            mPirdapter.setCurrentIndex(mSelectedPir < 0 ? 0 : mSelectedPir);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mPirdapter));
            wheel.addChangingListener(new DefaultWheelChangedListener(mPirdapter));
            Button mSavebtn = (Button) view.findViewById(R.id.save_btn);
            mSavebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedPir = wheel.getCurrentItem();
                    mSceneTV.setText(mPirdapter.getItemText(mSelectedPir));
                    window.dismiss();
                }
            });
        }
        // The cancel button is looked up in whichever layout was just set as content; both popup
        // layouts are expected to contain cancle_btn.
        Button mCancelBtn = (Button) window.getContentView().findViewById(R.id.cancle_btn);
        mCancelBtn.setOnClickListener(onPopUpclick);
        // Anchored to the screen's root layout and shown at the bottom edge with no offset.
        window.showAtLocation((View) findViewById(R.id.cat_pir_timer_main), Gravity.BOTTOM, 0, 0);
    }

    private View.OnClickListener onPopUpclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cancle_btn) {
                window.dismiss();
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the weekday chooser started in onClick; a cancelled chooser leaves
        // mRepeat as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The chooser sends back the edited mask under the same "weekly" key it was given; 0
            // is used when the extra is missing.
            mRepeat = data.getByteExtra("weekly", (byte) 0);
            mRepeatTV.setText(TimeUtil.getWeeklyInfo(this, (byte) -1, mRepeat));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saving needs both time labels filled; they are empty until the device reply or a picker sets
     * them, so an unread schedule cannot be sent.
     */
    private View.OnClickListener onSaveClick = new View.OnClickListener() {
        @SuppressLint("StringFormatMatches")
        @Override
        public void onClick(View v) {
            String week = "";
            int detectTimeSun = 0;
            int detectTimeMon = 0;
            int detectTimeTue = 0;
            int detectTimeWed = 0;
            int detectTimeThu = 0;
            int detectTimeFri = 0;
            int detectTimeSat = 0;
            if (!mStartTimeTV.getText().toString().equals("") && !mEndTimeTV.getText().toString().equals("")) {
                // Builds a seven-character string with bit 0 first; for example, a mask of 3
                // (Sunday and Monday) gives "1100000", which binaryToDecimal reads as 96.
                for (int i = 0; i < 7; i++) {//控制第几位
                    if ((mRepeat >> i & 1) != 0) {
                        week += "1";
                    } else {
                        week += "0";
                    }
                }

                // Every selected day gets the same packed start/end time; days that are not
                // selected are sent as 0.
                if ((mRepeat & (1 << 6)) != 0) {
                    detectTimeSat = DetectTimeFormat(mStartHour, mStartMinute, mEndHour, mEndMinute);
                }
                if ((mRepeat & (1 << 5)) != 0) {
                    detectTimeFri = DetectTimeFormat(mStartHour, mStartMinute, mEndHour, mEndMinute);
                }
                if ((mRepeat & (1 << 4)) != 0) {
                    detectTimeThu = DetectTimeFormat(mStartHour, mStartMinute, mEndHour, mEndMinute);
                }
                if ((mRepeat & (1 << 3)) != 0) {
                    detectTimeWed = DetectTimeFormat(mStartHour, mStartMinute, mEndHour, mEndMinute);
                }
                if ((mRepeat & (1 << 2)) != 0) {
                    detectTimeTue = DetectTimeFormat(mStartHour, mStartMinute, mEndHour, mEndMinute);
                }
                if ((mRepeat & (1 << 1)) != 0) {
                    detectTimeMon = DetectTimeFormat(mStartHour, mStartMinute, mEndHour, mEndMinute);
                }
                if ((mRepeat & (1 << 0)) != 0) {
                    detectTimeSun = DetectTimeFormat(mStartHour, mStartMinute, mEndHour, mEndMinute);
                }

                // The JSON is built by string concatenation: "enable" is written as true or false,
                // "area" is a literal null, and weekBitmap is the BigInteger value of the week
                // string.
                String jsonStr = "{\"cmdId\":518," + "\"enable\":" + mSwitch.isChecked() + ","
                        + "\"sensitivity\":" + mSelectedPir + ","
                        + "\"weekBitmap\":" + binaryToDecimal(week) + ","
                        + "\"area\": null,"
                        + "\"detectTimeSun\":" + detectTimeSun + ","
                        + "\"detectTimeMon\":" + detectTimeMon + ","
                        + "\"detectTimeTue\":" + detectTimeTue + ","
                        + "\"detectTimeWed\":" + detectTimeWed + ","
                        + "\"detectTimeThu\":" + detectTimeThu + ","
                        + "\"detectTimeFri\":" + detectTimeFri + ","
                        + "\"detectTimeSat\":" + detectTimeSat + "}";
                GLog.i("mtmt:" + jsonStr);

                GLog.i("mtmt:" + (int) mRepeat + " enable:" + mSwitch.isChecked() + " sensitivity:" + mSelectedPir + " weekBitmap:" + TimeUtil.getWeeklyInfo(DoorBellCatPirActivity.this, (byte) -1, mRepeat) + " week:" + week + " week10:" + binaryToDecimal(week) + " mHour:" + mStartHour + " mMin:" + mStartMinute + " mHour:" + mEndHour + "mMin:" + mEndMinute);
                // The reply arrives in cmdSuccess with cmdId 518, which shows a success or failure
                // toast and hides the loading view.
                DoorBellCatManager.getInstance().EasyCmd(jsonStr);
                mLoadingView.setVisibility(View.VISIBLE);

            } else {
                SystemUtil.toast(DoorBellCatPirActivity.this, R.string.no_time, 0);
            }
        }
    };

    /**
     * Parses a string of 0s and 1s as base 2; BigInteger throws NumberFormatException for an empty
     * string or any other character.
     */
    public static BigInteger binaryToDecimal(String binStr) {
        BigInteger bigInteger = new BigInteger(binStr, 2);
        return bigInteger;
    }
    private static int DetectTimeFormat(int mHour, int mMin, int mHour1, int mMin1) {
        // Each argument is printed as eight hex digits and only the last two are kept, so each one
        // gives a single byte. Example: (8, 0, 18, 30) gives "08", "00", "12" and "1e", so
        // "0800121e" parses to 134222366. Integer.parseInt throws if the first byte is 0x80 or
        // more.
        String result = String.format("%08x", mHour).substring(6, 8) + String.format("%08x", mMin).substring(6, 8) + String.format("%08x", mHour1).substring(6, 8) + String.format("%08x", mMin1).substring(6, 8);
        System.out.println(result + " decode:" + Integer.parseInt(result, 16));
        return Integer.parseInt(result, 16);
    }



    @Override
    public void loginSuccess() {
        // Callbacks are posted to the UI thread because they update views, whatever thread
        // delivers them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a new login the settings are read again, because the session may have been
                // closed while the screen was stopped.
                DoorBellCatManager.getInstance().EasyCmd(EasyCamCmd.ECformatCmd(517));
                mLoadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void loginFail(int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the loading view so the screen stays usable after a failed login, and
                // tells the user with a toast.
                mLoadingView.setVisibility(View.INVISIBLE);
                SystemUtil.toast(DoorBellCatPirActivity.this, getString(R.string.pppp_status_connect_failed), 0);
            }
        });
    }

    @Override
    public void cmdSuccess(final int cmdId, final int index, final JSONObject obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading view is hidden for every reply; a reply without "result" changes
                // nothing else.
                mLoadingView.setVisibility(View.INVISIBLE);
                int result;
                if (obj.has("result")) {
                    try {
                        result = obj.getInt("result");
                        switch (cmdId) {
                            case 517:
                                if (result == 0) {
                                    // The device reports "enable" as an integer, and only 1 turns
                                    // the switch on.
                                    mSwitch.setChecked(obj.getInt("enable") == 1);
                                    switch (obj.getInt("sensitivity")) {
                                        case 0:
                                            mSelectedPir = 0;
                                            mSceneTV.setText(getString(R.string.cat_sen_low));
                                            break;
                                        case 1:
                                            mSelectedPir = 1;
                                            mSceneTV.setText(getString(R.string.cat_sen_mid));
                                            break;
                                        case 2:
                                            mSelectedPir = 2;
                                            mSceneTV.setText(getString(R.string.cat_sen_high));
                                            break;
                                    }
                                    // Left-pads the binary form of weekBitmap with zeros to seven
                                    // characters. For example, 5 gives "101", four zeros are added
                                    // and the result is "0000101". A value wider than seven bits
                                    // is appended whole at i = 0.
                                    String msize = Integer.toBinaryString(obj.getInt("weekBitmap"));
                                    GLog.i("mtmt:content->" + msize);
                                    String  stutsBar = "";
                                    for (int i = 0; i < 7; i++) {
                                        if (i >= 7 - msize.length()) {
                                            stutsBar = stutsBar + msize;
                                            break;
                                        }
                                        stutsBar = stutsBar + "0";

                                    }
                                    // Character i sets or clears bit i of mRepeat, so "0000101"
                                    // sets bits 4 and 6. Clearing also masks off bit 7. Characters
                                    // past index 6 match no case and are only logged.
                                    for (int i = 0; i < stutsBar.length(); i++) {
                                        byte cr = (byte) (stutsBar.charAt(i) - '0');
                                        byte isOpen = 1;
                                        int detectTimeSun=0;
                                        int detectTimeMon=0;
                                        int detectTimeTue=0;
                                        int detectTimeWed=0;
                                        int detectTimeThu=0;
                                        int detectTimeFri=0;
                                        int detectTimeSat=0;
                                        switch (i) {
                                            case 0:
                                                mRepeat = (byte) ((cr == isOpen) ? (mRepeat | (1 << 0)) : (mRepeat & (0x7f & ~(1 << 0))));
                                                detectTimeSun=obj.getInt("detectTimeSun");
                                                // setData runs for every day whether its bit is set
                                                // or not, and each positive value overwrites the
                                                // times. The labels therefore show the last day,
                                                // from Sunday to Saturday, that carries a positive
                                                // time.
                                                setData(detectTimeSun);
                                                break;
                                            case 1:
                                                mRepeat = (byte) ((cr == isOpen) ? (mRepeat | (1 << 1)) : (mRepeat & (0x7f & ~(1 << 1))));
                                                detectTimeMon=obj.getInt("detectTimeMon");
                                                setData(detectTimeMon);
                                                break;
                                            case 2:
                                                mRepeat = (byte) ((cr == isOpen) ? (mRepeat | (1 << 2)) : (mRepeat & (0x7f & ~(1 << 2))));
                                                detectTimeTue=obj.getInt("detectTimeTue");
                                                setData(detectTimeTue);
                                                break;
                                            case 3:
                                                mRepeat = (byte) ((cr == isOpen) ? (mRepeat | (1 << 3)) : (mRepeat & (0x7f & ~(1 << 3))));
                                                detectTimeWed=obj.getInt("detectTimeWed");
                                                setData(detectTimeWed);
                                                break;
                                            case 4:
                                                mRepeat = (byte) ((cr == isOpen) ? (mRepeat | (1 << 4)) : (mRepeat & (0x7f & ~(1 << 4))));
                                                detectTimeThu=obj.getInt("detectTimeThu");
                                                setData(detectTimeThu);
                                                break;
                                            case 5:
                                                mRepeat = (byte) ((cr == isOpen) ? (mRepeat | (1 << 5)) : (mRepeat & (0x7f & ~(1 << 5))));
                                                detectTimeFri=obj.getInt("detectTimeFri");
                                                setData(detectTimeFri);
                                                break;
                                            case 6:
                                                mRepeat = (byte) ((cr == isOpen) ? (mRepeat | (1 << 6)) : (mRepeat & (0x7f & ~(1 << 6))));
                                                detectTimeSat=obj.getInt("detectTimeSat");
                                                setData(detectTimeSat);
                                                break;
                                        }
                                        GLog.i("mtmt:week->" + cr);
                                    }
                                    // The label is rebuilt once, after all seven bits have been
                                    // applied.
                                    mRepeatTV.setText(TimeUtil.getWeeklyInfo(DoorBellCatPirActivity.this, (byte) -1, mRepeat));
                                } else {

                                    SystemUtil.toast(DoorBellCatPirActivity.this, getString(R.string.failed), 0);

                                }
                                break;
                            case 518:
                                if (result == 0) {
                                    SystemUtil.toast(DoorBellCatPirActivity.this, R.string.successfully, 0);
                                }else {
                                    SystemUtil.toast(DoorBellCatPirActivity.this, R.string.failed, 0);
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        // A missing key or wrong type stops decoding at that point; fields already
                        // set from the reply keep their new values.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void cmdFail(final int cmdId, final int index, final JSONObject obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both commands show the same failure toast; the loading view is hidden first so
                // the screen does not stay blocked.
                mLoadingView.setVisibility(View.INVISIBLE);
                switch (cmdId) {
                    case 517:
                        SystemUtil.toast(DoorBellCatPirActivity.this, getString(R.string.failed), 0);
                        break;
                    case 518:
                        SystemUtil.toast(DoorBellCatPirActivity.this, R.string.failed, 0);
                        break;
                }

            }
        });
    }
}
