/*
 * Holds nine values in private fields, each with a getter and setter that store and return them
 * unchanged, with no validation. Unset ints read 0 and unset strings read null.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table sceneTimer: a scene run at a time on the weekdays of repeat.
 */
public class SceneTimer extends BaseModel {

    private int id;
    private String name;
    private int sceneId;
    /**
     * time and timeZone are free strings that this class never parses.
     */
    private String time;
    private String timeZone;
    /**
     * Kept as a single int with no range check; this class does not decode it.
     */
    private int repeat;
    private int status;
    /**
     * server and serverType are stored as given; server reads null until set.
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

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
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
