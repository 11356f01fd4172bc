/*
 * Holds fifteen values in private fields, each with a getter and setter that store and return them
 * unchanged, with no validation. Unset ints read 0 and unset strings read null.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table EnvironmentLinkage: runs a scene when a room value passes a threshold.
 */
public class EnvironmentLinkage extends BaseModel {

    private int id;
    private String name;
    /**
     * configId and the userName below are stored as given; nothing here checks that they refer to
     * anything.
     */
    private int configId;
    private String userName;
    /**
     * Start, end and zone are free strings; no parsing happens here, so format errors or a
     * reversed window are stored unchanged.
     */
    private String startTime;
    private String endTime;
    private String timeZone;
    private int status;
    private int roomId;
    /**
     * Only an int id is held, not the scene itself; nothing here checks that a scene with this id
     * exists.
     */
    private int sceneId;
    private int scheme;
    /**
     * logic and logicValue are kept as raw strings; this class neither parses nor compares them.
     */
    private String logic;
    private String logicValue;
    /**
     * server and serverType are stored without checks; an unset server reads null.
     */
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

    public int getConfigId() {
        return configId;
    }

    public void setConfigId(int configId) {
        this.configId = configId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getScheme() {
        return scheme;
    }

    public void setScheme(int scheme) {
        this.scheme = scheme;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getLogicValue() {
        return logicValue;
    }

    public void setLogicValue(String logicValue) {
        this.logicValue = logicValue;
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
