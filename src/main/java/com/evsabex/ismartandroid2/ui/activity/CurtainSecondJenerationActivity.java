/*
 * Base activity that reads the device model and gateway from the launching Intent, builds one
 * Curtain per address part, and starts or stops their status updates as the activity resumes or
 * pauses. Subclasses share its fields and use isCurrentDevice to tell which motor a status came
 * from, and sendCurtainTimerCMD to send timer bytes to one motor. Two helpers turn a timer's
 * weekday byte into a label and an hour and minute into the next matching moment in epoch seconds.
 * Its own onSuccess and onFail do nothing, leaving status handling to subclasses.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.view.Window;

import com.ixdelor.ismartandroid2.device.Curtain;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.CurtainStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CurtainSecondJenerationActivity extends BaseActivity implements  DeviceListener<CurtainStatus> {
    protected Device deviceModel;
    iSmartApplication isapp;
    protected Curtain mCurtainOne;
    protected Curtain mCurtainTwo;
    /**
     * Motor addresses joined with '&'; part 0 is the first motor, part 1 the second.
     */
    protected String addressTemp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any content view is set, which subclasses do only after this onCreate
        // returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Extras must hold a serialized Device under deviceinfo and a gateway string, since both
        // are read without checks.
        Bundle extra = getIntent().getExtras();
        deviceModel = (Device) extra.getSerializable("deviceinfo");
        isapp=(iSmartApplication)getApplication();
        this.addressTemp = deviceModel.getAddr();
        String[] macs = addressTemp.split("&");
        mCurtainOne = new Curtain(macs[0],extra.getString("gateway"));
        mCurtainOne.setListener(this);
        // Only these two device types get a second motor, built from the second address part,
        // which must then be present.
        if (deviceModel.getDevicetype() == 63298 || deviceModel.getDevicetype() == 62786) {
            mCurtainTwo = new Curtain(macs[1], extra.getString("gateway"));
            mCurtainTwo.setListener(this);
        }
    }


    /**
     * Status updates run only while the activity is in the foreground; onResume starts them again
     * for each motor that exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mCurtainOne != null) {
            mCurtainOne.stopStatus();
        }
        if (mCurtainTwo != null) {
            mCurtainTwo.stopStatus();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCurtainOne != null) {
            mCurtainOne.startStatus();
        }
        if (mCurtainTwo != null) {
            mCurtainTwo.startStatus();
        }
    }

    /**
     * Any whichDevice other than FIRST_ELEC goes to the second motor, so callers must only pass
     * other values for double types.
     */
    protected void sendCurtainTimerCMD(int whichDevice, byte[] sendCmd) {
        if (whichDevice == CurtainJenerationActivity.FIRST_ELEC) {
            mCurtainOne.setCurtainTimmer(sendCmd);
        } else {
            mCurtainTwo.setCurtainTimmer(sendCmd);
        }
    }

    @Override
    public void onSuccess(CurtainStatus status) {

    }

    @Override
    public void onFail(CurtainStatus status) {

    }
    /**
     * Compares the status MAC case-insensitively with the first motor, then with the second if it
     * exists; the 0 and 1 returned match FIRST_ELEC and SECOND_ELEC.
     */
    protected int isCurrentDevice(CurtainStatus curtainRealStatus) {
        String addr = curtainRealStatus.getMac();
        if(mCurtainOne.getDeviceMac().equalsIgnoreCase(addr))
        {
            return 0;
        }
        else if(mCurtainTwo!=null&&mCurtainTwo.getDeviceMac().equalsIgnoreCase(addr))
        {
            return 1;
        }

        return -1;
    }


    /**
     * control 0x01 means a one-off timer; otherwise weekly is a bit mask where bit i selects
     * dateResId[i], bit 0 Sunday through bit 6 Saturday, and a zero mask gives an empty string.
     */
    protected String getWeeklyInfo(byte control, byte weekly) {
        String weelySetting = "";
        int[] dateResId = new int[]{R.string.sunday_temp,
                R.string.monday_temp, R.string.tuesday_temp,
                R.string.wednesday_temp, R.string.thursday_temp,
                R.string.friday_temp, R.string.saturday_temp};

        if (control == 0x01) {// 非周期
            return getResources().getString(R.string.once_timming);
        } else {
            // 周期
            GLog.v("RKV", "weekly:" + weekly + " " + (weekly & 0x41));
            GLog.v("RKV", "weekly:" + weekly + " " + (weekly & 0x3e));
            if (weekly != 0) {
                // Either all seven low bits are set or the signed byte is -1; both read as every
                // day.
                if ((weekly & 0x7f) == 0x7f || (weekly & 0xff) == 0xff) {
                    weelySetting = getResources().getString(R.string.everyday);
                    return weelySetting;
                } else if ((weekly & 0xff) == 0xbe || weekly == 0x3e) {
                    weelySetting = getResources().getString(R.string.working_day);
                    return weelySetting;
                } else {
                    // Other masks list each set day followed by a space: 0x05 sets bits 0 and 2
                    // and yields the Sunday then Tuesday strings.
                    for (int i = 0; i < 7; i++) {
                        if ((((weekly >> i) & 0x01)) != 0) {
                            weelySetting += (getResources().getString(dateResId[i]) + " ");
                        }
                    }
                }
            }
        }
        return weelySetting;
    }

    /**
     * Builds today's date at hour:minute:00 in the default time zone, moves it a day ahead if that
     * moment has passed, and returns epoch seconds. At 14:00, 9 and 30 gives tomorrow 09:30, while
     * 18 and 0 gives today 18:00.
     */
    protected long getZeroZoneTime(int hour, int minute) {
        long currentTimeUTC = System.currentTimeMillis();
        GLog.v("RKV", "currentTimeUTC" + currentTimeUTC);
        GLog.v("RKV", "minus" + minute);
        Date date = new Date(currentTimeUTC);
        GregorianCalendar cl = new GregorianCalendar();
        cl.setTime(date);
        // The date comes from the current moment, with the seconds field set to 0.
        GregorianCalendar clTemp = new GregorianCalendar(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH), hour, minute, 0);

        GLog.v("RKV", "cl " + cl.get(Calendar.YEAR) + " " + cl.get(Calendar.MONTH) + " " + cl.get(Calendar.DAY_OF_MONTH) + " " + cl.get(Calendar.HOUR_OF_DAY) + " " + cl.get(Calendar.MINUTE) + " " + cl.get(Calendar.SECOND));
        GLog.v("RKV", "clTemp " + clTemp.get(Calendar.YEAR) + " " + clTemp.get(Calendar.MONTH) + " " + clTemp.get(Calendar.DAY_OF_MONTH) + " " + clTemp.get(Calendar.HOUR_OF_DAY) + " " + clTemp.get(Calendar.MINUTE) + " " + clTemp.get(Calendar.SECOND));

        // Same instant as currentTimeUTC; it is the "now" for the comparison below.
        long currentTimeGMT = cl.getTime().getTime();
        Date dateTemp = new Date();
        dateTemp.setDate(clTemp.getTime().getDate());
        GLog.v("RKV", "data " + date.getYear() + " " + date.getMonth() + " " + date.getDay() + " " + date.getHours() + " " + date.getMinutes() + " " + "0");
        GLog.v("RKV", "dateTemp " + dateTemp.getYear() + " " + dateTemp.getMonth() + " " + dateTemp.getDay() + " " + dateTemp.getHours() + " " + dateTemp.getMinutes() + " " + "0");

        long answer = clTemp.getTime().getTime();

        GLog.v("RKV", "currentTimeGMT:" + currentTimeGMT + " answer:" + answer);
        // a time already passed today is moved to the next day
        if (answer < currentTimeGMT) {
            answer = answer + 24 * 60 * 60 * 1000;
        }
        // Dividing by 1000 turns milliseconds into whole seconds.
        return answer / 1000;
    }
}
