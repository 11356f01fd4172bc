/*
 * Holds five values in private fields that are stored and returned unchanged.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table deviceGroup: a member device of a device group.
 */
public class Group extends BaseModel {

    private int id;
    private int deviceType;
    /**
     * Written only through setMainDevId; this class offers no getter for it.
     */
    private int mainDevId;
    private int memberDevId;
    /**
     * Set through setOrder, in the singular, and this class gives no getter for it.
     */
    private int orders;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setMainDevId(int mainDevId) {
        this.mainDevId = mainDevId;
    }

    public int getMemberDevId() {
        return memberDevId;
    }

    public void setMemberDevId(int memberDevId) {
        this.memberDevId = memberDevId;
    }

    public void setOrder(int order) {
        this.orders = order;
    }
}
