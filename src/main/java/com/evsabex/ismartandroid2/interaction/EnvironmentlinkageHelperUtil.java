/*
 * Maps environment-linkage sensor schemes and comparison keywords to list positions and to display
 * strings from resource arrays. The positions and the array indexes follow the same order, so a
 * value's position also picks its display string, and an unknown value gives -1 or an empty
 * string.
 */
package com.evsabex.ismartandroid2.interaction;

import android.content.Context;

import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 环境联动帮助类
 */

public class EnvironmentlinkageHelperUtil {

    /**
     * 温度，湿度，光敏
     */
    public static final int SCHEME_TEMPERATURE = 1, SCHEME_HUMIDITY = 2, SCHEME_LUX = 3;
    /**
     * 环境联动比较逻辑
     */
    public static final String isGt = "isGt", isGtEq = "isGtEq", isLt = "isLt", isLtEq = "isLtEq", between = "between", isEq = "isEq", isUnEq = "isUnEq";
    public static final List<Integer> schemeList = new ArrayList<Integer>() {
        {
            add(SCHEME_TEMPERATURE);
            add(SCHEME_HUMIDITY);
            add(SCHEME_LUX);
        }
    };
    /**
     * isUnEq is not in this list, so it has no position.
     */
    public static final List<String> logicList = new ArrayList<String>() {
        {
            add(isGt);
            add(isGtEq);
            add(isLt);
            add(isLtEq);
            add(between);
            add(isEq);
        }
    };

    /**
     * 根据值返回所处列表的位置
     */
    public static int getSchemePosition(int scheme) {
        for (int i = 0; i < schemeList.size(); i++) {
            if (scheme == schemeList.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据值返回所处列表的位置
     */
    public static int getLogicPosition(String logic) {
        // Example: getLogicPosition("isLtEq") returns 3, matching data[3] in getLogicStr, and
        // getLogicPosition("isUnEq") returns -1.
        for (int i = 0; i < logicList.size(); i++) {
            if (logicList.get(i).equals(logic)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据值返回相对于的字符串显示，（资源中字符串与值要一一对应）
     */
    public static String getSchemeStr(int scheme, Context context) {
        String str = "";
        String[] data = context.getResources().getStringArray(R.array.environment_schemm);
        // The R.array.environment_schemm entries must be ordered temperature, humidity, lux; other
        // values give an empty string.
        switch (scheme) {
            case SCHEME_TEMPERATURE:
                str = data[0];
                break;
            case SCHEME_HUMIDITY:
                str = data[1];
                break;
            case SCHEME_LUX:
                str = data[2];
                break;
        }
        return str;
    }

    /**
     * 根据值返回相对于的字符串显示，（资源中字符串与值要一一对应）
     */
    public static String getLogicStr(String logic, Context context) {
        String str = "";
        String[] data = context.getResources().getStringArray(R.array.environment_logic);
        // A switch on a String throws on null, so logic must not be null.
        switch (logic) {
            case isGt:
                str = data[0];
                break;
            case isGtEq:
                str = data[1];
                break;
            case isLt:
                str = data[2];
                break;
            case isLtEq:
                str = data[3];
                break;
            case between:
                str = data[4];
                break;
            case isEq:
                str = data[5];
                break;
            // isUnEq, like any unknown keyword, gives an empty string.
            case isUnEq:
                break;
        }
        return str;
    }
}
