/*
 * Holds three int values in private fields that are stored and returned unchanged.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table rl_reminder_device: a device watched by a Reminder.
 */
public class ReminderItem extends BaseModel {

    private int id;
    /**
     * Written only through setReminderId; this class has no getter for it.
     */
    private int reminderId;
    private int deviceId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
