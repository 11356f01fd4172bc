/*
 * Date and time helpers for schedules and server timestamps. They format dates with a pattern and
 * a time zone, turn a weekday bitmask into localized text, find the next occurrence of an hour and
 * minute as Unix seconds, zero-pad HH:mm text, and convert between Date and a five-element [year,
 * month 1-12, day, hour, minute] array. dataToIntArryTime writes the same array layout that
 * intArryToDate reads. dataToStringByFormat and parseTimeByTimeZone both return the fixed text
 * "1970-01-01 00:00" for a null Date.
 */
package com.ixdelor.ismartandroid2.utils;

import android.content.Context;

import com.evsabex.ismartandroid2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /**
    *
    * @param date
    *            date
    * @param strFormat
    *            format
    * @return time string
    */
    public static String formatDate(Date date, String strFormat) {
        // Builds a new SimpleDateFormat on every call, in the default locale and time zone. An
        // invalid pattern throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat, Locale.getDefault());
        return sdf.format(date);
    }
    
    /**
     * Bit i of week selects week_int[i], with bit 0 as Sunday and bit 6 as Saturday. A one-time
     * type or an empty mask gives the once text. A mask whose low seven bits are all set gives the
     * everyday text.
     */
    public static String getWeeklyInfo(Context context, byte timming_type, byte week){
        String text = "";
        int[] week_int = { R.string.sunday_temp, R.string.monday_temp, R.string.tuesday_temp,
                R.string.wednesday_temp, R.string.thursday_temp, R.string.friday_temp,
                R.string.saturday_temp };
        if (timming_type == 1 || week == 0){
            return context.getResources().getString(R.string.once_timming);
        }else if (week == 0){
            return "";
        }else if ((week & 0x7F) == 0x7F || (week & 0xFF) == 0xFF){
            text = context.getResources().getString(R.string.everyday);
        }else if ((week & 0xFF) == 0xbe || week == 0x3e){
            text = context.getResources().getString(R.string.working_day);
        }else {
            // Otherwise lists each selected day Sunday first, each followed by a space, so 0x05
            // gives the Sunday and Tuesday texts. Bit 7 is never listed.
            for (int i = 0; i < 7; i++) {
                int flag = 1;
                if (((week >> i) & flag) != 0) {
                    text = text + context.getResources().getString(week_int[i]) + " ";
                }
            }
        }

        return text;
    }

    /**
     * Returns the next occurrence of hour:minus in the default time zone as Unix seconds. If
     * today's time at that hour and minute is earlier than now, 24 hours are added; e.g. called at
     * 20:00 for 08:30, the result is tomorrow's 08:30. Only clTemp feeds the result; dateTemp and
     * data are used only for logging.
     */
    public static long getZeroZoneTime(int hour, int minus){
        GLog.v("LZP","hour:" + hour + " minus:" + minus);
        long currentTimeMillis = System.currentTimeMillis();
        GLog.v("LZP","currentTimeUTC" + currentTimeMillis);

        Date data = new Date(currentTimeMillis);
        GregorianCalendar cl = new GregorianCalendar();
        cl.setTime(data);
        GregorianCalendar clTemp = new GregorianCalendar(cl.get(Calendar.YEAR),cl.get(Calendar.MONTH),cl.get(Calendar.DAY_OF_MONTH),hour,minus,0);
        GLog.v("LZP","cl " + cl.get(Calendar.YEAR) + " " + cl.get(Calendar.MONTH) + " " + cl.get(Calendar.DAY_OF_MONTH) + " " + cl.get(Calendar.HOUR_OF_DAY) + " " + cl.get(Calendar.MINUTE) + " " + cl.get(Calendar.SECOND));
        GLog.v("LZP","clTemp " + clTemp.get(Calendar.YEAR) + " " + clTemp.get(Calendar.MONTH) + " " + clTemp.get(Calendar.DAY_OF_MONTH) + " " + clTemp.get(Calendar.HOUR_OF_DAY) + " " + clTemp.get(Calendar.MINUTE) + " " + clTemp.get(Calendar.SECOND));
        Date dateTemp = new Date();
        dateTemp.setDate(clTemp.getTime().getDate());
        dateTemp.setHours(hour);
        dateTemp.setMinutes(minus);
        GLog.v("LZP","data " + data.getYear() + " " + data.getMonth() + " " + data.getDay() + " " + data.getHours() + " " + data.getMinutes() + " " + 0);
        GLog.v("LZP","dateTemp " + dateTemp.getYear() + " " + dateTemp.getMonth() + " " + dateTemp.getDay() + " " + dateTemp.getHours() + " " + dateTemp.getMinutes() + " " + 0);

        long answerGmt = clTemp.getTime().getTime();
        GLog.v("LZP","currentTimeGMT:" + currentTimeMillis + " answer:"+answerGmt);
        if (answerGmt < currentTimeMillis) {
            answerGmt += 24 * 60 * 60 * 1000;
        }

        GLog.v("LZP","answerGMT/1000" + answerGmt/1000);

        return answerGmt/1000;
    }

    /**
     *时间转换
     * @param hour
     * @param minus
     * @return
     */
    public static String timeConversion(int hour, int minus){
        // Pads each part with a leading zero when it is below 10, so (7, 5) gives "07:05" and (13,
        // 45) gives "13:45".
        String convertHour;
        String convertMin;

        if(hour / 10 == 0){
            if(minus / 10 == 0){
                convertHour = "0"+Integer.toString(hour);
                convertMin = "0"+Integer.toString(minus);
                return convertHour+":"+convertMin;
            }else {
                convertHour = "0"+Integer.toString(hour);
                convertMin = Integer.toString(minus);
                return convertHour+":"+convertMin;
            }
        }else{
            if(minus / 10 == 0){
                convertHour = Integer.toString(hour);
                convertMin = "0"+Integer.toString(minus);
                return convertHour+":"+convertMin;
            }else {
                convertHour = Integer.toString(hour);
                convertMin = Integer.toString(minus);
                return convertHour+":"+convertMin;
            }
        }

    }

    /**
     * date对象转化为数组
     * @param intArry 为int[5]
     * 五个数据分别对应：
     * year
     * month1-12
     * day
     * hour0-23
     * minute:00-59
     */
    public static void dataToIntArryTime(Date date, int intArry[]){
        // Fills the caller's array in place using the default time zone. A null date, a null
        // array, or an array whose length is not 5 leaves it untouched. Calendar months are
        // 0-based, hence the +1.
        if (date != null) {
            if (intArry != null
                    && intArry.length == 5) {
                Calendar clanCalendar = Calendar.getInstance();
                clanCalendar.setTime(date);

                intArry[0] = clanCalendar.get(Calendar.YEAR);
                intArry[1] = clanCalendar.get(Calendar.MONTH) + 1;
                intArry[2] = clanCalendar.get(Calendar.DAY_OF_MONTH);
                intArry[3] = clanCalendar.get(Calendar.HOUR_OF_DAY);
                intArry[4] = clanCalendar.get(Calendar.MINUTE);
            }
        }
    }

    /**
     * 数组转化为date对象
     * @param intArry
     * @return
     */
    public static Date intArryToDate(int intArry[], String timeZoneId){
        // Returns null unless the array holds exactly five values.
        Date date = null;

        if (intArry != null
                && intArry.length == 5) {
            Calendar clanCalendar = Calendar.getInstance();
            // The month is stored 0-based, hence the -1. Seconds and milliseconds are not set, so
            // they keep their values from the moment Calendar.getInstance ran. The zone is changed
            // before getTime computes the instant, so the fields are read as wall-clock time in
            // timeZoneId; an unknown ID falls back to GMT.
            clanCalendar.set(intArry[0], intArry[1] -1,
                    intArry[2], intArry[3], intArry[4]);
            clanCalendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            date = clanCalendar.getTime();
            GLog.i("TimeUtil", "date:" + date.toString());
        }

        return date;
    }

    /**
     * 服务器时间转化为服务器时间用字符串表现方式
     * @param date
     * @param timeZoneId
     * @param dataFormat
     * @return
     */
    public static String parseTimeByTimeZone(Date date, String timeZoneId, String dataFormat) {
        // Formats in timeZoneId rather than the device zone; an unknown ID falls back to GMT.
        String curTime2;
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
            sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            curTime2 = sdf.format(date);
            GLog.i("TimeUtil", "curTime2:" + curTime2);
        }else{
            curTime2 = "1970-01-01 00:00";
        }

        return curTime2;
    }

    /**
     * 服务器时间转化为date对象
     * @param sdate
     * @return
     */
    public static Date parseTime(String sdate) {
        // Parses the layout that Date.toString produces: weekday, month name, day, time, zone
        // abbreviation and year. Locale.US keeps the English names working whatever the device
        // language is. The zone in the text decides the instant, with UTC only the default. Text
        // that does not match is logged and gives null.
        SimpleDateFormat df1 = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        df1.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date servTime = null;
        try {
            servTime = df1.parse(sdate);
            GLog.i("TimeUtil", "date:" + servTime.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return servTime;
    }

    /**
     *date对象转化为特定格式时间字符串，参照当地时区
     * @param date
     * @param dataFormat
     * @return
     */
    public static String dataToStringByFormat(Date date, String dataFormat){
        // Same as parseTimeByTimeZone, but always in the device's default zone.
        String text = "1970-01-01 00:00";

        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
            sdf.setTimeZone(TimeZone.getDefault());
            String curTime1 = sdf.format(date);
            GLog.i("TimeUtil", "curTime1:" + curTime1);

            text = curTime1;
        }

        return text;
    }

}
