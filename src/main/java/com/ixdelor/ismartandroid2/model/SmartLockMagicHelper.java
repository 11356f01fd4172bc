package com.ixdelor.ismartandroid2.model;

/**
 * Row of table smartLockMagicHelper: a rule run when a smart lock opens.
 */
public class SmartLockMagicHelper extends BaseModel {

    private int id;
    /**
     * serviceId and type are plain ints with no range or value check here.
     */
    private int serviceId;
    private int type;
    private String userName;
    private String name;
    /**
     * Upper-case field name behind getSmartLockId and setSmartLockId. Anything that reads the
     * field by name must use SMARTLOCKId.
     */
    private int SMARTLOCKId;
    /**
     * Start, end and zone are text that is never parsed or compared here. Their format is left to
     * the code that reads them.
     */
    private String startTime;
    private String endTime;
    private String timeZone;
    /**
     * Held as a single string that is never split or checked here. An unset value is null.
     */
    private String userIds;
    private int status;
    private String server;
    private int serverType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSmartLockId() {
        return SMARTLOCKId;
    }

    public void setSmartLockId(int smartLockId) {
        this.SMARTLOCKId = smartLockId;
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

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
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
