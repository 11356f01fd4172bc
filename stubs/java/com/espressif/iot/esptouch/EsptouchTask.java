// Stand-in for Espressif's ESPTouch (SmartConfig) library, which sends the Wi-Fi SSID and password
// to an ESP8266 in UDP broadcasts. Nothing is sent here and no device answers: the result is a
// failure (cancelled if the task was interrupted first).
package com.espressif.iot.esptouch;

import android.content.Context;

public class EsptouchTask implements IEsptouchTask {
    private volatile boolean interrupted;

    public EsptouchTask(String apSsid, String apPassword, Context context) {
    }

    public IEsptouchResult executeForResult() {
        // Returns at once; Espressif's version blocks until done.
        final boolean cancelled = interrupted;
        return new IEsptouchResult() {
            public boolean isSuc() {
                return false;
            }

            public boolean isCancelled() {
                return cancelled;
            }
        };
    }

    public void interrupt() {
        interrupted = true;
    }
}
