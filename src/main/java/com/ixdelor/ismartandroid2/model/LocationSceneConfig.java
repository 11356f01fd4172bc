/*
 * Holds five values in private fields that are stored and returned unchanged; unset values read 0.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * Row of table location_scene_config: a scene run when a location scene fires.
 */
public class LocationSceneConfig extends BaseModel {

    private int id;
    /**
     * Written only through setLocationSceneId; this class has no getter for it.
     */
    private int locationSceneId;
    private int schemaType;
    private int sceneId;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocationSceneId(int locationSceneId) {
        this.locationSceneId = locationSceneId;
    }

    public int getSchemaType() {
        return schemaType;
    }

    public void setSchemaType(int schemaType) {
        this.schemaType = schemaType;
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
}
