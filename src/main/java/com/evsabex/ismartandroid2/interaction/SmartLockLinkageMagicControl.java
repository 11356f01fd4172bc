/*
 * Fetches smart-lock linkage configurations from the server and offline linkage helpers from the
 * local database, and hands every result to one registered QueryMagicListListener. A server query
 * sends both the requested linkage type and its paired type (5 with 9, 6 with 10).
 * SmartLockHandler turns each config item of each lock into a SmartLockLinkageVo that holds one
 * SmartLockMagicHelper and a single SmartLockMagicHelperItem. Results go to the listener either
 * directly on the callback thread or posted to the UI thread, chosen per query by the immediately
 * flag. The listener should be set before a query is started, since the null check runs only when
 * a result arrives.
 */
package com.evsabex.ismartandroid2.interaction;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.model.SmartLockLinkageVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SmartLockLinkageMagicControl {
    private static final String TAG = SmartLockLinkageMagicControl.class.getSimpleName();
    /**
     * Weak handle to the caller's Activity; every UI-thread post first checks it and silently
     * drops the result once the Activity has been collected.
     */
    private WeakReference<Activity> weakReference = null;
    /**
     * Strong reference taken from the weak handle, used for SharedPreferences and error reminders
     * while parsing; each UI-thread post refreshes it from the weak handle.
     */
    private Activity activity = null;
    private int lockLinkageCount = 0;
    private List<SmartLockLinkageVo> smartLockLinkageVos = null;


    /**
     * Types 5 and 6 are each paired with 9 and 10; a query maps the requested type to its partner
     * so both forms of the same linkage are fetched.
     */
    public static final int TYPE_LOCK_LINKAGE_OPEN = 5;//智能锁联动的类型-开门
    public static final int TYPE_LOCK_LINKAGE_SERCURITY = 6;//智能锁联动的类型-门锁防撬
    public static final int TYPE_LOCK_LINKAGE_OPEN_NEW = 9;//智能锁联动的类型-开门
    public static final int TYPE_LOCK_LINKAGE_SERCURITY_NEW = 10;//智能锁联动的类型-门锁防撬


    /**
     * The single receiver of server, helper-list and helper-item results; while it is null,
     * finished results are discarded.
     */
    private QueryMagicListListener lockLinkageListener;// 联动信息

    /**
     * Keeps only a weak handle plus the Activity it currently resolves to, and gets the shared
     * MagicManager for the database queries.
     */
    public SmartLockLinkageMagicControl(Activity activity) {
        weakReference = new WeakReference<Activity>(activity);
        this.activity = weakReference.get();
        mMagicManager = MagicManager.getInstance(activity);
    }


    /**
     * Database access object; the two FormDB queries pass their handlers to it and receive results
     * asynchronously.
     */
    private MagicManager mMagicManager;// 数据库操作

    /**
     * 从服务器查询智能锁联动事件
     */
    public void queryLockLinkageMagicListFormHttp(int eventSource, String theMac, String accoun, String[] devMacs, int type, boolean localQuery, boolean immediately) {
        // Example: type 5 gives macType 9 and type 10 gives macType 6; any unlisted type leaves
        // macType at 0.
        int macType = 0;
        switch (type) {
            case TYPE_LOCK_LINKAGE_OPEN:
                macType = TYPE_LOCK_LINKAGE_OPEN_NEW;
                break;
            case TYPE_LOCK_LINKAGE_SERCURITY:
                macType = TYPE_LOCK_LINKAGE_SERCURITY_NEW;
                break;

            case TYPE_LOCK_LINKAGE_OPEN_NEW:
                macType = TYPE_LOCK_LINKAGE_OPEN;
                break;
            case TYPE_LOCK_LINKAGE_SERCURITY_NEW:
                macType = TYPE_LOCK_LINKAGE_SERCURITY;
                break;
            default:
                break;
        }
        // Throws NullPointerException if devMacs is null, before any request is sent.
        GLog.i("  size:" + devMacs.length);
        // The handler captures eventSource, theMac, both types and the two flags so the listener
        // receives them back unchanged with the parsed list.
        RemoteIFTTTConfigServer.getinstance().queryMagicList(eventSource, theMac, accoun, devMacs, type, macType, new SmartLockHandler(eventSource, theMac, type, macType, localQuery, immediately));
    }

    /**
     * Per-request response handler; it holds no shared state except configIDMax, which it raises
     * on the enclosing object.
     */
    private class SmartLockHandler implements AsyncHttpResponseHandler {
        private int eventSource = 0;
        private String theMac = "";
        private int type = 0;
        private int macType = 0;
        private boolean localQuery = false;
        private boolean immediately = false;

        public SmartLockHandler(int eventSource, String theMac, int type, int macType, boolean localQuery, boolean immediately) {
            this.eventSource = eventSource;
            this.theMac = theMac;
            this.type = type;
            this.macType = macType;
            this.localQuery = localQuery;
            this.immediately = immediately;
        }

        @Override
        public void onFailure(Throwable ex, String errorMsg) {
            // A failed request is reported as result false with a null list, through the same
            // delivery path as a success.
            if (immediately) {
                runOnUi(eventSource, theMac, type, macType, false, null);
            } else {
                if (lockLinkageListener != null) {
                    lockLinkageListener.lockLinkageMagicResultFormHttp(eventSource, theMac, type, macType, false, null);
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(int statusCode, String content) {
            // Expected shape: a boolean result and, on success, a value array of per-lock objects,
            // each with deviceAddr and a config array.
            JSONObject backData = JSON.parseObject(content);
            boolean result = backData.getBooleanValue("result");
            // Local list that shadows the field; it stays null when result is false or value is
            // absent, and is empty when no item survives.
            List<SmartLockLinkageVo> smartLockLinkageVos = null;
            if (result) {
                JSONArray value = backData.getJSONArray("value");
                if (value != null && value.size() >= 0) {
                    smartLockLinkageVos = new ArrayList<>();
                    for (int i = 0; i < value.size(); i++) {
                        JSONArray config = value.getJSONObject(i).getJSONArray("config");
                        String lockMac = value.getJSONObject(i).getString("deviceAddr");
                        // Locks with a missing or empty config array add nothing.
                        if (config == null || config.size() <= 0)
                            continue;
                        for (int j = 0; j < config.size(); j++) {
                            JSONObject item = config.getJSONObject(j);
                            // One linkage object per config item, tagged with the MAC of the lock
                            // it came from.
                            SmartLockLinkageVo linkageItem = new SmartLockLinkageVo();
                            linkageItem.setLockMac(lockMac);

                            SmartLockMagicHelper smartLockMagicHelper = new SmartLockMagicHelper();
                            // The enable flag is stored as-is as the helper's status.
                            int ifOpen = item.getIntValue("enable");
                            smartLockMagicHelper.setStatus(ifOpen);

                            int lockSceneID = 0;// 联动事件id

                            int configId = item.getIntValue("id");
                            smartLockMagicHelper.setServiceId(configId);
                            String timeRange = item.getString("time");
                            // The time field must contain a '-' separator; for example
                            // "08:00-20:00" gives start "08:00" and end "20:00".
                            String[] startEndTime = timeRange.split("-");
                            smartLockMagicHelper.setStartTime(startEndTime[0]);
                            smartLockMagicHelper.setEndTime(startEndTime[1]);


                            // The time zone is set only when the key exists; a null, empty or
                            // literal "null" value falls back to the device's current time zone.
                            if (item.containsKey("timeZone")) {
                                String timeZone = item.getString("timeZone");
                                if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null"))
                                    timeZone = TimeUtils.getCurTimeZone();
                                smartLockMagicHelper.setTimeZone(timeZone);
                            }

                            String userIds = "";


                            // The item's own type wins; the requested type is used only when the
                            // item has no type key.
                            int optionType = type;
                            if (item.containsKey("type")) {
                                optionType = item.getIntValue("type");
                            }
                            smartLockMagicHelper.setType(optionType);
                            switch (optionType) {
                                case TYPE_LOCK_LINKAGE_OPEN:
                                case TYPE_LOCK_LINKAGE_SERCURITY:

                                    // Types 5 and 6 carry the scene id directly as an integer
                                    // value.
                                    lockSceneID = item.getIntValue("value");
                                    break;
                                case TYPE_LOCK_LINKAGE_OPEN_NEW:
                                case TYPE_LOCK_LINKAGE_SERCURITY_NEW:

                                    // Types 9 and 10 carry value as escaped JSON text; backslashes
                                    // are stripped before parsing, so
                                    // {\"sceneId\":3,\"userIds\":\"1,2\"} yields scene id 3 and
                                    // user ids "1,2".
                                    String strValue = item.getString("value");
                                    strValue = strValue.replace("\\", "");
                                    JSONObject json = JSONObject.parseObject(strValue);
                                    lockSceneID = json.getIntValue("sceneId");

                                    userIds = json.getString("userIds");
                                    // Tracks the largest config id seen among type 9 and 10 items
                                    // across every query on this object; it is never reset here.
                                    if (configIDMax < configId) {
                                        configIDMax = configId;
                                    }
                                    break;

                                default:
                                    break;
                            }
                            // Stays empty for types 5 and 6.
                            smartLockMagicHelper.setUserIds(userIds);

                            linkageItem.setSmartLockMagicHelper(smartLockMagicHelper);

                            // Each linkage holds exactly one helper item, numbered 1, pointing at
                            // the parsed scene id.
                            List<SmartLockMagicHelperItem> smartLockMagicHelperItems = new ArrayList<>();
                            SmartLockMagicHelperItem smartLockMagicHelperItem = new SmartLockMagicHelperItem();
                            smartLockMagicHelperItem.setLockScenceId(lockSceneID);
                            smartLockMagicHelperItem.setNumber(1);
                            smartLockMagicHelperItems.add(smartLockMagicHelperItem);
                            linkageItem.setSmartLockMagicHelperItems(smartLockMagicHelperItems);

                            String userName = item.getString("userName");
                            linkageItem.setUserName(userName);
                            // With localQuery, only items whose userName equals the login name
                            // saved in the CONFIG preferences are kept; otherwise every item is
                            // kept.
                            if (localQuery) {
                                SharedPreferences preferences = activity.getSharedPreferences("CONFIG", Activity.MODE_PRIVATE);
                                String loginName = preferences.getString("login_name", "");

                                if (loginName.equals(userName))
                                    smartLockLinkageVos.add(linkageItem);
                            } else {
                                smartLockLinkageVos.add(linkageItem);
                            }
                        }
                    }

                }
            } else {
                // On a false result the server response goes to the error reminder and the
                // listener receives a null list.
                SystemUtil.errorReminder(activity, backData);
            }

            // Posts to the UI thread when immediately is set; otherwise the listener runs on
            // whatever thread delivered the HTTP response.
            if (immediately) {
                runOnUi(eventSource, theMac, type, macType, result, smartLockLinkageVos);
            } else {
                if (lockLinkageListener != null) {
                    lockLinkageListener.lockLinkageMagicResultFormHttp(eventSource, theMac, type, macType, result, smartLockLinkageVos);
                }
            }
        }
    }

    /**
     * @return the configIDMax
     */

    public int getConfigIDMax() {
        // Largest config id among type 9 and 10 items parsed so far; it stays 0 until such an item
        // is parsed.
        return configIDMax;
    }

    private int configIDMax = 0;

    /**
     * 从数据库查询离线联动事件
     */
    public void queryLockLinkageMagicHelperListFormDB() {
        // Asynchronous query; its result reaches getlockLinkageHelperListResultFormDB on the UI
        // thread.
        mMagicManager.getSmartLockMagicHelperList(lockLinkageHelperHandler);
    }

    private DataModifyHandler<List<SmartLockMagicHelper>> lockLinkageHelperHandler = new DataModifyHandler<List<SmartLockMagicHelper>>() {
        @Override
        public void onResult(List<SmartLockMagicHelper> smartLockMagicHelpers, Exception e) {
            // On error the list is still posted to the listener before the exception is rethrown
            // wrapped in a RuntimeException.
            if (e != null) {
                runSmartLockMagicHelpersOnUi(smartLockMagicHelpers);
                throw new RuntimeException(e);
            } else {
                GLog.i(TAG, "----smartLockMagicHelpers=" + smartLockMagicHelpers.size());
                runSmartLockMagicHelpersOnUi(smartLockMagicHelpers);
            }
        }
    };

    /**
     * 从数据库查询离线联动事件
     */
    public void queryLockLinkageMagicHelperItemListFormDB(SmartLockMagicHelper smartLockMagicHelper) {
        // Loads the items belonging to the given helper; the result reaches
        // getlockLinkageHelperItemListResultFormDB on the UI thread.
        mMagicManager.getSmartLockMagicHelperItem(smartLockMagicHelper, lockLinkageHelperItemHandler);
    }

    private DataModifyHandler<List<SmartLockMagicHelperItem>> lockLinkageHelperItemHandler = new DataModifyHandler<List<SmartLockMagicHelperItem>>() {

        @Override
        public void onResult(List<SmartLockMagicHelperItem> smartLockMagicHelperItems, Exception e) {
            // As with the helper list, the items are posted first and the error is then rethrown.
            if (e != null) {
                runOnUi(smartLockMagicHelperItems);
                throw new RuntimeException(e);
            } else {
                runOnUi(smartLockMagicHelperItems);
            }
        }
    };

    /***
     * UI线程
     *
     * @param result
     * @param smartLockLinkageVos
     */
    private void runOnUi(final int eventSource, final String theMac, final int type, final int optionType, final boolean result, final List<SmartLockLinkageVo> smartLockLinkageVos) {
        // The listener is read inside the Runnable, so the listener registered when the post runs
        // receives the result, not the one registered at the time of the call.
        if (weakReference != null && weakReference.get() != null) {
            activity = weakReference.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lockLinkageListener != null) {
                        lockLinkageListener.lockLinkageMagicResultFormHttp(eventSource, theMac, type, optionType, result, smartLockLinkageVos);
                    }
                }
            });
        }
    }

    private void runSmartLockMagicHelpersOnUi(final List<SmartLockMagicHelper> smartLockMagicHelpers) {
        // Skips the post when the Activity is gone, so the helper list is then never delivered.
        if (weakReference != null && weakReference.get() != null) {
            activity = weakReference.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lockLinkageListener != null) {
                        lockLinkageListener.getlockLinkageHelperListResultFormDB(smartLockMagicHelpers);
                    }
                }
            });
        }
    }

    /***
     * UI线程
     *
     * @param smartLockMagicHelperItems
     */
    private void runOnUi(final List<SmartLockMagicHelperItem> smartLockMagicHelperItems) {
        // Overload for helper items; it follows the same Activity check and UI-thread post as the
        // other two.
        if (weakReference != null && weakReference.get() != null) {
            activity = weakReference.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lockLinkageListener != null) {
                        lockLinkageListener.getlockLinkageHelperItemListResultFormDB(smartLockMagicHelperItems);
                    }
                }
            });
        }
    }

    public void setLockLinkageListener(QueryMagicListListener lockLinkageListener) {
        // Replaces any previous listener; only one receives results.
        this.lockLinkageListener = lockLinkageListener;
    }

    /**
     * 联动事件的回调
     *
     */
    public interface QueryMagicListListener {
        /**
         * type is the requested type and macType its paired type, both echoed back from the query;
         * the list is null on failure.
         */
        void lockLinkageMagicResultFormHttp(int eventSource, String theMac, int type, int macType, boolean result, List<SmartLockLinkageVo> smartLockLinkageVos);

        void getlockLinkageHelperListResultFormDB(List<SmartLockMagicHelper> smartLockMagicHelpers);

        void getlockLinkageHelperItemListResultFormDB(List<SmartLockMagicHelperItem> smartLockMagicHelperItems);
    }
}
