/*
 * Maps the device's connectivity to a NetworkTypes code. If NetworkUtils reports no enabled
 * network, the result is NONET. Otherwise the type from NetworkUtils.checkNetType decides whether
 * the result is WIFI, NOWIFI or NONET.
 */
package com.evsabex.ismartandroid2.helper;

import android.content.Context;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NetworkUtils;

public class NetworkHelper {


    public static int checkNetWork(Context context) {
        boolean isConnectNetWork = NetworkUtils.checkNetWorkEnable(context);
        GLog.d("TAG", "isConnectNetWork=================" + isConnectNetWork);
        if (!isConnectNetWork)
            return NetworkTypes.NONET; // 没有当前网络
        int type = NetworkUtils.checkNetType(context);
        GLog.d("TAG", "type===========" + type);
        // 0: 无效, 1: WiFi, 2~4: 移动网络
        switch (type) {
            case 0:
                return NetworkTypes.NONET;
            case 1:
                return NetworkTypes.WIFI;
            case 2:
            case 3:
            case 4:
                return NetworkTypes.NOWIFI;
            // Any type outside 0 to 4, for example 5, is treated the same as no network.
            default:
                return NetworkTypes.NONET;
        }
    }
}
