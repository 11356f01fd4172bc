package com.evsabex.ismartandroid2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.sdk.db.DbLibHelper;
import com.evsabex.ismartandroid2.R;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.evsabex.ismartandroid2.ui.activity.scene.SceneJobsTest;
import com.evsabex.ismartandroid2.UserTaps;
import com.evsabex.ismartandroid2.VersionHelper;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.activity.smartlock.BluePwdManageActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockAlarmHistoryActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.StandInCloudServer;
import standin.gateway.StandInGateway;

/** The lock screens against the stand-in gateway and cloud on 127.0.0.1; their records in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
    /**
     * The gateway's MAC in upper case, passed as the "gateway" extra; commands sent to the gateway
     * itself are looked up with the lower-case form.
     */
    private static final String GW = StandInGateway.DEFAULT_MAC.toUpperCase();
    /**
     * Shared by every test: started once in startGateway and closed in stopGateway. Each test
     * therefore uses its own lock address, so commands recorded by an earlier test are not
     * mistaken for its own.
     */
    private static StandInGateway gateway;
    /**
     * One cloud per test, started in setUp and stopped in stopCloud; its port is read back with
     * getPort so the domain preference follows it.
     */
    private StandInCloudServer cloud;
    /**
     * A bare activity that screens are started from, so getNextStartedActivity yields the intent
     * ActivityManager built.
     */
    private Activity host;

    @BeforeClass
    public static void startGateway() throws Exception {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
        // on the ports that the app's 10 s status refresh asks (LAN search, control server), or a refresh marks it offline
        gateway = new StandInGateway(StandInGateway.DEFAULT_MAC, 0);
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.close();
    }

    @Before
    public void setUp() throws Exception {
        // Clears each manager's static mInstance by reflection so the next getInstance builds a
        // fresh one over this test's database. DeviceManager is included because the tests read
        // lock rows through it.
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, DbLibHelper.class, DeviceManager.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The cloud must be up before the domain is written, since the preference holds its port.
        cloud = StandInCloudServer.start(0);
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + cloud.getPort()).commit();
        // Runs only after the domain preference holds the cloud's address.
        VersionHelper.setUp(app);
        // call waits for each reply, so the login starts only after registration has answered;
        // this account is the first on the cloud, which the user-id checks below rely on.
        call(h -> RemoteUserService.RegisterUser("", 1, "ann@example.com", "ann", "pw", 0, h));
        call(h -> RemoteUserService.CheckLogin("ann", 1, "pw", "imei", 0, "ann@example.com", h));
        // Registers the gateway as reachable on the LAN at the local gateway's port, so lock
        // commands are sent to it.
        GatewayStatus status = new GatewayStatus(GW, GatewayStatus.LAN);
        status.setLocalIP("127.0.0.1");
        status.setLocalPort(gateway.getLanPort());
        NetworkServiceConnector.getInstance().addGateway(status);
        // Built through setup so the host is resumed and can start other activities.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopCloud() {
        // Only the cloud stops here; the gateway stays up until stopGateway.
        cloud.stop();
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 400 rounds of 25 ms, about 10 s of sleep, each idling the main looper. The
        // condition is checked once more after the loop, so a timeout fails as an assertion.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    /**
     * Runs one asynchronous HTTP request and returns its body, or the string "failure" on error.
     * The one-slot array lets the callback set a value the lambda can read, and waitFor polls
     * until it is set; a success with null content would therefore wait out the full timeout.
     */
    static String call(Consumer<AsyncHttpResponseHandler> request) throws Exception {
        final String[] body = new String[1];
        request.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                body[0] = content;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                body[0] = "failure";
            }
        });
        waitFor(() -> body[0] != null);
        return body[0];
    }

    /**
     * Sets the rctype, adds the device and gateway extras and lets ActivityManager start the
     * screen for that rctype. It asserts that the started class is cls and then builds that very
     * intent. For example, "SMART_HOTEL_LOCK" must lead to SmartHotelLockActivity.
     */
    private <T extends Activity> T open(Class<T> cls, String rctype, Device device) {
        device.setRctype(rctype);
        Intent intent = new Intent().putExtra("deviceinfo", device).putExtra("gateway", GW);
        ActivityManager.gotoActivity(host, rctype, intent);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Reads a private field declared on the object's own class; getDeclaredField does not search
     * superclasses. It is used for mLock.userId and loadDialog.textView.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The content of the popup window shown last, laid out. */
    static View popup() {
        // Idles first so the popup just requested has been shown and laid out; the latest popup is
        // returned, so a popup that replaces another is the one seen.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void tap(View root, int id) {
        UserTaps.tap(root.findViewById(id));
        // Idles after the tap so the work it posts, such as a new popup or row, has run before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the time picker's OK (its last button). */
    static void pickTime() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Walks the dialog's content: the first child's second child is taken as the button row,
        // and its second button as OK; a different picker layout breaks this path.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        UserTaps.tap(buttons.getChildAt(1));
    }

    @Test
    public void gatewayLockOpensWithSavedPasswordAndCloudUserNames() throws Exception {
        final Device lock = new Device("door", 112, 0, "a0-11-22-33-44-55-99-01");
        // DeviceManager keys the stored lock row by this id, as getSmartLockInfoSyn(7) shows.
        lock.setId(7);
        // Saves a user name for lock user id 3 at the cloud before the screen opens, so the
        // screen's fetch of names finds it.
        call(h -> RemoteDeviceControlService.getinstance().saveUserNameForLockId(lock.getAddr(), "3", "Bob", h));
        SmartLockActivity screen = open(SmartLockActivity.class, "SMART_LOCK", lock);
        final DeviceManager dm = DeviceManager.getInstance();
        // the user id the cloud gives is stored with the lock; the lock's user names are stored too
        waitFor(() -> dm.getSmartLockInfoSyn(7) != null && dm.getSmartLockInfoSyn(7).getUserId() == 1);
        final UserIdNameModel[] named = new com.evsabex.ismartandroid2.model.UserIdNameModel[1];
        // The lookup answers through a callback, so it is issued again on every round until a
        // result arrives.
        waitFor(() -> {
            dm.getSmartLockUserIDByUserId(lock.getAddr(), "3", (result, e) -> named[0] = result);
            return named[0] != null;
        });
        assertEquals("Bob", named[0].getUserName());

        UserTaps.tap(screen, R.id.openBtn);
        View window = popup();
        // The open popup offers a save-password row, unlike the authorization popup below.
        assertTrue(window.findViewById(R.id.line_save_password).isShown());
        ((EditText) window.findViewById(R.id.password_text)).setText("123456");
        waitFor(() -> screen.getString(R.string.open_lock_success).equals(ShadowToast.getTextOfLatestToast()));
        // The stored password equals Encoder.encryptDES of the typed one, so the row holds the
        // encrypted form.
        assertEquals(Encoder.encryptDES("123456"), dm.getSmartLockInfoSyn(7).getPwd());
    }

    @Test
    public void gatewayLockAuthorizesAPasswordForTwoHours() throws Exception {
        final Device lock = new Device("door", 112, 0, "a0-11-22-33-44-55-99-03");
        lock.setId(11);
        SmartLockActivity screen = open(SmartLockActivity.class, "SMART_LOCK", lock);
        UserTaps.tap(screen, R.id.menu_permission);
        View auth = popup();
        assertEquals(screen.getString(R.string.enter_auth_pwd), ((TextView) auth.findViewById(R.id.title)).getText().toString());
        // The authorization popup has no save-password row.
        assertFalse(auth.findViewById(R.id.line_save_password).isShown());
        ((EditText) auth.findViewById(R.id.password_text)).setText("111111");
        // Typing the authorization password leads on to the permission popup, read afresh here.
        View permission = popup();
        // Select permission, then the timed kind, then two hours; the label then reads "2"
        // followed by the hour string.
        tap(permission, R.id.line_select_permission);
        tap(permission, R.id.line_time);
        tap(permission, R.id.line_hour_2);
        assertEquals("2" + screen.getString(R.string.time_hour), ((TextView) permission.findViewById(R.id.permission_type)).getText().toString());
        ((EditText) permission.findViewById(R.id.password_text)).setText("222222");
        // function 6 (for a time) carries the seconds, 2 h = 7200, in data bytes 6..9
        waitFor(() -> {
            // lastCommand without a function gives the newest command for the address, whatever
            // its function. Only the low two bytes are compared: 7200 is 0x1C20, so c[9] must be
            // 0x1C and c[10] 0x20.
            byte[] c = gateway.lastCommand(lock.getAddr());
            return c != null && c[0] == 6 && ((c[9] & 0xFF) << 8 | (c[10] & 0xFF)) == 7200;
        });
    }

    @Test
    public void gatewayAndHotelLocksSendTheirOpenCommands() throws Exception {
        final DeviceManager dm = DeviceManager.getInstance();
        // a gateway lock is a gateway itself (type 0): the stand-in gateway plays it
        final Device gateLock = new Device("gate", 0, 32, GW);
        UserTaps.tap(open(GatewayLockActivity.class, "GATEWAY_LOCK", gateLock), R.id.onBtn);
        // The gateway's commands are filed under the lower-case MAC; function 0x48 is the open.
        waitFor(() -> gateway.lastCommand(GW.toLowerCase(), 0x48) != null);

        final Device hotel = new Device("room", 112, 16, "a0-11-22-33-44-55-97-01");
        hotel.setId(8);
        SmartHotelLockActivity hotelScreen = open(SmartHotelLockActivity.class, "SMART_HOTEL_LOCK", hotel);
        // The lock row must exist before the open, because the final check reads its last time.
        waitFor(() -> dm.getSmartLockInfoSyn(8) != null);
        UserTaps.tap(hotelScreen, R.id.openBtn);
        // the screen's own status query and clock set may reach the lock after the open, so the open is looked up by its func
        waitFor(() -> gateway.lastCommand(hotel.getAddr(), 0x23) != null && dm.getSmartLockInfoSyn(8).getLastTime() > 0);
    }

    @Test
    public void hotelLockAddsAPasswordUserAndClearsThemAll() throws Exception {
        final Device hotel = new Device("room", 112, 16, "a0-11-22-33-44-55-97-02");
        hotel.setId(12);
        SmartHotelLockActivity screen = open(SmartHotelLockActivity.class, "SMART_HOTEL_LOCK", hotel);
        UserTaps.tap(screen, R.id.menu_permission);
        View window = popup();
        // Add a permission, pick start and end times with the picker's OK, then type the password;
        // that is enough for function 0x10 to be sent.
        tap(window, R.id.add_permission_rl);
        tap(window, R.id.start_time_rl);
        pickTime();
        assertFalse(((TextView) window.findViewById(R.id.start_time_tv)).getText().toString().isEmpty());
        tap(window, R.id.end_time_rl);
        pickTime();
        assertFalse(((TextView) window.findViewById(R.id.end_time_tv)).getText().toString().isEmpty());
        ((EditText) window.findViewById(R.id.password_text)).setText("123456");
        // the screen's own status query and clock set may reach the lock after the add, so it is looked up by its func
        waitFor(() -> gateway.lastCommand(hotel.getAddr(), 0x10) != null);

        // Reopens the menu, opens the permission list and confirms the dialog, after which
        // function 0x15 is expected.
        UserTaps.tap(screen, R.id.menu_permission);
        tap(popup(), R.id.permission_list_rl);
        UserTaps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.widgets_dialog_ok));
        waitFor(() -> gateway.lastCommand(hotel.getAddr(), 0x15) != null);
    }

    @Test
    public void nbLockOpensWithTheCloudsUserIdAndSavesThePassword() throws Exception {
        final DeviceManager dm = DeviceManager.getInstance();
        final Device nb = new Device("nb", 112, 48, "a0-11-22-33-44-55-96-01");
        nb.setId(9);
        SmartNBLockActivity nbScreen = open(SmartNBLockActivity.class, "NB_AGREEMENT_SMART_LOCK", nb);
        // the stand-in cloud gives the first account on the lock user id 1; without it the lock is sent the placeholder 1000
        waitFor(() -> dm.getSmartLockInfoSyn(9) != null && dm.getSmartLockInfoSyn(9).getUserId() == 1
                && (int) field(field(nbScreen, "mLock"), "userId") == 1); // the screen's lock has it too
        ((EditText) nbScreen.findViewById(R.id.lock_pwd_edit)).setText("654321");
        UserTaps.tap(nbScreen, R.id.lock_open_btn);
        waitFor(() -> gateway.lastCommand(nb.getAddr(), 0x23) != null); // the lock is also asked its battery (0x22)
        byte[] sent = gateway.lastCommand(nb.getAddr(), 0x23);
        // The user id goes out big-endian in bytes 4 and 5: id 1 is 0x00 then 0x01.
        assertEquals(1, (sent[4] & 0xFF) << 8 | (sent[5] & 0xFF));
        // The password is stored encrypted only after the open has been sent.
        waitFor(() -> Encoder.encryptDES("654321").equals(dm.getSmartLockInfoSyn(9).getPwd()));

        // another account has its own id on the lock, and the lock is sent that one
        call(h -> RemoteUserService.RegisterUser("", 1, "bob@example.com", "bob", "pw", 0, h));
        // Logging in as the second account makes the cloud hand out user id 2 for the same lock,
        // which a newly opened screen stores and uses.
        call(h -> RemoteUserService.CheckLogin("bob", 1, "pw", "imei", 0, "bob@example.com", h));
        SmartNBLockActivity bobScreen = open(SmartNBLockActivity.class, "NB_AGREEMENT_SMART_LOCK", nb);
        waitFor(() -> dm.getSmartLockInfoSyn(9).getUserId() == 2 && (int) field(field(bobScreen, "mLock"), "userId") == 2);
        ((EditText) bobScreen.findViewById(R.id.lock_pwd_edit)).setText("654321");
        UserTaps.tap(bobScreen, R.id.lock_open_btn);
        waitFor(() -> {
            // The first open already left a 0x23 command, so c is never null here; the loop waits
            // until the newest one carries id 2.
            byte[] c = gateway.lastCommand(nb.getAddr(), 0x23);
            return ((c[4] & 0xFF) << 8 | (c[5] & 0xFF)) == 2;
        });
    }

    /** The battery icon tapped quickly shows the Bluetooth open, password and remote open controls. */
    private static void showLockFunctions(SmartBlueLockActivity screen) {
        // The Bluetooth open control starts hidden; the six quick taps on the battery icon below
        // reveal it.
        assertFalse(screen.findViewById(R.id.menu_blue_open).isShown());
        for (int i = 0; i < 6; i++) {
            UserTaps.tap(screen, R.id.battyIv);
        }
    }

    @Test
    public void bluetoothLockGetsItsCloudUserFindsNoLockNearbyAndOpensThroughTheCloud() throws Exception {
        final Device blue = new Device("blue", 112, 32, "A1B2C3D4E5F6");
        blue.setId(10);
        SmartBlueLockActivity screen = open(SmartBlueLockActivity.class, "BLUETOOTH_LOCK", blue);
        final DeviceManager dm = DeviceManager.getInstance();
        // User id 1, because the logged-in account is the first one on this cloud.
        waitFor(() -> dm.getSmartLockInfoSyn(10) != null && dm.getSmartLockInfoSyn(10).getUserId() == 1);
        showLockFunctions(screen);
        UserTaps.tap(screen, R.id.menu_blue_open);
        // The search dialog is private to the screen, and its text is read by reflection until it
        // reports that no lock was found.
        final Object dialog = field(screen, "loadDialog");
        final String none = screen.getString(R.string.blue_lock_search_no_device);
        waitFor(() -> none.equals(((TextView) field(dialog, "textView")).getText().toString()));

        // Clears earlier toasts so a "failed" toast from before the open tap cannot satisfy the
        // wait at once.
        ShadowToast.reset();
        UserTaps.tap(screen, R.id.openBtn);
        // the stand-in cloud has the lock offline: the open is refused
        waitFor(() -> screen.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bluetoothLockPasswordPopupTakesAWindowAndAPassword() throws Exception {
        final Device blue = new Device("blue", 112, 32, "A1B2C3D4E5F7");
        blue.setId(13);
        SmartBlueLockActivity lockScreen = open(SmartBlueLockActivity.class, "BLUETOOTH_LOCK", blue);
        showLockFunctions(lockScreen);
        UserTaps.tap(lockScreen, R.id.menu_pwd_manager);
        // The password manager screen is built from the intent the menu tap started.
        Intent next = shadowOf(lockScreen).getNextStartedActivity();
        BluePwdManageActivity screen = Robolectric.buildActivity(BluePwdManageActivity.class, next).setup().get();
        UserTaps.tap(screen, R.id.editBtn);
        View window = popup();
        tap(window, R.id.add_permission_rl);
        tap(window, R.id.start_time_rl);
        pickTime();
        tap(window, R.id.end_time_rl);
        pickTime();
        assertFalse(((TextView) window.findViewById(R.id.end_time_tv)).getText().toString().isEmpty());
        // step2 and then step1 close the popup without adding a password, as the next assertion
        // checks.
        tap(window, R.id.step2);
        tap(window, R.id.step1);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Opens the add popup again to try a real save.
        UserTaps.tap(screen, R.id.editBtn);
        // the stand-in cloud has the lock offline: adding a password fails
        ((EditText) popup().findViewById(R.id.password_text)).setText("123456");
        waitFor(() -> screen.getString(R.string.save_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lockAlarmHistoryShowsTheCloudsOnlyAlarm() throws Exception {
        Room room = new Room();
        room.setName("Hall");
        room.setImg("zq_house_setting_skin0");
        Context app = RuntimeEnvironment.getApplication();
        // SceneJobsTest.await waits for the data-layer callback, so the room has been saved before
        // the lock is added to it.
        SceneJobsTest.await((DataModifyHandler<Room> h) -> RoomManager.getInstance(app).addRoom(room, h));
        Device lock = new Device("door", 112, 0, "a0-11-22-33-44-55-99-02");
        lock.setRctype("SMART_LOCK");
        SceneJobsTest.await((DataModifyHandler<Device> h) -> room.addDevice(app, lock, h));
        // Reports one alarm of type 1 for this lock's address straight to the cloud over HTTP; the
        // 200 reply means it was accepted.
        HttpURLConnection alarm = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.getPort()
                + "/api/alarm/smartLock/report?deviceAddr=a0-11-22-33-44-55-99-02&alarmType=1&alarmTime=2026-12-13%2010:00").openConnection();
        assertEquals(200, alarm.getResponseCode());

        SmartLockActivity screen = open(SmartLockActivity.class, "SMART_LOCK", lock);
        UserTaps.tap(screen, R.id.menu_history);
        Intent next = shadowOf(screen).getNextStartedActivity();
        final SmartLockAlarmHistoryActivity history = Robolectric.buildActivity(
                SmartLockAlarmHistoryActivity.class, next).setup().get();
        ListView alarms = (ListView) history.findViewById(R.id.record_list);
        // Exactly one row in the alarm list, and it is visible on screen.
        waitFor(() -> alarms.getChildCount() == 1 && alarms.getChildAt(0).isShown()); // the one alarm's row on screen
    }
}
