/*
 * Holds five values in protected fields, so subclasses can use them directly, with plain accessors
 * around them.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Fields of table room; Room adds the behaviour.
 */
public class RoomInfo extends BaseModel {

    protected int id;
    protected String name;
    protected String img;
    /**
     * Stored as devId but exposed as getBoxId and setBoxId. Code that works by field name sees
     * devId.
     */
    protected int devId;
    protected int orders;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getBoxId() {
        return devId;
    }

    public void setBoxId(int boxId) {
        this.devId = boxId;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
