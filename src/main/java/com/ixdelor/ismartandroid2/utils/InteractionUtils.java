package com.ixdelor.ismartandroid2.utils;

import android.content.Context;
import android.os.Vibrator;

public class InteractionUtils {
    private static final long FAST_INTERVAL = 300;
    private static long lastFired;

    /**
     * A short buzz, unless the vibrator is switched off in the settings (preference CONFIG, key
     * "vibrator", stored inverted: true means off).
     */
    public static void vibrator(Context context) {
        if (context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getBoolean("vibrator", false)) {
            return;
        }
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(50);
        }
    }

    /**
     * True when called again within FAST_INTERVAL ms of the last call that returned false.
     */
    public static synchronized boolean isFastDoubleFired() {
        long now = System.currentTimeMillis();
        if (now - lastFired < FAST_INTERVAL) {
            return true;
        }
        lastFired = now;
        return false;
    }
}
