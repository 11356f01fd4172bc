/*
 * Robolectric tests that drive the app's camera, doorbell and robot screens the way a user would:
 * each test builds an activity from an intent, taps its views, and follows every launched intent
 * through next() into the screen it names. At the end a test checks what RoomManager or
 * CameraManager stored, what was sent on the camera's control channel, or what the screen, a toast
 * or a notification shows. setUp resets three singletons by reflection, starts a local cloud
 * server on a free port, points the "domain" preference at it and makes a fresh "Hall" room
 * current; stopCloud stops that server after each test. Results that arrive later are polled with
 * waitFor, or the main looper is idled before toasts and views are read.
 */
package com.evsabex.ismartandroid2.ui.activity;

import static com.evsabex.ismartandroid2.ui.activity.LockJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evsabex.ismartandroid2.UserTaps.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.sdk.db.DbLibHelper;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.scene.SceneJobsTest;
import com.evsabex.ismartandroid2.VersionHelper;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.model.CameraModel;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellCatActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellCatManager;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellRobootIDActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.RemotePlayBackActivity;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniDetailInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellRTActivity;
import com.evsabex.ismartandroid2.robot.RobotZXingActivity;
import com.evsabex.ismartandroid2.robot.RobotSelectActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellRTCameraInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellRTSettingActivity;
import com.evsabex.ismartandroid2.ui.settings.AddCameraDevicesActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.AddDoorBellActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellCatWifiConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniWifiConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellRTWifiConfigActivity;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.evsabex.ismartandroid2.ui.settings.CameraTimeSettingActivity;
import com.evsabex.ismartandroid2.ui.settings.CameraWifiSettingActivity;
import com.evsabex.ismartandroid2.ui.settings.EditDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.SettingCameraDetialActivity;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.cloud.StandInCloudServer;

/** Cameras and doorbells: the screens reach their offline stand-ins; what they store is stored. */
@RunWith(RobolectricTestRunner.class)
public class CameraDoorbellJobsTest {
    /**
     * The Robolectric application, cast so tests can set and read its current room and shared
     * camera.
     */
    private iSmartApplication app;
    /**
     * Local cloud server started anew for each test and stopped in stopCloud, so no records carry
     * over between tests.
     */
    private StandInCloudServer cloud;
    /**
     * Bare activity that static starters such as explainQRCode and actionStart launch from, so
     * next(host, ...) can find what they started.
     */
    private Activity host;

    /**
     * Runs once, before any test builds the application or a screen, so every later read of the
     * gateway host sees the loopback address.
     */
    @BeforeClass
    public static void packetsStayOnThisMachine() {
        // packets the app sends while it starts and while screens open go to 127.0.0.1 only
        System.setProperty("ismart.gateway.host", "127.0.0.1");
    }

    @Before
    public void setUp() throws Exception {
        // Each class's static mInstance is set to null so the managers are built again against
        // this test's application; getDeclaredField throws if a class has no such field, which
        // fails setUp rather than silently keeping an old instance.
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, DbLibHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = (iSmartApplication) RuntimeEnvironment.getApplication();
        // Port 0 is passed and the port actually bound is read back through getPort, so parallel
        // or repeated runs never collide on a fixed port.
        cloud = StandInCloudServer.start(0);
        // commit writes synchronously, so the domain is in place before VersionHelper.setUp and
        // any screen read the preferences.
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + cloud.getPort()).commit();
        VersionHelper.setUp(app);
        Room room = new Room();
        room.setName("Hall");
        room.setImg("zq_house_setting_skin0");
        // await blocks until addRoom calls its handler, so the room is stored before it becomes
        // current and before tests compare a device's room id with it.
        SceneJobsTest.await((DataModifyHandler<Room> h) -> RoomManager.getInstance(app).addRoom(room, h));
        app.setCurrentRoom(room);
        // static, emptied when the home is destroyed, which a test never reaches
        HomeContentfragment.roomFragments.clear();
        // setup() takes the activity through create, start and resume, so it can launch other
        // screens as a running activity.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so two calls on the same
     * activity check two successive launches; a null means nothing was started and fails at once.
     * The intent is returned so callers build the next screen with exactly the extras the app put
     * in it.
     */
    private Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void scannedCameraIsStoredWithItsLogin() throws Exception {
        final String uid = "ABCDEFGHIJ0123456789";
        // The scanned code is handed in with type "CAMERA"; the next assertion expects host to
        // have opened the camera add screen.
        AddDeviceActivity.explainQRCode(app, host, uid, "CAMERA");
        AddCameraDevicesActivity add = Robolectric.buildActivity(AddCameraDevicesActivity.class,
                next(host, AddCameraDevicesActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.add_camera_name)).setText("admin");
        ((EditText) add.findViewById(R.id.add_camera_nickname)).setText("porch");
        ((EditText) add.findViewById(R.id.add_camera_pwd)).setText("888888");
        tap(add, R.id.add_camera_submit);
        // The submit finishes later; peek leaves the intent in the queue, so next() on the
        // following line can still take and check it.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        next(add, MainActivity.class);
        // Both stores are checked: the camera store keeps the typed login and password, the room
        // manager keeps the device typed CAMERA in the current room.
        CameraModel camera = CameraManager.getInstance().getCameraByCameraID(uid);
        assertEquals("admin", camera.getLoginName());
        assertEquals("888888", camera.getLoginPwd());
        Device device = RoomManager.getInstance(app).searchDevice(uid);
        assertEquals("CAMERA", device.getRctype());
        assertEquals(app.getCurrentRoom().getId(), device.getRoomId());
    }

    @Test
    public void scannedOrTypedRtDoorbellIsStoredInTheRoom() throws Exception {
        AddDoorBellActivity add = Robolectric.buildActivity(AddDoorBellActivity.class,
                new Intent().putExtra("type", "DOORBELL")).setup().get();
        // The scan icon launches the capture screen; its intent is kept because receiveResult must
        // be given the same request to deliver a result for it.
        tap(add, R.id.add_doorbell_iv);
        Intent scan = next(add, MipcaActivityCapture.class);
        // a phone in silent mode: the scan screen plays no beep
        ((android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        // the scan screen searches the LAN for RT doorbells (here: 127.0.0.1, none answers)
        Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup();
        // The scanned payload is JSON whose "ad" field carries the doorbell id that searchDevice
        // later finds.
        Intent scanned = new Intent().putExtra("result", "{\"org\":\"ismart\",\"tp\":\"DOORBELL\",\"ad\":\"RTBELL0001\",\"ver\":\"1\"}")
                .putExtra("devicesType", "DOORBELL");
        // Delivers RESULT_OK as if the capture screen had finished with this code, which leads the
        // add screen to open the product naming screen.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, scanned);
        AddProductDeviceActivity product = Robolectric.buildActivity(AddProductDeviceActivity.class,
                next(add, AddProductDeviceActivity.class)).setup().get();
        ((EditText) product.findViewById(R.id.device_name_edit)).setText("bell");
        tap(product, R.id.editBtn);
        // Saving the device completes asynchronously, so the lookup is polled until the id
        // appears.
        waitFor(() -> RoomManager.getInstance(app).searchDevice("RTBELL0001") != null);
        Device bell = RoomManager.getInstance(app).searchDevice("RTBELL0001");
        assertEquals("DOORBELL", bell.getRctype());
        assertEquals(app.getCurrentRoom().getId(), bell.getRoomId());

        // a code that can't be scanned: the doorbell's id typed instead
        tap(add, R.id.add_doorbell_iv);
        // The same add screen is used again; its earlier launches were already taken by next(), so
        // this call sees only the new one.
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class,
                next(add, MipcaActivityCapture.class)).setup().get();
        tap(capture, R.id.btn_input);
        AddCameraDevicesActivity typed = Robolectric.buildActivity(AddCameraDevicesActivity.class,
                next(capture, AddCameraDevicesActivity.class)).setup().get();
        // isShown is false for a view that is hidden or inside a hidden parent.
        assertFalse(typed.findViewById(R.id.add_camera_pwd).isShown()); // a doorbell takes only its id
        ((EditText) typed.findViewById(R.id.add_camera_id)).setText("RTBELL0003");
        // A typed id goes through the same product naming screen as a scanned one and ends stored
        // the same way.
        tap(typed, R.id.add_camera_submit);
        product = Robolectric.buildActivity(AddProductDeviceActivity.class, next(typed, AddProductDeviceActivity.class)).setup().get();
        ((EditText) product.findViewById(R.id.device_name_edit)).setText("gate bell");
        tap(product, R.id.editBtn);
        waitFor(() -> RoomManager.getInstance(app).searchDevice("RTBELL0003") != null);
    }

    @Test
    public void catDoorbellScannedForWifiSetupHandsTheSetupItsScannedId() throws Exception {
        AddDoorBellActivity add = Robolectric.buildActivity(AddDoorBellActivity.class,
                new Intent().putExtra("type", "CAT_DOORBELL")).setup().get();
        tap(add, R.id.device_config_wif_bt);
        Intent scan = next(add, MipcaActivityCapture.class);
        // The Wi-Fi setup button, unlike the scan icon, marks the scan intent with needWifiConfig
        // set to true.
        assertTrue(scan.getBooleanExtra("needWifiConfig", false));
        // what the scan screen returns for the doorbell's code: its id, the setup flag echoed
        Intent scanned = new Intent().putExtra("result", "CATBELL0002").putExtra("devicesType", "CAT_DOORBELL")
                .putExtra("needWifiConfig", true);
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, scanned);
        // The id returned by the scan reaches the cat doorbell's Wi-Fi setup as its devMac extra.
        assertEquals("CATBELL0002", next(add, DoorBellCatWifiConfigActivity.class).getStringExtra("devMac"));
    }

    @Test
    public void miniDoorbellShowsItsCloudVisitorRecordsAndDeletesThem() throws Exception {
        // the doorbell reports a ring to the (stand-in) cloud
        java.net.HttpURLConnection ring = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + cloud.getPort()
                + "/api/doorbell/ring?mac=MINI0001&fun=1&path=/bell/1.jpg").openConnection();
        assertEquals(200, ring.getResponseCode());
        Device mini = new Device("mini", DeviceType.DEVICE_DOORBELL_MINI_V, 0, "MINI0001");
        mini.setRctype("MINI_DOORBELL");
        SceneJobsTest.await((DataModifyHandler<Device> h) -> app.getCurrentRoom().addDevice(app, mini, h));
        final DoorBellMiniActivity screen = Robolectric.buildActivity(DoorBellMiniActivity.class,
                new Intent().putExtra("device", mini)).setup().get();
        @SuppressWarnings("unchecked")
        final java.util.List<DoorBell> records = (java.util.List<DoorBell>) LockJobsTest.field(screen, "doorBellList");
        waitFor(() -> records.size() == 1);
        assertEquals("http://127.0.0.1/bell/1.jpg", records.get(0).getPath());

        // the record's page: the room has no lock to open; the picture was never fetched, so none is saved
        tap(screen.findViewById(R.id.linear_content));
        Activity record = Robolectric.buildActivity(DoorBellMiniDetailInfoActivity.class,
                next(screen, DoorBellMiniDetailInfoActivity.class)).setup().get();
        tap(record, R.id.open_lock);
        // Idling runs the work the tap posted to the main thread, so the toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(record.getString(R.string.cur_room_no_lock), ShadowToast.getTextOfLatestToast());
        tap(record, R.id.save_picture);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(record.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());

        // The menu button opens a popup window; its delete-all row opens a confirm dialog whose OK
        // sends the deletion.
        tap(screen, R.id.popBtn);
        shadowOf(Looper.getMainLooper()).idle();
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete_all));
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.widgets_dialog_ok));
        // shown, if not the latest: the camera time screen of an earlier test may still time out after it
        waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.success_delete)));
        // The cloud is asked directly through the control service; LockJobsTest.call waits for the
        // handler's reply string, a JSON object whose "value" array lists the remaining records.
        String left = LockJobsTest.call(h -> RemoteDeviceControlService.getinstance().queryDoorbell("MINI0001", 1, 30, 0, "GMT", h));
        // An empty array shows the deletion reached the server, not just the screen's list.
        assertEquals("[]", com.alibaba.fastjson.JSON.parseObject(left).getJSONArray("value").toJSONString());
    }

    @Test
    public void miniDoorbellPushOfSixVisitorsIsNotified() throws Exception {
        // A login password is stored under CONFIG before the push arrives.
        app.getSharedPreferences("CONFIG", 0).edit().putString("login_password", "pw").commit();
        Device mini = new Device("mini", DeviceType.DEVICE_DOORBELL_MINI_V, 0, "MINI0002");
        mini.setRctype("MINI_DOORBELL");
        SceneJobsTest.await((DataModifyHandler<Device> h) -> app.getCurrentRoom().addDevice(app, mini, h));
        // the doorbell knew all six people at the door
        Intent push = new Intent(app, com.evsabex.ismartandroid2.service.PushHandlerService.class).putExtra("data",
                "{\"pushType\":7,\"devMac\":\"MINI0002\",\"type\":1,\"operation\":\"/bell/2.jpg\","
                        + "\"faceDetect\":{\"friends\":\"a,b,c,d,e,f\",\"strangers\":\"\",\"peopleNum\":6}}");
        // handleIntent runs the service's onHandleIntent on the test thread, so any notification
        // it posts exists when the next line reads them.
        Robolectric.buildIntentService(com.evsabex.ismartandroid2.service.PushHandlerService.class, push).create().handleIntent();
        java.util.List<android.app.Notification> shown = shadowOf((android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is posted, and its text carries both the visitor count and the
        // names from the push.
        assertEquals(1, shown.size());
        assertTrue(String.valueOf(shown.get(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains("6 visitors: a,b,c,d,e,f"));
    }

    /** Add doorbell › Wi-Fi setup of the given type: past step one, the password typed, step two tapped. */
    private Activity wifiSetupPastStepTwo(String type, Class<? extends Activity> screen) {
        // No Wi-Fi state is set here, so callers that need the phone on a network must set it
        // before calling.
        AddDoorBellActivity add = Robolectric.buildActivity(AddDoorBellActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        tap(add, R.id.device_config_wif_bt);
        // The setup screen is built from the intent the add screen sent, so it gets the same
        // extras.
        Activity setup = Robolectric.buildActivity(screen, next(add, screen)).setup().get();
        tap(setup, R.id.one_step_bt);
        ((EditText) setup.findViewById(R.id.wifi_password_edit)).setText("wifipass");
        tap(setup, R.id.two_step_bt);
        // Returned without idling the main looper, so callers decide when posted work runs.
        return setup;
    }

    @Test
    public void miniDoorbellWifiSetupOffWifiAsksForTheNetworkName() throws Exception {
        // the phone is on no Wi-Fi, so no network name is filled in; only the password is typed
        Activity setup = wifiSetupPastStepTwo("MINI_DOORBELL", DoorBellMiniWifiConfigActivity.class);
        // Idling lets the setup screen's validation show its toast before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(setup.getString(R.string.wifi_no_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rtDoorbellWifiSetupHungUpUnansweredOffersToTryAgain() throws Exception {
        // The listener is bound on the loopback before steps four and five are tapped, with a
        // backlog of one; accept() below blocks until the setup screen connects to this port.
        Activity setup = rtDoorbellWifiSetupOnItsAccessPoint();
        try (ServerSocket doorbell = new ServerSocket(22270, 1, InetAddress.getByName("127.0.0.1"))) {
            tap(setup, R.id.four_step_bt);
            shadowOf(Looper.getMainLooper()).idle();
            tap(setup, R.id.five_step_bt);
            // the doorbell takes the request and hangs up without an answer
            try (Socket s = doorbell.accept()) {
                // readNBytes returns after 80 bytes or at end of stream; leaving the try block
                // closes the socket, which is the hang-up the setup screen must handle.
                s.getInputStream().readNBytes(80);
            }
        }
        // Both sockets are closed by now, so the failure text must come from the hang-up and is
        // polled until the step-six tips show it.
        waitFor(() -> setup.getString(R.string.doorbell_wifi_config_fail).equals(
                ((TextView) setup.findViewById(R.id.six_step_tips)).getText().toString()));
        // Trying again returns the screen to step two, where the password is typed.
        tap(setup, R.id.six_step_bt);
        assertEquals(View.VISIBLE, setup.findViewById(R.id.two_step_layout).getVisibility());
    }

    @Test
    public void rtDoorbellWifiSetupLeftUnansweredOnAnOpenLineFails() throws Exception {
        // Same route to step five as the previous test, but here the socket stays open while the
        // failure is awaited.
        Activity setup = rtDoorbellWifiSetupOnItsAccessPoint();
        try (ServerSocket doorbell = new ServerSocket(22270, 1, InetAddress.getByName("127.0.0.1"))) {
            tap(setup, R.id.four_step_bt);
            shadowOf(Looper.getMainLooper()).idle();
            tap(setup, R.id.five_step_bt);
            // the doorbell takes the request and keeps the line open without ever answering
            try (Socket s = doorbell.accept()) {
                s.getInputStream().readNBytes(80);
                // The socket is still open throughout the sleep and the wait that follows, so the
                // failure cannot come from a closed connection and must come from the screen
                // giving up on its own.
                Thread.sleep(9000);
                waitFor(() -> setup.getString(R.string.doorbell_wifi_config_fail).equals(
                        ((TextView) setup.findViewById(R.id.six_step_tips)).getText().toString()));
            }
        }
    }

    /** RT doorbell Wi-Fi setup past step three, the phone on the doorbell's own access point. */
    private Activity rtDoorbellWifiSetupOnItsAccessPoint() {
        // The phone is reported connected to Wi-Fi network "Home" before the setup screen is
        // built.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf(wifiManager).setConnectionInfo(wifi);
        Activity setup = wifiSetupPastStepTwo("DOORBELL", DoorBellRTWifiConfigActivity.class);
        // Step three is tapped while the phone is still on "Home"; only afterwards does it move to
        // the doorbell's network.
        tap(setup, R.id.three_step_bt);
        // the phone joins the doorbell's own access point, whose gateway is the doorbell (here this machine)
        shadowOf(wifi).setSSID("RouterSet_01");
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds the address with its first octet in the lowest byte, so this value reads
        // 127, 0, 0, 1, the loopback on which the tests' ServerSocket listens.
        dhcp.gateway = 0x0100007F;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        // Runs the main-thread work queued by the network change before the screen is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return setup;
    }

    /**
     * The expected text is resolved once, then the door-state label is polled until it equals it,
     * within waitFor's own limit.
     */
    private static void waitForState(final Activity screen, int expected) throws Exception {
        final String text = screen.getString(expected);
        waitFor(() -> text.equals(((android.widget.TextView) screen.findViewById(R.id.tv_doorState)).getText().toString()));
    }

    @Test
    public void rtDoorbellReportsItsDoorbellOfflineAndItsButtonsAnswer() throws Exception {
        Device bell = new Device("rt", DeviceType.DEVICE_DOORBELL_RT_V, 0, "RTBELL0002");
        bell.setRctype("DOORBELL");
        DoorBellRTActivity screen = Robolectric.buildActivity(DoorBellRTActivity.class,
                new Intent().putExtra("device", bell)).setup().get();
        // Nothing answers for this doorbell id, so the state label settles on the not-online
        // message.
        waitForState(screen, R.string.ERROR_PPCS_DEVICE_NOT_ONLINE);
        // the room has no lock to open; offline, the recordings button does nothing
        tap(screen, R.id.btn_openDoor);
        assertEquals(screen.getString(R.string.cur_room_no_lock), ShadowToast.getTextOfLatestToast());
        tap(screen, R.id.btn_camera);
        // Offline, the recordings button launches nothing, so the queue of started activities
        // stays empty.
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(screen, R.id.EditBtn);
        Activity settings = Robolectric.buildActivity(DoorBellRTSettingActivity.class,
                next(screen, DoorBellRTSettingActivity.class)).setup().get();
        tap(settings, R.id.doorBell_sdcard_layout); // the offline doorbell reported no card
        assertEquals(settings.getString(R.string.sd_card_except), ShadowToast.getTextOfLatestToast());
        tap(settings, R.id.doorBell_camera_layout);
        // The camera row opens its info screen even though the doorbell is offline.
        next(settings, DoorBellRTCameraInfoActivity.class);
        tap(screen, R.id.backBtn);
        // Back finishes the doorbell screen itself, not only the settings screen opened from it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void catEyeDoorbellAsksForItsPasswordLogsInWithItAndReportsTheFailure() throws Exception {
        // Built without any saved password for this id, so the screen must ask for one.
        Device bell = new Device("cat", DeviceType.DEVICE_CAT_DOORBELL_RT_V, 0, "CATBELL0001");
        bell.setRctype("CAT_DOORBELL");
        // no saved password: the screen asks for it when it first gets the focus
        DoorBellCatActivity screen = Robolectric.buildActivity(DoorBellCatActivity.class,
                new Intent().putExtra("device", bell)).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup window is taken from the application's shadow, since it is not part of the
        // activity's view tree.
        android.view.View ask = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) ask.findViewById(R.id.text_loginPwd)).setText("pw");
        tap(ask.findViewById(R.id.btn_save_pop));
        // The typed password is used for a login that no camera answers, and the state label
        // reports the connection failure.
        waitForState(screen, R.string.pppp_status_connect_failed);
    }

    /** The home with a stored camera in the room, its header turned to the camera's controls. */
    private MainActivity homeWithCameraControls() throws Exception {
        // The camera store gets the login for the same id as the room device below; the live view
        // and control tests read both.
        CameraModel model = new CameraModel();
        model.setCameraID("ABCDEFGHIJ0123456780");
        model.setLoginName("admin");
        model.setLoginPwd("888888");
        CameraManager.getInstance().addCamera(model);
        Device camera = new Device("porch", DeviceType.DEVICE_CAMERA, 0, "ABCDEFGHIJ0123456780");
        camera.setRctype("CAMERA");
        SceneJobsTest.await((DataModifyHandler<Device> h) -> app.getCurrentRoom().addDevice(app, camera, h));
        app.getSharedPreferences("CONFIG", 0).edit().putBoolean("FIRST", false).commit();
        // The home is built only after the device is in the room and the preference is written.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the home finish the work it posted while starting, before its header is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // the room's header: the camera icon turns it to the camera's controls
        tap(home, R.id.camera_real_status);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void roomCameraOpensLiveViewConnectedToItsCameraWithTheStoredLogin() throws Exception {
        MainActivity home = homeWithCameraControls();
        tap(home, R.id.room_camera_full_screen);
        // The live screen's intent carries the camera's id and the login kept in the camera store,
        // not values typed on screen.
        Intent live = next(home, CameraFullScreenActivity.class);
        assertEquals("ABCDEFGHIJ0123456780", live.getStringExtra("DID"));
        assertEquals("admin", live.getStringExtra("username"));
        assertEquals("888888", live.getStringExtra("password"));
        // the app's camera connects to this camera (the TUTK stand-in stays offline)
        assertEquals("ABCDEFGHIJ0123456780", app.getCamera().getCamera().getUID());
        // Building the live screen from the sent intent checks that it starts without throwing
        // while the camera stays offline.
        Robolectric.buildActivity(CameraFullScreenActivity.class, live).setup();
    }

    @Test
    public void roomCameraSettingRowsOpenTheirScreens() throws Exception {
        MainActivity home = homeWithCameraControls();
        tap(home, R.id.room_camera_setting);
        Activity settings = Robolectric.buildActivity(SettingCameraDetialActivity.class,
                next(home, SettingCameraDetialActivity.class)).setup().get();
        // The time screen is opened from settings, and its NTP row is checked to open the server
        // screen.
        Activity time = timeSetting(settings);
        tap(time, R.id.camera_ntp_server);
        next(time, CameraNtpServerActivity.class);
        // The settings screen is still the same activity, so next() continues with its own queue
        // of launches.
        tap(settings, R.id.camera_wifi_setting);
        next(settings, CameraWifiSettingActivity.class);
    }

    @Test
    public void roomCameraSettingsNameAndRenameTheCameraOpenedNotAnotherInTheRoom() throws Exception {
        // a second camera in the room, listed before the one the home's header controls
        Device gate = new Device("gate", DeviceType.DEVICE_CAMERA, 0, "ABCDEFGHIJ0123456781");
        gate.setRctype("CAMERA");
        SceneJobsTest.await((DataModifyHandler<Device> h) -> app.getCurrentRoom().addDevice(app, gate, h));
        MainActivity home = homeWithCameraControls();
        tap(home, R.id.room_camera_setting);
        Intent open = next(home, SettingCameraDetialActivity.class);
        // The settings screen must be opened for porch's id, not for the first camera found in the
        // room.
        assertEquals("ABCDEFGHIJ0123456780", open.getStringExtra("DID"));
        Activity settings = Robolectric.buildActivity(SettingCameraDetialActivity.class, open).setup().get();
        assertEquals("porch", ((TextView) settings.findViewById(R.id.zq_camera_name)).getText().toString());
        tap(settings, R.id.name_layout);
        // The rename screen gets the whole Device as a serializable extra; its addr must be
        // porch's id.
        Device renamed = (Device) next(settings, EditDeviceActivity.class).getSerializableExtra("DeviceData");
        assertEquals("ABCDEFGHIJ0123456780", renamed.getAddr());
    }

    @Test
    public void cameraRecordingsLeftWhileLoadingTakeTheirLoadingDialogAlong() throws Exception {
        MainActivity home = homeWithCameraControls();
        tap(home, R.id.room_camera_setting);
        Activity settings = Robolectric.buildActivity(SettingCameraDetialActivity.class,
                next(home, SettingCameraDetialActivity.class)).setup().get();
        tap(settings, R.id.camera_video_view);
        org.robolectric.android.controller.ActivityController<CameraVideosListActivity> list =
                Robolectric.buildActivity(CameraVideosListActivity.class, next(settings, CameraVideosListActivity.class)).setup();
        // Right after setup the latest dialog is the list's loading dialog, which must be showing.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // back while the list is still loading; the 30-second timeout then must find no dialog on a gone window
        tap(list.get(), R.id.backBtn);
        assertTrue(list.get().isFinishing());
        list.pause().stop().destroy();
        // The loading dialog must be dismissed once its activity is destroyed.
        assertFalse(loading.isShowing());
    }

    @Test
    public void catRecordingPlaybackLeftIsNoLongerToldTheDoorbellsReplies() throws Exception {
        org.robolectric.android.controller.ActivityController<RemotePlayBackActivity> playback = Robolectric.buildActivity(
                RemotePlayBackActivity.class, new Intent().putExtra("videoName", "a.mp4")).setup();
        tap(playback.get(), R.id.btn_remote_video_list_play_back);
        playback.pause().stop().destroy();
        // The cat doorbell manager's listener list is read by reflection, and after destroy it
        // must no longer hold the playback screen.
        Field listeners = DoorBellCatManager.class.getDeclaredField("easyCmdListenerList");
        listeners.setAccessible(true);
        assertFalse(((java.util.List<?>) listeners.get(DoorBellCatManager.getInstance())).contains(playback.get()));
    }

    @Test
    public void doorbellRobotSearchLeftStopsListening() throws Exception {
        DoorBellRobootIDActivity.actionStart(host, "MINI00001", 1000);
        org.robolectric.android.controller.ActivityController<DoorBellRobootIDActivity> search = Robolectric.buildActivity(
                DoorBellRobootIDActivity.class, next(host, DoorBellRobootIDActivity.class)).setup();
        // Threads are recorded before the search starts, so only threads started by the tap are
        // counted.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        tap(search.get(), R.id.editBtn); // search: the app listens for robots' answers
        java.util.List<Thread> listening = new java.util.ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Listening threads are recognised by the suffix of their class name; exactly one new
            // one must be running.
            if (!before.contains(t) && t.getClass().getName().endsWith("RobotlanguangProtocal$ReceiveThread")) listening.add(t);
        }
        assertEquals(1, listening.size());
        tap(search.get(), R.id.backBtn);
        search.pause().stop().destroy();
        // After back and destroy, every listening thread counted must end within waitFor's limit.
        waitFor(() -> listening.stream().noneMatch(Thread::isAlive));
    }

    /** Camera settings › time. */
    private Activity timeSetting(Activity settings) {
        // Opens settings' time row and builds the time screen from the intent sent.
        tap(settings, R.id.camera_time_setting);
        return Robolectric.buildActivity(CameraTimeSettingActivity.class,
                next(settings, CameraTimeSettingActivity.class)).setup().get();
    }

    @Test
    public void cameraClockTakenFromThePhoneIsSentInSeconds() throws Exception {
        MainActivity home = homeWithCameraControls();
        tap(home, R.id.room_camera_setting);
        Activity time = timeSetting(Robolectric.buildActivity(SettingCameraDetialActivity.class,
                next(home, SettingCameraDetialActivity.class)).setup().get());
        // local adjust on: the phone's clock goes to the camera
        com.evsabex.ismartandroid2.UserTaps.touch(time.findViewById(R.id.local_adjuest));
        // Taken in seconds before submit, so the value sent can only be at or after it, within the
        // allowed drift.
        long before = System.currentTimeMillis() / 1000;
        tap(time, R.id.add_camera_submit);
        // lastIOCtrl stays null until the time request is sent, so it is polled.
        waitFor(() -> app.getCamera().getCamera().lastIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ) != null);
        // The first four bytes of the payload are read as a little-endian int.
        int now = java.nio.ByteBuffer.wrap(app.getCamera().getCamera().lastIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ))
                .order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
        // seconds since 1970, as the camera reports its own clock
        assertEquals(before, now, 60);
    }

    @Test
    public void roomCameraPansLeftThroughTheTutkControlChannel() throws Exception {
        MainActivity home = homeWithCameraControls();
        // The more button opens the camera's control panel; idling lets it show before the left
        // arrow is tapped.
        tap(home, R.id.room_camera_more);
        shadowOf(Looper.getMainLooper()).idle();
        tap(home, R.id.camera_control_left);
        assertEquals("ABCDEFGHIJ0123456780", app.getCamera().getCamera().getUID());
        // The first byte of the last PTZ command payload must be the left code.
        assertEquals(AVIOCTRLDEFs.AVIOCTRL_PTZ_LEFT,
                app.getCamera().getCamera().lastIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND)[0]);
    }

    @Test
    public void robotQrCodeCarriesTheWifiAndAccountTyped() throws Exception {
        RobotSelectActivity select = Robolectric.buildActivity(RobotSelectActivity.class).setup().get();
        // Row 1 of the robot grid opens the QR setup screen.
        com.evsabex.ismartandroid2.UserTaps.tapRow(select.findViewById(R.id.gridView), 1);
        Activity qr = Robolectric.buildActivity(RobotZXingActivity.class,
                next(select, RobotZXingActivity.class)).setup().get();
        ((EditText) qr.findViewById(R.id.wifi_account)).setText("home");
        ((EditText) qr.findViewById(R.id.wifi_password)).setText("wifipass");
        ((EditText) qr.findViewById(R.id.account)).setText("alice");
        ((EditText) qr.findViewById(R.id.password)).setText("secret1");
        // The generate button draws the code into qrIv as a bitmap.
        tap(qr, R.id.sysBtn);
        android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) qr.findViewById(R.id.qrIv)).getDrawable()).getBitmap();
        // The bitmap's pixels feed zxing: RGBLuminanceSource to HybridBinarizer to QRCodeReader,
        // whose text is the code's content.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                        code.getWidth(), code.getHeight(), pixels)))).getText();
        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(text);
        // The Wi-Fi name and password are top-level fields, while the account sits in a nested
        // "data" object.
        assertEquals("home", json.getString("ssid"));
        assertEquals("wifipass", json.getString("psw"));
        assertEquals("alice", json.getJSONObject("data").getString("username"));
        assertEquals("secret1", json.getJSONObject("data").getString("password"));
        // Back finishes the QR screen.
        tap(qr, R.id.backBtn);
        assertTrue(qr.isFinishing());
    }
}
