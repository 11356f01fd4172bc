package com.ixdelor.ismartandroid2.utils;

import android.content.Context;

public class ConvertUtil {

    public static int dip2px(Context context, int dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNumber(String str) {
        return NumberUtil.isNumber(str);
    }

    /**
     * Two upper-case hex digits per byte, no separators.
     */
    public static String bytesToHexString(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    public static String byteArrayToHexString(byte[] b) {
        return bytesToHexString(b);
    }

    /**
     * Four big-endian bytes as an unsigned value.
     */
    public static long byteToInt2(byte[] b) {
        return ConvertUtils.byteToInt2(b) & 0xffffffffL;
    }
}
