/*
 * Handles push messages delivered as a JSON string in the "data" extra and turns them into in-app
 * dialogs or system notifications. onHandleIntent runs on the IntentService worker thread and
 * routes on "pushType" to one handler per category: security and outlet alarms, smart-lock events,
 * IFTTT scene completion, user password change, device firmware update and mini-doorbell visits.
 * Most handlers look the device up by MAC through RoomManager and ignore the push when it is
 * unknown. They build a localized message and then show a dialog activity if SystemUtil reports
 * the app in the foreground, or post a notification carrying a PendingIntent. Security alarms and
 * lock events are also written to history stores before the user is told. The Handler built in
 * onCreate is used only to start the password-changed screen from the main thread.
 */
package com.evsabex.ismartandroid2.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NumberUtil;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.model.FaceGroupModel;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.activity.PowerCaculatorActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniDetailInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockAlarmHistoryActivity;
import com.evsabex.ismartandroid2.ui.settings.PasswordChangedAlarmActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandlerService extends IntentService {

    private final static String TAG = "PushHandlerService";

    /**
     * The only message code mHandler acts on; handleUserMsg posts it when the password-change push
     * arrives while the app is in the foreground.
     */
    private final static int MSG_PWSSWORD_CHANGE = 1;
    /**
     * Built in onCreate, which runs on the main thread, so the no-argument Handler binds to the
     * main Looper. Work posted here from onHandleIntent's worker thread therefore runs on the main
     * thread.
     */
    private Handler mHandler;

    private List<FaceGroupModel> mFaceModels;

    /**
     * Compared against the "pushType" field in onHandleIntent. Types 1 and 2 share handleAlarm,
     * which then picks the target screen by type.
     */
    public static final int PUSH_TYPE_SECURITY = 1;// 通知类型：安防
    public static final int PUSH_TYPE_OUTLET = 2;// 过流
    public static final int PUSH_TYPE_LOCK = 3;// 门锁
    public static final int PUSH_TYPE_IFTTT = 4;// ifttt
    public static final int PUSH_TYPE_USER = 5;// 用户
    public static final int PUSH_TYPE_DEIVCE_UPDATE = 6;// 设备更新版本
    public static final int PUSH_TYPE_MINI_DOORBELL = 7;//小门铃推送

    public PushHandlerService() {
        // The name passed to IntentService names its worker thread.
        super(TAG);
    }

    public static String buildLockMsg(Context context, String deviceName, String userName, int type) {
        // Types outside 1..10 fall to default and return "". For example, deviceName "Hall" with
        // type 3 gives "Hall " + the low-power text + "," + the please_note text.
        String msg = "";

        String end = context.getString(R.string.please_note);

        String deviceNotice = deviceName + " ";

        switch (type) {
            case 1:
                msg = deviceNotice + context.getString(R.string.PICK_LOCK_ALARM_FORMAT) + "," + end;
                break;
            case 2:
                msg = deviceNotice + context.getString(R.string.TRY_SIXTIMES_ALARM_FORMAT) + "," + end;
                break;
            case 3:
                msg = deviceNotice + context.getString(R.string.LOWER_POWER_ALARM_FORMAT) + "," + end;
                break;
            case 4:
                // For an opening event (type 4) with no user, the text starts with the device name
                // and carries a double space. With a user, the user name leads and the device name
                // follows "opened" directly.
                if("".equals(userName)) {
                    msg = deviceNotice + " " + context.getString(R.string.opened) + "," + end;
                }else {
                    msg = userName + " " + context.getString(R.string.opened) + deviceNotice + "," + end;
                }
                break;
            case 5:
                msg = deviceNotice + context.getString(R.string.set_up_defence) + "," + end;
                break;
            case 6:
                msg = deviceNotice + context.getString(R.string.remove_defence) + "," + end;
                break;
            case 7:
                msg = deviceNotice + context.getString(R.string.open_by_hijack) + "," + end;
                break;
            case 8:
                msg = deviceNotice + context.getString(R.string.open_by_key) + "," + end;
                break;
            case 9:
                msg = deviceNotice + context.getString(R.string.back_lock) + "," + end;
                break;
            case 10:
                msg = deviceNotice + context.getString(R.string.cancel_back_lock) + "," + end;
                break;
            default:
                break;
        }
        return msg;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only MSG_PWSSWORD_CHANGE starts anything; other message codes are ignored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_PWSSWORD_CHANGE){
                    Intent intent = new Intent(PushHandlerService.this,PasswordChangedAlarmActivity.class);
                    // A Service context has no task of its own, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PushHandlerService.this.startActivity(intent);
                }
            }
        };
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // No stored password means no logged-in user, so pushes are dropped. Debuggable builds
        // still process them for testing.
        SharedPreferences sp = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        String loginPassword = sp.getString("login_password", "");
        if (loginPassword.equals("") && !SystemUtil.isDebugable(this)) {
            return;
        }
        String data = intent.getStringExtra("data");
        if (data == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // A missing or non-numeric "pushType" throws JSONException, which the catch below
            // logs, dropping the push. Unknown type numbers match no branch and are ignored.
            int type = json.getInt("pushType");
            GLog.d(TAG, "pushType:" + type); // 1:安防，2:过流，3:门锁，4:IFTTT，5:修改密码
            if (type == PUSH_TYPE_OUTLET || type == PUSH_TYPE_SECURITY) {
                handleAlarm(this, json, type);
            } else if (type == PUSH_TYPE_LOCK) {
                handlLockPush(this, json, type);
            } else if (type == PUSH_TYPE_IFTTT) {
                handleIFTTTMsg(this, json);
            } else if (type == PUSH_TYPE_USER) {
                handleUserMsg(this, json);
            } else if(type == PUSH_TYPE_DEIVCE_UPDATE) {
                handleDeviceUpdateMsg(this, json);
            } else if(type == PUSH_TYPE_MINI_DOORBELL) {
                handleMiniDoorMsg(this, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleMiniDoorMsg(Context context, JSONObject json) {
        // The devMac, type and operation fields are required. A missing one throws, and the local
        // catch drops the push without showing anything.
        GLog.i(json.toString());
        try {
            FaceGroupModel groupModel = new FaceGroupModel();
            String mac = json.getString("devMac");
            int fun = json.getInt("type");
            String path = json.getString("operation");
            String id = json.optString("pushId","");
            String image = "http://"+ PublishHelper.getControlServerIP()+path;
            GLog.d(TAG, "mac:" + mac);
            DoorBell doorBell = new DoorBell();
            doorBell.setServerId(id);
            doorBell.setDeviceType(1);
            doorBell.setMac(mac);
            doorBell.setPath(image);
            doorBell.setFun(fun);
            // The time stored is when this push was received on the phone, formatted by
            // Date.toString.
            doorBell.setTime(new Date(System.currentTimeMillis()).toString());
            doorBell.setData("");
            Device device = RoomManager.getInstance(context).searchDevice(mac);
            if (device != null) {
                String title = context.getString(R.string.zq_notice);
                // The face-detection text is always built, but for fun 2 it is replaced by the
                // fixed doorbell_tip_2 text. The result is then prefixed with "doorbell(<device
                // name>):".
                String msg = buildDoorbellPushInfo(context, json);
                if(fun == 2){
                    msg = context.getString(R.string.doorbell_tip_2);
                }
                msg = context.getString(R.string.doorbell)+"("+device.getName()+"):"+msg;
                if (SystemUtil.isRunningForeground(context)) {
                    Intent tipIntent = new Intent(this, TipDialog.class);
                    tipIntent.putExtra("TipMessage", msg);
                    tipIntent.putExtra("success", true);
                    tipIntent.putExtra("type","doorbell");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("doorbell",doorBell);
                    tipIntent.putExtras(bundle);
                    // SINGLE_TOP reuses a TipDialog already on top instead of stacking a second
                    // one.
                    tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(tipIntent);
                } else {
                    Intent intent = new Intent(this, DoorBellMiniDetailInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("doorbell",doorBell);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The request code is 0, as for every PendingIntent in this service. Intents
                    // with the same component are treated as the same PendingIntent, so
                    // FLAG_UPDATE_CURRENT makes a newer notification's extras replace the older
                    // one's.
                    PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // fun 2 uses the alarm sound; every other value uses the doorbell sound.
                    if(2 == fun){
                        SystemUtil.sendNotification(this, pi, title, msg,R.raw.alarm);
                    }else{
                        SystemUtil.sendNotification(this, pi, title, msg,R.raw.doorbell);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String numStr(int num){
        // Negative counts give an empty string.
        if(num < 0){
            return "";
        }
        String language = getResources().getConfiguration().locale.getLanguage();
        String[] strs = {"a","two","three","four","five"};
        // In languages whose code does not end in "zh", counts 1..5 become words at index num-1,
        // so 2 gives "two". Larger counts, and all counts in Chinese, give the digits, so 7 gives
        // "7".
        if(!language.endsWith("zh") && num <= strs.length){
            return strs[num-1];
        }
        return String.valueOf(num);
    }
    private void handleDeviceUpdateMsg(Context context, JSONObject json) {
        // Both devMac and newVersion are required. A JSONException is caught here, and pushes for
        // unknown devices are ignored.
        try {
            String mac = json.getString("devMac");
            String newVersion = json.getString("newVersion");
            GLog.d(TAG, "mac:" + mac);
            GLog.d(TAG, "ver:" + newVersion);
            Device device = RoomManager.getInstance(context).searchDevice(mac);
            if(device!=null) {
                String title = context.getString(R.string.zq_notice);
                // The message is the device name, the update tip text and the new version string,
                // concatenated without separators.
                String msg = device.getName() + context.getString(R.string.device_update_tip) + newVersion;
                if (SystemUtil.isRunningForeground(context)) {
                    Intent tipIntent = new Intent(this, TipDialog.class);
                    tipIntent.putExtra("TipMessage", msg);
                    tipIntent.putExtra("success", true);
                    tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(tipIntent);
                } else {
                    // In the background the notification just opens the app through
                    // SplashActivity.
                    Intent splashIntent = new Intent(this, SplashActivity.class);
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pi = PendingIntent.getActivity(context, 0, splashIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    SystemUtil.sendNotification(this, pi, title, msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleIFTTTMsg(Context context, JSONObject json) throws JSONException {
        // Only inner type 4 (scene completion) is handled; other inner types are ignored silently.
        if (json.getInt("type") == 4) {
            String scene = json.getString("operation");
            // failCount must be present, or getInt throws and the whole push is dropped.
            int failCount = json.getInt("failCount");
            // Scene names with the "ixdelor_" prefix are string resource names, resolved into
            // localized text through SystemUtil.getStringByName. Other names are shown as sent.
            if (scene.startsWith("ixdelor_")) {
                scene = SystemUtil.getStringByName(context, scene);
            }
            String title = context.getString(R.string.zq_notice);
            String msg = scene + context.getString(R.string.scene_execution_completed);
            // The broadcast goes out before the foreground check, so listeners can refresh scene
            // state whether the app is visible or not.
            Intent ifttt = new Intent("com.ixdelor.ui.scenechange");
            sendBroadcast(ifttt);

            if (SystemUtil.isRunningForeground(context)) {
                Intent tipIntent = new Intent(this, TipDialog.class);
                tipIntent.putExtra("TipMessage", msg);
                tipIntent.putExtra("success", true);
                tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(tipIntent);
            } else {
                Intent splashIntent = new Intent(this, SplashActivity.class);
                splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pi = PendingIntent.getActivity(context, 0, splashIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                SystemUtil.sendNotification(this, pi, title, msg);
            }
        }
    }

    private void insertAlertData(Context context, JSONObject json)
            throws JSONException {
        Device device = RoomManager.getInstance(context).searchDevice(
                json.getString("devMac"));
        // The MAC from the payload is stored as the record's devMac.
        String name = json.getString("devMac");
        String time = json.getString("time");

        SafetyDeviceAlarmHistoryModel safetyModel = new SafetyDeviceAlarmHistoryModel();
        safetyModel.setDevMac(name);

        safetyModel.setRoom(RoomManager.getInstance(context).getRoomById(device.getRoomId()).getName());

        safetyModel.setTime(time);

        // "0" marks the record as unread in the history list.
        safetyModel.setRead("0");

        safetyModel.setDevType(device.getRctype());
        safetyModel.setDevName(device.getName());
        String type = json.getString("type");
        // The string type becomes a numeric history code through getAlarmType. Unrecognized
        // strings become 0.
        int alarmType = getAlarmType(type);
        safetyModel.setType(alarmType);

        SharedPreferences sharedPreferences = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        // The record is tagged with the current login name from the same CONFIG preferences that
        // onHandleIntent checks.
        String userName = sharedPreferences.getString("login_name", "");
        safetyModel.setUserName(userName);
        List<SafetyDeviceAlarmHistoryModel> list = new ArrayList<SafetyDeviceAlarmHistoryModel>();
        list.add(safetyModel);
        // The manager's insert takes a list, so the single record is wrapped in one.
        SecurityAlermHistoryManager.getInstance().insertAlermHistory(list);
        // Tells open screens to reload the alarm history that was just written.
        Intent it_refresh = new Intent("NEED_REFRESH_DATA");
        sendBroadcast(it_refresh);
    }

    private void handlLockPush(Context context, JSONObject json, int pushType) throws JSONException {
        Device device = RoomManager.getInstance(context).searchDevice(json.getString("devMac"));
        // Pushes for devices not known locally are ignored. The room is assumed to exist for known
        // devices.
        if(device==null) return;
        String deviceName = device.getName();
        Room room = RoomManager.getInstance(context).getRoomById(device.getRoomId());
        String userName = "";
        // openLockUser is optional; when absent or JSON null the user name stays "", and
        // buildLockMsg then uses its device-first wording.
        if (!json.isNull("openLockUser"))
            userName = json.getString("openLockUser");// 用户行为相关 （锁执行开锁）
        String time = json.getString("time");
        int alertType = json.getInt("type");

        int reason = 0;
        int soundRes = R.raw.alarm;
        // Only opening events (type 4) carry openMethod. For them the alarm sound resource is
        // replaced with 0 before being passed to sendNotification.
        if (alertType == 4) {
            reason = json.getInt("openMethod");
            soundRes = 0;
        }

        GLog.i(TAG,"---userName="+userName);

        SmartLockHistory smartLockHistory = new SmartLockHistory();
        smartLockHistory.setUserName(userName);
        smartLockHistory.setType(alertType);
        smartLockHistory.setOpenMethod(reason);
        smartLockHistory.setRoom(room.getName());
        // The history row stores the device's own address, not the devMac string from the payload.
        smartLockHistory.setDevMac(device.getAddr());
        smartLockHistory.setDevName(deviceName);
        smartLockHistory.setTime(time);

        // History is written before any dialog or notification, so it is recorded even if the user
        // dismisses the alert. No callback is passed.
        DeviceManager.getInstance().addSmartLockHistory(smartLockHistory,null);

        String title = context.getResources().getString(R.string.alarm_tip);
        String alertMsg = buildLockMsg(this, deviceName, userName, alertType);
        if (SystemUtil.isRunningForeground(context)) {
            Intent cdIntent = new Intent(context, CustomDialog.class);
            cdIntent.putExtra("headTitle",title);
            cdIntent.putExtra("replaceTip", alertMsg);
            cdIntent.putExtra("sureText", context.getResources().getString(R.string.check));
            cdIntent.putExtra("cancleText", context.getResources().getString(R.string.cancle));
            // target 1 tells CustomDialog that its confirm button opens the lock alarm history.
            cdIntent.putExtra("target",1);//点击查看报警历史
            cdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(cdIntent);
        } else {
            Intent it = new Intent(context, SmartLockAlarmHistoryActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(context, 0, it,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            SystemUtil.sendNotification(context, pi, title, alertMsg, soundRes);
        }
    }

    private boolean handleAlarm(Context mContext, JSONObject json, int type) throws JSONException {
        // Returns false when the device is unknown or a smart-lock alarm is suppressed, and true
        // once the user has been alerted.
        Device device = RoomManager.getInstance(mContext).searchDevice(json.getString("devMac"));
        if (device != null) {
            String deviceName = device.getName();

            // getLastTime is compared against the current time in seconds. For example, lastTime
            // 1000 and now 1004 give 4, which is less than 6, so this alarm is dropped.
            if (device.getRctype().equals("SMART_LOCK")) {// 智能门锁 丢6秒之内的报警
                SmartLockModel smartLockModel = DeviceManager.getInstance().getSmartLockInfoSyn(device.getId());
                if (smartLockModel != null) {
                    long lastGetTime = smartLockModel.getLastTime();
                    long currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime - lastGetTime < 6) {
                        return false;
                    }
                }
            }
            String msg;
            // With a "type" field the text is chosen by getPowerControlAlertMsg; without it, the
            // generic format is used with no detail.
            if(!json.isNull("type")){
                msg = getPowerControlAlertMsg(mContext,deviceName,json.getString("type"));
            }else {
                msg = String.format(mContext.getResources().getString(R.string.accpet_a_alert), deviceName, null);
            }
            Intent it = new Intent();
            // Outlet alarms open the power screen with the device attached. Security alarms open
            // the alarm history, and the record is inserted first so that screen already contains
            // it.
            if (type == PUSH_TYPE_OUTLET) {
                it = new Intent(mContext, PowerCaculatorActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceinfo", device);
                it.putExtras(bundle);
            } else if (PUSH_TYPE_SECURITY == type) {
                it = new Intent(mContext, SecurityAlermHistoryActivity.class);
                insertAlertData(this, json);
            }

            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(mContext, 0, it,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            String title = mContext.getResources().getString(R.string.alert_tips);
            if (SystemUtil.isRunningForeground(mContext)) {
                Bundle bundle = new Bundle();
                bundle.putString("headTitle",title);
                bundle.putString("replaceTip", msg);
                bundle.putString("sureText", mContext.getResources().getString(R.string.check));
                bundle.putString("cancleText", mContext.getResources().getString(R.string.cancle));
                // CustomDialog receives one of two boolean extras telling its confirm button which
                // screen to open: power control for outlet alarms, alarm history otherwise.
                if (type == PUSH_TYPE_OUTLET)
                    bundle.putBoolean("isNeedIntentPowerControl",true);
                else
                    bundle.putBoolean("isNeedIntentAlermHistory",true); //点击查看报警历史
                bundle.putSerializable("deviceinfo",device);
                Intent cdIntent = new Intent(mContext, CustomDialog.class);
                cdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cdIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cdIntent.putExtras(bundle);
                mContext.startActivity(cdIntent);
            } else {
                SystemUtil.sendNotification(mContext, pi, title, msg,R.raw.alarm);
            }
        } else {
            return false;
        }
        return true;
    }



    /**
     * 构建报警设备的提示文本信息
     * @param context
     * @param deviceName 报警设备的名字
     * @param type （后台传回）
     * @return
     */
    private String getPowerControlAlertMsg(Context context, String deviceName, String type){
        // Server type strings are matched case-insensitively. The five load and voltage types and
        // OPEN_LOCK fill the generic format with the device name and a condition word. SECURITY
        // and PICK_LOCK have their own formats that take only the device name. Anything else gets
        // the generic format with no condition.
        String msg = null;
        GLog.i(TAG,"alarm type:"+type);
        if (type.equalsIgnoreCase("OVER_VOL_ALARM_FORMAT")) {
            msg = String.format(context.getResources().getString(R.string.accpet_a_alert), deviceName, getResources().getString(R.string.string_over_voltage_1));
        } else if (type.equalsIgnoreCase("UNDER_VOL_ALARM_FORMAT")) {
            msg = String.format(context.getResources().getString(R.string.accpet_a_alert), deviceName, getResources().getString(R.string.string_less_voltage_1));
        } else if (type.equalsIgnoreCase("OVER_LOAD_ALARM_FORMAT")) {
            msg = String.format(context.getResources().getString(R.string.accpet_a_alert), deviceName, getResources().getString(R.string.string_heavy_voltage_1));
        } else if (type.equalsIgnoreCase("UNDER_LOAD_ALARM_FORMAT")) {
            msg = String.format(context.getResources().getString(R.string.accpet_a_alert), deviceName, getResources().getString(R.string.string_light_voltage_1));
        } else if (type.equalsIgnoreCase("LOAD_LOSE_ALARM_FORMAT")) {
            msg = String.format(context.getResources().getString(R.string.accpet_a_alert), deviceName, getResources().getString(R.string.string_unuseless_1));
        }  else if (type.equalsIgnoreCase("OPEN_LOCK_ALARM_FORMAT")) {
            msg = String.format(context.getResources().getString(R.string.accpet_a_alert), deviceName, getResources().getString(R.string.open));
        } else if (type.equalsIgnoreCase("SECURITY_ALARM_FORMAT")) {
            msg = String.format(context.getResources().getString(R.string.SECURITY_ALARM_FORMAT_TIP), deviceName);
        }  else if (type.equalsIgnoreCase("PICK_LOCK_ALARM_FORMAT")) {
            msg = String.format(context.getResources().getString(R.string.PICK_LOCK_ALARM_FORMAT_TIP), deviceName);
        }else {
            msg = String.format(context.getResources().getString(R.string.accpet_a_alert), deviceName, null);
        }
        return msg;
    }

    /**
     * 获得报警历史类型
     * @param type
     * @return
     */
    private int getAlarmType(String type) {
        // Matching here is exact and case-sensitive, unlike getPowerControlAlertMsg. Only the four
        // names below map to 1..4; any other string, including SECURITY_ALARM_FORMAT, maps to 0.
        int alermType = 0;
        switch (type) {
            case "PICK_LOCK_ALARM_FORMAT": {
                alermType = 1;
            }
            break;

            case "TRY_SIXTIMES_ALARM_FORMAT": {
                alermType = 2;
            }
            break;

            case "LOWER_POWER_ALARM_FORMAT": {
                alermType = 3;
            }
            break;

            case "OPEN_LOCK_ALARM_FORMAT": {
                alermType = 4;
            }
            break;

            default:
                break;
        }
        return alermType;
    }

    private void handleUserMsg(Context context, JSONObject json) throws JSONException {
        // Inner type 1 is the password-change notice. It is ignored when no user is logged in, so
        // repeated pushes act once.
        if (json.getInt("type") == 1) {
            if(iSmartApplication.getApp().getIsmartuser() == null){
                GLog.i(TAG,"未登陆");
                return;
            }
            // The user is cleared in memory and the stored password removed, since putString with
            // null removes the key. onHandleIntent then reads "" and drops later pushes unless the
            // build is debuggable.
            iSmartApplication.getApp().setIsmartuser(null);
            SharedPreferences sp = getSharedPreferences("CONFIG", MODE_PRIVATE);
            // commit writes synchronously, so the password is gone before the user is told.
            sp.edit().putString("login_password", null).commit();
            if(SystemUtil.isRunningForeground(this)){
                // The activity is started through mHandler so that the start runs on the main
                // thread rather than this worker thread.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_PWSSWORD_CHANGE;
                msg.obj = getString(R.string.password_change);
                mHandler.sendMessage(msg);
            } else {
                Intent splash = new Intent(this, SplashActivity.class);
                // CLEAR_TASK makes tapping the notification discard the existing task and restart
                // from the splash screen. The settings broadcast below is sent only in this
                // background branch.
                splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pi1 = PendingIntent.getActivity(context, 0, splash,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                SystemUtil.sendNotification(this, pi1, getString(R.string.zq_notice),
                        getString(R.string.password_change));

                Intent userPasswordChangeIntent = new Intent();
                userPasswordChangeIntent.setAction("com.ixdelor.user.passwordchange");//改变设置的action
                sendBroadcast(userPasswordChangeIntent);
            }
        }
    }

    /**
     * 查询用户名
     * @param mac
     * @param oriName
     * @param openMethod
     * @return
     */
    private String getUserNameByOpenMethod(String mac,String oriName,final int openMethod){
        // A null name is returned as null without any lookup.
        if(oriName == null)
            return null;
        // A one-element array lets the anonymous callback write back the result, since captured
        // locals must be effectively final.
        final String [] name = {oriName};

        // The lookup happens only when openMethod has bit 1, 2, 8 or 16 set and the name is a
        // number from 0 to 999. For example, openMethod 3 with "12" looks up user 12, while "abc"
        // is returned unchanged.
        if((openMethod & 1) == 1 || (openMethod & 2) == 2 || (openMethod & 8) == 8 || (openMethod &16) == 16){
            if(NumberUtil.isNumber(oriName)){
                final int userId = Integer.valueOf(oriName);
                if(userId <= 999 && userId >= 0) {
                    final byte [] lock = new byte[1];
                    // waits until the lookup callback has delivered the user name
                    synchronized (lock){
                        // The monitor is held while the request is issued, so a callback on
                        // another thread cannot enter its synchronized block until wait below
                        // releases it. That keeps notify from firing before the wait.
                        DeviceManager.getInstance()
                                     .getSmartLockUserIDByUserId(mac,
                                             userId+"",
                                             new DataModifyHandler<UserIdNameModel>(){

                            @Override
                            public void onResult(UserIdNameModel userIdNameModel, Exception e) {
                                synchronized (lock){
                                    // A null model leaves the original name in place.
                                    if(userIdNameModel !=null)
                                        name[0] = userIdNameModel.getUserName();
                                    lock.notify();
                                }
                            }
                        });
                        try {
                            // Blocks the calling thread until the callback notifies. If
                            // interrupted, the original name is returned.
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        GLog.i(TAG,"---name[0]="+name[0]);
        return name[0];
    }

    /**
     *
     * @param context
     * @param json
     * @return
     * {"faceDetect":{"friends":"a_1","strangers":"20-1","peopleNum":2}}
     */
    private String buildDoorbellPushInfo(Context context, JSONObject json){
        // Returns "" if peopleNum is missing, because the JSONException is caught after retMsg was
        // set, or if peopleNum is negative.
        String retMsg = "";
        String[] friends = {};
        String[] strangerInfos = {};
        JSONObject faceDetectJSON = json.optJSONObject("faceDetect");
        // Without face data the plain visit text is used.
        if(faceDetectJSON == null){
            return context.getString(R.string.doorbell_time_tip_1);
        }
        try {
            int peopleNum = faceDetectJSON.getInt("peopleNum");
            String friendStr = faceDetectJSON.optString("friends");
            String strangerStr = faceDetectJSON.optString("strangers");
            // Lists are split on commas only when the field is present and not JSON null.
            if(!faceDetectJSON.isNull("friends")){
                friends = friendStr.split(",");
            }
            if(!faceDetectJSON.isNull("strangers")){
                strangerInfos = strangerStr.split(",");
            }
            // For one person, the friend format is used unless strangers are present, in which
            // case the plain visit text is followed by the stranger descriptions.
            if(peopleNum == 0)
                retMsg = context.getString(R.string.doorbell_time_tip_1);
            else if(peopleNum == 1){
                if(!(strangerStr != null && !strangerStr.equals(""))){
                    retMsg = String.format(context.getString(R.string.doorbell_time_friend),numStr(peopleNum),friendStr);
                }else {
                    retMsg = context.getString(R.string.doorbell_time_tip_1)+buildSexAge(strangerInfos);
                }
            }else if(peopleNum > 1){
                if(!(strangerStr != null && !strangerStr.equals(""))){
                    retMsg = String.format(context.getString(R.string.doorbell_time_friends),numStr(peopleNum),friendStr);
                }else{
                    if(!(friendStr != null && !friendStr.equals(""))){
                        retMsg = String.format(context.getString(R.string.doorbell_time_friends),numStr(peopleNum),buildSexAge(strangerInfos));
                    }else{
                        retMsg = String.format(context.getString(R.string.doorbell_time_friends),numStr(peopleNum),friendStr)+";"+buildSexAge(strangerInfos);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GLog.i("stefan:",retMsg);
        return retMsg;
    }

    private String buildSexAge(String [] messages){
        // Each entry has the form "age-sexcode". Entries are joined with ";" and the last is
        // followed by ".", so an empty array gives "". For example, ["20-1","35-2"] gives "s1;s2."
        // with s1 and s2 from buildStrangers.
        String language = getResources().getConfiguration().locale.getLanguage();
        String retMsg = "";
        String [] sex = {getString(R.string.door_bell_male),getString(R.string.door_bell_female)};
        for(int i = 0;i < messages.length;i++){
            String[] spots = messages[i].split("-");
            if((i+1) == messages.length)
                retMsg += buildStrangers(spots,sex)+".";
            else
                retMsg += buildStrangers(spots,sex)+";";
        }
        return retMsg;
    }

    /**
     * 构建陌生人的信息
     * @param spots
     * @param sex
     * @return
     */
    private String buildStrangers(String [] spots,String [] sex){
        // The template's "##" receives the first part (the age) and "$$" the sex label. Code "1"
        // selects male and "2" female; any other code leaves the template unreplaced. Each entry
        // must contain a "-" so that spots[1] exists.
        String retMsg = getString(R.string.msg_strangers);
        String language = getResources().getConfiguration().locale.getLanguage();
        switch (spots[1]){
            case "1":
                retMsg = retMsg.replace("##",spots[0]).replace("$$",sex[0]);
                break;
            case "2":
                retMsg = retMsg.replace("##",spots[0]).replace("$$",sex[1]);
                break;
        }

        return retMsg;
    }
}
