/*
 * Holds three int values in private fields, each with a getter and setter that store and return
 * them unchanged.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table rl_device_gateway: a device bound to a gateway.
 */
public class RlDeviceGateway extends BaseModel {

    private int id;
    /**
     * Both ids are plain ints; nothing here checks that they refer to existing rows.
     */
    private int gatewayId;
    private int deviceId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(int gatewayId) {
        this.gatewayId = gatewayId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
