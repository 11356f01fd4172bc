/*
 * Defines one public integer tag constant and nothing else.
 */
package com.ixdelor.ismartandroid2.utils;

public class RebootManufacturers {

    /**
     * LANGUANGJIQIREN 蓝光机器人
     */
    public static final int TAG_LANGUANGJIQIREN = 1000;
}
