package com.evsabex.ismartandroid2;

import static com.evsabex.ismartandroid2.GatewayJobsTest.addGateway;
import static com.evsabex.ismartandroid2.GatewayJobsTest.addRoom;
import static com.evsabex.ismartandroid2.GatewayJobsTest.gatewayOnLan;
import static com.evsabex.ismartandroid2.GatewayJobsTest.into;
import static com.evsabex.ismartandroid2.GatewayJobsTest.await;
import static com.evsabex.ismartandroid2.GatewayJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.adapter.VoiceItemAdapter;
import com.evsabex.ismartandroid2.robot.RobotSelectActivity;
import com.evsabex.ismartandroid2.robot.RobotTCPSyncActivity;
import com.evsabex.ismartandroid2.robot.RobotUDPFindActivity;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.AddVoiceSceneBoxActivity;
import com.evsabex.ismartandroid2.ui.activity.DeviceInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.ManuallyEnterCodeActivity;
import com.evsabex.ismartandroid2.ui.activity.OutletGatewayActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAllDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.SyncActivity;
import com.evsabex.ismartandroid2.ui.activity.VoiceActivity;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchActivity;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchAlarmHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.GatewaySettingActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.GatewaySystemSettingActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.RouterGatewayLinkageConfigActivity;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.DeviceManageActivity;
import com.evsabex.ismartandroid2.ui.settings.ForgetPasswordActivity;
import com.evsabex.ismartandroid2.ui.settings.ResetPasswordActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.PasswordDialog;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.manager.SceneManagerImp;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.pushclient.GPushManager;
import com.ixdelor.pushclient.network.TCPManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.StandInCloudServer;
import standin.gateway.StandInGateway;
import standin.push.StandInPushServer;
import standin.robot.StandInRobot;

/** Jobs that run through the stand-in cloud, gateway, push server and robot on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {
    /**
     * Shared by every test in the class; created in startStandIns and closed in stopStandIns, so
     * one test's traffic can leave state that later tests see.
     */
    private static StandInGateway gateway;
    /**
     * Tests never use a fixed port for the cloud; they read cloud.getPort() for PublishHelper's
     * domain and for direct posts.
     */
    private static StandInCloudServer cloud;
    /**
     * Replaced in setUp by a fresh install, so each test starts with empty app data.
     */
    private Application app;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Set before startGateway runs, so the gateway host reads as the loopback address from the
        // first connection on.
        System.setProperty("ismart.gateway.host", "127.0.0.1");
        gateway = GatewayJobsTest.startGateway();
        // an update for the lamp holder's firmware (it reports HW1--1.0) lies in the cloud's folder:
        // two pages, its version text first
        File updates = Files.createTempDirectory("updates").toFile();
        // The image is a repeating byte pattern that the cloud serves as the lamp holder's update
        // file; the test only needs its version header to be readable.
        byte[] image = new byte[1500];
        for (int i = 0; i < image.length; i++) {
            // The cast keeps the low 8 bits, so the pattern wraps instead of overflowing the byte
            // range.
            image[i] = (byte) (i * 7);
        }
        // Copies 9 bytes, the version text plus its terminating NUL, over the first bytes of the
        // image so that the version text comes first.
        System.arraycopy("HW1--2.0\0".getBytes(), 0, image, 0, 9);
        // The file name repeats the version text that the image starts with.
        Files.write(new File(updates, "HW1--2.0.bin").toPath(), image);
        cloud = StandInCloudServer.start(0, updates);
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        // Both servers are stopped after the last test, whatever the tests left running.
        gateway.close();
        cloud.stop();
    }

    @Before
    public void setUp() throws Exception {
        // freshInstall comes from GatewayJobsTest and gives the app object that every helper here
        // uses through the app field.
        app = GatewayJobsTest.freshInstall();
        // SceneManager and SceneManagerImp keep a static mInstance; setting it to null makes the
        // next getInstance build a new one against this test's app rather than the previous
        // test's.
        for (Class<?> c : new Class<?>[]{SceneManager.class, SceneManagerImp.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Points the app's cloud calls at the local cloud server, which the static start gave a
        // port known only at run time.
        PublishHelper.setCustomDomain("127.0.0.1:" + cloud.getPort());
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper
     * afterwards runs anything posted during start-up, so the returned screen has handled its
     * first messages.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Drains the app's queue of started activities until an intent for the given screen class
     * appears, and returns that intent for open. Intents for other screens are taken off the queue
     * and lost, so a later call cannot find them.
     */
    private Intent started(Class<?> screen) throws Exception {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            // The found.get() == null test comes first, so draining stops as soon as a match is
            // seen and later intents stay queued for the next call.
            for (Intent i; found.get() == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found.set(i);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** A finger on an item of a list or grid, scrolled to; its click follows the touch. */

    private static void type(Activity a, int id, String text) {
        // Besides setting the text, focus is moved to the field and recorded as the shadow
        // activity's current focus, so code that reads getCurrentFocus finds the field as if a
        // user had typed into it.
        EditText field = a.findViewById(id);
        field.setText(text);
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field);
    }

    /**
     * Only valid for views that are TextViews (EditText included); any other view fails the cast.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sends the form as the POST body to the cloud server's path and returns the whole response.
     * The delimiter \A matches only at the start of input, so next() returns everything; an empty
     * body makes next() throw NoSuchElementException.
     */
    private String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.getPort() + "/" + path).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes("UTF-8"));
        return new java.util.Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Registers the account on the cloud server, logs in through RemoteUserService and waits for
     * the reply, then makes the user current in the application and saves the name and password
     * under CONFIG. The login reply is not checked: a failure still ends the wait, with "failed"
     * stored.
     */
    private void loggedIn(String name) throws Exception {
        post("api/user/register", "userName=" + name + "&password=secret&email=" + name + "@example.com");
        AtomicReference<String> done = new AtomicReference<>();
        RemoteUserService.CheckLogin(name, 1, "secret", "imei", 0, "", reply(done));
        await(done);
        iSmartUser user = new iSmartUser();
        user.setUserName(name);
        ((iSmartApplication) app).setIsmartuser(user);
        app.getSharedPreferences("CONFIG", 0).edit().putString("login_name", name).putString("login_password", "secret").commit();
    }

    /**
     * Both callbacks store a value, so an await on the reference ends on success or failure; a
     * failure shows up only as the literal "failed", never as the server's content.
     */
    private static AsyncHttpResponseHandler reply(AtomicReference<String> into) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                into.set(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                into.set("failed");
            }
        };
    }

    @SuppressWarnings("unchecked")
    private String verifyCodeSentTo(String account) throws Exception {
        Field f = StandInCloudServer.class.getDeclaredField("verifyCodes");
        f.setAccessible(true);
        return ((Map<String, String>) f.get(cloud)).get(account);
    }

    /** Forgot password: the code typed with the given account; returns the reset's tip. */
    private Intent resetWith(String account, String code) throws Exception {
        // Each call opens a new forgot-password screen, so resetWith can run twice in one test.
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent(app, ForgetPasswordActivity.class));
        type(forget, R.id.register_email, account);
        type(forget, R.id.verifycode, code);
        UserTaps.tap(forget, R.id.ok);
        // The reset screen is opened from the very intent that the forgot screen started, so it
        // receives whatever extras that screen passed on.
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, started(ResetPasswordActivity.class));
        type(reset, R.id.reset_password, "newpass");
        type(reset, R.id.reset_pass_again, "newpass");
        UserTaps.tap(reset, R.id.ok);
        // The returned intent is the one that starts TipDialog; tests read its "success" extra.
        return started(TipDialog.class);
    }

    @Test
    public void wrongMasterPasswordOnTheSyncScreenIsNamed() throws Exception {
        // The manager password can only be set for a logged-in user, so the account is made first.
        loggedIn("erin");
        AtomicReference<String> added = new AtomicReference<>();
        // 111111 becomes the master password; 222222 is typed later so the check sees a mismatch.
        RemoteUserService.addManagerPwd("111111", reply(added));
        await(added);
        SyncActivity sync = open(SyncActivity.class, new Intent(app, SyncActivity.class));
        UserTaps.tap(sync, R.id.sysCloudBtn);
        // Tapping cloud upload first asks for confirmation through DelDialog, started as its own
        // activity.
        Intent upload = started(DelDialog.class);
        DelDialog sure = open(DelDialog.class, upload);
        UserTaps.tap(sure, R.id.widgets_dialog_ok);
        // Robolectric does not pass a result from one activity to another by itself, so the
        // dialog's result code is handed back to the sync screen by hand; without it the password
        // dialog would never appear.
        shadowOf(sync).receiveResult(upload, shadowOf(sure).getResultCode(), null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.password_text)).setText("222222");
        UserTaps.tap(ask.findViewById(R.id.btn_sure));
        // Passes only once the latest toast is the app's password-error text.
        waitFor(() -> app.getString(R.string.pppp_status_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resetCodeIsTheAccountsOwnAndTheResetIsPushed() throws Exception {
        // GPushManager and TCPManager are singletons; clearing their mInstance makes getInstance
        // connect afresh to the push server opened just below.
        for (Class<?> c : new Class<?>[]{GPushManager.class, TCPManager.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        try (StandInPushServer push = new StandInPushServer()) {
            GPushManager.getInstance(app);
            // Waits for the app's push connection before anything is pushed, so the later reset
            // notice has a client to reach.
            waitFor(() -> push.clientCount() == 1);
            post("api/user/register", "userName=amy&password=old&email=amy@example.com");
            post("api/user/register", "userName=ben&password=old&email=ben@example.com");
            // The saved login password is set to the one both accounts were registered with.
            app.getSharedPreferences("CONFIG", 0).edit().putString("login_password", "old").commit();
            ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent(app, ForgetPasswordActivity.class));
            type(forget, R.id.register_email, "amy@example.com");
            UserTaps.tap(forget, R.id.sendverifycode);
            // The code is read straight from the cloud server rather than from a mail, and only
            // after the send-code tap has made the cloud issue one.
            waitFor(() -> verifyCodeSentTo("amy@example.com") != null);
            String amysCode = verifyCodeSentTo("amy@example.com");

            // The default of true means this passes only if the tip reports an explicit false:
            // Amy's code must not reset Ben's password.
            assertFalse(resetWith("ben@example.com", amysCode).getBooleanExtra("success", true));
            // Here the default is false, so only an explicit success passes.
            assertTrue(resetWith("amy@example.com", amysCode).getBooleanExtra("success", false));
            // the cloud tells the account's logged-in phones, through the push server
            AtomicReference<Intent> pushed = new AtomicReference<>();
            waitFor(() -> {
                // Drains every started service and keeps the one whose data contains the pushType
                // marker for the reset notice; services without a data extra are skipped.
                for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                    if (s.getStringExtra("data") != null && s.getStringExtra("data").contains("\"pushType\":5")) {
                        pushed.set(s);
                    }
                }
                return pushed.get() != null;
            });
        }
    }

    @Test
    public void typedDeviceCodeFindsTheProduct() throws Exception {
        ManuallyEnterCodeActivity enter = open(ManuallyEnterCodeActivity.class, new Intent(app, ManuallyEnterCodeActivity.class));
        // The expected barcode JSON carries type OUTLET and the typed code written as
        // hyphen-separated pairs.
        type(enter, R.id.editText, "ACCF2300DE000002");
        UserTaps.tap(enter, R.id.okBtn);
        String barcode = started(AddProductDeviceActivity.class).getStringExtra("barcode");
        // The barcode is the assertion message, so a failure prints what the screen produced.
        assertTrue(barcode, barcode.contains("\"tp\":\"OUTLET\"") && barcode.contains("AC-CF-23-00-DE-00-00-02"));
    }

    @Test
    public void gatewayRefusesAWrongPasswordAndReportsItsFirmware() throws Exception {
        Device box = addGateway(app);
        gatewayOnLan();
        // Granted before the settings screen opens; the screen needs the permission for its login
        // step.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The key is the gateway's address appended to gateway_login_password, so the wrong
        // password applies to this gateway only.
        app.getSharedPreferences("CONFIG", 0).edit().putString("gateway_login_password" + box.getAddr(), "wrong").commit();
        GatewaySettingActivity settings = open(GatewaySettingActivity.class, new Intent(app, GatewaySettingActivity.class).putExtra("DeviceData", box));
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the login status must read as not logged in.
        assertEquals(app.getString(R.string.gateway_unlogin), text(settings, R.id.gateway_login_status));

        GatewaySystemSettingActivity system = open(GatewaySystemSettingActivity.class,
                new Intent(app, GatewaySystemSettingActivity.class).putExtra("DeviceData", box));
        // The system screen is opened after the refused login and must still show the firmware
        // version the gateway reports.
        waitFor(() -> "1.0.0".equals(text(system, R.id.firmware_version_tv)));
    }

    @Test
    public void routerGatewayReportsItsLinkageServer() throws Exception {
        gatewayOnLan();
        // The router is built directly, not stored in a room; only its type, rctype and gateway
        // address reach the linkage screen.
        Device router = new Device("Router", 0, DeviceType.DEVICE_GATEWAY_ROUTER_BOX_VER, GatewayJobsTest.GW);
        router.setRctype(DeviceType.GATEWAY_ROUTER_BOX);
        Activity config = open(RouterGatewayLinkageConfigActivity.class,
                new Intent(app, RouterGatewayLinkageConfigActivity.class).putExtra("DeviceData", router));
        // Waits until the MAC field shows the app's un_config text, in answer to the gateway's
        // reply about its linkage server.
        waitFor(() -> app.getString(R.string.un_config).equals(text(config, R.id.mac_addr_tv)));
    }

    @Test
    public void subDeviceFirmwareIsUpgraded() throws Exception {
        Device box = addGateway(app);
        gatewayOnLan();
        Room hall = addRoom(app, "Hall", box.getId());
        // The lamp holder's MAC must not clash with other devices the tests add to the shared
        // gateway.
        Device lamp = new Device("Lamp", 65, 16, "a0-11-22-33-44-55-77-09");
        lamp.setRctype("LAMP_HOLDER");
        AtomicReference<Device> r = new AtomicReference<>();
        hall.addDevice(app, lamp, into(r));
        await(r);
        Activity manage = open(DeviceManageActivity.class, new Intent(app, DeviceManageActivity.class));
        ListView devices = manage.findViewById(R.id.device_list);
        // Taps every row named Lamp; only rows present as children of the list are searched.
        for (int i = 0; i < devices.getChildCount(); i++) {
            if ("Lamp".equals(((TextView) devices.getChildAt(i).findViewById(R.id.device_name)).getText().toString())) {
                UserTaps.tapRow(devices, i);
            }
        }
        // The info screen first shows version 1.0 with the update-available tip, once it has read
        // the device's version and found the newer file on the cloud.
        DeviceInfoActivity info = open(DeviceInfoActivity.class, started(DeviceInfoActivity.class));
        waitFor(() -> "1.0".equals(text(info, R.id.software_version_tv))
                && app.getString(R.string.device_update_tip_7).equals(text(info, R.id.fireware_update_tv)));
        UserTaps.tap(info, R.id.firmware_layout);
        // The confirmation is taken as an IntentForResult so that the same intent can be passed
        // back in receiveResult.
        ShadowActivity.IntentForResult ask = shadowOf(info).getNextStartedActivityForResult();
        DelDialog sure = open(DelDialog.class, ask.intent);
        UserTaps.tap(sure, R.id.widgets_dialog_ok);
        // Handing the dialog's result back starts the upgrade; without it the info screen never
        // learns the choice.
        shadowOf(info).receiveResult(ask.intent, shadowOf(sure).getResultCode(), null);
        // the pages go over, the device checks them and runs the new firmware; then it reports 2.0
        waitFor(() -> app.getString(R.string.device_update_tip_6).equals(ShadowToast.getTextOfLatestToast()));
        // Both texts must change together: the new version and the latest-version note.
        waitFor(() -> "2.0".equals(text(info, R.id.software_version_tv))
                && app.getString(R.string.latest_version).equals(text(info, R.id.fireware_update_tv)));
    }

    /**
     * Gives the resource id a drawable was inflated from, so views can be compared with R.drawable
     * ids; a missing drawable gives 0, which no real resource id equals.
     */
    private static int drawn(android.graphics.drawable.Drawable d) {
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Air switch: all on and all off follow at the gateway; a trip it reports is listed in the alarm history. */
    @Test
    public void airSwitchAllOnAllOffAndItsAlarms() throws Exception {
        // Logged in because the alarm history is loaded from the cloud for this user.
        loggedIn("hal");
        Device box = addGateway(app);
        gatewayOnLan();
        String mac = "a0-11-22-33-44-55-15-01";
        // With the name Main&&A&&B the test expects two channel rows and names channel 1 "A" in
        // the alarm history.
        Device air = new Device("Main&&A&&B", DeviceType.DEVICE_AIR_SWITCH, DeviceType.DEVICE_AIR_SWITCH_VERSION, mac);
        air.setRctype(DeviceType.SMART_AIR_SWITCH);
        AtomicReference<Device> r = new AtomicReference<>();
        addRoom(app, "Hall", box.getId()).addDevice(app, air, into(r));
        Intent intent = new Intent(app, AirSwitchActivity.class).putExtra("deviceinfo", await(r)).putExtra("gateway", GatewayJobsTest.GW);
        AirSwitchActivity screen = open(AirSwitchActivity.class, intent);
        // First every channel must show on, then every channel off.
        for (int on : new int[]{1, 0}) { // the channels show the state the gateway answers with
            UserTaps.tap(screen, on == 1 ? R.id.bt_air_turn_on : R.id.bt_air_turn_off);
            android.view.ViewGroup channels = screen.findViewById(R.id.rv_content);
            waitFor(() -> {
                // Starting from the row count makes a screen with other than two channels fail,
                // even if the icons match.
                boolean all = channels.getChildCount() == 2;
                for (int i = 0; i < channels.getChildCount(); i++) {
                    // Each row's icon must be the one ImageUtil picks for channel i in the state
                    // just requested.
                    all &= drawn(((ImageView) channels.getChildAt(i).findViewById(R.id.image_switch)).getDrawable())
                            == ImageUtil.getDeviceIcon(DeviceType.DEVICE_AIR_SWITCH, 0, i, on);
                }
                return all;
            });
        }
        // the gateway reports channel A tripped
        post("api/alarm/airSwitch/report", "deviceAddr=" + mac + "&airSwitch=1&alarmType=1&switchStatus=0");
        // The timing button opens the alarm history here; started picks up that screen.
        UserTaps.tap(screen, R.id.timingBtn);
        Activity history = open(AirSwitchAlarmHistoryActivity.class, started(AirSwitchAlarmHistoryActivity.class));
        ListView rows = history.findViewById(R.id.record_list);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("A", ((TextView) rows.getChildAt(0).findViewById(R.id.record_room)).getText().toString());
        // Only checks that a date is shown, not its value.
        assertFalse(((TextView) rows.getChildAt(0).findViewById(R.id.record_date)).getText().toString().isEmpty());
    }

    /** Leaving the air switch screen ends its status polling: the gateway hears no query at the next tick. */
    @Test
    public void airSwitchScreenLeftStopsPolling() throws Exception {
        Device box = addGateway(app);
        gatewayOnLan();
        String mac = "a0-11-22-33-44-55-15-02";
        Device air = new Device("Main&&A", DeviceType.DEVICE_AIR_SWITCH, DeviceType.DEVICE_AIR_SWITCH_VERSION, mac);
        air.setRctype(DeviceType.SMART_AIR_SWITCH);
        AtomicReference<Device> r = new AtomicReference<>();
        addRoom(app, "Hall", box.getId()).addDevice(app, air, into(r));
        Intent intent = new Intent(app, AirSwitchActivity.class).putExtra("deviceinfo", await(r)).putExtra("gateway", GatewayJobsTest.GW);
        // Built with a controller rather than open, so the test can later pause, stop and destroy
        // the screen by hand.
        ActivityController<AirSwitchActivity> screen = Robolectric.buildActivity(AirSwitchActivity.class, intent).setup();
        waitFor(() -> gateway.lastFunc(mac) == 0xFF); // the first status query
        UserTaps.tap(screen.get(), R.id.backBtn);
        // Runs the rest of the lifecycle, whose end should cancel the screen's timer.
        screen.pause().stop().destroy();
        Field heard = StandInGateway.class.getDeclaredField("lastFunc");
        heard.setAccessible(true);
        ((Map<?, ?>) heard.get(gateway)).remove(mac);
        Thread.sleep(9000); // past the next tick (every 8.3 s)
        // Still -1 after the wait means no status query reached the gateway once the screen was
        // gone.
        assertEquals(-1, gateway.lastFunc(mac));
    }

    @Test
    public void gatewayPlugOutletsFollowAtTheGateway() throws Exception {
        Device box = addGateway(app);
        gatewayOnLan();
        String mac = "a0-11-22-33-44-55-21-01";
        // Not added to a room; the plug only reaches the screen through the intent extras.
        Device plug = new Device("Plug", 0, 0x10, mac);
        plug.setRctype("GATEWAY_PLUG");
        Intent intent = new Intent(app, OutletGatewayActivity.class).putExtra("deviceinfo", plug).putExtra("gateway", GatewayJobsTest.GW);
        // main on, secondary on, main off (both off): each time the gateway's reply to the tap and then
        // the reopened screen show what the gateway reports
        int on = R.drawable.gateway_button_red, off = R.drawable.gateway_button_secondary;
        // Each row is the button to tap, then the expected drawables of the main and secondary
        // buttons. Tapping main gives main on and secondary off; tapping secondary then turns both
        // on; tapping main again turns both off.
        int[][] steps = {{R.id.main_button, on, off}, {R.id.secondary_button, on, on}, {R.id.main_button, off, off}};
        OutletGatewayActivity screen = open(OutletGatewayActivity.class, intent);
        for (int[] step : steps) {
            UserTaps.tap(screen, step[0]);
            // The short sleep lets the gateway's reply arrive before the looper is idled to
            // deliver it.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle(); // the reply reaches the tapped screen
            assertEquals(step[1], drawn(screen.findViewById(R.id.main_button).getBackground()));
            assertEquals(step[2], drawn(screen.findViewById(R.id.secondary_button).getBackground()));
            // The reopened screen becomes the one tapped next. The effectively final copy is what
            // the lambda reads, and the reopened screen must load the state the gateway keeps, not
            // what the old screen set.
            OutletGatewayActivity again = screen = open(OutletGatewayActivity.class, intent);
            waitFor(() -> drawn(again.findViewById(R.id.main_button).getBackground()) == step[1]
                    && drawn(again.findViewById(R.id.secondary_button).getBackground()) == step[2]);
        }
    }

    /** A sensor the gateway reports bound shows bound on the security screen; its alarm report is in the history. */
    @Test
    public void securityBindingAndAlarmReachTheSecurityScreens() throws Exception {
        // Logged in as sid, the user named in the alarm report posted below.
        loggedIn("sid");
        Device box = addGateway(app);
        String mac = "a0-11-22-33-44-55-88-01";
        Device door = new Device("Door", DeviceType.DEVICE_SECURITY_MAGNET_DOOR, DeviceType.getDeviceVersion("DOOR", 1), mac);
        door.setRctype("DOOR");
        AtomicReference<Device> r = new AtomicReference<>();
        addRoom(app, "Hall", box.getId()).addDevice(app, door, into(r));
        await(r);
        // Tells the cloud that the sensor is bound to this gateway, so the security screen can
        // show it as bound.
        post("api/security/bind", "deviceMac=" + mac + "&gatewayMac=" + GatewayJobsTest.GW);
        // The report carries device name and room, which the history rows must show as Door with
        // the open text, and Hall.
        post("api/alarm/security/report", "devMac=" + mac + "&userName=sid&devName=Door&room=Hall&alarmType=4&devType="
                + DeviceType.DEVICE_SECURITY_MAGNET_DOOR);
        Activity security = open(SecurityAllDeviceActivity.class, new Intent(app, SecurityAllDeviceActivity.class).putExtra("gateway", GatewayJobsTest.GW));
        // The grid has no resource id in R; it is looked up by id 200, the id the test expects the
        // screen to give it.
        android.widget.GridView sensors = security.findViewById(200);
        // Full opacity on the single item is the test's sign that the sensor is shown as bound.
        waitFor(() -> sensors.getChildCount() == 1 && sensors.getChildAt(0).findViewById(R.id.home_grid_item).getAlpha() == 1f);

        UserTaps.tap(security, R.id.recordBtn);
        Activity history = open(SecurityAlermHistoryActivity.class, started(SecurityAlermHistoryActivity.class));
        ListView rows = history.findViewById(R.id.record_list);
        waitFor(() -> rows.getChildCount() == 1);
        // The type column joins the device name and the app's open string with nothing between
        // them.
        assertEquals("Door" + app.getString(R.string.open), ((TextView) rows.getChildAt(0).findViewById(R.id.record_type)).getText().toString());
        assertEquals("Hall", ((TextView) rows.getChildAt(0).findViewById(R.id.record_room)).getText().toString());
    }

    @Test
    public void voiceSceneBoxCreatesItsScenes() throws Exception {
        Device box = addGateway(app);
        gatewayOnLan();
        ((iSmartApplication) app).setCurrentRoom(addRoom(app, "Hall", box.getId()));
        // Only the login name is stored; the test does not log in to the cloud.
        app.getSharedPreferences("CONFIG", 0).edit().putString("login_name", "amy").commit();
        Intent scanned = new Intent(app, AddVoiceSceneBoxActivity.class)
                .putExtra("barcode", "{\"org\":\"x\",\"tp\":\"VoiceScene\",\"ad\":\"a0-11-22-33-44-55-99-01\"}");
        AddVoiceSceneBoxActivity add = open(AddVoiceSceneBoxActivity.class, scanned);
        // The join button becomes visible once configuration ends; the remind text then tells
        // which way it went.
        waitFor(() -> add.findViewById(R.id.join_bt).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.voice_scene_box_config_success), text(add, R.id.remind_text));
        // Every order in the gateway's comma-separated VOICE_BOX_ORDERS must now exist as a scene
        // of that name.
        for (String order : StandInGateway.VOICE_BOX_ORDERS.split(",")) {
            assertTrue(order, SceneManager.getInstance(app).getSceneByName(order) != null);
        }
    }

    @Test
    public void voiceRobotIsFoundAndSynced() throws Exception {
        // The robot is closed by try-with-resources even when a wait fails.
        try (StandInRobot robot = new StandInRobot("SN42", "v1", "d1")) {
            AddDeviceActivity add = open(AddDeviceActivity.class, new Intent(app, AddDeviceActivity.class));
            // Index 8 of the add-device grid is the robot entry.
            UserTaps.tapRow(add.findViewById(R.id.gridView), 8); // Robot
            RobotSelectActivity select = open(RobotSelectActivity.class, started(RobotSelectActivity.class));
            UserTaps.tapRow(select.findViewById(R.id.gridView), 0); // search the LAN
            RobotUDPFindActivity finder = open(RobotUDPFindActivity.class, started(RobotUDPFindActivity.class));
            ListView robots = finder.findViewById(R.id.robotList);
            waitFor(() -> robots.getChildCount() == 1);
            // The row shows the serial number the robot answered the search with.
            assertEquals("SN42", ((TextView) robots.getChildAt(0).findViewById(R.id.text)).getText().toString());
            UserTaps.tapRow(robots, 0);

            RobotTCPSyncActivity sync = open(RobotTCPSyncActivity.class, started(RobotTCPSyncActivity.class));
            ((EditText) sync.findViewById(R.id.gateway_account)).setText("alice");
            ((EditText) sync.findViewById(R.id.gateway_passward)).setText("secret");
            UserTaps.tap(sync, R.id.sysBtn);
            waitFor(() -> app.getString(R.string.sync_success).equals(text(sync, R.id.tips)));
            // The robot records the account that the sync sent; element 0 must be the account
            // typed on the screen.
            assertEquals("alice", robot.account()[0]);
        }
    }

    @Test
    public void robotSyncLeftUnansweredFails() throws Exception {
        // Binds the port that the sync screen is expected to connect to, with a backlog of 1, so
        // the screen reaches this socket instead of a robot.
        try (java.net.ServerSocket robot = new java.net.ServerSocket(3333, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            // The ip extra sends the sync straight to the loopback address, with no search first.
            RobotTCPSyncActivity sync = open(RobotTCPSyncActivity.class, new Intent(app, RobotTCPSyncActivity.class).putExtra("ip", "127.0.0.1"));
            ((EditText) sync.findViewById(R.id.gateway_account)).setText("alice");
            ((EditText) sync.findViewById(R.id.gateway_passward)).setText("secret");
            UserTaps.tap(sync, R.id.sysBtn);
            // the robot takes the request and keeps the line open without ever answering
            try (java.net.Socket s = robot.accept()) {
                // The socket stays open and silent for 9 seconds before the screen is expected to
                // show the failed text.
                Thread.sleep(9000);
                waitFor(() -> app.getString(R.string.failed).equals(text(sync, R.id.tips)));
            }
        }
    }

    @Test
    public void robotSearchLeftStopsListening() throws Exception {
        // A snapshot of the running threads, taken so that only threads started by the search
        // screen are counted.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<RobotUDPFindActivity> finder = Robolectric.buildActivity(RobotUDPFindActivity.class,
                new Intent(app, RobotUDPFindActivity.class)).setup();
        java.util.List<Thread> listening = new java.util.ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matches by class name ending, since the receiver is a nested class of
            // RobotUDPClientServer.
            if (!before.contains(t) && t.getClass().getName().endsWith("RobotUDPClientServer$ReceiverThread")) listening.add(t);
        }
        // Exactly one receiver must run while the screen is open.
        assertEquals(1, listening.size());
        UserTaps.tap(finder.get(), R.id.backBtn);
        finder.pause().stop().destroy();
        // Every receiver found must end after the screen is destroyed.
        waitFor(() -> listening.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void voiceAnswersNameTheDeviceAfterAnEnglishMusicCommandAndAFrontDeskRequest() throws Exception {
        Device box = addGateway(app);
        gatewayOnLan();
        Room hall = addRoom(app, "Hall", box.getId());
        // Type and version come from the LIGHT entries of DeviceType, so the voice screen can
        // match it as a light.
        Device lamp = new Device("Lamp", DeviceType.getDeviceType("LIGHT"), DeviceType.getDeviceVersion("LIGHT", 1), "a0-11-22-33-44-55-77-0a");
        lamp.setRctype("LIGHT");
        AtomicReference<Device> r = new AtomicReference<>();
        hall.addDevice(app, lamp, into(r));
        await(r);
        ((iSmartApplication) app).setCurrentRoom(hall);
        VoiceActivity voice = open(VoiceActivity.class, new Intent(app, VoiceActivity.class));
        type(voice, R.id.voice_input, "Next song.");
        UserTaps.tap(voice, R.id.voice_send);
        type(voice, R.id.voice_input, "请让前台帮我把行李存放");
        UserTaps.tap(voice, R.id.voice_send);
        type(voice, R.id.voice_input, "please turn on Lamp .");
        UserTaps.tap(voice, R.id.voice_send);
        ListView lines = voice.findViewById(R.id.voice_list);
        // Waits for at least five lines, enough for position 4 to exist.
        waitFor(() -> lines.getCount() >= 5);
        // the song command goes to the music player and the request to the front desk, neither with an answer
        // (read as a song with no name, either would be "not understood"), so the first answer is the lamp's
        assertEquals("Lamp", ((VoiceItemAdapter) lines.getItemAtPosition(4)).getContent());
    }
}
