/*
 * Turns system broadcasts into push-client actions. A connectivity change sends a heartbeat when a
 * network is available, which reconnects if needed, and closes the client when none is. Any other
 * intent, such as the heartbeat alarm, sends a heartbeat whatever the network state, which is only
 * logged.
 */
package com.ixdelor.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * 定时唤醒机制：这里使用AlarmManager每隔2分钟唤醒一次，来校验连接并发送心跳
 *
 * 监听网络状态，网络恢复时，发送心跳；网络断开时，释放连接
 */
public class GPushReceiver extends BroadcastReceiver {

    private static final String TAG = "TCPManager";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
            if(SDKUtils.isNetworkConnected(context)){
                GLog.i(TAG, "连上网络");
                GPushManager.getInstance(context).heartbeat();
            }else{
                GLog.i(TAG, "关闭连接");
                // close also cancels the alarm, so ticks stop until getInstance builds a new
                // manager, which sets the alarm again.
                GPushManager.getInstance(context).close();
            }
        }else{
            GLog.i(TAG, "---心跳----");
            if(SDKUtils.isNetworkConnected(context)){
                GLog.i(TAG, "----连上网络---");
            }else{
                GLog.i(TAG, "----关闭连接---");
            }

            GPushManager.getInstance(context).heartbeat();
        }

    }
}
