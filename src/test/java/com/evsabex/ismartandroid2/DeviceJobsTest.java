/*
 * Drives the app's room and device screens under Robolectric against a gateway server that
 * GatewayJobsTest starts once per class on 127.0.0.1. Before each test the app is freshly
 * installed with one room, Hall, tied to a newly added gateway and set as the current room. Tests
 * type into fields and tap through the real activities, follow each started intent with started
 * and start, and use waitFor to wait for save work that finishes off the main thread. They then
 * check RoomManager's stored rooms and devices, or the gateway's recorded state.
 */
package com.evsabex.ismartandroid2;

import static com.evsabex.ismartandroid2.GatewayJobsTest.addGateway;
import static com.evsabex.ismartandroid2.GatewayJobsTest.addRoom;
import static com.evsabex.ismartandroid2.GatewayJobsTest.await;
import static com.evsabex.ismartandroid2.GatewayJobsTest.gatewayOnLan;
import static com.evsabex.ismartandroid2.GatewayJobsTest.into;
import static com.evsabex.ismartandroid2.GatewayJobsTest.started;
import static com.evsabex.ismartandroid2.GatewayJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evsabex.ismartandroid2.UserTaps.tap;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.AddSafeDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.LampHolderActivity;
import com.evsabex.ismartandroid2.ui.activity.MatchSafetyDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.SearchDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.room.AddHouseActivity;
import com.evsabex.ismartandroid2.ui.activity.room.RoomSettingActivity;
import com.evsabex.ismartandroid2.ui.activity.touchswitch.TouchSwitchConfActivity;
import com.evsabex.ismartandroid2.ui.activity.touchswitch.TouchSwitchSelectActivity;
import com.evsabex.ismartandroid2.ui.settings.AddIRDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.DeviceManageActivity;
import com.evsabex.ismartandroid2.ui.settings.EditDeviceActivity;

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

import java.util.concurrent.atomic.AtomicReference;

import standin.gateway.StandInGateway;

/** Room and device jobs; the gateway is the stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Shared by every test in the class and closed once in stopGateway; tests read its switch
     * state through isOn.
     */
    private static StandInGateway gateway;
    private Application app;
    /**
     * Rebuilt in setUp for each test.
     */
    private Room hall;

    @BeforeClass
    public static void startGateway() throws Exception {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
        gateway = GatewayJobsTest.startGateway();
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.close();
    }

    /** A room with the stand-in gateway, current on the home. */
    @Before
    public void setUp() throws Exception {
        // A fresh install per test means rooms and devices saved by earlier tests are gone.
        app = GatewayJobsTest.freshInstall();
        PublishHelper.setCustomDomain("127.0.0.1:1");
        // The gateway is added first because the room takes its id as the box id, which the
        // gateway assertions later compare against.
        hall = addRoom(app, "Hall", addGateway(app).getId());
        gatewayOnLan();
        ((iSmartApplication) app).setCurrentRoom(hall);
    }

    private Device addDevice(Device device) throws Exception {
        AtomicReference<Device> r = new AtomicReference<>();
        hall.addDevice(app, device, into(r));
        // Blocks until the handler fills r; the returned device is the saved one, with its id.
        return await(r);
    }

    private static void type(Activity a, int id, String text) {
        EditText edit = (EditText) a.findViewById(id);
        // The text is set before focus moves, then the shadow's current focus is pointed at the
        // field.
        edit.setText(text);
        edit.requestFocus();
        shadowOf(a).setCurrentFocus(edit); // Robolectric keeps the activity's focus apart from the window's
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start and resume; idling then runs queued
        // main-looper work so views have sizes before touch checks them.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // lays the screen out
        return a;
    }

    /** A finger down and up at (x, y) of a view that takes touches itself (a grid, a drag view). */
    private static void touch(View v, float x, float y) {
        // A view that is not yet laid out, or a non-positive point, fails here instead of turning
        // into a missed tap.
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && x > 0 && y > 0);
        long t = SystemClock.uptimeMillis();
        // Sends down and up 50 ms apart at the same point straight to v, so the view's own touch
        // handling decides which cell was hit.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String className(Intent intent) {
        // Expects an explicit intent, since it reads the component's class name.
        return intent.getComponent().getClassName();
    }

    /** 17: House settings › "+" adds a room. */
    @Test
    public void roomAddedFromHouseSettings() throws Exception {
        RoomSettingActivity rooms = start(RoomSettingActivity.class, new Intent(app, RoomSettingActivity.class));
        // Counted before the touch so that both the "+" cell index and the expected total follow
        // from it.
        int rows = RoomManager.getInstance(app).getRooms().size();
        ViewGroup grid = (ViewGroup) rooms.findViewById(R.id.views);
        // With two rooms, the rooms are children 0 and 1 and the "+" is child 2.
        View plus = grid.getChildAt(rows); // the "+" cell after the rooms
        // Uses the cell's centre in the grid's coordinates, because child left and top are
        // relative to the parent.
        touch(grid, plus.getLeft() + plus.getWidth() / 2f, plus.getTop() + plus.getHeight() / 2f);
        final AddHouseActivity add = start(AddHouseActivity.class, started(rooms));
        type(add, R.id.house_name_edit, "Study");
        tap(add, R.id.save_Btn);
        waitFor(() -> add.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(rows + 1, RoomManager.getInstance(app).getRooms().size());
        // The new room is expected last, at index rows, in getRooms.
        assertEquals("Study", RoomManager.getInstance(app).getRooms().get(rows).getName());
    }

    /** 18: the gateway's pairing search lists a new device, whose add screen names its type, and it is named into the room. */
    @Test
    public void searchedDeviceAddedToRoom() throws Exception {
        SearchDeviceActivity search = start(SearchDeviceActivity.class, new Intent(app, SearchDeviceActivity.class));
        final ListView list = (ListView) search.findViewById(R.id.devices);
        // Waits for the pairing search to list exactly one device before tapping it.
        waitFor(() -> list.getAdapter().getCount() == 1);
        UserTaps.tapRow(list, 0);
        Intent next = started(search);
        assertEquals(AddProductDeviceActivity.class.getName(), className(next));

        final AddProductDeviceActivity add = start(AddProductDeviceActivity.class, next);
        assertEquals("Add Lamp holder", ((TextView) add.findViewById(R.id.title_text)).getText().toString());
        type(add, R.id.device_name_edit, "Desk lamp");
        tap(add, R.id.editBtn);
        waitFor(() -> add.isFinishing());
        // The "position" extra echoes the tapped row 0.
        assertEquals(0, shadowOf(add).getResultIntent().getIntExtra("position", -1));
        Device lamp = RoomManager.getInstance(app).searchDevice(StandInGateway.PAIRING_DEVICE_MAC);
        assertEquals("Desk lamp", lamp.getName());
        assertEquals(hall.getId(), lamp.getRoomId());
        // The device's gateway must resolve to Hall's box gateway.
        assertEquals(hall.getBoxId(), RoomManager.getInstance(app).searchGatewayByDeviceId(lamp.getId()).getId());
    }

    /** 19: a motion sensor is named, then paired with the room's gateway. */
    @Test
    public void securitySensorAddedAndPaired() throws Exception {
        String mac = "a0-11-22-33-44-55-99-01";
        // The barcode JSON carries the type under "tp" and the address under "ad".
        Intent scanned = new Intent(app, AddSafeDeviceActivity.class).putExtra("deviceType", "PIR_SENSOR")
                .putExtra("barcode", "{\"org\":\"ismart\",\"tp\":\"PIR_SENSOR\",\"ad\":\"" + mac + "\",\"ver\":\"1\"}");
        AddSafeDeviceActivity add = start(AddSafeDeviceActivity.class, scanned);
        type(add, R.id.device_name_edit, "Hall motion");
        tap(add, R.id.editBtn);
        waitFor(() -> add.isFinishing());
        Intent next = started(add);
        assertEquals(MatchSafetyDeviceActivity.class.getName(), className(next));

        final MatchSafetyDeviceActivity match = start(MatchSafetyDeviceActivity.class, next);
        tap(match, R.id.match_btn);
        final TextView tip = (TextView) match.findViewById(R.id.match_tip);
        // Waits until the tip shows the success string.
        waitFor(() -> tip.getText().toString().equals(app.getString(R.string.zq_match_ok)));
        Device sensor = RoomManager.getInstance(app).searchDevice(mac);
        assertEquals("PIR_SENSOR", sensor.getRctype());
        assertEquals(hall.getBoxId(), RoomManager.getInstance(app).searchGatewayByDeviceId(sensor.getId()).getId());
    }

    /** 20: a TV is added to a room that has an IR box; it gets a generated address. */
    @Test
    public void irApplianceAdded() throws Exception {
        Device irBox = new Device("IR", 0, 0, "a0-11-22-33-44-55-aa-01");
        irBox.setRctype("IRMOTE");
        // The IR box is saved into Hall through addDevice before the TV screen opens.
        addDevice(irBox);
        final AddIRDeviceActivity add = start(AddIRDeviceActivity.class,
                new Intent(app, AddIRDeviceActivity.class).putExtra("irdevicetype", "TV"));
        type(add, R.id.device_name_edit, "Living TV");
        tap(add, R.id.editBtn);
        // This screen is expected to start another activity, so the wait is on the next started
        // intent rather than on finishing.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), className(started(add)));
        // Takes the first TV in Hall, read back through RoomManager.
        Device tv = RoomManager.getInstance(app).getRoomById(hall.getId()).getDeviceByType(app, "TV").get(0);
        assertEquals("Living TV", tv.getName());
        assertNotNull(tv.getAddr());
    }

    /** 21: the air switch reports its channel count; the switch and its channels are saved. */
    @Test
    public void airSwitchWizardNamesItsChannels() throws Exception {
        String mac = "a0-11-22-33-44-55-bb-01";
        final AirSwitchConfigActivity wizard = start(AirSwitchConfigActivity.class, new Intent(app, AirSwitchConfigActivity.class)
                .putExtra("barcode", "{\"org\":\"ismart\",\"tp\":\"SmartAirSwitch\",\"ad\":\"" + mac + "\",\"ver\":\"1\"}"));
        final LinearLayout channels = (LinearLayout) wizard.findViewById(R.id.ll_content);
        // Channel rows appear only after the switch reports its channel count.
        waitFor(() -> channels.getChildCount() > 0);
        tap(wizard, R.id.rl_main_switch); // the main switch row: its name is typed in the rename dialog
        // Idling lets the rename dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.native_name)).setText("Main");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        // Idling applies the dialog's OK before saving.
        shadowOf(Looper.getMainLooper()).idle();
        tap(wizard, R.id.bt_save);
        waitFor(() -> shadowOf(wizard).peekNextStartedActivity() != null);

        Device saved = RoomManager.getInstance(app).searchDevice(mac);
        // Names are joined with "&&": the main switch comes first, then one name per channel. Two
        // channel rows give "Main&&x&&y", which splits into three parts.
        assertEquals(channels.getChildCount() + 1, saved.getName().split("&&").length);
        assertEquals("Main", saved.getName().split("&&")[0]);
        assertEquals(MainActivity.class.getName(), className(started(wizard)));
    }

    /** 22: Device management › edit › rename: a two-gang switch gets both names. */
    @Test
    public void deviceRenamedFromDeviceManagement() throws Exception {
        Device sw = new Device("Switch", 0x1E, 1, "a0-11-22-33-44-55-cc-01");
        sw.setRctype("LIGHT");
        sw = addDevice(sw);
        DeviceManageActivity manage = start(DeviceManageActivity.class, new Intent(app, DeviceManageActivity.class));
        tap(manage, R.id.editBtn);
        ListView list = (ListView) manage.findViewById(R.id.device_list);
        // populateItems makes the ListView create its child rows so their views can be searched.
        shadowOf(list).populateItems();
        View row = null;
        // Keeps the last row named "Switch"; if none matches, row stays null and the tap below
        // fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString().equals("Switch")) {
                row = list.getChildAt(i);
            }
        }
        tap(row.findViewById(R.id.device_edit));

        final EditDeviceActivity edit = start(EditDeviceActivity.class, started(manage));
        // The second name is typed first; the saved order is still first&&second.
        type(edit, R.id.device_name_2, "Porch");
        type(edit, R.id.device_name_1, "Hall light");
        tap(edit, R.id.editBtn);
        waitFor(() -> edit.isFinishing());
        assertEquals("Hall light&&Porch", RoomManager.getInstance(app).searchDevice(sw.getAddr()).getName());
    }

    /** 22: a device keeps its own name when only its alias changes; the name check skips it. */
    @Test
    public void renameKeepingOwnNameSavesAlias() throws Exception {
        Device lamp = new Device("Lamp", 29, 1, "a0-11-22-33-44-55-cc-02");
        lamp.setRctype("LIGHT");
        lamp = addDevice(lamp);
        // The device is handed to the edit screen directly as the "DeviceData" extra.
        final EditDeviceActivity edit = start(EditDeviceActivity.class, new Intent(app, EditDeviceActivity.class).putExtra("DeviceData", lamp));
        assertFalse(edit.findViewById(R.id.device_name_2).isShown()); // a one-channel device has one name field
        type(edit, R.id.device_alias_name1, "Reading");
        tap(edit, R.id.editBtn);
        waitFor(() -> edit.isFinishing());
        // The alias is saved even though the name is unchanged, which requires the name check to
        // skip the device's own id.
        assertEquals("Reading", RoomManager.getInstance(app).searchDevice(lamp.getAddr()).getDevAlias());
    }

    /** 22: Settings › delete bad data removes devices without a room, and keeps gateways. */
    @Test
    public void badDataRowRemovesDevicesWithoutRoom() throws Exception {
        Device orphan = new Device("Lost", 0x1E, 1, "a0-11-22-33-44-55-dd-01");
        orphan.setRctype("LIGHT");
        AtomicReference<Device> r = new AtomicReference<>();
        // Goes in through addGateway instead of hall.addDevice, the path this test relies on to
        // leave the device outside every room.
        RoomManager.getInstance(app).addGateway(orphan, into(r));
        await(r);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // The settings tab is touched first so the bad-data row is on screen before it is
            // tapped.
            UserTaps.touch(home.get().findViewById(R.id.radio_setting)); // the settings tab
            tap(home.get(), R.id.delErrData_layout);
            // Waits until the device is gone, then checks that the gateway GW is kept.
            waitFor(() -> RoomManager.getInstance(app).searchDevice(orphan.getAddr()) == null);
            assertNotNull(RoomManager.getInstance(app).searchDevice(GatewayJobsTest.GW));
        } finally {
            // The finally block tears the activity down even when an assertion fails.
            home.pause().stop().destroy();
        }
    }

    /** A two-key touch switch shows two key pickers; the second opens the device/scene choice for key 2. */
    @Test
    public void twoKeyTouchSwitchShowsTwoKeyPickers() {
        TouchSwitchConfActivity conf = start(TouchSwitchConfActivity.class, new Intent(app, TouchSwitchConfActivity.class)
                .putExtra("barcode", "{\"org\":\"ismart\",\"tp\":\"TouchSwitch2\",\"ad\":\"a0-11-22-33-44-55-ee-01\",\"ver\":\"1\"}"));
        // A two-key switch hides the third picker.
        assertFalse(conf.findViewById(R.id.comboBox3).isShown());
        tap(conf, R.id.comboBox2);
        // getNextStartedActivityForResult gives the started intent together with its request code;
        // comboBox2 must use 1.
        ShadowActivity.IntentForResult pick = shadowOf(conf).getNextStartedActivityForResult();
        assertEquals(TouchSwitchSelectActivity.class.getName(), className(pick.intent));
        assertEquals(1, pick.requestCode);
    }

    /** A scanned light control is added, opened as the room opens it, and its tap switches it on. */
    @Test
    public void scannedLightControlOpensAndSwitchesOn() throws Exception {
        String mac = "a0-11-22-33-44-55-ee-02";
        AddProductDeviceActivity add = start(AddProductDeviceActivity.class, new Intent(app, AddProductDeviceActivity.class)
                .putExtra("barcode", "{\"org\":\"ismart\",\"tp\":\"LIGHTCONTROL\",\"ad\":\"" + mac + "\",\"ver\":\"1\"}"));
        type(add, R.id.device_name_edit, "Porch light");
        tap(add, R.id.editBtn);
        waitFor(() -> add.isFinishing());
        // Opened the way a room opens it, with the saved device read back as "deviceinfo" and the
        // gateway address as "gateway".
        Intent open = new Intent(app, LampHolderActivity.class)
                .putExtra("deviceinfo", RoomManager.getInstance(app).searchDevice(mac)).putExtra("gateway", GatewayJobsTest.GW);
        LampHolderActivity light = start(LampHolderActivity.class, open);
        tap(light, R.id.lin_control);
        // Passes only once the gateway server records the device as switched on.
        waitFor(() -> gateway.isOn(mac));
    }
}
