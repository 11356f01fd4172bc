/*
 * Process-wide client for the gateway's IFTTT rule endpoints. Every request method follows the
 * same order: get a server of the given type from IFTTTServerFactory, append an api/ifttt/custom
 * path to its base URL, fill a fresh parameter map, hand it over with setParams, then POST what
 * getParams returns through the shared HttpManager. Results arrive only through the supplied
 * AsyncHttpResponseHandler; no method returns data or keeps state between requests.
 */
package com.ixdelor.ismartandroid2.remoteControlService.ifttt;

import com.ixdelor.ismartandroid2.manager.HttpManager;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class RemoteIFTTTConfigServer {

    /**
     * volatile so that the double-checked lazy initialisation in getinstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile RemoteIFTTTConfigServer instance;
    private HttpManager mHttpManager;

    private RemoteIFTTTConfigServer() {
        mHttpManager = HttpManager.getInstance();
    }

    public static RemoteIFTTTConfigServer getinstance() {
        // The unsynchronised first check keeps later calls lock-free; the second check inside the
        // lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (RemoteIFTTTConfigServer.class) {
                if (instance == null) {
                    instance = new RemoteIFTTTConfigServer();
                }
            }
        }

        return instance;
    }

    public void addOrUpdateMagic(int serverType,String gatewayId, String userName, String url, int type, AsyncHttpResponseHandler asyncHttpResponseHandler) {

        BaseServer server = IFTTTServerFactory.createServer(serverType);

        final String add_or_update_magic_url = server.serverUrl(gatewayId) + "api/ifttt/custom/build";

        final Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        params.put("value", url);
        params.put("type", type + "");
        // For a cloud server type, getParams removes the userName entry before the request is
        // sent, so userName only reaches a local gateway.
        server.setParams(params);

        mHttpManager.SendPostRequest(add_or_update_magic_url, server.getParams(), asyncHttpResponseHandler);
    }

    public void switchMagic(int serverType,String gatewayId, String userName, String url, int type, int enable, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Passes configId -1, which the full overload treats as absent, so no configId parameter
        // is sent.
        switchMagic(serverType,gatewayId, userName, url, type, enable, -1, asyncHttpResponseHandler);
    }

    public void switchMagic(int serverType,String gatewayId, String userName, String url, int type, int enable, int configId, AsyncHttpResponseHandler asyncHttpResponseHandler) {

        BaseServer server = IFTTTServerFactory.createServer(serverType);
        final String switch_magic_url =  server.serverUrl(gatewayId) + "api/ifttt/custom/switch";

        final Map<String, String> params = new HashMap<String, String>();
        params.put("value", url);
        params.put("type", type + "");
        params.put("enable", enable + "");
        // A negative configId means no filter; 0 and above are sent as decimal strings.
        if (configId >= 0) {
            params.put("configId", configId + "");
        }
        params.put("userName", userName);
        server.setParams(params);

        mHttpManager.SendPostRequest(switch_magic_url, server.getParams(), asyncHttpResponseHandler);
    }

    public void queryMagicList(int serverType,String gatewayId, String userName, String[] urlArgs, int type, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // optionType 0 is not positive, so the full overload leaves optionType out.
        queryMagicList(serverType, gatewayId, userName, urlArgs, type, 0, asyncHttpResponseHandler);
    }

    public void queryMagicList(int serverType,String gatewayId, String userName, String[] urlArgs, int type, int optionType, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        BaseServer server = IFTTTServerFactory.createServer(serverType);
        final String query_magic_list_url =  server.serverUrl(gatewayId) + "api/ifttt/custom/query";

        // An IdentityHashMap compares keys by reference, so each new String("value") is a separate
        // entry and several value arguments can coexist. The literal keys type and userName are
        // interned constants, so lookups that use the same literals still find them.
        final Map<String, String> params = new IdentityHashMap<String, String>();
        if (urlArgs != null) {
            for (int i = 0; i < urlArgs.length; i++) {
                // Example: urlArgs {"a","b"} gives two value entries, where a HashMap would keep
                // only "b".
                params.put(new String("value"), urlArgs[i]);
            }
        }
        params.put("type", type + "");
        params.put("userName", userName);
        if (optionType > 0) {
            params.put("optionType", optionType + "");
        }
        server.setParams(params);

        mHttpManager.SendPostRequest(query_magic_list_url, server.getParams(), asyncHttpResponseHandler);
    }

    public void deleteSceneTimer(int serverType,String gatewayId,String userName, int id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        BaseServer server = IFTTTServerFactory.createServer(serverType);
        final String delete_scene_timer_url = server.serverUrl(gatewayId) + "api/ifttt/custom/deleteSceneTimer";

        final Map<String, String> params = new HashMap<String, String>();
        params.put("id", id + "");
        // type 1 marks id as a timer id; deleteSceneTimeBySceneId calls the same endpoint with
        // type 2 and a scene id.
        params.put("type", 1 + "");
        params.put("userName", userName);
        server.setParams(params);

        mHttpManager.SendPostRequest(delete_scene_timer_url, server.getParams(), asyncHttpResponseHandler);
    }

    public void deleteSceneTimeBySceneId(int serverType,String gatewayId, String userName, int sceneId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        BaseServer server = IFTTTServerFactory.createServer(serverType);
        final String delete_scene_timer_url = server.serverUrl(gatewayId) + "api/ifttt/custom/deleteSceneTimer";

        final Map<String, String> params = new HashMap<String, String>();
        params.put("id", sceneId + "");
        params.put("type", 2 + "");
        params.put("userName", userName);
        server.setParams(params);
        mHttpManager.SendPostRequest(delete_scene_timer_url, server.getParams(), asyncHttpResponseHandler);
    }

    /**
     * @param configId
     *            -1表示不作为条件
     */
    public void deleteCustomMagic(int serverType,String gatewayId,String userName, String url, int type, int configId, int onlySelf, AsyncHttpResponseHandler asyncHttpResponseHandler) {

        BaseServer server = IFTTTServerFactory.createServer(serverType);
        final String delete_custom_url = server.serverUrl(gatewayId) + "api/ifttt/custom/deleteCustomConfig";

        final Map<String, String> params = new HashMap<String, String>();
        params.put("value", url);
        // onlySelf 1 sends only value, onlySelf and userName and ignores type and configId. Any
        // other onlySelf sends type and configId, each only when non-negative, and never sends
        // onlySelf.
        if (onlySelf == 1) {
            params.put("onlySelf", onlySelf + "");
        } else {
            if (type >= 0) {
                params.put("type", type + "");
            }
            if (configId >= 0) {
                params.put("configId", configId + "");
            }
        }

        params.put("userName", userName);
        server.setParams(params);

        mHttpManager.SendPostRequest(delete_custom_url, server.getParams(), asyncHttpResponseHandler);
    }

}
