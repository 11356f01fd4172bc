package com.ixdelor.sdk.voicecontrol;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SwitchNumber {
    /**
     * 零, ○ and Ｏ are in the class, so "一零五" is matched as one run.
     */
    private static final Pattern NUMERAL = Pattern.compile("[一二三四五六七八九壹贰叁肆伍陆柒捌玖十百千拾佰仟万亿○Ｏ零]+");

    /**
     * The text with each run of Chinese numerals replaced by its Arabic digits.
     */
    public static String chineseNumberToNumber(String text) {
        Matcher m = NUMERAL.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Each whole run is converted at once, so "二十三" becomes 23, not 2103. Digits hold no $
            // or backslash, so no replacement escaping is needed.
            m.appendReplacement(sb, String.valueOf(VoiceUtil.cnNumericToArabic(m.group(), false)));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
