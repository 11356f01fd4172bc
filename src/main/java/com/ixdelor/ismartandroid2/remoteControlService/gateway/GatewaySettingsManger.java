/*
 * Sends gateway settings requests (login, password, Wi-Fi, network IP, firmware, time, factory
 * reset and reboot) as HTTP POSTs through the shared HttpManager, each with its own form
 * parameters and the caller's AsyncHttpResponseHandler. login looks up the gateway's local address
 * in GatewayManager's status and stores the base URL in gwUrl. Every other method except
 * checkUpdate appends its path to that stored URL, so login must succeed first, and a later login
 * for another gateway redirects all following calls. checkUpdate instead posts to the data server
 * URL from PublishHelper. The single shared instance means gwUrl is state common to every caller.
 */
package com.ixdelor.ismartandroid2.remoteControlService.gateway;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.HttpManager;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.evsabex.ismartandroid2.controlService.GatewayManager;

import java.util.HashMap;
import java.util.Map;

public class GatewaySettingsManger {

    private final static String TAG = GatewaySettingsManger.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile GatewaySettingsManger mInstance = null;

    /**
     * Port of the gateway's local HTTP server, combined with its local IP by ipToUrl.
     */
    private final static int localServerPort = 81;
    
    private HttpManager mHttpManager;
    
	private String gwUrl;

    private GatewaySettingsManger() {
        mHttpManager = HttpManager.getInstance();
    }

    public static GatewaySettingsManger getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from creating two instances.
        if (mInstance == null) {
            synchronized (GatewaySettingsManger.class) {
                if (mInstance == null) {
                    mInstance = new GatewaySettingsManger();
                }
            }
        }
        return mInstance;
    }

    /**
     * 登录系统
     * @param password 用户登陆密码
     * @param clientId 手机客户端 ID
     * @param resultHandler
     */
    public void login(final String gatewayId, final String password, String clientId, AsyncHttpResponseHandler resultHandler){
        // A null result means the gateway status was missing or not online, which sends control to
        // the else branch.
        gwUrl = localGatewayUrl(gatewayId);
        if(gwUrl != null){
    		final String url = gwUrl + "user/login";
    		final Map<String, String> params = new HashMap<String, String>();
    		params.put("password", password);
    		params.put("clientId", clientId);
    		mHttpManager.SendPostRequest(url, params, resultHandler);
        }else{
        	// The stored URL is replaced here, so requests made after a failed login no longer use
        	// the previously logged-in gateway's address.
        	gwUrl = "";
        	// The handler is called directly on the caller's thread with a null first argument,
        	// and no request is sent.
        	resultHandler.onFailure(null, "gateway not local");
        }
    }
    
    /**
     * 修改登陆密码
     *
     * @param oldPwd        旧密码
     * @param newPwd        新密码
     * @param resultHandler
     */
    public void setLoginPassword(String oldPwd, String newPwd, AsyncHttpResponseHandler resultHandler) {
        // Uses the address saved by the last successful login.
        final String url = gwUrl + "user/passwd";
        final Map<String, String> params = new HashMap<String, String>();
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        mHttpManager.SendPostRequest(url, params, resultHandler);
    }

    /**
     * 注销登录
     *
     * @param resultHandler
     */
    public void logout(AsyncHttpResponseHandler resultHandler) {
        final String url = gwUrl + "user/logout";
        mHttpManager.SendPostRequest(url, null, resultHandler);
    }
    
    /**
     * 获取 wifi 状态
     * @param resultHandler
     */
    public void getWifiStatus(AsyncHttpResponseHandler resultHandler){
    	final String url = gwUrl + "wifi/status";
    	mHttpManager.SendPostRequest(url, null, resultHandler);
    }
    
    /**
     * 启用/禁用WiFi
     * @param enabled
     * @param resultHandler
     */
    public void enableWifi(boolean enabled, AsyncHttpResponseHandler resultHandler){
    	final String url;
    	if(enabled){
        	url = gwUrl + "wifi/enable";
    	}else{
        	url = gwUrl + "wifi/disable";
    	}
    	 mHttpManager.SendPostRequest(url, null, resultHandler);
    }
    
    /**
     * 扫描 wifi
     * @param resultHandler
     */
    public void scanWifi(AsyncHttpResponseHandler resultHandler){
    	final String url = gwUrl + "wifi/scan";
    	mHttpManager.SendPostRequest(url, null, resultHandler);
    }

    /**
     * 获取wifi列表
     * @param resultHandler
     */
    public void getWifiList(AsyncHttpResponseHandler resultHandler) {
    	final String url = gwUrl + "wifi/wifilist";
    	 mHttpManager.SendPostRequest(url, null, resultHandler);
    }

    /**
     * 添加 Wifi 配置
     * @param ssid
     * @param ssidValue
     * @param pwd
     * @param resultHandler
     */
    public void connectWifi(String ssid, String ssidValue, String pwd, AsyncHttpResponseHandler resultHandler){
    	final String url = gwUrl + "wifi/connect";
    	final Map<String, String> params = new HashMap<String, String>();
    	params.put("ssid", ssid);
    	params.put("ssidValue", ssidValue);
    	params.put("pwd", pwd);
    	mHttpManager.SendPostRequest(url, params, resultHandler);
    }

    /**
     * 检查以太网网线是否插拔
     * @param resultHandler
     */
    public void checkCablePluggedIn(AsyncHttpResponseHandler resultHandler){
        final String url = gwUrl + "network/checkCablePluggedIn";
        mHttpManager.SendPostRequest(url, null, resultHandler);
    }
    
    
    /**
     * 获取网络连接状态
     *
     * @param type
     * @param ssidValue
     * @param resultHandler
     */
    public void getNetworkStatus(int type, String ssidValue, AsyncHttpResponseHandler resultHandler) {
        final String url = gwUrl + "network/status";
        final Map<String, String> params = new HashMap<String, String>();
        // The int type is sent as its decimal string, as are the other numeric parameters.
        params.put("type", String.valueOf(type));
        params.put("ssidValue", ssidValue);
        mHttpManager.SendPostRequest(url, params, resultHandler);
    }

    /**
     * 配置网络 IP 地址
     * @param type
     * @param ssidValue
     * @param useDHCP
     * @param staticIP
     * @param netmask
     * @param gateway
     * @param primaryDNS
     * @param secondaryDNS
     * @param resultHandler
     */
    public void setNetworkIP(int type, String ssidValue, boolean useDHCP, String staticIP,
            String netmask, String gateway, String primaryDNS, 
            String secondaryDNS, AsyncHttpResponseHandler resultHandler){
        final String url = gwUrl + "network/ipset";
        
        final Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("ssidValue", ssidValue);
        // Booleans are sent as "1" for true and "0" for false; autoGatewayUpdate encodes isAuto
        // the same way.
        params.put("useDHCP", useDHCP?"1":"0");
        params.put("staticIP", staticIP);
        params.put("netmask", netmask);
        params.put("gateway", gateway);
        params.put("primaryDNS", primaryDNS);
        params.put("secondaryDNS", secondaryDNS);
        
        mHttpManager.SendPostRequest(url, params, resultHandler);
    }
    
    /**
     * 获取固件状态
     *
     * @param resultHandler
     */
    public void getFirmwareStatus(AsyncHttpResponseHandler resultHandler){
        final String url = gwUrl + "ota/status";
        mHttpManager.SendPostRequest(url, null, resultHandler);
    }
    
    /**
     * 检查固件升级
     * @param deviceType 设备类型
     * @param deviceVer 设备版本号
     * @param resultHandler
     */
    public void checkUpdate(String deviceType, int deviceVer, AsyncHttpResponseHandler resultHandler){
        // Unlike the other requests, this targets the data server rather than the gateway, so it
        // does not depend on gwUrl or a prior login.
        final String url = PublishHelper.getDataServerUrl() + "api/ota/checkupdate";
        final Map<String, String> params = new HashMap<String, String>();
        params.put("deviceType", deviceType);
        params.put("deviceVer", String.valueOf(deviceVer));
        mHttpManager.SendPostRequest(url, params, resultHandler);
    }

    /**
     * 网关固件升级
     * @param upgradeURL  升级文件完整 URL 路径
     * @param newVersion 新版本号
     * @param build 版本号
     * @param resultHandler
     */
    public void gatewayUpdate(String upgradeURL, String newVersion, int build, AsyncHttpResponseHandler resultHandler){
    	final String url = gwUrl + "ota/update";
    	final Map<String, String> params = new HashMap<String, String>();
        params.put("upgradeURL", upgradeURL);
        params.put("newVersion", newVersion);
        params.put("build", String.valueOf(build));
        mHttpManager.SendPostRequest(url, params, resultHandler);
    }
    
    /**
     * 自动固件升级
     * @param isAuto
     * @param resultHandler
     */
    public void autoGatewayUpdate(boolean isAuto, AsyncHttpResponseHandler resultHandler){
    	final String url = gwUrl + "ota/autoUpdate";
    	final Map<String, String> params = new HashMap<String, String>();
        params.put("isAuto", isAuto?"1":"0");
        mHttpManager.SendPostRequest(url, params, resultHandler);
    }
    
    /**
     * 设置网关时间
     * @param auto
     * @param timeZone
     * @param time
     * @param resultHandler
     */
    public void setDateTime(int auto, String timeZone, String time, AsyncHttpResponseHandler resultHandler){
    	final String url = gwUrl + "globe/settings/setDateTime";
    	final Map<String, String> params = new HashMap<String, String>();
    	// auto is passed through as the given integer rather than mapped from a boolean.
    	params.put("auto", String.valueOf(auto));
    	params.put("timeZone", timeZone);
    	params.put("time", time);
        mHttpManager.SendPostRequest(url, params, resultHandler);
    }
    
    /**
     * 查询网关时间
     * @param resultHandler
     */
    public void getDateTime(AsyncHttpResponseHandler resultHandler){
    	final String url = gwUrl + "globe/settings/getDateTime";
        mHttpManager.SendPostRequest(url, null, resultHandler);
    }
    
    /**
     * 网关恢复出厂设置
     * @param resultHandler
     */
    public void restoreToFactory(AsyncHttpResponseHandler resultHandler){
        final String url = gwUrl + "globe/sys/restoreToFactory";
        mHttpManager.SendPostRequest(url, null, resultHandler);
    }
    
    /**
     * 重启网关
     * @param resultHandler
     */
    public void reboot(AsyncHttpResponseHandler resultHandler){
    	final String url = gwUrl + "globe/sys/reboot";
        mHttpManager.SendPostRequest(url, null, resultHandler);
    }
    
    /**
     * Returns null unless the gateway's status exists and its online status is 1; otherwise it
     * builds the URL from the reported local IP.
     */
    private String localGatewayUrl(String gatewayId) {
        GatewayStatus status = GatewayManager.getInstance().getGatewayStatus(gatewayId);
        String url = null;
        if (status != null && status.getOnlineStatus()==1) {
        	url = ipToUrl(status.getLocalIP(), localServerPort);
        }
        GLog.i("LocalParams", "url:" + url);
        return url;
    }

    private String ipToUrl(String localIp, int port) {
        return "http://" + localIp + ":" + port + "/";
    }
    
}
