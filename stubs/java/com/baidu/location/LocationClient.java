// Stand-in for the Baidu location SDK's LocationClient. There is no positioning service: start()
// reports once, on the main thread, the fix stored in the preference file "stub_location"
// (string keys latitude, longitude, altitude, radius, address); with no latitude stored the fix
// fails with TypeCriteriaException.
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Options are ignored in this stub, unlike the Baidu SDK, which applies them.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!started) return;
                SharedPreferences sp = context.getSharedPreferences("stub_location", Context.MODE_PRIVATE);
                BDLocation loc = new BDLocation();
                if (sp.getString("latitude", null) != null) {
                    loc.locType = BDLocation.TypeNetWorkLocation;
                    loc.latitude = Double.parseDouble(sp.getString("latitude", "0"));
                    loc.longitude = Double.parseDouble(sp.getString("longitude", "0"));
                    loc.altitude = Double.parseDouble(sp.getString("altitude", "0"));
                    loc.radius = Float.parseFloat(sp.getString("radius", "30"));
                    loc.addrStr = sp.getString("address", "");
                }
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(loc);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
