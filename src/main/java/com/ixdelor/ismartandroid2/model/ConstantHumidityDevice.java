package com.ixdelor.ismartandroid2.model;

/**
 * Row of table constantHumidityDevice: a device taking part in a ConstantHumidity rule.
 */
public class ConstantHumidityDevice extends BaseModel {

    /**
     * Link row with no checks here. The same deviceId may appear under several mainIds, and the
     * same pair may repeat.
     */
    private int id;
    private int mainId;
    private int deviceId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMainId(int mainId) {
        this.mainId = mainId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
