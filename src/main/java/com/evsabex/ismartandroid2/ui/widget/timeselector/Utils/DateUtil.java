package com.evsabex.ismartandroid2.ui.widget.timeselector.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between dates and strings with a pattern. A new SimpleDateFormat is made per call, so
 * no formatter is shared. Empty, null or unparsable input gives null from parse, and a null date
 * gives "" from format.
 */
public class DateUtil {
    public static Date parse(String date, String pattern) {

        if (TextUtil.isEmpty(date))
            return null;

        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            return format.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String format(Date date, String pattern) {
        return date != null ? new SimpleDateFormat(pattern).format(date) : "";
    }
}
