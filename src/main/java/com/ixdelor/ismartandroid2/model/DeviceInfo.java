/*
 * Holds a device's stored values in protected fields, so subclasses can use them directly,
 * alongside plain getters and setters that copy values in and out unchanged. Three public mutable
 * fields hold extra state with no accessors. toString renders the object through BaseModel's
 * getModelMap.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Fields of table device; Device adds the behaviour. The public fields are screen state and are
 * not stored (BaseModel.getDBMap skips plain public fields).
 */
public class DeviceInfo extends BaseModel {

    /**
     * Matters only to Java serialization; changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = 3390621046738261952L;

    /**
     * Protected rather than private so subclasses can read and write the fields without the
     * accessors.
     */
    protected int id;
    protected String name;
    protected int devicetype;
    protected String rctype;
    protected int ver;
    protected String addr;
    protected String icon;
    protected int roomId;
    protected String systemid;
    protected int visible;
    protected int orders;
    protected String devAlias;

    /**
     * Written and read directly by callers; they start at 0, false and 0.
     */
    public int switchNum;
    public boolean isOpen;
    public int deviceStatus;

    public DeviceInfo() {
    }

    /**
     * Sets only name, type, version and address; id, rctype, icon, roomId, systemid, visible,
     * orders and devAlias stay at 0 or null.
     */
    public DeviceInfo(String name, int devicetype, int ver, String addr) {
        this.name = name;
        this.devicetype = devicetype;
        this.ver = ver;
        this.addr = addr;
    }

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

    public int getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public String getRctype() {
        return rctype;
    }

    public void setRctype(String rctype) {
        this.rctype = rctype;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getSystemid() {
        return systemid;
    }

    public void setSystemid(String systemid) {
        this.systemid = systemid;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public String getDevAlias() {
        return devAlias;
    }

    public void setDevAlias(String devAlias) {
        this.devAlias = devAlias;
    }

    @Override
    public String toString() {
        // Appends whatever string getModelMap's result gives, so the printed fields are exactly
        // those BaseModel puts in that map.
        return "DeviceInfo" + getModelMap();
    }
}
