/*
 * Converts between UTC seconds and big-endian unsigned byte arrays, shifts HH:mm text and Date
 * values between time zones, and formats dates with a pattern. byteToTimeUTC reads bytes in the
 * same most-significant-first order that UTCTimeToByteArr writes them.
 */
package com.ixdelor.ismartandroid2.utils;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * @ClassName: TimeUtils
 * @Description: 时间工具类
 */
public class TimeUtils {
    public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

    /**
     * 二进制数据转时间长
     * 
     * @param arr
     * @return
     * @Description: 二进制数据转时间长
     */
    public static long byteToTimeUTC(byte[] arr) {
        // Treats each byte as unsigned (negative values plus 256) and shifts it in most
        // significant first, so {0x01, 0x00} gives 256. An empty array gives 0.
        long result = 0;
        for (int i = 0; i < arr.length; i++) {
            int tmp = arr[i] < 0 ? arr[i] + 256 : arr[i];
            result = result * 256 + tmp;
        }
        return result;
    }

    /**
     * utc时间转byte数组
     * 
     * @param utc
     * @return
     * @Description: utc时间转byte数组
     */
    public static byte[] UTCTimeToByteArr(long utc) {
        // Emits base-256 digits least significant first into a four-slot buffer, then reverses
        // them. The result has no leading zero bytes and is 1 to 4 bytes long: 256 gives {0x01,
        // 0x00}, and 0 gives {0x00}. Only values below 2^32 fit; larger values throw
        // ArrayIndexOutOfBoundsException.
        byte[] arr = new byte[4];
        int index = 0;
        while (true) {
            long temp = utc / 256;
            if (temp <= 0) {
                arr[index] = (byte) (utc % 256);
                index++;
                GLog.v("LZP", " " + arr[index - 1]);
                break;
            }
            arr[index] = (byte) (utc % 256);
            index++;
            utc = temp;
        }
        byte[] result = new byte[index];
        for (int i = 0; i < result.length; i++) {
            result[i] = arr[result.length - i - 1];
        }
        return result;
    }

    public static String getCurTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * Converts "HH:mm" from zone ti into the device zone using both zones' current offsets. A
     * null, empty or one-character ti, or one equal to the device zone, returns tm unchanged. Text
     * with no colon gives "". E.g. with ti at +8h and the device at +1h, "09:30" becomes 34200 -
     * 25200 = 9000 s, which is "02:30".
     */
    public static String getLocalTime(String ti, String tm) {
        String timeZoneId = getCurTimeZone();
        if (ti == null || ti.isEmpty() || ti.length() < 2
                || timeZoneId.equals(ti)) {
            return tm;
        }

        long utcTime = 0l;

        Time timeServer = new Time(ti);
        timeServer.setToNow();

        Time timeClient = new Time(timeZoneId);
        timeClient.setToNow();

        // compute diff in timezone between server/client
        String hourMin[] = tm.split(":");
        if (hourMin.length > 1) {
            utcTime = (Integer.parseInt(hourMin[0]) * 60 * 60)
                    + (Integer.parseInt(hourMin[1]) * 60);
            utcTime -= timeServer.gmtoff - timeClient.gmtoff;

            // Wraps the shifted seconds back into the 0 to 24 h range once, for shifts that cross
            // midnight.
            if (utcTime < 0l) { // below 0 midnight
                utcTime = 24 * 60 * 60 + utcTime;
            } else if (utcTime > 24 * 60 * 60) {
                utcTime = utcTime - 24 * 60 * 60;
            }

            int hour = (int) (utcTime / 3600);
            int min = (int) ((utcTime % 3600) / 60);

            String hh = String.format("%02d", hour);
            String mm = String.format("%02d", min);
            tm = hh + ":" + mm;
        } else {
            tm = "";
        }
        return tm;
    }

    /**
     * Shifts by the difference of raw offsets only, so daylight saving is not applied; e.g. going
     * from UTC to a +8h zone adds eight hours.
     */
    public static Date dateTransformBetweenTimeZone(Date date,
            TimeZone timeZoneFrom, TimeZone timeZoneTo) {
        Long timeStamp = date.getTime();
        timeStamp = timeStamp
                - timeZoneFrom.getRawOffset()
                + timeZoneTo.getRawOffset();
        return new Date(timeStamp);
    }

    // 格式化输出时间
    public static String getTime(Date date, String formate) {
        // Uses the default locale and time zone, with a new formatter on each call.
        return new SimpleDateFormat(formate).format(date);
    }
}
