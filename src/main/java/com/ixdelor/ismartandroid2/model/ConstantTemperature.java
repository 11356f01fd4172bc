/*
 * Holds ten values in private fields, each with a getter and setter that store and return them
 * unchanged, with no validation. Unset ints read 0 and unset strings read null.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table constantTemperature: keeps a room at a temperature within a time window.
 */
public class ConstantTemperature extends BaseModel {

    private int id;
    private String name;
    /**
     * Plain int with no range check; whatever the caller passes is stored.
     */
    private int temperature;
    /**
     * Start and end times are free strings that nothing here parses, so a bad format or reversed
     * window passes through unchanged.
     */
    private String startTime;
    private String endTime;
    private String timeZone;
    private int roomId;
    /**
     * Any int is accepted for these status and type codes; no limits are enforced here.
     */
    private int status;
    private String server;
    private int serverType;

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

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }
}
