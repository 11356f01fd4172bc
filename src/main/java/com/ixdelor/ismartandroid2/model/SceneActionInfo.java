/*
 * Holds eleven values in protected fields, so subclasses can use them directly, with plain
 * accessors that copy values in and out unchanged.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Fields of table sceneAction; SceneAction adds the behaviour. An order of -1 means "append".
 */
public class SceneActionInfo extends BaseModel {

    protected int id;
    protected int sceneId;
    protected int actionId;
    /**
     * Written only through setActionName; this class has no getter for it.
     */
    protected String actionName;
    protected int cmd;
    protected int devId;
    /**
     * Device id, address, type and version are stored here as separate copies; nothing ties them
     * to a device record.
     */
    protected String devMac;
    protected int devType;
    protected int devVer;
    protected String data;
    /**
     * The initializer sets -1 on every new instance, whatever constructor is used; it stays -1
     * until setOrders is called.
     */
    protected int orders = -1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDevVer() {
        return devVer;
    }

    public void setDevVer(int devVer) {
        this.devVer = devVer;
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
