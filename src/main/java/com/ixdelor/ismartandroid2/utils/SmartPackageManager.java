/*
 * Holds package-name string constants for several app builds and a helper that returns the running
 * application's own package name, which callers can compare with these constants.
 */
package com.ixdelor.ismartandroid2.utils;

import android.content.Context;

/**
 * 包名的管理工具类
 */
public class SmartPackageManager {

    /**
     * 包名常量
     */
    /**
     * IXDELOR_MINI
     */
    public final static String IXDELOR_MINI = "com.guogumini.ismartandroid2";
    /**
     * IXDELOR_LITE
     */
    public final static String IXDELOR_LITE = "com.guogulite.ismartandroid2";
    /**
     * Millink_MINI
     */
    public final static String Millink_MINI = "com.Millinkmini.ismartandroid2";
    /**
     * 设置出厂测试
     */
    public static final String MINI_FACTORY_TEST = "com.miniFactoryTest.ismartandroid2";
    /**
     * RL_NET
     */
    public static final String RL_NET = "com.RLNet.ismartandroid2";


    /**
     * 获取该应用的包名
     */
    public static String getApplicationName(Context context) {
        // Goes through the application context, so any Context from the same app yields the same
        // name.
        return context.getApplicationContext().getPackageName();
    }
}
