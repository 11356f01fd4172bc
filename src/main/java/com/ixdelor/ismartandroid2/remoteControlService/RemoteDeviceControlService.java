package com.ixdelor.ismartandroid2.remoteControlService;

import java.util.List;

/**
 * The cloud's device API (gateway status, IR code library, locks, doorbells, music, automations): each
 * call posts its arguments to a path under the data server URL, like RemoteUserService.
 */
public class RemoteDeviceControlService {
    private static RemoteDeviceControlService instance;

    public static synchronized RemoteDeviceControlService getinstance() {
        if (instance == null) {
            instance = new RemoteDeviceControlService();
        }
        return instance;
    }

    private static void post(String path, AsyncHttpResponseHandler handler, Object... keyValues) {
        RemoteUserService.post(path, handler, keyValues);
    }

    public void GetBoxOnlineStatus(List<String> macs, AsyncHttpResponseHandler handler) {
        post("api/gateway/onlineStatus", handler, "macs", macs);
    }

    public void queryMagicList(String[] deviceAddrs, int type, AsyncHttpResponseHandler handler) {
        post("api/magic/query", handler, "deviceAddrs", deviceAddrs, "type", type);
    }

    public void addOrUpdateMagic(String value, int type, AsyncHttpResponseHandler handler) {
        post("api/magic/addOrUpdate", handler, "value", value, "type", type);
    }

    public void deleteSceneTimeBySceneId(int sceneId, AsyncHttpResponseHandler handler) {
        post("api/magic/deleteSceneTimer", handler, "sceneId", sceneId);
    }

    public void queryCodes(String code, AsyncHttpResponseHandler handler) {
        post("api/device/queryCodes", handler, "code", code);
    }

    public void loadBrandNameData(String irType, AsyncHttpResponseHandler handler) {
        post("api/ir/brands", handler, "irType", irType);
    }

    public void loadHxwBrandNameData(String irType, String local, AsyncHttpResponseHandler handler) {
        post("api/ir/hxw/brands", handler, "irType", irType, "local", local);
    }

    public void loadBrandModelNameData(String brandName, String irType, AsyncHttpResponseHandler handler) {
        post("api/ir/models", handler, "brandName", brandName, "irType", irType);
    }

    public void loadHxwBrandModelNameData(String brandName, String irType, String local, AsyncHttpResponseHandler handler) {
        post("api/ir/hxw/models", handler, "brandName", brandName, "irType", irType, "local", local);
    }

    public void loadModelFullData(String modelId, String irType, AsyncHttpResponseHandler handler) {
        post("api/ir/modelData", handler, "modelId", modelId, "irType", irType);
    }

    public void loadHxwModelFullData(String modelId, String irType, String brandId, AsyncHttpResponseHandler handler) {
        post("api/ir/hxw/modelData", handler, "modelId", modelId, "irType", irType, "brandId", brandId);
    }

    public void checkNeedUpdate(String irType, AsyncHttpResponseHandler handler) {
        post("api/ir/version", handler, "irType", irType);
    }

    public void matchIRCodes(String irData, String rcType, AsyncHttpResponseHandler handler) {
        post("api/ir/match", handler, "irData", irData, "rcType", rcType);
    }

    public void getSmartLockUserId(String deviceAddr, AsyncHttpResponseHandler handler) {
        post("api/lock/userId", handler, "deviceAddr", deviceAddr);
    }

    public void queryLockIdConfigForLock(String deviceAddr, AsyncHttpResponseHandler handler) {
        post("api/lock/userNames", handler, "deviceAddr", deviceAddr);
    }

    public void saveUserNameForLockId(String deviceAddr, String lockId, String userName, AsyncHttpResponseHandler handler) {
        post("api/lock/userNames/save", handler, "deviceAddr", deviceAddr, "lockId", lockId, "userName", userName);
    }

    public void clearLockId(String deviceAddr, AsyncHttpResponseHandler handler) {
        post("api/lock/userNames/clear", handler, "deviceAddr", deviceAddr);
    }

    public void querySmartLockAuth(String deviceAddr, int platform, AsyncHttpResponseHandler handler) {
        post("api/lock/auth", handler, "deviceAddr", deviceAddr, "platform", platform);
    }

    public void getBlueLockKey(String deviceId, String info, int deviceNum, AsyncHttpResponseHandler handler) {
        post("api/bluelock/key", handler, "deviceId", deviceId, "info", info, "deviceNum", deviceNum);
    }

    public void blueLockQueryStatus(String sn, AsyncHttpResponseHandler handler) {
        post("api/bluelock/status", handler, "sn", sn);
    }

    public void blueLockRemoteOpen(String sn, int value, String userId, AsyncHttpResponseHandler handler) {
        post("api/bluelock/open", handler, "sn", sn, "value", value, "userId", userId);
    }

    public void blueLockAddPwd(String sn, String maxCount, String pwd, String tag, long startTime, long endTime, AsyncHttpResponseHandler handler) {
        post("api/bluelock/addPwd", handler, "sn", sn, "maxCount", maxCount, "pwd", pwd, "tag", tag, "startTime", startTime, "endTime", endTime);
    }

    public void blueLockDeletePwd(String sn, String pwd, AsyncHttpResponseHandler handler) {
        post("api/bluelock/deletePwd", handler, "sn", sn, "pwd", pwd);
    }

    public void blueLockAuthorization(String sn, String authorizationType, int deleteType, int dataType, String data, String tag, long startTime, long endTime, AsyncHttpResponseHandler handler) {
        post("api/bluelock/authorization", handler, "sn", sn, "authorizationType", authorizationType, "deleteType", deleteType,
                "dataType", dataType, "data", data, "tag", tag, "startTime", startTime, "endTime", endTime);
    }

    public void queryDoorbell(String mac, int page, int pageCount, long lastDate, String timeZone, AsyncHttpResponseHandler handler) {
        post("api/doorbell/records", handler, "mac", mac, "page", page, "pageCount", pageCount, "lastDate", lastDate, "timeZone", timeZone);
    }

    public void queryDoorbellByTime(String mac, long startTime, long endTime, String timeZone, AsyncHttpResponseHandler handler) {
        post("api/doorbell/recordsByTime", handler, "mac", mac, "startTime", startTime, "endTime", endTime, "timeZone", timeZone);
    }

    public void deleteDoorDevInfo(String mac, String id, AsyncHttpResponseHandler handler) {
        post("api/doorbell/delete", handler, "mac", mac, "id", id);
    }

    public void getGroupUsers(String groupId, AsyncHttpResponseHandler handler) {
        post("api/doorbell/faces", handler, "groupId", groupId);
    }

    public void addUser(String mac, String userInfo, String imagePath, AsyncHttpResponseHandler handler) {
        post("api/doorbell/faces/add", handler, "mac", mac, "userInfo", userInfo, "imagePath", imagePath);
    }

    public void updateUser(String mac, String uid, String userInfo, AsyncHttpResponseHandler handler) {
        post("api/doorbell/faces/update", handler, "mac", mac, "uid", uid, "userInfo", userInfo);
    }

    public void deleteUser(String mac, String uid, AsyncHttpResponseHandler handler) {
        post("api/doorbell/faces/delete", handler, "mac", mac, "uid", uid);
    }

    public void associatedUser(String type, String account, AsyncHttpResponseHandler handler) {
        post("api/thirdParty/associate", handler, "type", type, "account", account);
    }

    public void queryThirdPartyInfoByAccount(String type, String account, AsyncHttpResponseHandler handler) {
        post("api/thirdParty/byAccount", handler, "type", type, "account", account);
    }

    public void queryThirdPartyInfoByUserName(AsyncHttpResponseHandler handler) {
        post("api/thirdParty/byUserName", handler);
    }

    public void uploadVoiceRecognizeResult(String text, String userName, String deviceType, AsyncHttpResponseHandler handler) {
        post("api/voice/result", handler, "text", text, "userName", userName, "deviceType", deviceType);
    }

    public void sendHotelMessage(String userName, String message, AsyncHttpResponseHandler handler) {
        post("api/hotel/message", handler, "userName", userName, "message", message);
    }

    public void musicTextControl1(String userName, String text, AsyncHttpResponseHandler handler) {
        post("api/music/text", handler, "userName", userName, "text", text);
    }

    public void musicSpecPlay(String userName, String title, Integer index, AsyncHttpResponseHandler handler) {
        post("api/music/play", handler, "userName", userName, "title", title, "index", index);
    }

    public void musicPause(String title, AsyncHttpResponseHandler handler) {
        post("api/music/pause", handler, "title", title);
    }
}
