package com.ixdelor.ismartandroid2.remoteControlService;

import com.ixdelor.ismartandroid2.manager.HttpManager;
import com.ixdelor.ismartandroid2.utils.PublishHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The cloud's account API: each call posts its arguments as a form to a path under the data server URL;
 * the reply is JSON {"result":bool,"value":...,"errno":int}. Calls after CheckLogin carry its session.
 */
public class RemoteUserService {

    /** Posts key/value pairs (arrays are sent comma-separated) to getDataServerUrl()+path. */
    static void post(String path, AsyncHttpResponseHandler handler, Object... keyValues) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof String[]) {
                v = String.join(",", (String[]) v);
            } else if (v instanceof Iterable) {
                v = String.join(",", (Iterable<String>) v);
            }
            params.put((String) keyValues[i], v == null ? "" : String.valueOf(v));
        }
        HttpManager.getInstance().SendPostRequest(PublishHelper.getDataServerUrl() + path, params, handler);
    }

    public static void CheckLogin(String userName, int enCrypt, String password, String imei, int userType, String email, AsyncHttpResponseHandler handler) {
        post("api/user/login", handler, "userName", userName, "enCrypt", enCrypt, "password", password, "imei", imei, "userType", userType, "email", email);
    }

    public static void RegisterUser(String cellPhone, int enCrypt, String email, String userName, String password, int userType, AsyncHttpResponseHandler handler) {
        post("api/user/register", handler, "cellPhone", cellPhone, "enCrypt", enCrypt, "email", email, "userName", userName, "password", password, "userType", userType);
    }

    public static void SendVerifyCode(String account, String type, String appName, String country, int mode, AsyncHttpResponseHandler handler) {
        post("api/user/sendVerifyCode", handler, "account", account, "type", type, "appName", appName, "country", country, "mode", mode);
    }

    public static void matchVerifyCode(String code, AsyncHttpResponseHandler handler) {
        post("api/user/matchVerifyCode", handler, "code", code);
    }

    public static void ResetPassword(String account, int enCrypt, String oldPassword, String newPassword, String verifyCode, int mode, AsyncHttpResponseHandler handler) {
        post("api/user/resetPassword", handler, "account", account, "enCrypt", enCrypt, "oldPassword", oldPassword, "newPassword", newPassword, "code", verifyCode, "mode", mode);
    }

    public static void UploadUserConfiguration(String configuration, String clientVersion, AsyncHttpResponseHandler handler) {
        post("api/user/uploadConfiguration", handler, "configuration", configuration, "clientVersion", clientVersion);
    }

    public static void DownloadUserConfiguration(AsyncHttpResponseHandler handler) {
        post("api/user/downloadConfiguration", handler);
    }

    public static void GetSharedUsers(AsyncHttpResponseHandler handler) {
        post("api/share/sharedUsers", handler);
    }

    public static void AddUserShared(String userName, AsyncHttpResponseHandler handler) {
        post("api/share/add", handler, "userName", userName);
    }

    public static void DeleteUserShared(String userName, AsyncHttpResponseHandler handler) {
        post("api/share/delete", handler, "userName", userName);
    }

    public static void GetUsersWhoSharedToMe(AsyncHttpResponseHandler handler) {
        post("api/share/sharedToMe", handler);
    }

    public static void DeleteUserSharedToMe(String userName, AsyncHttpResponseHandler handler) {
        post("api/share/deleteToMe", handler, "userName", userName);
    }

    public static void DownloadSharedUserConfiguration(String userName, AsyncHttpResponseHandler handler) {
        post("api/share/downloadConfiguration", handler, "userName", userName);
    }

    public static void queryManagerPwdStatus(AsyncHttpResponseHandler handler) {
        post("api/user/managerPwd/status", handler);
    }

    public static void checkMangerPwd(String pwd, AsyncHttpResponseHandler handler) {
        post("api/user/managerPwd/check", handler, "pwd", pwd);
    }

    public static void addManagerPwd(String pwd, AsyncHttpResponseHandler handler) {
        post("api/user/managerPwd/add", handler, "pwd", pwd);
    }

    public static void deleteMangerPwd(String pwd, AsyncHttpResponseHandler handler) {
        post("api/user/managerPwd/delete", handler, "pwd", pwd);
    }

    public static void setSecurityDeviceStatus(String gatewayMac, boolean enable, String seq, AsyncHttpResponseHandler handler) {
        post("api/security/setStatus", handler, "gatewayMac", gatewayMac, "enable", enable ? 1 : 0, "seq", seq);
    }

    public static void getSecurityStatus(String[] gatewayMacs, AsyncHttpResponseHandler handler) {
        post("api/security/status", handler, "gatewayMacs", gatewayMacs);
    }

    public static void getSecurityBindRealtion(String[] macs, AsyncHttpResponseHandler handler) {
        post("api/security/bindRelation", handler, "macs", macs);
    }

    public static void requestSmartLockAlertHistory(AsyncHttpResponseHandler handler) {
        post("api/alarm/smartLock", handler);
    }

    public static void requestSecurityDeviceAlertHistory(AsyncHttpResponseHandler handler) {
        post("api/alarm/security", handler);
    }

    public static void requestAirSwitchAlertHistory(String deviceAddr, AsyncHttpResponseHandler handler) {
        post("api/alarm/airSwitch", handler, "deviceAddr", deviceAddr);
    }

    public static void deleteAirSwitchAlertHistory(String deviceAddr, String id, AsyncHttpResponseHandler handler) {
        post("api/alarm/airSwitch/delete", handler, "deviceAddr", deviceAddr, "id", id);
    }

    public static void requestPackageInfo(String packageId, String password, String userName, AsyncHttpResponseHandler handler) {
        post("api/package/info", handler, "packageId", packageId, "password", password, "userName", userName);
    }

    public static void startAppkey(AsyncHttpResponseHandler handler) {
        post("api/qr/startAppkey", handler);
    }

    public static void queryPublicQR(String packageName, AsyncHttpResponseHandler handler) {
        post("api/qr/public", handler, "packageName", packageName);
    }

    public static void enableAirModel(String userName, int enable, AsyncHttpResponseHandler handler) {
        post("api/user/airModel/enable", handler, "userName", userName, "enable", enable);
    }

    public static void queryAirModel(String userName, AsyncHttpResponseHandler handler) {
        post("api/user/airModel", handler, "userName", userName);
    }

    public static void getUpgradeInfo(String rcType, AsyncHttpResponseHandler handler) {
        post("api/upgrade/info", handler, "rcType", rcType);
    }

    public static void downloadUpgradeData(String rcType, AsyncHttpResponseHandler handler) {
        post("api/upgrade/data", handler, "rcType", rcType);
    }

    public static void uploadClientId(String cid, String clientId, String packageName, String platform, int versionCode, String locale, AsyncHttpResponseHandler handler) {
        post("api/push/clientId", handler, "cid", cid, "clientId", clientId, "packageName", packageName, "platform", platform, "versionCode", versionCode, "locale", locale);
    }
}
