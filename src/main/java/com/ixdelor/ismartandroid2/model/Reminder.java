/*
 * Holds four values in private fields, each with a getter and setter that store and return them
 * unchanged.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table reminder: a notification rule.
 */
public class Reminder extends BaseModel {

    private int id;
    private String name;
    /**
     * type and status are plain ints with no allowed set enforced here; unset they read 0.
     */
    private int type;
    private int status;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
