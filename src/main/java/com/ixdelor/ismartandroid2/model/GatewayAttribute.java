/*
 * Holds eight values in private fields, each with a getter and setter that store and return them
 * unchanged. Unset ints read 0 and unset strings read null.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table gateway: the location of a gateway device.
 */
public class GatewayAttribute extends BaseModel {

    private int id;
    /**
     * The field is lowercase deviceid while its accessors are getDeviceId and setDeviceId, so code
     * reading fields by name must use deviceid.
     */
    private int deviceid;
    /**
     * Longitude, latitude and altitude are strings, not numbers; nothing here parses them or
     * checks their ranges.
     */
    private String longitude;
    private String latitude;
    private String altitude;
    /**
     * Two separate address strings, each stored as given and null until set.
     */
    private String addressCN;
    private String addressEN;
    private int orders;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceid;
    }

    public void setDeviceId(int deviceId) {
        this.deviceid = deviceId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getAddressCN() {
        return addressCN;
    }

    public void setAddressCN(String addressCN) {
        this.addressCN = addressCN;
    }

    public String getAddressEN() {
        return addressEN;
    }

    public void setAddressEN(String addressEN) {
        this.addressEN = addressEN;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
