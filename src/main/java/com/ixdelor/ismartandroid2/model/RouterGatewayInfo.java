/*
 * Plain holder for a router gateway's ids, addresses, wifi name and two integer switches, with
 * getters, setters and a readable toString. Through BaseModel, getDBMap drops an id of 0, any
 * field whose value is -1 and any null string, while 0 in iftttEnable or isConfig is kept.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * 路由网关信息Bean
 * 
 *
 */
public class RouterGatewayInfo extends BaseModel {

	private int id;							//主键
    private int deviceID;                  //设备id
    private String mac;                   //MAC地址
    private String localIP;                    // 路由器本地IP地址
    private String lanIP;                     //内网中该路由器的IP地址
    private String wanIP;                     //外网IP地址
    private String wifiName;                  //wifi名称
    private int iftttEnable;              //是否启用IFTTT
    private int isConfig;                 //是否已完成配置

    public RouterGatewayInfo() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The field is named deviceID, so BaseModel's maps use that exact key, unlike IRKey's
     * deviceid.
     */
    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getLocalIP() {
        return localIP;
    }

    public void setLocalIP(String localIP) {
        this.localIP = localIP;
    }

    public String getLanIP() {
        return lanIP;
    }

    public void setLanIP(String lanIP) {
        this.lanIP = lanIP;
    }

    public String getWanIP() {
        return wanIP;
    }

    public void setWanIP(String wanIP) {
        this.wanIP = wanIP;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public int getIftttEnable() {
        return iftttEnable;
    }

    public void setIftttEnable(int iftttEnable) {
        this.iftttEnable = iftttEnable;
    }

    /**
     * The class sets no starting values, so a new object has 0 in both iftttEnable and isConfig.
     */
    public int getIsConfig() {
        return isConfig;
    }

    public void setIsConfig(int isConfig) {
        this.isConfig = isConfig;
    }

    @Override
    public String toString() {
        // Null strings print as "null" here, whereas BaseModel's maps leave null fields out.
        return "RouterGatewayInfo [id=" + id + ", deviceID=" + deviceID + ", mac=" + mac + ", localIP=" + localIP + ", lanIP=" + lanIP + ", wanIP=" + wanIP + ", wifiName=" + wifiName + ", iftttEnable=" + iftttEnable + ", isConfig=" + isConfig + "]";
    }

}
