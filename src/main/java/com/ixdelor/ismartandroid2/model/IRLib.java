/*
 * Holds four values in private fields, each with a getter and setter that store and return them
 * unchanged.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table IRKeyHXD: the IR code library data of a device.
 */
public class IRLib extends BaseModel {

    /**
     * A long, unlike the int ids of the other models here, so callers must not narrow it to int.
     */
    private long id;
    /**
     * The field is lowercase deviceid behind accessors named getDeviceId and setDeviceId.
     */
    private int deviceid;
    private int codeGroup;
    private String data;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceid;
    }

    public void setDeviceId(int deviceId) {
        this.deviceid = deviceId;
    }

    public int getCodeGroup() {
        return codeGroup;
    }

    public void setCodeGroup(int codeGroup) {
        this.codeGroup = codeGroup;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
