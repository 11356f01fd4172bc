/*
 * Base screen for curtain and window-sliding devices that holds up to two device channels and
 * offers helpers for timer commands and timer display. onCreate splits the device address at "&",
 * builds the first channel from the model or the first part, and for two device types builds a
 * second Curtain from the second part. Status polling for both channels starts in onResume and
 * stops in onPause. Subclasses use isCurrentDevice to route a Status to channel 0 or 1,
 * sendCurtainTimerCMD to send a timer to one channel, and getWeeklyInfo and getZeroZoneTime to
 * display and compute timer times.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;

import com.ixdelor.ismartandroid2.device.Curtain;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.WindowSliding;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

import java.util.Date;
import java.util.GregorianCalendar;

public class CurtainDeviceActivity extends BaseActivity {

    protected IDevice deviceOne;

    protected IDevice deviceTwo;

    protected Device deviceModel;

    /**
     * Raw device address, which may hold two channel addresses separated by "&".
     */
    protected String addressTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        deviceModel = (Device) data.getSerializable("deviceinfo");
        String gwMac = data.getString("gateway");
        addressTemp = deviceModel.getAddr();

        String[] tempAddr = addressTemp.split("&");

        // These two rctype values are built through DeviceFactory from the whole model; any other
        // type becomes a Curtain on the first address part.
        if (deviceModel.getRctype().equals("ChainWindowSlidingDev_v1") || deviceModel.getRctype().equals("TransWindowSlidingDev_v1")) {
            deviceOne = DeviceFactory.buildDevice(deviceModel, gwMac);

        } else {
            deviceOne = new Curtain(tempAddr[0], data.getString("gateway"));
        }
        if (deviceModel.getDevicetype() == 63298 || deviceModel.getDevicetype() == 62786) {// 0xF742 / 0xF542：第二路地址在 & 之后

            // Relies on the address containing "&", since tempAddr[1] is the part after it.
            deviceTwo = new Curtain(tempAddr[1], data.getString("gateway"));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Either channel may be null, so each one is checked before starting or stopping status.
        if (deviceOne != null)
            deviceOne.startStatus();
        if (deviceTwo != null)
            deviceTwo.startStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (deviceOne != null)
            deviceOne.stopStatus();
        if (deviceTwo != null)
            deviceTwo.stopStatus();
    }

    /**
     * index 0 targets deviceOne as a Curtain or WindowSliding; any other index targets deviceTwo,
     * and only when it is a Curtain.
     */
    protected void sendCurtainTimerCMD(int index, byte[] timer) {
        if (index == 0) {
            if (deviceOne instanceof Curtain) {
                ((Curtain) deviceOne).setCurtainTimmer(timer);
            } else if (deviceOne instanceof WindowSliding) {
                ((WindowSliding) deviceOne).setCurtainTimmer(timer);
            }
        } else {
            if (deviceTwo != null) {
                if (deviceTwo instanceof Curtain) {
                    ((Curtain) deviceTwo).setCurtainTimmer(timer);
                }
            }
        }
    }

    /**
     * Matches the Status MAC case-insensitively and checks deviceOne first: returns 0 for
     * deviceOne, 1 for deviceTwo, and -1 when neither matches.
     */
    protected int isCurrentDevice(Status status) {
        String mac = status.getMac();
        if (deviceOne instanceof Curtain) {
            if (((Curtain) deviceOne).getDeviceMac().equalsIgnoreCase(mac)) {

                return 0;
            }
        } else if (deviceOne instanceof WindowSliding) {
            if (((WindowSliding) deviceOne).getDeviceMac().equalsIgnoreCase(mac)) {

                return 0;
            }
        }
        if (deviceTwo != null) {
            if (deviceTwo instanceof Curtain) {
                if (((Curtain) deviceTwo).getDeviceMac().equalsIgnoreCase(mac)) {
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * repeat 1 means a one-shot timer; otherwise weekly is a day bitmask whose bits 0 to 6 map to
     * weekTitle, Sunday to Saturday.
     */
    protected String getWeeklyInfo(byte repeat, byte weekly) {
        String answer = "";
        int[] weekTitle = {R.string.sunday_temp, R.string.monday_temp, R.string.tuesday_temp, R.string.wednesday_temp, R.string.thursday_temp,
                R.string.friday_temp, R.string.saturday_temp};

        if (repeat == 1) {
            answer = getResources().getString(R.string.once_timming);

        } else {
            GLog.v("CURTAIN", "weekly:" + weekly + " " + (weekly & 0x41));
            GLog.v("CURTAIN", "weekly:" + weekly + " " + (weekly & 0x3E));
            if (weekly == 0) {
                answer = "";
            } else if ((weekly & 0x7F) == 0x7F || (weekly & 0xFF) == 0xff) {
                answer = getResources().getString(R.string.everyday);
            } else if ((weekly & 0xFF) == 0xBE || weekly == 0x3E) {
                answer = getResources().getString(R.string.working_day);// 工作日
            } else {
                // Any other mask lists each set day, each followed by a space; for example 0x05
                // gives Sunday and Tuesday.
                for (int i = 0; i < 7; i++) {
                    if (((weekly >> i) & 1) != 0) {
                        answer += getResources().getString(weekTitle[i]) + " ";

                    }
                }
            }
        }
        return answer;
    }

    /**
     * Returns the epoch seconds of the next hour:minus in local time: today's time if it is not
     * yet past, otherwise the same time tomorrow; at 18:00, a request for 07:30 yields tomorrow at
     * 07:30.
     */
    protected long getZeroZoneTime(int hour, int minus) {
        // 获取当前 格林威治时间
        long currentTimeUTC = System.currentTimeMillis();
        GLog.v("CURTAIN", "currentTimeUTC" + currentTimeUTC);
        GLog.v("CURTAIN", "minus" + minus);
        // 获取当前时间
        Date d = new Date(currentTimeUTC);
        GregorianCalendar cl = new GregorianCalendar();
        cl.setTime(d);
        // Seconds are set to 0, so only hour and minus set the target time.
        GregorianCalendar clTemp = new GregorianCalendar(cl.get(GregorianCalendar.YEAR), cl.get(GregorianCalendar.MONTH),
                cl.get(GregorianCalendar.DAY_OF_MONTH), hour, minus, 0);
        GLog.v("CURTAIN", "cl " + cl.get(GregorianCalendar.YEAR) + " " + cl.get(GregorianCalendar.MONTH) + " " + cl.get(GregorianCalendar.DAY_OF_MONTH)
                + " " + cl.get(GregorianCalendar.HOUR_OF_DAY) + " " + cl.get(GregorianCalendar.MINUTE) + " " + cl.get(GregorianCalendar.SECOND));
        GLog.v("CURTAIN", "clTemp " + clTemp.get(GregorianCalendar.YEAR) + " " + clTemp.get(GregorianCalendar.MONTH) + " "
                + clTemp.get(GregorianCalendar.DAY_OF_MONTH) + " " + clTemp.get(GregorianCalendar.HOUR_OF_DAY) + " "
                + clTemp.get(GregorianCalendar.MINUTE) + " " + clTemp.get(GregorianCalendar.SECOND));
        currentTimeUTC = cl.getTime().getTime();
        Date dataTemp = new Date();
        dataTemp.setDate(clTemp.getTime().getDate());
        GLog.v("CURTAIN", "data " + d.getYear() + " " + d.getMonth() + " " + d.getDay() + " " + d.getHours() + " " + d.getMinutes() + " 0");
        GLog.v("CURTAIN",
                "dateTemp " + dataTemp.getYear() + " " + dataTemp.getMonth() + " " + dataTemp.getDay() + " " + dataTemp.getHours() + " "
                        + dataTemp.getMinutes() + " 0");

        long answer = clTemp.getTime().getTime();// 当天的时间戳

        GLog.v("CURTAIN", "currentTimeGMT:" + currentTimeUTC + " answer:" + answer);
        // A target equal to now stays today; only an earlier one moves to the next day.
        if (answer < currentTimeUTC)
            answer += 24 * 60 * 60 * 1000;
        // Divides by 1000 to turn milliseconds into seconds.
        return answer / 1000;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
