/*
 * Process-wide singleton that registers a receiver for the connectivity broadcast in its
 * constructor. On each broadcast it classifies the active network once and passes that same type
 * to every listener. getNetworkType can also be called directly for the current state.
 */
package com.ixdelor.sdk.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixdelor.ismartandroid2.utils.GConstant;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the phone's connectivity and tells the listeners when it changes.
 */
public class NetworkManager {
    private static NetworkManager instance;
    private final Context context;
    /**
     * Copy-on-write, so a listener can be added or removed during a dispatch without the loop
     * failing.
     */
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<NetworkListener>();

    public interface NetworkListener {
        void onNetworkStateChange(GConstant.NetworkType type);
    }

    private NetworkManager(Context context) {
        // The application context is kept and used to register, so the singleton holds no
        // activity.
        this.context = context.getApplicationContext();
        // onReceive runs on the main thread, so listeners are called there.
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                GConstant.NetworkType type = getNetworkType();
                for (NetworkListener l : listeners) {
                    l.onNetworkStateChange(type);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    public void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    public GConstant.NetworkType getNetworkType() {
        // No active network, or one that is not connected, counts as NoNetwork; any connected type
        // other than Wi-Fi is reported as MobileConnected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return GConstant.NetworkType.NoNetwork;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? GConstant.NetworkType.WifiConnected : GConstant.NetworkType.MobileConnected;
    }
}
