/*
 * Turns Chinese numerals into an int. digit and unit classify each character; cnNumericToArabic
 * reads the text either digit by digit or as digits scaled by units.
 */
package com.ixdelor.sdk.voicecontrol;

public class VoiceUtil {
    private static final String DIGITS = "零一二三四五六七八九";
    private static final String DIGITS_UPPER = "○壹贰叁肆伍陆柒捌玖";

    private static int digit(char c) {
        // The full-width letter O is read as zero as well.
        if (c == 'Ｏ') {
            return 0;
        }
        int d = DIGITS.indexOf(c);
        // -1 for anything that is not a digit, units included.
        return d >= 0 ? d : DIGITS_UPPER.indexOf(c);
    }

    private static int unit(char c) {
        switch (c) {
            case '十':
            case '拾':
                return 10;
            case '百':
            case '佰':
                return 100;
            case '千':
            case '仟':
                return 1000;
            case '万':
                return 10000;
            case '亿':
                return 100000000;
            default:
                return 0;
        }
    }

    /**
     * A Chinese numeral as an int: "二十三" gives 23, "十五" 15, "一万零五" 10005. Without units,
     * or when digitByDigit is set, each numeral is one digit: "一二三" gives 123. Other characters
     * are skipped.
     */
    public static int cnNumericToArabic(String cn, boolean digitByDigit) {
        boolean hasUnit = false;
        for (int i = 0; i < cn.length(); i++) {
            hasUnit |= unit(cn.charAt(i)) > 0;
        }
        int total = 0;
        // "一二三" has no unit, so the total runs 1, 12, 123.
        if (digitByDigit || !hasUnit) {
            for (int i = 0; i < cn.length(); i++) {
                int d = digit(cn.charAt(i));
                if (d >= 0) {
                    total = total * 10 + d;
                }
            }
            return total;
        }
        int section = 0;
        int number = 0;
        for (int i = 0; i < cn.length(); i++) {
            char c = cn.charAt(i);
            int d = digit(c);
            int u = unit(c);
            if (d >= 0) {
                // 万 and 亿 close everything read so far: in "一万零五", 万 makes total 10000, then 零 and
                // 五 leave number 5, giving 10005.
                number = d;
            } else if (u >= 10000) {
                total += (section + number) * u;
                section = 0;
                number = 0;
            } else if (u > 0) {
                // A unit with no digit before it counts as one: "十五" gives section 10 plus number
                // 5, and "二十三" gives 20 plus 3.
                section += (number == 0 ? 1 : number) * u;
                number = 0;
            }
        }
        // The sum is int arithmetic, so values past Integer.MAX_VALUE wrap around.
        return total + section + number;
    }
}
