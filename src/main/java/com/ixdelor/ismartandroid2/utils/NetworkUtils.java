/*
 * Reads the active network from the system connectivity service to report whether the phone is
 * online and on what kind of network. It also picks the string resource shown for a cloud error
 * number. Both network checks go through activeNetwork, so a missing service counts as no network.
 */
package com.ixdelor.ismartandroid2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsabex.ismartandroid2.R;

public class NetworkUtils {
    /** the cloud's "login again" error */
    private static final int ERR_NOT_LOGGED_IN = 100004;

    public static boolean checkNetWorkEnable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 0 no network, 1 Wi-Fi, 2 another (mobile) network.
     */
    public static int checkNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, mobile or otherwise, gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * The string resource telling the user about a server error number.
     */
    public static int getMessageByErrCode(int errno) {
        // Every error number other than 100004 gives the generic data error text.
        return errno == ERR_NOT_LOGGED_IN ? R.string.relogin : R.string.data_error;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
