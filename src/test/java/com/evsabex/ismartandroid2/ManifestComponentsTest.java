/*
 * Loads every activity, service and receiver that the application's manifest declares inside
 * Robolectric, and fails with a list of those that throw. The test first resets the data-manager
 * singletons and confines network connections to the loopback host. It then saves a room with a
 * gateway and an IR box, and sets a logged-in user and a camera on the application. Each activity
 * gets an Intent built from its EXTRAS spec by intent(), whose device, room and image entries call
 * device(), save() and image(). Classes missing from the classpath are only printed, and names in
 * STILL_FAILING are printed instead of failing the test.
 */
package com.evsabex.ismartandroid2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.manager.SceneManagerImp;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.sdk.ISmartManager;
import com.ixdelor.sdk.db.DbLibHelper;
import com.evsabex.ismartandroid2.ui.activity.scene.SceneJobsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts every Activity of the manifest with the extras its starter passes, creates every Service
 * and instantiates every Receiver, on the real application with a room, its gateway and a logged-in
 * user. A class the build does not compile yet is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestComponentsTest {
    /**
     * MAC address of the single gateway. save() stores it as the gateway's address, and a "G" spec
     * puts this same string in the Intent, so screens get the address of the gateway record saved
     * during setup.
     */
    private static final String GW = "A0-B1-C2-D3-E4-F5";
    /**
     * Activity (under com.evsabex.ismartandroid2) -> extras of its starter, "key=t:value" with t one of
     * s String, i int, b byte, l long, z boolean, a byte[value], D a saved Device of rctype value,
     * (rctype@addr: at that address), G the saved gateway's MAC, R the room, o an object of that class
     * (class{json}, class[json]: with that content), r the id of resource type/name, j a JSON object,
     * u the Uri of a small image file. Activities started with no extras are not listed.
     */
    private static final String[][] EXTRAS = {
            {"ui.activity.AddProductDeviceActivity", "barcode=s:{\"org\":\"1\",\"ver\":\"1\",\"ad\":\"0000AA08\",\"tp\":\"OUTLET\"} deviceType=s:OUTLET position=i:-1"},
            {"ui.activity.scene.PerformSceneActivity", "scene=o:com.ixdelor.ismartandroid2.model.Scene{\"name\":\"scene\"}"},
            {"ui.activity.SmartNBLockActivity", "deviceinfo=D:NB_AGREEMENT_SMART_LOCK gateway=G"},
            {"ui.activity.ir.TVDeviceActivity", "deviceinfo=D:TV gateway=G"},
            {"ui.activity.SmartWallSwitchConfigActivity", "barcode=s:{\"org\":\"1\",\"ver\":\"1\",\"ad\":\"0000AA09\",\"tp\":\"SmartWallSwitch1\"} deviceType=s:SmartWallSwitch1"},
            {"ui.activity.doorbell.DoorBellVisitorInfoActivity", "mac=s:MINI00001"},
            {"ui.activity.SpaceImageDetailActivity", "uri=s:android.resource://com.evsabex.ismartandroid2/drawable/ic_launcher position=i:0"},
            {"robot.RobotTCPSyncActivity", "ip=s:127.0.0.1"},
            {"robot.RobotUDPFindActivity", "vendorId=s:1"},
            {"ui.activity.AddNBLock4DeviceActivity", "barcode=s:{\"org\":\"1\",\"ver\":\"1\",\"ad\":\"0000AA01\",\"tp\":\"NB_AGREEMENT_SMART_LOCK\"} deviceType=s:NB_AGREEMENT_SMART_LOCK position=i:-1"},
            {"ui.activity.AddSafeDeviceActivity", "barcode=s:{\"org\":\"1\",\"ver\":\"1\",\"ad\":\"0000AA02\",\"tp\":\"MAGNET\"} deviceType=s:MAGNET"},
            {"ui.activity.AddVoiceSceneBoxActivity", "barcode=s:{\"org\":\"1\",\"ver\":\"1\",\"ad\":\"0000AA03\",\"tp\":\"VoiceScene\"} deviceType=s:VoiceScene"},
            {"ui.activity.AudibleAlarmActivity", "deviceinfo=D:AUDIBLE_AND_VISUAL_ALARM gateway=G"},
            {"ui.activity.BlueVoiceConfigActivity", "name=s:box mac=s:00:11:22:33:44:55"},
            {"ui.activity.CameraChangeWifiActivity", "wifiName=s:home"},
            {"ui.activity.CameraFullScreenActivity", "DID=s:CAM000001 username=s:admin password=s:admin"},
            {"ui.activity.CameraPlayRecordActivity", "event_type=i:0 event_time=l:0 event_uuid=s:1 view_acc=s:admin view_pwd=s:admin event_time2=a:8"},
            {"ui.activity.CameraScreenshotImagesActivity", "strDID=s:CAM000001 username=s:admin password=s:admin cameraName=s:cam vendor=i:0"},
            {"ui.activity.CameraVideosListActivity", "strDID=s:CAM000001 username=s:admin password=s:admin cameraName=s:cam vendor=i:0"},
            {"ui.activity.CellingLampActivity", "deviceinfo=D:CELLING_LAMP gateway=G"},
            {"ui.activity.CellingLampMatchActivity", "deviceinfo=D:CELLING_LAMP gateway=G"},
            {"ui.activity.CellingLampSingleActivity", "deviceinfo=D:SINGLE_CELLING_LAMP gateway=G"},
            {"ui.activity.ChannelConfigActivity", "deviceinfo=D:TVBOX gateway=G"},
            {"ui.activity.CurtainDeviceActivity", "deviceinfo=D:CURTAIN_ELEC gateway=G"},
            {"ui.activity.CurtainJenerationActivity", "deviceinfo=D:CURTAIN_ELEC gateway=G"},
            {"ui.activity.CurtainSecondJenerationActivity", "deviceinfo=D:CURTAIN_ELEC gateway=G"},
            {"ui.activity.CurtainTimmingActivity", "deviceinfo=D:CURTAIN_ELEC gateway=G"},
            {"ui.activity.CurtainTimmingEditActivity", "deviceinfo=D:CURTAIN_ELEC gateway=G curtain=i:0 alert=i:1 alertTimming=a:32 headInfo=a:4"},
            {"ui.activity.CustomActivity", "CustomDeviceActivity=z:true deviceinfo=D:CUSTOM"},
            {"ui.activity.DeviceInfoActivity", "DeviceData=D:OUTLET"},
            {"ui.activity.DoorMachineActivity", "deviceinfo=D:OpenDoorMachine gateway=G"},
            {"ui.activity.EnviromentMotionSensorActivity", "deviceinfo=D:ENVSENSER_V2 gateway=G"},
            {"ui.activity.EnvironmentActivity", "room=R: deviceinfo=D:ENVSENSER gateway=G"},
            {"ui.activity.EnvironmentFormActivity", "name=s:PM2.5 parameter=s:pm"},
            {"ui.activity.GatewayLockActivity", "deviceinfo=D:GATEWAY_LOCK gateway=G"},
            {"ui.activity.HtxRfActivity", "deviceinfo=D:SmartHotelSwitch gateway=G"},
            {"ui.activity.LampHolderActivity", "deviceinfo=D:LAMPHOLDER gateway=G"},
            {"ui.activity.LightGroupEditActivity", "isOtherControlPage=z:true deviceinfo=D:RGBLIGHT_GROUP"},
            {"ui.activity.MatchSafetyDeviceActivity", "deviceType=s:MAGNET mac=s:0000AA02 needIntent=z:false"},
            {"ui.activity.OutletActivity", "deviceinfo=D:OUTLET gateway=G"},
            {"ui.activity.OutletGatewayActivity", "deviceinfo=D:GATEWAY_PLUG gateway=G"},
            {"ui.activity.OutletGatewayTimmingActivity", "deviceinfo=D:GATEWAY_PLUG gateway=G"},
            {"ui.activity.OutletTiMingActivity", "isOpen=z:false isClose=z:false deviceinfo=D:OUTLET gateway=G"},
            {"ui.activity.PowerCaculateTimeActivity", "deviceinfo=D:POWERCONTROL_V2 gateway=G"},
            {"ui.activity.PowerCaculatorActivity", "deviceinfo=D:POWERCONTROL_V2 gateway=G"},
            {"ui.activity.PowerControlCaculateTimeSetiingActivity", "weekly=b:0 time=l:0 status=b:1 position=i:0"},
            {"ui.activity.PowerControlParamsSetingActivity", "value=o:com.ixdelor.ismartandroid2.response.PowerControlCaculatorOverloadStatus type=i:1"},
            {"ui.activity.PowerControlStatusChooseActivity", "status=b:2"},
            {"ui.activity.PowerElecSupeviseActivity", "deviceinfo=D:POWERCONTROL_V2 gateway=G"},
            {"ui.activity.RGBLightActivity", "deviceinfo=D:RGBLIGHT gateway=G"},
            {"ui.activity.RGBYWLightControlActivity", "deviceinfo=D:2.4GDimmer5 gateway=G"},
            {"ui.activity.RegisterActivity", "MobileNo=s:13800000000"},
            {"ui.activity.SecurityAllDeviceActivity", "deviceinfo=D:SECURITY gateway=G"},
            {"ui.activity.SendMailActivity", "userName=s:user"},
            {"ui.activity.SmartBedActivity", "deviceinfo=D:BEDDO gateway=G"},
            {"ui.activity.SmartBlueLockActivity", "deviceinfo=D:BLUETOOTH_LOCK gateway=G"},
            {"ui.activity.SmartFaceActivity", "deviceinfo=D:FACE_RECOGNITION_LOCK gateway=G"},
            {"ui.activity.SmartHotelLockActivity", "deviceinfo=D:SMART_HOTEL_LOCK gateway=G"},
            {"ui.activity.SmartHotelRCUConfigActivity", "barcode=s:{\"org\":\"1\",\"ver\":\"1\",\"ad\":\"0000AA04\",\"tp\":\"SmartHotelRCU\"} deviceType=s:SmartHotelRCU"},
            {"ui.activity.SmartRoomSenorConfigActivity", "deviceinfo=D:SmartRoomSensor_v1"},
            {"ui.activity.VoiceBoxSysActivity", "deviceinfo=D:ROBOT gateway=G"},
            {"ui.activity.WLightControlActivity", "deviceinfo=D:2.4GDimmer1 gateway=G"},
            {"ui.activity.WeekChooseActivity", "weekly=b:0"},
            {"ui.activity.WindowSlidingActivity", "deviceinfo=D:TransWindowSlidingDev_v1 gateway=G"},
            {"ui.activity.YWLightActivity", "deviceinfo=D:YWLIGHT gateway=G"},
            {"ui.activity.airswitch.AirSwitchActivity", "deviceinfo=D:SmartAirSwitch gateway=G"},
            {"ui.activity.airswitch.AirSwitchAlarmHistoryActivity", "devAddr=s:0000AA05"},
            {"ui.activity.airswitch.AirSwitchConfigActivity", "barcode=s:{\"org\":\"1\",\"ver\":\"1\",\"ad\":\"0000AA05\",\"tp\":\"SmartAirSwitch\"} deviceType=s:SmartAirSwitch"},
            {"ui.activity.doorbell.AddDoorBellActivity", "type=s:DOORBELL"},
            {"ui.activity.doorbell.CatMessagesActivity", "device=D:CAT_DOORBELL"},
            {"ui.activity.doorbell.DoorBellCatActivity", "device=D:CAT_DOORBELL"},
            {"ui.activity.doorbell.DoorBellCatDeviceInfoActivity", "deviceInfo=j:{}"},
            {"ui.activity.doorbell.DoorBellCatMirrorAndFlipActivity", "devMac=s:CAT000001"},
            {"ui.activity.doorbell.DoorBellCatPirActivity", "devMac=s:CAT000001"},
            {"ui.activity.doorbell.DoorBellCatResetPwdActivity", "devMac=s:CAT000001"},
            {"ui.activity.doorbell.DoorBellCatSettingActivity", "device=D:CAT_DOORBELL"},
            {"ui.activity.doorbell.DoorBellCatWifiConfigActivity", "devMac=s:CAT000001 class=s:DoorBellCatSettingActivity"},
            {"ui.activity.doorbell.DoorBellConfigRobootActivity", "MAC=s:MINI00001"},
            {"ui.activity.doorbell.DoorBellMiniActivity", "device=D:MINI_DOORBELL@MINI00001"},
            {"ui.activity.doorbell.DoorBellMiniDetailInfoActivity", "doorbell=o:com.evsabex.ismartandroid2.model.DoorBell{\"mac\":\"MINI00001\",\"time\":\"1/1/2026\"}"},
            {"ui.activity.doorbell.DoorBellMiniQueryActivity", "mac=s:MINI00001"},
            {"ui.activity.doorbell.DoorBellMiniWifiConfigActivity", "class=s:DoorBellMiniActivity"},
            {"ui.activity.doorbell.DoorBellMiniWifiInfoActivity", "mac=s:MINI00001"},
            {"ui.activity.doorbell.DoorBellQRCodeActivity", "mac=s:MINI00001"},
            {"ui.activity.doorbell.DoorBellRTActivity", "device=D:DOORBELL"},
            {"ui.activity.doorbell.DoorBellRTPlayRecordVideoActivity", "dirname=s:20260101 filename=s:a.mp4"},
            {"ui.activity.doorbell.DoorBellRTSettingActivity", "device=D:DOORBELL"},
            {"ui.activity.doorbell.DoorBellRTVideoActivity", "date=s:20260101"},
            {"ui.activity.doorbell.DoorBellRTVideoListActivity", "device=D:DOORBELL"},
            {"ui.activity.doorbell.DoorBellRTWifiConfigActivity", "class=s:DoorBellRTSettingActivity"},
            {"ui.activity.doorbell.RemotePlayBackActivity", "RECORD_ID=i:1 TIME_UTC=l:0 videoName=s:a"},
            {"ui.activity.finger.AppKeyPassActivity", "APP_LOCK_PASS=i:1"},
            {"ui.activity.gateway.AddBoxActivity", "gateaddr=s:A0-B1-C2-D3-E4-F6 gateipaddr=s:127.0.0.1 gateport=i:3000 deviceType=s:GATEWAY_INTEL_BOX deviceVersion=i:48"},
            {"ui.activity.gateway.AssociateRoomActivity", "boxTitle=s:box gateaddr=s:A0-B1-C2-D3-E4-F6 gateipaddr=s:127.0.0.1 gateport=i:3000 deviceType=s:GATEWAY_INTEL_BOX deviceVersion=i:48"},
            {"ui.activity.gateway.GatewayEthernetSettingActivity", "DeviceData=D:GATEWAY_INTEL_BOX"},
            {"ui.activity.gateway.GatewayFirmwareUpdateActivity", "versionTips=s:v updateUrl=s:http://127.0.0.1:1/fw gatewayServerFirmwarever=s:2 gatewayCurFirmwareVer=s:1 buildServer=i:2 buildGateway=i:1"},
            {"ui.activity.gateway.GatewayResetPasswordActicity", "DeviceData=D:GATEWAY_INTEL_BOX"},
            {"ui.activity.gateway.GatewaySettingActivity", "DeviceData=D:GATEWAY_INTEL_BOX"},
            {"ui.activity.gateway.GatewaySyncDataActivity", "DeviceData=D:GATEWAY_INTEL_BOX"},
            {"ui.activity.gateway.GatewaySystemSettingActivity", "DeviceData=D:GATEWAY_INTEL_BOX"},
            {"ui.activity.gateway.GatewayWifiNetworkSettingActivity", "DeviceData=D:GATEWAY_INTEL_BOX wifi_ssid=s:home wifi_ssidValue=s:home"},
            {"ui.activity.gateway.GatewayWifiSettingActivity", "DeviceData=D:GATEWAY_INTEL_BOX"},
            {"ui.activity.gateway.RouterGatewayLinkageConfigActivity", "DeviceData=D:GATEWAY_INTEL_BOX"},
            {"ui.activity.ir.AirDeviceActivity", "deviceinfo=D:KT gateway=G"},
            {"ui.activity.ir.BrandActivity", "deviceinfo=D:TVBOX gateway=G"},
            {"ui.activity.ir.CustomDeviceActivity", "deviceinfo=D:CUSTOM gateway=G"},
            {"ui.activity.ir.DVDDeviceActivity", "deviceinfo=D:DVD gateway=G"},
            {"ui.activity.ir.IPTVDeviceActivity", "deviceinfo=D:IPTV gateway=G"},
            {"ui.activity.ir.IRAroMechDeviceMainActivity", "deviceinfo=D:AROMATHERAPY_MACHINE gateway=G"},
            {"ui.activity.ir.IRDeviceBaseActivity", "deviceinfo=D:TV gateway=G"},
            {"ui.activity.ir.IRFunDeviceMainActivity", "deviceinfo=D:FAN gateway=G"},
            {"ui.activity.ir.IRSweeperDeviceActivity", "deviceinfo=D:SWEEPER gateway=G"},
            {"ui.activity.ir.ProjectorIRDeviceActivity", "deviceinfo=D:PJT gateway=G"},
            {"ui.activity.ir.TVBoxIRDeviceActivity", "deviceinfo=D:TVBOX gateway=G"},
            {"ui.activity.magic.SmartLockLinkageMagicActivity", "lock_linkage_type=i:9"},
            {"ui.activity.magic.LocationBindGatewayActivity", "locationScene=o:com.ixdelor.ismartandroid2.model.LocationScene longitude=s:113.9 latitude=s:22.5 altitude=s:0 nameCN=s:home nameEN=s:home"},
            {"ui.activity.magic.SelectHumidistatDeviceActivity", "room=R: constantHumidityDevice=o:java.util.ArrayList[]"},
            {"ui.activity.magic.SelectNightHelperDeviceActivity", "data=o:java.util.ArrayList[]"},
            {"ui.activity.magic.SenceAutoExcuteModelActivity", "mode=r:string/back_home_model locationSceneConfig=o:com.ixdelor.ismartandroid2.model.LocationSceneConfig"},
            {"ui.activity.magic.UserIdsConfigActivity", "mac=s:00000009 data=s:1,2"},
            {"ui.activity.magic.UserIdsSelectActivity", "mac=s:00000009 data=o:java.util.ArrayList[\"1\"]"},
            {"ui.activity.scene.ModifySceneNameActivity", "sceneData=o:com.ixdelor.ismartandroid2.model.Scene{\"name\":\"scene\"}"},
            {"ui.activity.touchswitch.TouchSwitchMatchingActivity", "code=s:{\"org\":\"1\",\"ver\":\"1\",\"ad\":\"0000AA06\",\"tp\":\"TouchSwitch1\"} size=i:1 target0=D:OUTLET"},
            {"ui.activity.room.AddHouseActivity", "isAssciateRoom=z:true"},
            {"ui.activity.room.CutPicActivity", "inUri=u:in.png outUri=u:out.png"},
            {"ui.activity.room.LivingRoomImageResetActivity", "name=s:room width=i:480 height=i:320"},
            {"ui.activity.scene.EditSceneActivity", "orders=i:1"},
            {"ui.activity.smartlock.BluePwdManageActivity", "deviceinfo=D:BLUETOOTH_LOCK gateway=G"},
            {"ui.activity.smartlock.OpenRecordActivity", "deviceinfo=D:SMART_LOCK gateway=G count=i:0"},
            {"ui.activity.smartlock.SmartLockActivity", "deviceinfo=D:SMART_LOCK gateway=G"},
            {"ui.activity.smartlock.SmartLockConfigUserIdNameActvity", "deviceinfo=D:SMART_LOCK"},
            {"ui.activity.touchswitch.TouchSwitchConfActivity", "barcode=s:{\"org\":\"1\",\"ver\":\"1\",\"ad\":\"0000AA06\",\"tp\":\"TouchSwitch1\"} deviceType=s:TouchSwitch1"},
            {"ui.settings.AddCameraDevicesActivity", "from=i:1 barcode=s:CAM000001 type=s:CAMERA"},
            {"ui.settings.AddCurtainProductDevicesActivity", "barcode=s:{\"org\":\"1\",\"ver\":\"1\",\"ad\":\"0000AA07\",\"tp\":\"CURTAIN_ELEC\"} deviceType=s:CURTAIN_ELEC"},
            {"ui.settings.AddIRDeviceActivity", "irdevicetype=s:TV"},
            {"ui.settings.AssociatAccountActivity", "Flag=s:Amazon ThirdAccount=s:a@b.c"},
            {"ui.settings.CameraRestDidPwdActivity", "strDID=s:CAM000001 username=s:admin password=s:admin cameraName=s:cam vendor=i:0"},
            {"ui.settings.CameraTimeSettingActivity", "strDID=s:CAM000001 username=s:admin password=s:admin cameraName=s:cam vendor=i:0 timeZone=i:8 ntpServer=s:127.0.0.1"},
            {"ui.settings.CameraWifiSettingActivity", "strDID=s:CAM000001 username=s:admin password=s:admin cameraName=s:cam vendor=i:0"},
            {"ui.settings.EditDeviceActivity", "DeviceData=D:OUTLET"},
            {"ui.settings.MipcaActivityCapture", "type=s:CAMERA"},
            {"ui.settings.ResetCameraPasswordActivity", "strDID=s:CAM000001 username=s:admin password=s:admin cameraName=s:cam vendor=i:0"},
            {"ui.settings.SettingCameraDetialActivity", "DID=s:CAM000001 username=s:admin password=s:admin cameraName=s:cam vendor=i:0"},
    };

    /** Screens that still fail for a reason outside the build; each leaves this list when mended. */
    private static final List<String> STILL_FAILING = java.util.Arrays.<String>asList();

    /**
     * Set at the start of the test. intent(), image(), device() and save() all read it, so none of
     * them may run before that assignment.
     */
    private Context app;
    private final Map<String, Device> devices = new HashMap<>();

    /**
     * Runs the setup and the component loop in one test, so every component sees the same room,
     * gateway, user and devices. A Throwable from one component is collected rather than stopping
     * the loop, and the single assertion at the end reports them all.
     */
    @Test
    public void everyManifestComponentLoads() throws Exception {
        // A fresh install: the data managers forget an earlier test's database.
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, SceneManager.class,
                SceneManagerImp.class, MagicManager.class, DbLibHelper.class}) {
            // getDeclaredField throws NoSuchFieldException if a listed class has no static
            // mInstance, which fails the test before any component starts. Setting the field to
            // null on each class drops whatever instance an earlier test left there.
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The casts to iSmartApplication further down need the manifest's application class to be
        // of that type; otherwise a ClassCastException stops the test during setup.
        app = RuntimeEnvironment.getApplication();
        // gateway packets and the cloud: this machine only
        System.setProperty("ismart.gateway.host", "127.0.0.1");
        // and nothing else leaves it: a connection elsewhere is refused and named in the output
        System.setSecurityManager(new SecurityManager() {
            // The empty override grants every permission other than connecting. This lets
            // Robolectric and file access keep working under this manager, and lets
            // allowConnections remove it again with setSecurityManager(null).
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            // The JDK calls this before each socket connection and, with port -1, before resolving
            // a host name, so a lookup of an outside name is refused as well.
            @Override
            public void checkConnect(String host, int port) {
                if (!host.matches("(localhost|/?127\\..*|\\[?::1\\]?)")) {
                    throw new SecurityException("not on this machine: " + host);
                }
            }
        });
        // Points at port 1 on the loopback host. commit() writes synchronously, so the value is
        // stored before the first component starts.
        app.getSharedPreferences("domain_config", Context.MODE_PRIVATE).edit().putString("domain", "127.0.0.1:1").commit();
        VersionHelper.setUp(app);
        Room room = new Room();
        room.setName("Room");
        room.setImg("zq_house_setting_skin0");
        // The room must be stored here, in the fresh database, so that
        // RoomManager.getRooms().get(0) in device() and in the "R" spec returns it.
        SceneJobsTest.await((DataModifyHandler<Room> h) -> RoomManager.getInstance(app).addRoom(room, h));
        // the gateway, its rooms and its online status, as AssociateRoomActivity saves them
        room.setBoxId(save(null, "GATEWAY_INTEL_BOX", GW).getId());
        // Stores the box id that was just set. The gateway itself was saved with a null room,
        // which save() routes to addGateway instead of adding it to a room.
        room.update(app, null);
        // Runs only after the gateway and the room's link to it are stored.
        ISmartManager.loadGateway(app);
        ((iSmartApplication) app).setCurrentRoom(room);
        // Saved into the room and bound to the gateway through device(). With only the gateway in
        // the map, its address comes out as "00000002".
        device("IR_BOX");
        // a user logged in as LoginActivity leaves it
        iSmartUser user = new iSmartUser();
        user.setUserName("alice");
        user.setEmail("alice@example.com");
        user.setLoginID("1");
        ((iSmartApplication) app).setIsmartuser(user);
        // the camera the room's camera widget opens for its screens (LivingRoomFragment), offline
        ((iSmartApplication) app).setCamera(new com.evsabex.ismartandroid2.camera.TutkCamera("CAM000001", "admin", "admin"));
        // the beep and ring sounds play on a media player that knows them
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Each key gains the application package and a dot, turning
        // "ui.activity.WeekChooseActivity" into a full class name to compare with the names the
        // package manager reports. An activity with no row gets an Intent with no extras.
        Map<String, String> extras = new HashMap<>();
        for (String[] row : EXTRAS) {
            extras.put(app.getPackageName() + "." + row[0], row[1]);
        }
        // The flags are OR'ed, so one call fills the activity, service and receiver arrays
        // together.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        // Components that threw and are not named in STILL_FAILING.
        List<String> failures = new ArrayList<>();
        // Classes the manifest names but the classpath lacks.
        List<String> absent = new ArrayList<>();
        // Order is activities, then services, then receivers. Devices saved by an earlier
        // activity's spec stay in the map and the database for later components.
        for (ComponentInfo c : all(info)) {
            Class<?> cls;
            try {
                // Class.forName also initialises the class. Only ClassNotFoundException is caught
                // here, so an error from a static initialiser ends the whole test rather than
                // being listed.
                cls = Class.forName(c.name);
            } catch (ClassNotFoundException e) {
                absent.add(c.name);
                continue;
            }
            // Everything inside this try, including building the Intent, counts against the
            // component. A malformed spec or a device that cannot be saved therefore shows up as
            // that activity's failure.
            try {
                if (Activity.class.isAssignableFrom(cls)) {
                    String spec = extras.get(c.name);
                    // setup() drives the activity through create, start, postCreate, resume and
                    // visible, so an exception in any of those callbacks is caught below.
                    ActivityController<? extends Activity> started = Robolectric.buildActivity(
                            cls.asSubclass(Activity.class), intent(spec == null ? "" : spec)).setup();
                    // Advances the main looper's clock by two seconds while the activity is
                    // resumed, running posted work that falls due within that time.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                    // Tearing the activity down also exercises onPause, onStop and onDestroy
                    // before the next component starts.
                    started.pause().stop().destroy();
                } else if (Service.class.isAssignableFrom(cls)) {
                    // Uses a null Intent and calls only create(), so onCreate runs but
                    // onStartCommand and onBind are never called.
                    Robolectric.buildService(cls.asSubclass(Service.class), null).create();
                } else {
                    // Anything that is neither an Activity nor a Service is treated as a receiver
                    // and only constructed. A class without an accessible no-argument constructor
                    // throws here and is listed.
                    cls.newInstance();
                }
                // Runs work that creation or teardown posted for now, so its exceptions are
                // attributed to this component rather than the next one.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable t) {
                // Follows getCause to the innermost exception. A RuntimeException wrapping a
                // NullPointerException is reported as the NullPointerException.
                Throwable root = t;
                while (root.getCause() != null) {
                    root = root.getCause();
                }
                StackTraceElement at = null;
                for (StackTraceElement e : root.getStackTrace()) {
                    // Keeps the top frame unless it is not from a "com." class, in which case the
                    // first "com." frame below replaces it; once a "com." frame is held it stays.
                    // For a trace of java.util, then android, then two com frames, the first com
                    // frame is reported, since the android frame cannot replace the java one.
                    if (at == null || !at.getClassName().startsWith("com.") && e.getClassName().startsWith("com.")) {
                        at = e;
                    }
                }
                // at stays null only for an empty stack trace, which prints as "null".
                String failure = c.name + ": " + root + " at " + at;
                // Strips the package and its dot so STILL_FAILING holds the same relative names as
                // EXTRAS. A listed component is printed and never fails the test. This step relies
                // on every component name starting with the package name.
                if (STILL_FAILING.contains(c.name.substring(app.getPackageName().length() + 1))) {
                    System.out.println("still failing: " + failure);
                } else {
                    failures.add(failure);
                }
            }
        }
        // Missing classes are reported but never fail the test.
        System.out.println("not compiled yet: " + absent.size() + " " + absent);
        System.out.println(String.join("\n", failures));
        // Comparing with an empty string makes a failing run show every collected line in the
        // assertion message, one per component.
        assertEquals("", String.join("\n", failures));
    }

    /**
     * Runs even when the test fails, so later tests in the same JVM are not limited to the
     * loopback host.
     */
    @After
    public void allowConnections() {
        System.setSecurityManager(null);
    }

    /**
     * Gathers the three component arrays into one list. An array is null when the manifest
     * declares no component of that kind, and that kind is then skipped.
     */
    private static List<ComponentInfo> all(PackageInfo info) {
        List<ComponentInfo> list = new ArrayList<>();
        for (ComponentInfo[] kind : new ComponentInfo[][]{info.activities, info.services, info.receivers}) {
            if (kind != null) {
                java.util.Collections.addAll(list, kind);
            }
        }
        return list;
    }

    /**
     * Builds an Intent with one extra per entry of spec, split on single spaces, so no value may
     * contain a space; the barcode JSON values in EXTRAS contain none. An empty spec gives an
     * Intent with no extras, and an unknown type letter throws IllegalArgumentException naming the
     * entry.
     */
    private Intent intent(String spec) throws Exception {
        Intent it = new Intent();
        for (String e : spec.isEmpty() ? new String[0] : spec.split(" ")) {
            int eq = e.indexOf('=');
            // v skips "key=t:", and Math.min keeps the index in range for entries with no value.
            // For "gateway=G", eq is 7 and the length is 9, so the start is 9 and v is empty;
            // "room=R:" likewise gives an empty v.
            String key = e.substring(0, eq), v = e.substring(Math.min(eq + 3, e.length()));
            switch (e.charAt(eq + 1)) {
                case 's': it.putExtra(key, v); break;
                case 'i': it.putExtra(key, Integer.parseInt(v)); break;
                case 'b': it.putExtra(key, Byte.parseByte(v)); break;
                case 'l': it.putExtra(key, Long.parseLong(v)); break;
                case 'z': it.putExtra(key, Boolean.parseBoolean(v)); break;
                // A zeroed array of that length: "a:32" gives 32 zero bytes.
                case 'a': it.putExtra(key, new byte[Integer.parseInt(v)]); break;
                // Reuses the device already saved for that rctype, if there is one.
                case 'D': it.putExtra(key, device(v)); break;
                case 'G': it.putExtra(key, GW); break;
                // The first room of the fresh database, which is the one saved at the start of the
                // test.
                case 'R': it.putExtra(key, RoomManager.getInstance(app).getRooms().get(0)); break;
                // j is the length of the class name. It is the whole value when the value has only
                // word characters and dots, and otherwise the part before the first "[" or "{".
                // For "java.util.ArrayList[\"1\"]", j is 19, so the JSON is ["1"]; a bare class
                // name is parsed from "{}".
                case 'o': int j = v.matches("[\\w.]+") ? v.length() : v.replaceFirst("[\\[{].*", "").length();
                    // The cast throws ClassCastException, reported as this activity's failure, if
                    // the parsed object is not Serializable.
                    it.putExtra(key, (Serializable) JSON.parseObject(j == v.length() ? "{}" : v.substring(j), Class.forName(v.substring(0, j))));
                    break;
                // Resolves "type/name" in the application package, for example
                // "string/back_home_model". getIdentifier returns 0 when no such resource exists.
                case 'r': it.putExtra(key, app.getResources().getIdentifier(v, null, app.getPackageName())); break;
                case 'j': it.putExtra(key, JSON.parseObject(v)); break;
                // Writes a fresh PNG under that name and passes its file Uri.
                case 'u': it.putExtra(key, image(v)); break;
                default: throw new IllegalArgumentException(e);
            }
        }
        return it;
    }

    /**
     * Writes an 8×8 ARGB_8888 bitmap as a PNG into the cache directory under name, replacing any
     * file already there, and returns its file Uri. The quality argument 100 has no effect for
     * lossless PNG.
     */
    private Uri image(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** A device of this rctype saved in the first room and bound to the gateway, as the add screens do. */
    private Device device(String spec) throws Exception {
        // The rctype is everything before "@", so "MINI_DOORBELL@MINI00001" gives MINI_DOORBELL,
        // which is also the cache key.
        String rctype = spec.split("@")[0];
        // Only the first spec for an rctype saves a device. Later specs with the same rctype get
        // that device even if they name another address.
        if (!devices.containsKey(rctype)) {
            // Without "@", the address is the map size plus one in eight hex digits. With the
            // gateway and the IR box stored, the next device gets "00000003".
            Device d = save(RoomManager.getInstance(app).getRooms().get(0), rctype,
                    spec.contains("@") ? spec.split("@")[1] : String.format("%08X", devices.size() + 1));
            // Needs the gateway to be in the map already, which the test's setup ensures before
            // any device is made; otherwise get returns null and getId throws
            // NullPointerException.
            d.bindToGateway(app, devices.get("GATEWAY_INTEL_BOX").getId(), null);
        }
        return devices.get(rctype);
    }

    /**
     * Builds a Device for rctype at addr and stores it, as a gateway when room is null and in that
     * room otherwise, then records it under rctype.
     */
    private Device save(Room room, String rctype, String addr) throws Exception {
        int type = DeviceType.getDeviceType(rctype);
        // An rctype ending in "_GROUP", such as RGBLIGHT_GROUP, becomes a DeviceGroup with the
        // light-group type and version 0, whatever type was looked up. Any other rctype takes its
        // type and version from DeviceType.
        Device d = rctype.endsWith("_GROUP") ? new DeviceGroup(rctype, DeviceType.DEVICE_LIGHT_GROUP, 0, addr)
                : new Device(rctype, type, DeviceType.getDeviceVersion(rctype, 0), addr);
        d.setRctype(rctype);
        if (room == null) {
            SceneJobsTest.await((DataModifyHandler<Device> h) -> RoomManager.getInstance(app).addGateway(d, h));
        } else {
            SceneJobsTest.await((DataModifyHandler<Device> h) -> room.addDevice(app, d, h));
        }
        // Recorded only after the save call returns, so a save that throws leaves no entry, and
        // the next device() call for that rctype tries again.
        devices.put(rctype, d);
        return d;
    }
}
