// Stand-in for Espressif's ESPTouch (SmartConfig) library: the result interface.
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
    boolean isSuc();

    boolean isCancelled();
}
