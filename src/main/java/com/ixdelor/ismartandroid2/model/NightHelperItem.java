/*
 * Holds four values in private fields that are stored and returned unchanged; unset values read 0.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table nightHelperConfig: a device channel driven by a NightHelper.
 */
public class NightHelperItem extends BaseModel {

    private int id;
    /**
     * Written only through setNightHelperId; this class has no getter for it.
     */
    private int nightHelperId;
    private int deviceId;
    private int number;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNightHelperId(int nightHelperId) {
        this.nightHelperId = nightHelperId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
