/*
 * Drives the app's IR remote screens, the IR brand and model download screen and the ceiling lamp
 * screens in Robolectric, and checks the bytes a local gateway server records for each tap. Each
 * test builds its own room and devices through the app's managers, opens a screen with the extras
 * the Home tab passes, taps it, then waits on the gateway's last recorded command for the IR box
 * or gateway address. The gateway is shared by every test in the class, and setUp re-registers it
 * as the app's LAN gateway before each test. Cloud tests wrap the cloud server in a one-shot
 * editing HTTP front so a single damaged or delayed reply can be injected.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.UserTaps;
import com.evsabex.ismartandroid2.VersionHelper;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.CustomManager;
import com.evsabex.ismartandroid2.manager.IRCodeCacheManager;
import com.evsabex.ismartandroid2.model.CustomModel;
import com.evsabex.ismartandroid2.ui.activity.CellingLampActivity;
import com.evsabex.ismartandroid2.ui.activity.CellingLampSingleActivity;
import com.evsabex.ismartandroid2.ui.activity.DeviceControlJobsTest;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.model.IRLib;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.UnaryOperator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.StandInCloudServer;
import standin.gateway.StandInGateway;

/**
 * IR appliance remotes, the code library and the ceiling lamps, tapped on their laid-out screens;
 * IR keys go out through the room's IR box at the stand-in gateway. The IR box is stored under
 * rctype "IRMOTE", as the add screen saves it; the screens find it by category.
 */
@RunWith(RobolectricTestRunner.class)
public class IRJobsTest {
    /**
     * Gateway MAC in upper case, the form used for the GatewayStatus and the "gateway" intent
     * extra; rfSent looks commands up by the unconverted DEFAULT_MAC instead.
     */
    private static final String GW = StandInGateway.DEFAULT_MAC.toUpperCase();
    /**
     * Fixed addresses for the IR box and the appliance it drives, reused by every test; each test
     * gets a fresh install and a new room, so reuse is only across tests.
     */
    private static final String IR_BOX = "a0-11-22-33-44-55-29-01";
    private static final String APPLIANCE = "a0-11-22-33-44-55-29-02";
    /**
     * Both fields are shared static state: gateway lives for the whole class, and room is replaced
     * by each helper that builds a room and read back by tests that make it the current room.
     */
    private static StandInGateway gateway;
    private static Room room;

    /**
     * The host property is set before the gateway is constructed, so the app's connections are
     * aimed at the loopback address from the start.
     */
    @BeforeClass
    public static void startGateway() throws Exception {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
        // on the ports that the app's 10 s status refresh asks (LAN search, control server), or a refresh marks it offline
        gateway = new StandInGateway(StandInGateway.DEFAULT_MAC, 0);
    }

    @Before
    public void setUp() throws Exception {
        DeviceControlJobsTest.freshInstall();
        GatewayStatus status = new GatewayStatus(GW, GatewayStatus.LAN);
        status.setLocalIP("127.0.0.1");
        status.setLocalPort(gateway.getLanPort());
        NetworkServiceConnector.getInstance().clearGateway();
        NetworkServiceConnector.getInstance().addGateway(status);
    }

    /**
     * Closes the gateway once, after the last test, because it is shared by the whole class.
     */
    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.close();
    }

    /** A room holding an IR box and the device, saved as the add-device screens save them. */
    private static Device deviceInRoomWithIRBox(String rctype, int type) throws Exception {
        // The IR box is saved first under rctype "IRMOTE" with the fixed IR_BOX address, then the
        // appliance with the given rctype and type. The same rctype string also serves as the
        // device's name.
        room = DeviceControlJobsTest.addRoom("Lounge");
        Device box = new Device("IR box", 32, 0, IR_BOX);
        box.setRctype("IRMOTE");
        Device device = new Device(rctype, type, 0, APPLIANCE);
        device.setRctype(rctype);
        for (Device d : new Device[]{box, device}) {
            DeviceControlJobsTest.<Device>save(h -> room.addDevice(RuntimeEnvironment.getApplication(), d, h));
        }
        return device;
    }

    /** A room whose gateway is the stand-in, as the gateway and room screens save them. */
    private static Room roomWithGateway() throws Exception {
        // The gateway device is saved first because the room needs its id as its box id; the saved
        // copy returned by addGateway supplies that id.
        Context app = RuntimeEnvironment.getApplication();
        Device gw = new Device("Gateway", 0, 0, GW);
        gw.setRctype("GATEWAY");
        Device box = DeviceControlJobsTest.<Device>save(h -> RoomManager.getInstance(app).addGateway(gw, h));
        Room hall = new Room();
        hall.setName("Hall");
        hall.setImg("zq_house_setting_skin0");
        hall.setBoxId(box.getId());
        return DeviceControlJobsTest.<Room>save(h -> RoomManager.getInstance(app).addRoom(hall, h));
    }

    /**
     * Saves a lamp of the given type, rctype and address into the given room and returns the saved
     * device.
     */
    private static Device lamp(Room hall, int type, String rctype, String mac) throws Exception {
        Device lamp = new Device("Lamp", type, 0, mac);
        lamp.setRctype(rctype);
        return DeviceControlJobsTest.<Device>save(h -> hall.addDevice(RuntimeEnvironment.getApplication(), lamp, h));
    }

    /** Opens the screen with the extras the Home tab's device tap passes. */
    private static <T extends Activity> T open(Class<T> screen, Device device) {
        // setup() takes the activity through create, start and resume, and the idle afterwards
        // lets work it posted during startup run before the test taps anything.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("deviceinfo", device);
        intent.putExtra("gateway", GW);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Advances the main looper's clock by 600 ms, running every task due in that window; delayed
     * UI work shorter than that completes.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }


    /**
     * Idles first so the popup opened by the last tap is showing, then looks the view up in the
     * most recently shown popup window.
     */
    private static View popupView(int id) {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The IR code the IR box was last told to send (func 4). */
    private static byte[] sentIRCode() throws Exception {
        // Waits until the gateway holds a func 4 command for the IR box whose lead byte is still
        // 4, the mark of a command not yet read. It then zeroes that byte so the next call waits
        // for a fresh command, and returns the bytes after it.
        DeviceControlJobsTest.waitFor(() -> gateway.lastCommand(IR_BOX, 4) != null && gateway.lastCommand(IR_BOX, 4)[0] == 4);
        byte[] sent = gateway.lastCommand(IR_BOX, 4);
        sent[0] = 0; // taken
        return Arrays.copyOfRange(sent, 1, sent.length);
    }

    /** The start of the last RF command the gateway was given for a ceiling lamp. */
    private static byte[] rfSent() throws Exception {
        // The lead byte is masked with 0xFF before comparing because 0xC0 does not fit a signed
        // byte; stored, it reads as -64.
        String gw = StandInGateway.DEFAULT_MAC;
        DeviceControlJobsTest.waitFor(() -> gateway.lastCommand(gw, 0xC0) != null && (gateway.lastCommand(gw, 0xC0)[0] & 0xFF) == 0xC0);
        byte[] sent = gateway.lastCommand(gw, 0xC0);
        sent[0] = 0; // taken
        // Only bytes 1 to 3 are returned, the three-byte command start the lamp tests compare
        // against.
        return Arrays.copyOfRange(sent, 1, 4);
    }

    @Test
    public void tvKeysAreLearnedThenSendTheirOwnCodes() throws Exception {
        // Manual learning: each key tapped in learning mode is stored with the code the IR box
        // reports, and afterwards each key sends its own stored code.
        Device tv = deviceInRoomWithIRBox("TV", 61728);
        TVDeviceActivity screen = open(TVDeviceActivity.class, tv);
        UserTaps.tap(screen, R.id.popBtn);
        UserTaps.tap(popupView(R.id.radio_manual)); // manual learning
        View power = screen.findViewById(R.id.power_on_btn), menu = screen.findViewById(R.id.public_menu_btn);
        // the IR box reports the code it saw each time; they are kept as the power and menu keys
        for (View key : new View[]{power, menu}) {
            UserTaps.tap(key);
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView result = (TextView) dialog.findViewById(R.id.text_resultText);
            DeviceControlJobsTest.waitFor(() -> result.isShown()); // the learning dialog shows its success
            assertEquals(screen.getString(R.string.zq_study_ok), result.getText().toString());
            // Two seconds of looper time lets the learning dialog's timed close run before the
            // check that it has gone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(dialog.isShowing()); // and closes by itself
        }
        UserTaps.tap(screen, R.id.pop_location); // back to the remote
        UserTaps.tap(power);
        byte[] powerCode = sentIRCode();
        gateway.lastCommand(IR_BOX, 4)[0] = 0; // taken
        UserTaps.tap(menu);
        // The menu key's code must differ from the power key's, which shows each key kept its own
        // learned code.
        assertFalse(Arrays.equals(powerCode, sentIRCode()));
    }

    @Test
    public void iptvNumberKeySendsTheDigitCode() throws Exception {
        Device iptv = deviceInRoomWithIRBox("IPTV", 64032);
        // Key id 205 is digit 5 by the 200 + digit rule, stored with code 0a-0b-0c.
        KeyManager.getInstance(RuntimeEnvironment.getApplication()).addIRKey(new IRKey(205, iptv.getId(), "0a-0b-0c", -1, 0));
        IPTVDeviceActivity screen = open(IPTVDeviceActivity.class, iptv);
        // The number pad page is opened with a touch event, and the test waits for a drawn frame
        // so the digit buttons exist before one is tapped.
        UserTaps.touch(screen.findViewById(R.id.radio_tv_nums)); // the number pad page
        DeviceControlJobsTest.drawnFrame(screen);
        UserTaps.tap(screen.findViewById(R.id.number_5)); // digits are keys 200 + digit
        assertArrayEquals(new byte[]{0x0a, 0x0b, 0x0c}, sentIRCode());
        View loading = screen.findViewById(R.id.loading);
        // the IR box answers as an IR box (type 0x20), which the screen reads as an IRemoteResponse
        DeviceControlJobsTest.waitFor(() -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void tvBoxVolumeDownSendsItsKeyFromTheLibraryCode() throws Exception {
        room = DeviceControlJobsTest.addRoom("Lounge");
        // The box is saved under rctype "IRMOTE_V2", and the appliance's code comes from one
        // stored library entry instead of per-key IR codes.
        Device box = new Device("IR box", 32, 16, IR_BOX); // a box that takes library codes
        box.setRctype("IRMOTE_V2");
        Device tvbox = new Device("TVBOX", 62496, 0, APPLIANCE);
        tvbox.setRctype("TVBOX");
        for (Device d : new Device[]{box, tvbox}) {
            DeviceControlJobsTest.<Device>save(h -> room.addDevice(RuntimeEnvironment.getApplication(), d, h));
        }
        // the library code: a lead byte, two bytes for each of the 23 key positions, four trailing bytes
        StringBuilder code = new StringBuilder("00");
        // Each byte i from 1 to 50 is written as the value i, giving 51 bytes in all with the 00
        // lead, so every byte's value equals its offset.
        for (int i = 1; i < 51; i++) {
            code.append(String.format("-%02x", i));
        }
        IRLib lib = new IRLib();
        lib.setDeviceId(tvbox.getId());
        lib.setData(code.toString());
        KeyManager.getInstance(RuntimeEnvironment.getApplication()).addIRLib(lib);
        TVBoxIRDeviceActivity screen = open(TVBoxIRDeviceActivity.class, tvbox);
        // Counting positions from zero, position 19's two bytes sit at offsets 1 + 2 × 19 = 39 and
        // 40. The four trailing bytes sit at offsets 47 to 50, so the sent command must carry 39,
        // 40, 47, 48, 49, 50 after its first three bytes.
        UserTaps.tap(screen.findViewById(R.id.sound_weaken_btn)); // volume down, key 107: position 19
        // Library-coded keys go to the IR box as func 0x14, not the func 4 used for stored per-key
        // codes, so sentIRCode is not used here.
        DeviceControlJobsTest.waitFor(() -> gateway.lastCommand(IR_BOX, 0x14) != null);
        byte[] sent = gateway.lastCommand(IR_BOX, 0x14);
        assertArrayEquals(new byte[]{0x30, 0, 0, 39, 40, 47, 48, 49, 50}, Arrays.copyOfRange(sent, 1, 10));
    }

    @Test
    public void projectorNumberKeySendsTheDigitCode() throws Exception {
        Device projector = deviceInRoomWithIRBox("PJT", 63776);
        // Key 207 is digit 7 by the same 200 + digit rule as the IPTV test.
        KeyManager.getInstance(RuntimeEnvironment.getApplication()).addIRKey(new IRKey(207, projector.getId(), "0d-0e-0f", -1, 0));
        ProjectorIRDeviceActivity screen = open(ProjectorIRDeviceActivity.class, projector);
        UserTaps.touch(screen.findViewById(R.id.radio_tv_nums)); // the number pad page
        DeviceControlJobsTest.drawnFrame(screen);
        UserTaps.tap(screen.findViewById(R.id.number_7)); // digits are keys 200 + digit
        assertArrayEquals(new byte[]{0x0d, 0x0e, 0x0f}, sentIRCode());
    }

    @Test
    public void airConditionerPowerOnSendsTheLastTemperature() throws Exception {
        // Only the key for the default mode and temperature is stored, so power on must send
        // exactly that key's code.
        Device air = deviceInRoomWithIRBox("AIRCOND", 61984);
        // cooling at 23 °C (the default) is key 223
        KeyManager.getInstance(RuntimeEnvironment.getApplication()).addIRKey(new IRKey(223, air.getId(), "0d-0e", -1, 0));
        AirDeviceActivity screen = open(AirDeviceActivity.class, air);
        UserTaps.tap(screen, R.id.power_on_btn);
        assertArrayEquals(new byte[]{0x0d, 0x0e}, sentIRCode());
    }

    @Test
    public void customRemoteKeySendsItsCode() throws Exception {
        Device custom = deviceInRoomWithIRBox("CUSTOM", 63520);
        // A text-type custom key named "Fan"; its tag is the name's hashCode, the same number used
        // below as the IR key id that holds its code.
        CustomModel key = new CustomModel(); // a key added on the custom-key screen
        key.setName("Fan");
        key.setDeviceId(custom.getId());
        key.setTag("Fan".hashCode());
        key.setType(1);
        key.setX(0);
        key.setY(0);
        CustomManager.getInstance().addCustom(key);
        KeyManager.getInstance(RuntimeEnvironment.getApplication()).addIRKey(new IRKey("Fan".hashCode(), custom.getId(), "0f", -1, 0));
        CustomDeviceActivity screen = open(CustomDeviceActivity.class, custom);
        // The grid's first child is the only custom key, and a touch event is what the grid reacts
        // to.
        UserTaps.touch(((android.view.ViewGroup) screen.findViewById(R.id.grid_view)).getChildAt(0));
        idle();
        assertArrayEquals(new byte[]{0x0f}, sentIRCode());
    }

    @Test
    public void customRemoteKeysNotYetPlacedAreGivenCellsOfTheirOwn() throws Exception {
        // Both keys start at (0, 0); opening the screen must move each to a positive x and to
        // cells that differ.
        Device custom = deviceInRoomWithIRBox("CUSTOM", 63520);
        for (String name : new String[]{"Up", "Down"}) { // two text keys, each added at (0, 0)
            CustomModel key = new CustomModel();
            key.setName(name);
            key.setDeviceId(custom.getId());
            key.setTag(name.hashCode());
            key.setType(1);
            key.setX(0);
            key.setY(0);
            CustomManager.getInstance().addCustom(key);
        }
        open(CustomDeviceActivity.class, custom);
        CustomModel up = CustomManager.getInstance().getCustomByNameAddress("Up", custom.getId());
        CustomModel down = CustomManager.getInstance().getCustomByNameAddress("Down", custom.getId());
        assertTrue(up.getX() > 0 && down.getX() > 0);
        assertFalse(up.getX() == down.getX() && up.getY() == down.getY());
    }

    @Test
    public void tvKeyDownloadedFromTheCloudLibrarySendsItsCode() throws Exception {
        // The cloud server is started logged in and stopped in finally, so a failed assertion does
        // not leave it running.
        StandInCloudServer cloud = DeviceControlJobsTest.loggedInCloud();
        try {
            Device tv = deviceInRoomWithIRBox("TV", 61728);
            iSmartApplication app = (iSmartApplication) RuntimeEnvironment.getApplication();
            app.setCurrentRoom(room); // the Home tab's room, whose IR box the brand screen uses
            TVDeviceActivity remote = open(TVDeviceActivity.class, tv);
            UserTaps.tap(remote, R.id.popBtn);
            UserTaps.tap(popupView(R.id.radio_brand_select));
            // The brand screen is built from the intent the remote started for a result, so it
            // gets the same extras the app passes.
            BrandActivity screen = Robolectric.buildActivity(BrandActivity.class,
                    shadowOf(remote).getNextStartedActivityForResult().intent).setup().get();
            ListView models = (ListView) screen.findViewById(R.id.listview); // the first brand's models
            DeviceControlJobsTest.waitFor(() -> models.getChildCount() > 1);
            View model = models.getChildAt(1);
            // The model's name text holds its numeric model id, which is needed below to look up
            // the code the cloud serves.
            int modelId = Integer.parseInt(((TextView) model.findViewById(R.id.model_Name)).getText().toString());
            UserTaps.tap(model.findViewById(R.id.chooseImage)); // the second model's download button
            ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
            DelDialog dialog = Robolectric.buildActivity(DelDialog.class, ask.intent).setup().get();
            UserTaps.tap(dialog, R.id.widgets_dialog_ok);
            // The dialog's result code is fed back to the brand screen, as the framework would do
            // when the dialog finishes.
            shadowOf(screen).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), null);
            KeyManager keys = KeyManager.getInstance(app);
            // The download is saved off the main thread, so the test waits until the power key
            // (100) exists before tapping it.
            DeviceControlJobsTest.waitFor(() -> keys.getIRKey(tv.getId(), 100) != null);
            // the power key (100) sends that model's code, in the form the IR box takes
            UserTaps.tap(remote, R.id.power_on_btn);
            String code = StandInCloudServer.irCode("TV", modelId, 100);
            // The cloud's code is space-separated; replacing spaces with hyphens gives the form
            // boxAddrStringToByteArray parses, and encoderIrData then yields the bytes the IR box
            // must receive.
            assertArrayEquals(ConvertUtils.encoderIrData(ConvertUtils.boxAddrStringToByteArray(code.replace(' ', '-'))), sentIRCode());
        } finally {
            cloud.stop();
        }
    }

    /**
     * The stand-in cloud as the app reaches it, except that the first answer to the path is edited
     * (as a cloud might send it damaged); every other request is passed on as it is.
     */
    private static HttpServer cloudOnce(StandInCloudServer cloud, String path, UnaryOperator<String> edit) throws Exception {
        // The edit is held in an AtomicReference and taken with getAndSet(null), so only the first
        // reply whose path ends with the given suffix is edited, even when requests arrive on
        // different threads.
        AtomicReference<UnaryOperator<String>> once = new AtomicReference<>(edit);
        // Port 0 lets the system pick a free port, read back below to point the app at this front.
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", ex -> {
            // Each request is forwarded to the cloud with the same path and query, and its body is
            // copied across before the reply is read.
            HttpURLConnection on = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.getPort() + ex.getRequestURI()).openConnection();
            on.setDoOutput(true);
            on.getOutputStream().write(ex.getRequestBody().readAllBytes());
            String answer = new String(on.getInputStream().readAllBytes(), "UTF-8");
            if (ex.getRequestURI().getPath().endsWith(path) && once.get() != null) {
                answer = once.getAndSet(null).apply(answer);
            }
            byte[] body = answer.getBytes("UTF-8");
            // Every reply is sent with status 200 and an exact length, whatever the cloud
            // returned.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        front.start();
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes the domain synchronously before VersionHelper.setUp runs, so the app's
        // cloud requests go to this front instead of straight to the cloud.
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + front.getAddress().getPort()).commit();
        VersionHelper.setUp(app);
        return front;
    }

    private interface CloudJob {
        void run() throws Exception;
    }

    /** Runs the job against the logged-in stand-in cloud, its first answer to the path edited (see cloudOnce). */
    private static void withCloudOnce(String path, UnaryOperator<String> edit, CloudJob job) throws Exception {
        // The front is stopped before the cloud in finally, so both close even when the job fails.
        StandInCloudServer cloud = DeviceControlJobsTest.loggedInCloud();
        HttpServer front = cloudOnce(cloud, path, edit);
        try {
            job.run();
        } finally {
            front.stop(0);
            cloud.stop();
        }
    }

    /** The brand screen of a TV in a room with an IR box of this kind; its first brand's models listed. */
    private static BrandActivity brandScreen(String box, Device[] tv) throws Exception {
        // Returns only after the first brand's model list has more than one row, so callers can
        // tap rows straight away.
        BrandActivity screen = openBrandScreen(box, tv);
        ListView models = (ListView) screen.findViewById(R.id.listview);
        DeviceControlJobsTest.waitFor(() -> models.getChildCount() > 1);
        return screen;
    }

    /**
     * tv is a one-element array used as an out parameter: the method returns the screen, and the
     * caller reads the saved TV from tv[0]. The room is made current because the brand screen
     * finds the IR box through the current room.
     */
    private static BrandActivity openBrandScreen(String box, Device[] tv) throws Exception {
        room = DeviceControlJobsTest.addRoom("Lounge");
        Device irBox = new Device("IR box", 32, 16, IR_BOX);
        irBox.setRctype(box);
        tv[0] = new Device("TV", 61728, 0, APPLIANCE);
        tv[0].setRctype("TV");
        for (Device d : new Device[]{irBox, tv[0]}) {
            DeviceControlJobsTest.<Device>save(h -> room.addDevice(RuntimeEnvironment.getApplication(), d, h));
        }
        ((iSmartApplication) RuntimeEnvironment.getApplication()).setCurrentRoom(room);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class).putExtra("deviceinfo", tv[0]);
        return Robolectric.buildActivity(BrandActivity.class, intent).setup().get();
    }

    /** Taps a listed model's download button and confirms. */
    private static void download(BrandActivity screen, int row) throws Exception {
        // row is a visible child index of the model list, not an adapter position; row 0 and 1 are
        // the first two models shown.
        View model = ((ListView) screen.findViewById(R.id.listview)).getChildAt(row);
        UserTaps.tap(model.findViewById(R.id.chooseImage));
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        DelDialog dialog = Robolectric.buildActivity(DelDialog.class, ask.intent).setup().get();
        UserTaps.tap(dialog, R.id.widgets_dialog_ok);
        shadowOf(screen).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), null);
    }

    @Test
    public void downloadedCodesWithABadEntryKeepTheOthers() throws Exception {
        // A first entry with only a key name and no code is inserted into the downloaded value
        // list. Key 102, which comes from a later entry, must still be saved.
        withCloudOnce("api/ir/modelData", a -> a.replace("\"value\":[", "\"value\":[{\"KeyName\":\"power\"},"), () -> {
            Device[] tv = new Device[1];
            download(brandScreen("IRMOTE", tv), 0);
            KeyManager keys = KeyManager.getInstance(RuntimeEnvironment.getApplication());
            DeviceControlJobsTest.waitFor(() -> keys.getIRKey(tv[0].getId(), 102) != null);
        });
    }

    @Test
    public void brandsAreListedWhenTheLibraryVersionCheckIsRefused() throws Exception {
        // The first version check answers {"result":false}, and brandScreen still waits for models
        // to be listed.
        withCloudOnce("api/ir/version", a -> "{\"result\":false}", () -> {
            brandScreen("IRMOTE", new Device[1]);
        });
    }

    @Test
    public void modelsOfABrandLeftBeforeTheyCameAreNotListedWithTheNextOnes() throws Exception {
        // the first brand's models come late, after the second brand is picked
        withCloudOnce("api/ir/models", a -> {
            try {
                // The three-second sleep delays only the first models reply, for the first brand,
                // so it arrives after the second brand has been picked.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return a;
        }, () -> {
            // With no cached models, the first brand's list must come from the delayed request
            // instead of the cache.
            IRCodeCacheManager.getInstance().clearAllIRCache(); // none of the brands' models kept from before
            BrandActivity screen = openBrandScreen("IRMOTE", new Device[1]);
            ListView brands = (ListView) screen.findViewById(R.id.brandListView);
            DeviceControlJobsTest.waitFor(() -> {
                idle(); // the brands are laid out on the next frame
                return brands.getChildCount() > 1;
            });
            UserTaps.tapRow(brands, 1);
            ListView models = (ListView) screen.findViewById(R.id.listview);
            DeviceControlJobsTest.waitFor(() -> models.getVisibility() == View.VISIBLE && models.getChildCount() > 1);
            idle();
            // Exactly two models must be listed, and each id divided by 100 must be 2; for example
            // id 201 gives 2, while a first-brand id such as 101 would give 1.
            assertEquals(2, models.getAdapter().getCount());
            for (int row = 0; row < models.getChildCount(); row++) {
                String id = ((TextView) models.getChildAt(row).findViewById(R.id.model_Name)).getText().toString();
                assertEquals(2, Integer.parseInt(id) / 100); // the second brand's
            }
        });
    }

    @Test
    public void modelDownloadedAfterOneThatCouldNotBeSavedIsSaved() throws Exception {
        // Renaming "codeType" to "type" in the first model data reply for the IRMOTE_V2 box makes
        // that download fail to save; the next download must still be saved.
        withCloudOnce("api/ir/hxw/modelData", a -> a.replace("\"codeType\"", "\"type\""), () -> {
            Device[] tv = new Device[1];
            BrandActivity screen = brandScreen("IRMOTE_V2", tv);
            download(screen, 0);
            // the failed save is told on the screen, not crashing its worker thread
            DeviceControlJobsTest.waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.zq_add_camera_failed)));
            download(screen, 1);
            KeyManager keys = KeyManager.getInstance(RuntimeEnvironment.getApplication());
            DeviceControlJobsTest.waitFor(() -> keys.getIRKey(tv[0].getId(), 100) != null);
        });
    }

    @Test
    public void ceilingLampKeysSendTheirCommands() throws Exception {
        Room hall = roomWithGateway();
        String multi = "a0-11-22-33-44-55-2a-01";
        // The multi-lamp screen gets a lamp of type 61986 in the gateway's room; its touches go to
        // the gateway itself.
        CellingLampActivity screen = open(CellingLampActivity.class, lamp(hall, 61986, "CELLING_LAMP", multi));
        // the lamps' RF commands go to the gateway (func 0xC0), the lamp's address inside
        UserTaps.touch(screen.findViewById(R.id.button_off)); // "all off": 'S','P', 41
        idle();
        assertArrayEquals(new byte[]{'S', 'P', 41}, rfSent());

        String single = "a0-11-22-33-44-55-2b-01";
        // The single-lamp screen uses its own type, rctype and address, and its night key is
        // tapped instead of touched.
        CellingLampSingleActivity one = open(CellingLampSingleActivity.class, lamp(hall, 61985, "SINGLE_CELLING_LAMP", single));
        UserTaps.tap(one, R.id.button_night); // night light: 'S','M', 0x23
        assertArrayEquals(new byte[]{'S', 'M', 0x23}, rfSent());
    }

    @Test
    public void ceilingLampKeysTappedInQuickSuccessionEachSendTheirOwnCommand() throws Exception {
        Room hall = roomWithGateway();
        CellingLampActivity screen = open(CellingLampActivity.class, lamp(hall, 61986, "CELLING_LAMP", "a0-11-22-33-44-55-2a-01"));
        // Two touches 150 ms apart check that the second does not replace the first before it is
        // sent.
        UserTaps.touch(screen.findViewById(R.id.tv_channel_prev_btn)); // up: 'S','P', 44
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        UserTaps.touch(screen.findViewById(R.id.tv_channel_next_btn)); // down, 150 ms later: 'S','P', 36
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // After 300 ms the up command must already be the one recorded, and rfSent marks it taken.
        assertArrayEquals(new byte[]{'S', 'P', 44}, rfSent());
        // A further 600 ms lets the down command go out, and the second rfSent waits for that new
        // command.
        idle();
        assertArrayEquals(new byte[]{'S', 'P', 36}, rfSent());
    }
}
