/*
 * Holds two timeout constants, both 10000, and two integer codes that select GET or POST requests.
 */
package com.evsabex.ismartandroid2.helper;

/**
 * Http请求工具类
 */
public class HttpHelper {

    public static final int PARAMS_CONNECTION_TIMEOUT = 10000;
    public static final int PARAMS_SO_TIMEOUT = 10000;

    public static final int METHOD_GET = 0x01;
    public static final int METHOD_POST = 0x02;

}
