/*
 * Holds one infrared key: a numeric name, group, owning device id, code type and code string, read
 * and written through getters and setters and flattened by BaseModel.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * 红外设备按键信息Bean
 *
 */
public class IRKey extends BaseModel {

    private static final long serialVersionUID = 1229620765381968768L;

    // 红外设备中key的ID
    private int id = -1;

    // 按键分组
    private int group = -1;

    // 按键名称,
    private int name = 0;

    // 该按键对应的设备(模板设备)的id
    private int deviceid = 0;

    //按键类型
    private int codeType = 0;

    // 按键编码
    private String cmd;

    public IRKey() {
        super();
    }

    public IRKey(int name, int deviceid, String cmd, int group, int codeType) {
        super();
        this.name = name;
        this.deviceid = deviceid;
        this.cmd = cmd;
        this.group = group;
        this.codeType = codeType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The cast keeps only the low 32 bits, so 4294967297L becomes 1 and values from 2147483648L to
     * 4294967295L turn negative.
     */
    public void setId(long id) {
        this.id = (int) id;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public int getDeviceId() {
        return deviceid;
    }

    public void setDeviceId(int deviceid) {
        this.deviceid = deviceid;
    }

    /**
     * The code lives in the field cmd, so BaseModel's maps and JSON use the key "cmd", and the
     * device id appears under "deviceid".
     */
    public String getCode() {
        return cmd;
    }

    public void setCode(String cmd) {
        this.cmd = cmd;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
