/*
 * Static helpers that sit between app code and Android services: converting dp and px, resolving
 * drawable and string resources by name at run time, opening system settings screens, posting
 * toasts and notifications, and querying package, process, Wi-Fi and service state. It also sends
 * a client ID upload and a smart-lock cleanup through the remote service classes. The class keeps
 * no mutable state, so its methods can be called in any order. The channel overload of
 * getStringByName asks getDeviceName first; a null from it means the type is outside its switch,
 * and the caller falls back to plain name-plus-channel text. Both toast overloads hop onto the UI
 * thread, so they can be called from background callbacks.
 */
package com.ixdelor.ismartandroid2.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.pushclient.SDKUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SystemUtil {
    private static final String TAG = "SystemUtil";
    
    /**
     * Multiplies by the display density and adds 0.5 before the int cast, so positive values round
     * to nearest; e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28. Negative input rounds
     * toward zero instead, because the cast truncates.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5F);
    }

    /**
     * Inverse of dip2px with the same half-up rounding; e.g. 28px at density 2.75 gives 10.18 +
     * 0.5, so 10.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(pxValue / scale + 0.5F);
    }

    /**
     * Looks the name up as a field of the generated R.drawable class by reflection; getInt(null)
     * works because those fields are static. Any failure, including an unknown name, is logged and
     * yields 0, which is never a valid resource ID.
     */
    public static int getDrawableId(String name) {
        int drawableId = 0;
        try {
            drawableId = R.drawable.class.getField(name).getInt((Object)null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawableId;
    }

    /**
     * Resource names cannot start with a digit, so a name of two or more characters whose first
     * character NumberUtil.isNumber accepts is looked up with an underscore prefix, e.g. "3gang"
     * becomes "_3gang". A one-character name is never prefixed. When no string resource matches,
     * the possibly prefixed name itself is returned rather than null.
     */
    public static String getStringByName(Context context, String name) {
        if (name != null && name.length() > 1 && NumberUtil.isNumber(name.substring(0,1))){
            name = "_" + name;
        }
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "string", packageName);
        return resId == 0?name:context.getString(resId);
    }


    /**
     * Uses the same underscore rule as the two-argument overload. getDeviceName is asked first,
     * and its string is returned when not null. Otherwise the channel number is appended either to
     * the localized text or, with no resource, to the name; e.g. name "light" with no resource and
     * channel 2 yields "light2".
     */
    public static String getStringByName(Context context, String name, int channel) {
        if (name != null && name.length() > 1 && NumberUtil.isNumber(name.substring(0,1))){
            name = "_" + name;
        }
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "string", packageName);

        if (getDeviceName(context, name,resId,channel) != null){
            return getDeviceName(context, name,resId,channel);
        }
        return resId == 0?name+channel:context.getString(resId) + channel;
    }

    /**
     * Returns the digit in the name for the eight listed names, with or without the trailing "s".
     * Any other name falls through to 1. A null name throws NullPointerException, because a switch
     * on a String calls hashCode.
     */
    public static int getSwitchcount(String name){
        int count = 1;
        switch (name){
            case "SmartWallSwitch1":
            case "SmartWallSwitch1s":
                count = 1;
                break;
            case "SmartWallSwitch2":
            case "SmartWallSwitch2s":
                count = 2;
                break;

            case "SmartWallSwitch3":
            case "SmartWallSwitch3s":
                count = 3;
                break;

            case "SmartWallSwitch4":
            case "SmartWallSwitch4s":
                count = 4;
                break;
        }
        return count;
    }

    /**
     * The type codes from DeviceType.getDeviceType are grouped into counts from 1 to 4. Any code
     * not listed returns null, which getStringByName treats as "use the plain text".
     */
    public static String getDeviceName(Context context, String name,int resId,int channel){

        int count = 1;
        switch (DeviceType.getDeviceType(name)){
            case 24:
            case 29:
                count = 1;
                break;
            case 25:
            case 30:
                count = 2;
                break;
            case 26:
            case 31:
                count = 3;
                break;
            case 27:
            case 28:
                count = 4;
                break;

            default:
                return null;
        }

        // Builds the localized text with the channel appended. It then appends index i plus "&&"
        // plus that text for every index but the last, which gets only its index. E.g. text
        // "Switch", channel 1 and count 2 give "Switch1", then "Switch10&&Switch1", then
        // "Switch10&&Switch11".
        String strName = context.getString(resId)+channel;
        String controlName = strName;
        for (int i = 0;i<count;i++){
            if (i != count -1){
                controlName += i + "&&" +strName;
            }else {
                controlName += i;
            }
        }
        GLog.v("LZP",controlName);
        return controlName;
    }



    /**
     * 打开gps界面
     * */
    public static void turnOnGPS(Context context) {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        context.startActivity(intent);
    }

    /**
     * Locale.getLanguage returns just the lowercase language code, such as "zh" for both
     * simplified and traditional Chinese, because the region is kept separately.
     */
    public static boolean isChineseLanguage(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();

        if(language.endsWith("zh"))return true;
        else return false;
    }

    /**
     * 打开wifi界面
     * */
    public static void turnOnWIFI(Context context) {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        context.startActivity(intent);
    }

    /**
     * runOnUiThread runs the Runnable at once when already on the UI thread and posts it
     * otherwise. msg is a string resource ID, and time is passed straight to Toast, normally
     * LENGTH_SHORT or LENGTH_LONG.
     */
    public static void toast(final Activity activity, final int msg, final int time) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, time).show();
            }
        });
    }

    public static void toast(final Activity activity, final String msg, final int time) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, time).show();
            }
        });
    }

    /**
     * 安装一个apk文件
     * @param context
     * @param fileName
     */
    public static void installApp(Context context, String fileName) {
        // Hands the APK at fileName to the system package installer as a file URI.
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(new File(fileName)),
                "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    public static void sendNotification(Context context, PendingIntent pendingIntent, String title, String msg){
        // An audio ID of 0 selects the default sound, vibration and lights in the five-argument
        // form.
        sendNotification(context, pendingIntent, title, msg, 0);
    }

    @SuppressLint("WrongConstant")
    @SuppressWarnings("deprecation")
    public static void sendNotification(Context context, PendingIntent pendingIntent, String title, String msg, int audioId){
        // The notification opens pendingIntent when tapped. On Lollipop and later it also gets the
        // message category and public lock-screen visibility. API 16 and later set maximum
        // priority and use build(); older versions fall back to getNotification().
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setTicker(msg)
                .setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setContentIntent(pendingIntent);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_MESSAGE);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        Notification notify;
        if (Build.VERSION.SDK_INT >= 16) {
            builder.setPriority(Notification.PRIORITY_MAX);
            notify = builder.build();
        }else {
            notify = builder.getNotification();
        }

        // The current time is both the shown timestamp and the notification ID, cast to int. Calls
        // made in different milliseconds therefore get different IDs, so earlier notifications
        // stay posted instead of being replaced.
        long time = System.currentTimeMillis();
        notify.when = time;
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        // A positive audioId is played as a raw resource through an android.resource URI built
        // from the package name and the ID. Otherwise DEFAULT_ALL enables the default sound,
        // vibration and lights. The branches exclude each other, so a custom sound gets no default
        // vibration.
        if (audioId > 0) {
            notify.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + audioId);
        } else {
            notify.defaults = Notification.DEFAULT_ALL;
        }
        mNotificationManager.notify((int) time, notify);
    }

    /**
     * Looks only at the top task. The app counts as foreground only when that task's top activity
     * belongs to this package and the screen is on. A null or empty task list gives false.
     */
    public static boolean isRunningForeground(Context context) {
        boolean isForeground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            GLog.i(TAG, "top activity:" + topActivity.getClassName());
            PowerManager mPowerManager=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn=mPowerManager.isScreenOn();
            GLog.i(TAG, "isScreenOn:" + isScreenOn);
            if (topActivity.getPackageName().equals(context.getPackageName())&&isScreenOn) {
                isForeground = true;
            }
        }
        return isForeground;
    }

    /**
     * Reads this package's own PackageInfo; if the lookup throws NameNotFoundException, 0 is
     * returned.
     */
    public static int getAppVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int versionCode = 0;
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns "" only when the lookup throws; a package with no versionName set gives null from
     * PackageInfo.
     */
    public static String getAppVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String versionName = "";
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 是否是debug模式
     * @param context
     * @return
     */
    public static boolean isDebugable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit, which follows the debuggable attribute of the built
        // manifest. Any exception is logged and reported as not debuggable.
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Scans the running processes in order and returns the first name with a matching pid. It
     * returns null when the list is null or empty, or when no entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningAppList = manager
                .getRunningAppProcesses(); // 获得运行里正在运行的App列表
        if (runningAppList != null && !runningAppList.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppList) {
                if (processInfo.pid == pid) { // 按pid找到对应进程并返回进程名
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    // 获取已连接的Wifi名
    public static String getWifiSSID(Context context) {
        // Stays null unless Wi-Fi is connected and connection info is available.
        String ssid = null;
        if (isWifiConnected(context)) {
            WifiManager manager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            if (info != null) {
                ssid = info.getSSID();
            }
        }

        // Android wraps UTF-8 SSIDs in double quotes, and every quote character is stripped here,
        // so a reported "HomeNet" in quotes comes back as HomeNet.
        if (ssid != null) {
            ssid = ssid.replace("\"", "");
        }

        return ssid;
    }

    /**
     * True only when the Wi-Fi network is fully connected; a network that is still connecting
     * gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = cManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetInfo.isConnected();
    }

    public static void errorReminder(Activity activity, final JSONObject json) {
        // Error NOT_LOGIN shows a re-login message and opens the login screen. Any other error shows
        // the server's "err" text.
        if (json.getIntValue("errno") != Constant.NOT_LOGIN){
            // fastjson's getIntValue yields 0 for a missing "errno" key, so a missing code is
            // compared as 0.
            SystemUtil.toast(activity, json.getString("err"), Toast.LENGTH_SHORT);
        }else{
            SystemUtil.toast(activity, R.string.relogin, Toast.LENGTH_SHORT);
            com.evsabex.ismartandroid2.manager.ActivityManager.gotoActivity(activity, "ACTIVITY_LOGIN", null);
        }
    }

    /**
     * Returns "" for a negative sceneId, for an empty scene list, or when no scene has the ID. The
     * first scene with that ID wins.
     */
    public static String getSceneName(Context context, int sceneId){
        String sceneName = "";
        if (sceneId >= 0){
            List<Scene> scenes = SceneManager.getInstance(context).getScenes();
            if (scenes.size() > 0){
                for(int i = 0; i < scenes.size(); i++){
                    Scene scene = scenes.get(i);
                    if (scene.getId() == sceneId){
                        sceneName = scene.getName();
                        // Names with the "ixdelor_" prefix are resource keys and are replaced by
                        // localized text.
                        if (sceneName.startsWith("ixdelor_")){
                            sceneName = getStringByName(context, sceneName);
                        }
                        break;
                    }
                }
            }
        }

        return sceneName;
    }

    public static void savePid(final Context context,String cid){
        // Builds a language_country tag from the current locale, e.g. "en_US"; a locale with no
        // country gives "zh_". It then uploads that tag with the ID from SDKUtils.getCID, the cid
        // argument, the package name, the "Android" platform string and the version code. Both
        // response callbacks are empty, so the outcome is never checked.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String localeLanguage = language + "_" + country;
        GLog.i("locale:" + localeLanguage);
        RemoteUserService.uploadClientId(SDKUtils.getCID(context.getApplicationContext()), cid, context.getApplicationContext().getPackageName(), "Android", getAppVersionCode(context.getApplicationContext()),localeLanguage,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }

    /**
     * Writes the three keys into the caller's object and overwrites any existing values. msg is
     * stored as given, so it may be a String or a nested JSON value.
     */
    public static void AssembleData(JSONObject datajson, String result, Object msg, String voicemsg) {
        datajson.put("result", result);
        datajson.put("msg", msg);
        datajson.put("voicemsg", voicemsg);
    }

    /**
     * Action string for the top-level system settings screen.
     */
    private static final String ACTION_SETTING = "android.settings.SETTINGS";

    /**
     * 进入系统指纹设置页面
     */
    public static void openFingerPrintSettingPage(Context context) {
        // Any failure to start the screen, such as no activity handling the action, is swallowed
        // silently.
        final Intent intent = new Intent(ACTION_SETTING);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignore) {

        }
    }

    /**
     * 判断通知权限是否打开
     *
     * @return true 为打开 false 为关闭
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {
        // Reaches AppOpsManager.checkOpNoThrow and the OP_POST_NOTIFICATION constant through
        // reflection, because both are hidden from the public SDK. The field is static, so the
        // argument passed to get is ignored. A result of 0 is AppOpsManager.MODE_ALLOWED. Any of
        // the listed reflection failures is logged and reported as disabled.
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotification = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (int) opPostNotification.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断服务是否开启
     *
     * @return
     */
    public static boolean isServiceWork(Context mContext, String ServiceName) {
        // Compares ServiceName with the fully qualified class name of up to 256 running services.
        // It returns true on the first match and false when the list is empty.
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (myManager != null) {
            List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(256);
            if(runningService.size()<=0) {
                return isWork;
            }else {
                for (int i = 0; i < runningService.size(); i++) {
                    ComponentName cmpName = runningService.get(i).service;
                    if (cmpName.getClassName().equals(ServiceName)) {
                        isWork = true;
                        break;
                    }
                }
            }
        }

        return isWork;
    }

    /**
     * 删除智能锁的所有联动配置
     * @param activity
     * @param deviceId
     * @param smartLockId
     * @param appid
     */
    public static void clearLockAllConfig(Activity activity, final int deviceId, final String smartLockId, final String appid){
        // Reads the login name stored under "login_name" in the private CONFIG preferences,
        // trimmed, or "" when unset. The removals below run one after another with null callbacks.
        // The success toast is shown once they return, without any of their outcomes being
        // checked.
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences(
                "CONFIG", Context.MODE_PRIVATE);
        String loginName = preferences.getString("login_name", "").trim();

        MagicManager.getInstance(activity).deleteSmartLockMagicHelper(deviceId,null);

        // The two deleteCustomMagic calls differ only in their first argument and appid: 0 with ""
        // here, and 1 with the given appid next. All other arguments are the same.
        RemoteIFTTTConfigServer.getinstance().deleteCustomMagic(0, "", loginName, smartLockId, -1, -1, 0, null);

        RemoteIFTTTConfigServer.getinstance().deleteCustomMagic(1, appid, loginName, smartLockId, -1, -1, 0, null);
        RemoteDeviceControlService.getinstance().clearLockId(smartLockId,null);
        DeviceManager.getInstance().deleteSmartLockUserIdName(smartLockId,null);
        DeviceManager.getInstance().deleteSmartLockInfo(deviceId,null);
        SystemUtil.toast(activity, activity.getString(R.string.successfully), Toast.LENGTH_SHORT);
    }

    /**
     * Draws each digit uniformly from 0 to 9 with java.util.Random and keeps leading zeros, e.g.
     * "0427" for length 4. A length of 0 or less gives "".
     */
    public static String getRandomStringNumber(int length){
        String base = "0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }
}
