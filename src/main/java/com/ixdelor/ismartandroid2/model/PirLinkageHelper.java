/*
 * Holds fourteen values in private fields, each with a getter and setter that store and return
 * them unchanged, with no validation. Unset ints read 0 and unset strings read null.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table PIRLinkage: scenes run when a PIR sensor sees or stops seeing someone.
 */
public class PirLinkageHelper extends BaseModel {

    private int id;
    private String name;
    private int configId;
    private String userName;
    /**
     * Field name PIRId is uppercase, matching getPIRId and setPIRId.
     */
    private int PIRId;
    /**
     * Start, end and zone are free strings; nothing here parses them or checks that end follows
     * start.
     */
    private String startTime;
    private String endTime;
    private String timeZone;
    private int status;
    private int haveBodySceneId;
    /**
     * The field is nobodySceneId, but its accessors say NoBody with a capital B. Code that maps
     * field names must use the field's spelling.
     */
    private int nobodySceneId;
    /**
     * Same case mismatch: field toNobodyTimeInterval, accessors ToNoBodyTimeInterval. Any int,
     * including 0 or negative, is stored.
     */
    private int toNobodyTimeInterval;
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

    public int getPIRId() {
        return PIRId;
    }

    public void setPIRId(int PIRId) {
        this.PIRId = PIRId;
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

    public int getHaveBodySceneId() {
        return haveBodySceneId;
    }

    public void setHaveBodySceneId(int haveBodySceneId) {
        this.haveBodySceneId = haveBodySceneId;
    }

    public int getNoBodySceneId() {
        return nobodySceneId;
    }

    public void setNoBodySceneId(int noBodySceneId) {
        this.nobodySceneId = noBodySceneId;
    }

    public int getToNoBodyTimeInterval() {
        return toNobodyTimeInterval;
    }

    public void setToNoBodyTimeInterval(int toNoBodyTimeInterval) {
        this.toNobodyTimeInterval = toNoBodyTimeInterval;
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
