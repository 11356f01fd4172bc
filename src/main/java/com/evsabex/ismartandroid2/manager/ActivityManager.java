/*
 * Maps a type string, either a device type code or one of the ACTIVITY_* keys below, to a screen
 * class and launches that screen from an Activity or a Fragment. Each of the three public entry
 * points logs the type, substitutes a new Intent for a null one, and hands it to setIntent.
 * setIntent writes the target class into that same Intent object and, for a few types, also sets
 * flags or extras. The screen is then started only if the intent has a component afterwards.
 * Everything is static, so there is no instance or shared mutable state.
 */
package com.evsabex.ismartandroid2.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.ui.activity.AudibleAlarmActivity;
import com.evsabex.ismartandroid2.ui.activity.CellingLampActivity;
import com.evsabex.ismartandroid2.ui.activity.CellingLampSingleActivity;
import com.evsabex.ismartandroid2.ui.activity.CurtainJenerationActivity;
import com.evsabex.ismartandroid2.ui.activity.CustomActivity;
import com.evsabex.ismartandroid2.ui.activity.DoorMachineActivity;
import com.evsabex.ismartandroid2.ui.activity.GatewayLockActivity;
import com.evsabex.ismartandroid2.ui.activity.HtxRfActivity;
import com.evsabex.ismartandroid2.ui.activity.LampHolderActivity;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.activity.OutletActivity;
import com.evsabex.ismartandroid2.ui.activity.OutletGatewayActivity;
import com.evsabex.ismartandroid2.ui.activity.PackageScanActivity;
import com.evsabex.ismartandroid2.ui.activity.PowerCaculatorActivity;
import com.evsabex.ismartandroid2.ui.activity.RGBLightActivity;
import com.evsabex.ismartandroid2.ui.activity.RGBYWLightControlActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAllDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.SmartBedActivity;
import com.evsabex.ismartandroid2.ui.activity.SmartBlueLockActivity;
import com.evsabex.ismartandroid2.ui.activity.SmartFaceActivity;
import com.evsabex.ismartandroid2.ui.activity.SmartHotelLockActivity;
import com.evsabex.ismartandroid2.ui.activity.SmartNBLockActivity;
import com.evsabex.ismartandroid2.ui.activity.VoiceActivity;
import com.evsabex.ismartandroid2.ui.activity.VoiceBoxSysActivity;
import com.evsabex.ismartandroid2.ui.activity.WLightControlActivity;
import com.evsabex.ismartandroid2.ui.activity.WindowSlidingActivity;
import com.evsabex.ismartandroid2.ui.activity.YWLightActivity;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchActivity;
import com.evsabex.ismartandroid2.ui.activity.finger.AppLockActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.WifiGatewayActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.AirDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.CustomDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.DVDDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.IPTVDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.IRAroMechDeviceMainActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.IRFunDeviceMainActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.IRSweeperDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.ProjectorIRDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.TVBoxIRDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.TVDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.AddMagicActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.ConstantHumidityActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.ConstantTemperatureActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.EnvironmentLinkageMagicActvity;
import com.evsabex.ismartandroid2.ui.activity.magic.NightHelperActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.NotificationsActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.PirLinkageMagicActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.SceneExcuteSettingActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.SceneTimerActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.SecurityLinkageMagicActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.SelectHumidistatDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.SelectNightHelperDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.SmartLockLinkageMagicActivity;
import com.evsabex.ismartandroid2.ui.activity.scene.EditSceneActivity;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.BluePwdManageActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.OpenRecordActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockAlarmHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockConfigUserIdNameActvity;
import com.evsabex.ismartandroid2.ui.settings.AssociatAccountActivity;
import com.evsabex.ismartandroid2.ui.settings.AssociationActivity;
import com.evsabex.ismartandroid2.ui.settings.ManagerPasswordSettingActivity;
import com.evsabex.ismartandroid2.ui.settings.UserQRActivity;

public class ActivityManager {
    /**
     * The ACTIVITY_* keys are a separate namespace from the device type codes matched as literals
     * in setIntent. A key only works if it has a branch there, so any new key needs one.
     */
    public static final String ACTIVITY_ADD_MAGIC = "ACTIVITY_ADD_MAGIC";
    public static final String ACTIVITY_SMART_LOCK_HISTORY = "ACTIVITY_SMART_LOCK_HISTORY";
    public static final String ACTIVITY_CONSTANT_TEMPERATURE = "ACTIVITY_CONSTANT_TEMPERATURE";
    public static final String ACTIVITY_CONSTANT_HUMIDITY = "ACTIVITY_CONSTANT_HUMIDITY";
    public static final String ACTIVITY_CONSTANT_HUMIDITY_DEVICE = "ACTIVITY_CONSTANT_HUMIDITY_DEVICE";
    public static final String ACTIVITY_VOICE = "ACTIVITY_VOICE";
    public static final String ACTIVITY_NOTIFICATION = "ACTIVITY_NOTIFICATION";
    public static final String ACTIVITY_LOCATION_SCENE = "ACTIVITY_LOCATION_SCENE";
    public static final String ACTIVITY_SCENE_TIMER = "ACTIVITY_SCENE_TIMER";
    public static final String ACTIVITY_SCENE_DETAIL = "ACTIVITY_SCENE_DETAIL";
    public static final String ACTIVITY_SCENE_EDIT = "ACTIVITY_SCENE_EDIT";
    public static final String ACTIVITY_LIGHTGROUP_EDIT = "ACTIVITY_LIGHTGROUP_EDIT";
    public static final String ACTIVITY_LOGIN = "ACTIVITY_LOGIN";
    public static final String ACTIVITY_PACKAGE_SCAN = "ACTIVITY_PACKAGE_SCAN";
    public static final String ACTIVITY_ALARM_HISTORY = "ACTIVITY_ALARM_HISTORY";
    public static final String ACTIVITY_CUSTOM_EDIT = "ACTIVITY_CUSTOM_EDIT";
    public static final String ACTIVITY_ACCOUNT_ASSOCIATION = "ACTIVITY_ACCOUNT_ASSOCIATION";
    public static final String ACTIVITY_SAVE_ACCOUNT_ASSOCIATION = "ACTIVITY_SAVE_ACCOUNT_ASSOCIATION";
    public static final String ACTIVITY_NIGHT_HELPER = "ACTIVITY_NIGHT_HELPER";
    public static final String ACTIVITY_NIGHT_HELPER_DEVICE = "ACTIVITY_NIGHT_HELPER_DEVICE";
    public static final String ACTIVITY_LOCK_CONFIG_USER_ID = "ACTIVITY_LOCK_CONFIG_USER_ID";
    /**
     * The value differs from the constant's name ("LOCK", not "SMARTLOCK"). Callers must pass the
     * constant rather than retyping its name as a string, or setIntent will not match it.
     */
    public static final String ACTIVITY_SMARTLOCK_OPENED_MAGIC = "ACTIVITY_LOCK_OPENED_MAGIC";
    public static final String ACTIVITY_SMARTLOCK_SET_SAFTY_MAGIC = "ACTIVITY_SMARTLOCK_SET_SAFTY_MAGIC";
    public static final String ACTIVITY_OPEN_RECORD = "ACTIVITY_OPEN_RECORD";
    public static final String ACTIVITY_PIR_LINKAGER_MAGIC = "ACTIVITY_PIR_LINKAGER_MAGIC";
    public static final String ACTIVITY_SECURITY_LINKAGER_MAGIC = "ACTIVITY_SECURITY_LINKAGER_MAGIC";
    /**
     * 验证手势和指纹密码
     */
    public static final String ACTIVITY_APP_LOCK = "ACTIVITY_APP_LOCK";
    /**
     * 验证数字密码
     */
    public static final String ACTIVITY_MANAGER_PWD = "ACTIVITY_MANAGER_PASSWORD";
    /**
     * 蓝牙门锁临时密码
     */
    public static final String ACTIVITY_BLUE_LOCK_PASSWORD = "ACTIVITY_BLUE_LOCK_PASSWORD";

    /**
     * Like ACTIVITY_MANAGER_PWD above, these keys are compared by exact string value, except
     * ACTIVITY_ENVIRONMENT_LINKAGER_MAGIC, which setIntent matches ignoring case.
     */
    public static final String ACTIVITY_USER_QRCODE = "ACTIVITY_USER_QRCODE";
    public static final String ACTIVITY_ARO_MECH = "ACTIVITY_ARO_MECH";
    public static final String ACTIVITY_ENVIRONMENT_LINKAGER_MAGIC = "ACTIVITY_ENVIRONMENT_LINKAGER_MAGIC";
    /**
     * Used only as the log tag in the three launch methods.
     */
    private static final String TAG = "ActivityManager";
    public static final String ACTIVITY_WIFI_GATEWAY_CONF = "ACTIVITY_WIFI_GATEWAY_CONF";

    /**
     * A null intent is replaced with an empty one. A supplied intent keeps its extras and gets its
     * target class set here. An unmatched type (no screen for it) starts nothing.
     */
    public static void gotoActivity(Activity activity, String type, Intent intent) {
        // Logging happens before the mapping, so unmatched types are still recorded, which helps
        // trace calls that open nothing.
        GLog.i(TAG, "goto activity " + type);
        // A caller that has no extras to pass may give null. A fresh Intent is created here so
        // setIntent always has an object to fill in.
        if (null == intent) {
            intent = new Intent();
        }
        // setIntent mutates the intent in place, so a caller-supplied intent comes back with its
        // component set, and sometimes with changed flags or extras.
        setIntent(activity, type, intent);
        // The check looks at the component after mapping, not at whether the type matched. A
        // caller intent that already names a component is therefore still started when the type is
        // unmatched.
        if (intent.getComponent() != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Same steps as gotoActivity, but the launch passes requestCode so the result comes back to
     * this activity's onActivityResult.
     */
    public static void gotoActivityForResult(Activity activity, String type, Intent intent, int requestCode) {
        GLog.i(TAG, "goto activity " + type);
        if (null == intent) {
            intent = new Intent();
        }
        setIntent(activity, type, intent);
        if (intent.getComponent() != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The Fragment variant builds the component from fragment.getContext(), so the fragment must
     * be attached when this is called. The result is delivered to the fragment's own
     * onActivityResult rather than to its host activity's.
     */
    public static void gotoActivityForResult(Fragment fragment, String type, Intent intent, int requestCode) {
        GLog.i(TAG, "goto activity " + type);
        if (null == intent) {
            intent = new Intent();
        }
        setIntent(fragment.getContext(), type, intent);
        if (intent.getComponent() != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * A single if/else chain in which the first match wins. Several type codes share one screen,
     * and a type with no branch leaves the intent untouched. A null type matches nothing, because
     * every branch calls equals or equalsIgnoreCase on a non-null literal or constant.
     */
    private static void setIntent(Context context, String type, Intent intent) {
        if ("RGBLIGHT".equals(type)) {//RGB灯
            intent.setClass(context, RGBLightActivity.class);
        } else if ("OUTLET".equals(type) || "POWERCONTROL1".equals(type)) {
            intent.setClass(context, OutletActivity.class);
        } else if ("TV".equals(type)) {
            intent.setClass(context, TVDeviceActivity.class);
        } else if ("TVBOX".equals(type)) {
            intent.setClass(context, TVBoxIRDeviceActivity.class);
        } else if ("FAN".equals(type)) {
            intent.setClass(context, IRFunDeviceMainActivity.class);
        } else if ("DVD".equals(type)) {
            intent.setClass(context, DVDDeviceActivity.class);
        } else if ("KT".equals(type)) {
            intent.setClass(context, AirDeviceActivity.class);
        } else if ("CUSTOM".equals(type)) {
            intent.setClass(context, CustomDeviceActivity.class);
        } else if (ACTIVITY_CUSTOM_EDIT.equals(type)) {
            intent.setClass(context, CustomActivity.class);
        } else if ("PJT".equals(type)) {
            intent.setClass(context, ProjectorIRDeviceActivity.class);
        } else if ("IPTV".equals(type)) {
            intent.setClass(context, IPTVDeviceActivity.class);
        } else if ("AROMATHERAPY_MACHINE".equals(type)) {
            intent.setClass(context, IRAroMechDeviceMainActivity.class);
        } else if ("SWEEPER".equals(type)) {
            intent.setClass(context, IRSweeperDeviceActivity.class);
        } else if ("RGBLIGHT_GROUP".equals(type)) {
            intent.setClass(context, RGBLightActivity.class);
        }else if (ACTIVITY_LIGHTGROUP_EDIT.equals(type)) {
            intent.setClass(context, LightGroupEditActivity.class);
        } else if ("LAMPHOLDER".equals(type) || "LIGHTCONTROL".equals(type)) {
            intent.setClass(context, LampHolderActivity.class);
        } else if ("YWLIGHT".equals(type) || "YWLIGHTCONTROL".equals(type) || "YWLIGHT_GROUP".equals(type)) {
            intent.setClass(context, YWLightActivity.class);
        } else if ("SECURITY".equals(type)) {//安防
            intent.setClass(context, SecurityAllDeviceActivity.class);
        } else if ("CELLING_LAMP".equals(type)) {//吸顶灯
            intent.setClass(context, CellingLampActivity.class);
        } else if ("SINGLE_CELLING_LAMP".equals(type)) {
            intent.setClass(context, CellingLampSingleActivity.class);
        } else if ("CURTAIN_ELEC".equals(type) || "CURTAIN_OPENCLOSE_DOUBLE".equals(type)
                || "CURTAIN_OPENCLOSE_SINGLE".equals(type) || "CURTAIN_ROLL_DOUBLE".equals(type)
                || "CURTAIN_ROLL_SINGLE".equals(type)) {
            intent.setClass(context, CurtainJenerationActivity.class);
        } else if ("ROBOT".equals(type)) {
            intent.setClass(context, VoiceBoxSysActivity.class);
        } else if ("POWERCONTROL_V2".equals(type) || "OUTLET_V2".equals(type)|| "IRMOTE_PLUG".equals(type)) {
            intent.setClass(context, PowerCaculatorActivity.class);
        } else if ("GATEWAY_PLUG".equals(type)) {
            intent.setClass(context, OutletGatewayActivity.class);
        } else if ("2.4GDimmer1".equals(type)) {
            intent.setClass(context, WLightControlActivity.class);
        } else if ("2.4GDimmer2".equals(type)) {
            intent.setClass(context, YWLightActivity.class);
        } else if ("2.4GDimmer5".equals(type)) {
            intent.setClass(context, RGBYWLightControlActivity.class);
        } else if ("RT_DIMMER5_GROUP".equals(type)) {
            intent.setClass(context, RGBYWLightControlActivity.class);
        } else if ("GATEWAY_LOCK".equals(type)) {
            intent.setClass(context, GatewayLockActivity.class);
        } else if ("TransWindowSlidingDev_v1".equals(type) || "ChainWindowSlidingDev_v1".equals(type)) {
            intent.setClass(context, WindowSlidingActivity.class);
        } else if ("SmartAirSwitch".equals(type)) {
            intent.setClass(context, AirSwitchActivity.class);
        } else if (ACTIVITY_VOICE.equals(type)) {
            intent.setClass(context, VoiceActivity.class);
        } else if (ACTIVITY_ADD_MAGIC.equals(type)) {
            intent.setClass(context, AddMagicActivity.class);
        } else if (ACTIVITY_NOTIFICATION.equals(type)) {
            intent.setClass(context, NotificationsActivity.class);
        } else if (ACTIVITY_LOCATION_SCENE.equals(type)) {
            intent.setClass(context, SceneExcuteSettingActivity.class);
        } else if (ACTIVITY_CONSTANT_TEMPERATURE.equals(type)) {
            intent.setClass(context, ConstantTemperatureActivity.class);
        } else if (ACTIVITY_SCENE_TIMER.equals(type)) {
            intent.setClass(context, SceneTimerActivity.class);
        } else if (ACTIVITY_LOGIN.equals(type)) {
            // setFlags replaces every flag already on the intent rather than adding to them, so
            // any flags a caller set are dropped for the login screen. CLEAR_TOP finishes the
            // activities above an existing LoginActivity in the task instead of stacking a new one
            // on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, LoginActivity.class);
        } else if (ACTIVITY_SCENE_DETAIL.equals(type)) {
            intent.setClass(context, PerformSceneActivity.class);
        } else if (ACTIVITY_SCENE_EDIT.equals(type)) {
            intent.setClass(context, EditSceneActivity.class);
        } else if ("SMART_LOCK".equals(type)) {//smartlock
            intent.setClass(context, SmartLockActivity.class);
        }else if("SMART_HOTEL_LOCK".equals(type)){
            intent.setClass(context, SmartHotelLockActivity.class);
        } else if ("BLUETOOTH_LOCK".equals(type) || "BLUE_LOCK".equals(type) || "BLUETOOTH_LOCK4".equals(type)) {//蓝牙锁
            intent.setClass(context, SmartBlueLockActivity.class);
        } else if ("NB_AGREEMENT_SMART_LOCK".equals(type)) {//NB智能门锁
            intent.setClass(context, SmartNBLockActivity.class);
        } else if (ACTIVITY_ALARM_HISTORY.equals(type)) {//警报记录
            intent.setClass(context, SecurityAlermHistoryActivity.class);
        } else if (ACTIVITY_PACKAGE_SCAN.equals(type)) {//扫描
            intent.setClass(context, PackageScanActivity.class);
        } else if (ACTIVITY_ACCOUNT_ASSOCIATION.equals(type)) {
            intent.setClass(context, AssociationActivity.class);
        } else if (ACTIVITY_SAVE_ACCOUNT_ASSOCIATION.equals(type)) {
            intent.setClass(context, AssociatAccountActivity.class);
        } else if (ACTIVITY_NIGHT_HELPER.equals(type)) {
            intent.setClass(context, NightHelperActivity.class);
        } else if (ACTIVITY_NIGHT_HELPER_DEVICE.equals(type)) {
            intent.setClass(context, SelectNightHelperDeviceActivity.class);
        }else if (ACTIVITY_CONSTANT_HUMIDITY.equals(type)) {
            intent.setClass(context, ConstantHumidityActivity.class);
        } else if (ACTIVITY_CONSTANT_HUMIDITY_DEVICE.equals(type)) {
            intent.setClass(context, SelectHumidistatDeviceActivity.class);
        } else if (ACTIVITY_SMART_LOCK_HISTORY.equals(type)) {
            intent.setClass(context, SmartLockAlarmHistoryActivity.class);
        }else if (ACTIVITY_OPEN_RECORD.equals(type)) {
            intent.setClass(context, OpenRecordActivity.class);
        }else if (ACTIVITY_WIFI_GATEWAY_CONF.equals(type)) {
            intent.setClass(context, WifiGatewayActivity.class);
        } else if (ACTIVITY_SMARTLOCK_OPENED_MAGIC.equals(type)) {
            // Both lock linkage keys open the same activity and differ only in this extra: 9 here,
            // 10 in the next branch. putExtra overwrites any value the caller already set under
            // "lock_linkage_type".
            intent.putExtra("lock_linkage_type", 9);
            intent.setClass(context, SmartLockLinkageMagicActivity.class);
        } else if (ACTIVITY_SMARTLOCK_SET_SAFTY_MAGIC.equals(type)) {
            intent.putExtra("lock_linkage_type", 10);
            intent.setClass(context, SmartLockLinkageMagicActivity.class);
        } else if (ACTIVITY_PIR_LINKAGER_MAGIC.equals(type)) {
            intent.setClass(context, PirLinkageMagicActivity.class);
        } else if (ACTIVITY_SECURITY_LINKAGER_MAGIC.equals(type)) {
            intent.setClass(context, SecurityLinkageMagicActivity.class);
        } else if (ACTIVITY_LOCK_CONFIG_USER_ID.equals(type)) {
            intent.setClass(context, SmartLockConfigUserIdNameActvity.class);
        } else if ("OpenDoorMachine".equals(type)) {
            intent.setClass(context, DoorMachineActivity.class);
        } else if ("SmartHotelSwitch".equals(type)) {
            intent.setClass(context, HtxRfActivity.class);
        } else if ("BEDDO".equals(type)) {
            intent.setClass(context, SmartBedActivity.class);
        } else if ("AUDIBLE_AND_VISUAL_ALARM".equals(type)) {
            intent.setClass(context, AudibleAlarmActivity.class);
        } else if ("FACE_RECOGNITION_LOCK".equals(type)) {
            intent.setClass(context, SmartFaceActivity.class);
        } else if (ACTIVITY_ENVIRONMENT_LINKAGER_MAGIC.equalsIgnoreCase(type)) {
            intent.setClass(context, EnvironmentLinkageMagicActvity.class);
        } else if (ACTIVITY_USER_QRCODE.equals(type)) {
            intent.setClass(context, UserQRActivity.class);
        } else if (ACTIVITY_APP_LOCK.equals(type)) {
            intent.setClass(context, AppLockActivity.class);
        } else if (ACTIVITY_MANAGER_PWD.equals(type)) {
            intent.setClass(context, ManagerPasswordSettingActivity.class);
        } else if (ACTIVITY_BLUE_LOCK_PASSWORD.equals(type)) {
            intent.setClass(context, BluePwdManageActivity.class);
        }
    }
}
