package com.ixdelor.ismartandroid2.utils;

public class NumberUtil {

    /**
     * True when the text is one or more digits.
     */
    public static boolean isNumber(String str) {
        // Null and the empty string give false; signs, spaces and decimal points are not digits.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * Drops the scheme and host (with port) of a URL, leaving its path: "http://1.2.3.4:80/a/b.jpg"
     * gives "/a/b.jpg".
     */
    public static String removeIpAdd(String url) {
        // Only a leading scheme is matched, so a URL without one is returned unchanged.
        return url.replaceFirst("^[A-Za-z]+://[^/]*", "");
    }
}
