/*
 * Static check that a string is null or has no characters.
 */
package com.evsabex.ismartandroid2.ui.widget.timeselector.Utils;

public class TextUtil {

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
