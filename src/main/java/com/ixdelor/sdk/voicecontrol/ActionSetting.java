/*
 * Holds ordered tables that map spoken-command regular expressions to integer action codes, one
 * for Chinese and one for English, and merges the chosen table with the channel-name table from
 * ChannelSetting. getActions builds a new LinkedHashMap on each call, so entries keep their
 * insertion order: action patterns first, then channel names. Codes are either small numbers or
 * built as (x << 8) + 3 or (x << 8) + 4, which puts x in the second byte and 3 or 4 in the low
 * byte.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionSetting {
    /**
     * Patterns overlap, so one message can match several keys, and the LinkedHashMap keeps this
     * listing order for anyone iterating the result of getActions. Worked value: (0xc4 << 8) +
     * 0x03 = 196 * 256 + 3 = 50179.
     */
    private static final Map<String, Integer> ACTIONS_CN = new LinkedHashMap<String, Integer>() {
        private static final long serialVersionUID = 2672348697412559451L;

        {
            // [^开] needs one character before 关 or 熄 that is not 开, so this pattern does not match
            // when 关 is the first character of the message.
            put(".*[^开][关熄].*", 2);
            put(".*锁[死门好上].*", 2);
            // [^关] needs a character after 开, so a message ending in 开 does not match this
            // pattern.
            put(".*开[^关].*", (1));
            put(".*摇头.*", 301);
            put(".*撤防.*", (2));
            put(".*设防.*", (1));
            put(".*最亮.*", (0xff << 8) + 0x03);
            put(".*最暗.*", (0xfe << 8) + 0x03);
            put(".*停.*", (3));
            put(".*(自然).*", (0xc5 << 8) + 0x03);
            put(".*(随机|自由).*", (0x00 << 8) + 0x04);
            put(".*([调变]亮|亮.*点).*", (0xfd << 8) + 0x03);
            put(".*([调变]暗|暗.*点).*", (0xfc << 8) + 0x03);
            put(".*((改变.*颜色)|(颜色.*改变)).*", (0xfb << 8) + 0x03);
            put(".*粉.*", (0xfa << 8) + 0x03);
            put(".*紫.*", (0xf0 << 8) + 0x03);
            put(".*黄.*", (0xc0 << 8) + 0x03);
            put(".*白.*", (0xc1 << 8) + 0x03);
            put(".*蓝.*", (0xc2 << 8) + 0x03);
            put(".*绿.*", (0xc3 << 8) + 0x03);
            put(".*红.*", (0xc4 << 8) + 0x03);
            // Each digit entry maps to the number it contains, so a message containing "26"
            // matches the key whose value is 26.
            put(".*30.*", 30);
            put(".*29.*", 29);
            put(".*28.*", 28);
            put(".*27.*", 27);
            put(".*26.*", 26);
            put(".*25.*", 25);
            put(".*24.*", 24);
            put(".*23.*", 23);
            put(".*22.*", 22);
            put(".*21.*", 21);
            put(".*20.*", 20);
            put(".*19.*", 19);
            put(".*18.*", 18);
            put(".*17.*", 17);
            put(".*16.*", 16);
            put(".*静音.*", (101));
            // 上 maps to 3, the same code as 停 above, and 下 maps to 5; the code alone does not tell
            // these apart.
            put(".*[向往调]上.*", (3));
            put(".*[向往调]下.*", (5));
        }
    };

    private static final Map<String, Integer> ACTIONS_EN = new LinkedHashMap<String, Integer>() {
        private static final long serialVersionUID = 2672348697412559451L;

        {
            // \s requires whitespace before the word, so "close", "open", "off" or "on" at the
            // very start of a message does not match these four patterns.
            put(".*\\sclose.*", 2);
            put(".*\\sopen.*", (1));
            put(".*\\soff.*", (2));
            put(".*\\son.*", (1));
            put(".*shack.*", 301);
            put(".*remove.*", (2));
            put(".*set up.*", (1));
            put(".*brightest.*", (0xff << 8) + 0x03);
            put(".*darkest.*", (0xfe << 8) + 0x03);
            put(".*stop.*", (3));
            put(".*(natural).*", (0xc5 << 8) + 0x03);
            put(".*(free|random).*", (0x00 << 8) + 0x04);
            put(".*brighter.*", (0xfd << 8) + 0x03);
            put(".*dim.*", (0xfc << 8) + 0x03);
            put(".*change color.*", (0xfb << 8) + 0x03);
            put(".*pink.*", (0xfa << 8) + 0x03);
            put(".*purple.*", (0xf0 << 8) + 0x03);
            put(".*yellow.*", (0xc0 << 8) + 0x03);
            put(".*white.*", (0xc1 << 8) + 0x03);
            put(".*blue.*", (0xc2 << 8) + 0x03);
            put(".*green.*", (0xc3 << 8) + 0x03);
            put(".*red.*", (0xc4 << 8) + 0x03);
            // Compound numbers come before plain "twenty", which also matches them, so iteration
            // reaches "twenty nine" ahead of "twenty".
            put(".*thirty.*", 30);
            put(".*twenty nine.*", 29);
            put(".*twenty eight.*", 28);
            put(".*twenty seven.*", 27);
            put(".*twenty six.*", 26);
            put(".*twenty five.*", 25);
            put(".*twenty four.*", 24);
            put(".*twenty three.*", 23);
            put(".*twenty two.*", 22);
            put(".*twenty one.*", 21);
            put(".*twenty.*", 20);
            put(".*nineteen.*", 19);
            put(".*eighteen.*", 18);
            put(".*seventeen.*", 17);
            put(".*sixteen.*", 16);
            put(".*mute.*", (101));
            put(".*up.*", 3);
            put(".*down.*", 5);
        }

    };


    /**
     * Any language code other than LAN_CN falls back to the English table.
     */
    private static Map<String, Integer> getActionTable(int lan) {
        Map<String, Integer> actions = null;
        switch (lan) {
            case VoiceControl.LAN_CN:
                actions = ACTIONS_CN;
                break;
            case VoiceControl.LAN_EN:
                actions = ACTIONS_EN;
                break;
            default:
                actions = ACTIONS_EN;
                break;
        }
        return actions;
    }


    public static Map<String, Integer> getActions(int lan) {
        // A fresh map per call, so callers can change the result without touching the static
        // tables; a channel key equal to a pattern key would overwrite that value but keep its
        // earlier position.
        Map<String, Integer> actions = new LinkedHashMap<String, Integer>();
        actions.putAll(getActionTable(lan));
        actions.putAll(ChannelSetting.getActions(lan));
        return actions;
    }
}
