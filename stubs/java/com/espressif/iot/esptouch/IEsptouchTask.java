// Stand-in for Espressif's ESPTouch (SmartConfig) library: the task interface.
package com.espressif.iot.esptouch;

public interface IEsptouchTask {
    IEsptouchResult executeForResult();

    void interrupt();
}
