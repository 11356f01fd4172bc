package com.ixdelor.ismartandroid2.model;

/**
 * Row of table SecurityLinkage: a scene run when a security device fires.
 */
public class SecurityLinkage extends BaseModel {

    private int id;
    private String name;
    /**
     * userName and configId are stored as given, with no checks.
     */
    private String userName;
    private int configId;
    /**
     * securityId and sceneId are plain ints. Nothing here checks that the device or the scene
     * exists.
     */
    private int securityId;
    /**
     * Start, end and zone are text that is never parsed or compared here. Their format and any
     * window past midnight are left to the code that reads them.
     */
    private String startTime;
    private String endTime;
    private String timeZone;
    private int sceneId;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getConfigId() {
        return configId;
    }

    public void setConfigId(int configId) {
        this.configId = configId;
    }

    public int getSecurityId() {
        return securityId;
    }

    public void setSecurityId(int securityId) {
        this.securityId = securityId;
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

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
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
