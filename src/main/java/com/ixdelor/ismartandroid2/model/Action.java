/*
 * Holds seven values in private fields, each with a getter and setter that neither checks nor
 * converts. No constructor assigns them, so until set the int fields read 0 and the strings read
 * null.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table action: a predefined action of a device type.
 */
public class Action extends BaseModel {

    private int id;
    private String name;
    private int deviceType;
    private int cmd;
    private String icon;
    /**
     * Kept as a raw string; nothing here parses or validates its contents.
     */
    private String data;
    private int orders;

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

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
