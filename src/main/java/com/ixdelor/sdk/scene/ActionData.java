/*
 * Holds one step of a scene: the target device's type, version and address, the gateway it goes
 * through, the command number and its payload. It also holds a send state that SceneRunner updates
 * as the step runs. The constructor fills the routing and command fields and starts the step in
 * STATUS_INIT. The infrared box address, infrared key, password and user id must be set
 * separately, because the runner reads them for infrared and lock devices. Copies made by clone
 * are handed to listeners, so a reported func can differ from the stored one.
 */
package com.ixdelor.sdk.scene;

import com.ixdelor.ismartandroid2.model.IRKey;

public class ActionData implements Cloneable {
    /**
     * SceneRunner sets SENDING before dispatch and SUCCESS or FAILED from device callbacks. It
     * sets NO_KEY, NO_IRBOX or STOP itself when it ends a step without sending.
     */
    public static final int STATUS_INIT = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_NO_KEY = 4;
    public static final int STATUS_NO_IRBOX = 5;
    public static final int STATUS_STOP = 6;

    private int sceneId;
    private int actionId;
    private String gatewayMac;
    private int deviceType;
    private String deviceMac;
    private int deviceVer;
    private int func;
    private int sendState = 0; // 用于保存发送状态
    private String data;
    private boolean isRemote = false;
    private String irboxMac; //设备的所属的 controller 的mac 地址
    /**
     * Only read for infrared steps; a null key makes the runner mark the step STATUS_NO_KEY
     * without sending anything.
     */
    private IRKey irKey;
    private String pwd;
    private int userId;

    public ActionData(int sceneId, int actionId, int deviceType, int deviceVer, String deviceMac, int func, String data, boolean isRemote, String gatewayMac) {
        this.deviceType = deviceType;
        this.deviceVer = deviceVer;
        this.deviceMac = deviceMac;
        this.func = func;
        this.sendState = STATUS_INIT;
        this.data = data;
        this.isRemote = isRemote;
        this.gatewayMac = gatewayMac;
        this.actionId = actionId;
        this.sceneId = sceneId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceVer() {
        return deviceVer;
    }

    public void setDeviceVer(int deviceVer) {
        this.deviceVer = deviceVer;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getFunc() {
        return func;
    }

    public void setFunc(int func) {
        this.func = func;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public void setRemote(boolean remote) {
        isRemote = remote;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getGatewayMac() {
        return gatewayMac;
    }

    public void setGatewayMac(String gatewayMac) {
        this.gatewayMac = gatewayMac;
    }

    public String getIrboxMac() {
        return irboxMac;
    }

    public void setIrboxMac(String irboxMac) {
        this.irboxMac = irboxMac;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public IRKey getIrKey() {
        return irKey;
    }

    public void setIrKey(IRKey irKey) {
        this.irKey = irKey;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Uses Object.clone, so the copy shares the same IRKey and String references. The runner only
     * changes the copy's func, which leaves the stored action untouched.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
