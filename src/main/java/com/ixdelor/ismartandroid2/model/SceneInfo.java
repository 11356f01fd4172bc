/*
 * Holds four values in protected fields with plain accessors that copy values in and out
 * unchanged.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Fields of table scene; Scene adds the behaviour. An order of -1 means "append".
 */
public class SceneInfo extends BaseModel {

    protected int id;
    protected String name;
    protected String icon;
    /**
     * Every new instance starts at -1 from this initializer until setOrders replaces it.
     */
    protected int orders = -1;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
