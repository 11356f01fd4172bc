/*
 * Holds three int codes for network state, used as NetworkHelper's return values.
 */
package com.evsabex.ismartandroid2.helper;

/**
 * 当前的网络类型
 */
public class NetworkTypes {
    public static final int NONET = 0;
    public static final int WIFI = 1;
    public static final int NOWIFI = 2;

}
