/*
 * Holds six values in private fields, each with a getter and setter that store and return them
 * unchanged. Until set, the ints read 0 and the strings read null.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table channelConfig: the IR value sent for a channel of a device.
 */
public class ChannelConfig extends BaseModel {

    private int id;
    private int deviceId;
    private int configId;
    private String configValue;
    private String irValue;
    /**
     * Any int is accepted, including 0 and negative values; nothing here enforces a range.
     */
    private int sendInterval;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getConfigId() {
        return configId;
    }

    public void setConfigId(int configId) {
        this.configId = configId;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }

    public String getIrValue() {
        return irValue;
    }

    public void setIrValue(String irValue) {
        this.irValue = irValue;
    }

    public int getSendInterval() {
        return sendInterval;
    }

    public void setSendInterval(int sendInterval) {
        this.sendInterval = sendInterval;
    }
}
