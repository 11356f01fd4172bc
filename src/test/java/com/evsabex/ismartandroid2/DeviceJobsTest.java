package com.evsabex.ismartandroid2;

import static com.evsabex.ismartandroid2.GatewayJobsTest.addGateway;
import static com.evsabex.ismartandroid2.GatewayJobsTest.addRoom;
import static com.evsabex.ismartandroid2.GatewayJobsTest.await;
import static com.evsabex.ismartandroid2.GatewayJobsTest.gatewayOnLan;
import static com.evsabex.ismartandroid2.GatewayJobsTest.into;
import static com.evsabex.ismartandroid2.GatewayJobsTest.started;
import static com.evsabex.ismartandroid2.GatewayJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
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
import com.evsabex.ismartandroid2.ui.activity.MatchSafetyDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.SearchDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.room.AddHouseActivity;
import com.evsabex.ismartandroid2.ui.activity.room.RoomSettingActivity;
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

import java.util.concurrent.atomic.AtomicReference;

import standin.gateway.StandInGateway;

/** Room and device jobs (catalogue 17-22); the gateway is the stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private static StandInGateway gateway;
    private Application app;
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
        app = GatewayJobsTest.freshInstall();
        PublishHelper.setCustomDomain("127.0.0.1:1");
        hall = addRoom(app, "Hall", addGateway(app).getId());
        gatewayOnLan();
        ((iSmartApplication) app).setCurrentRoom(hall);
    }

    private Device addDevice(Device device) throws Exception {
        AtomicReference<Device> r = new AtomicReference<>();
        hall.addDevice(app, device, into(r));
        return await(r);
    }

    private static void type(Activity a, int id, String text) {
        EditText edit = (EditText) a.findViewById(id);
        edit.setText(text);
        edit.requestFocus();
        shadowOf(a).setCurrentFocus(edit); // Robolectric keeps the activity's focus apart from the window's
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** 17: House settings › "+" adds a room. */
    @Test
    public void roomAddedFromHouseSettings() throws Exception {
        RoomSettingActivity rooms = start(RoomSettingActivity.class, new Intent(app, RoomSettingActivity.class));
        int rows = RoomManager.getInstance(app).getRooms().size();
        rooms.onItemClick(null, null, rows, 0);
        final AddHouseActivity add = start(AddHouseActivity.class, started(rooms));
        type(add, R.id.house_name_edit, "Study");
        add.findViewById(R.id.save_Btn).performClick();
        waitFor(() -> add.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(rows + 1, RoomManager.getInstance(app).getRooms().size());
        assertEquals("Study", RoomManager.getInstance(app).getRooms().get(rows).getName());
    }

    /** 18: the gateway's pairing search lists a new device, which is named into the room. */
    @Test
    public void searchedDeviceAddedToRoom() throws Exception {
        SearchDeviceActivity search = start(SearchDeviceActivity.class, new Intent(app, SearchDeviceActivity.class));
        final ListView list = (ListView) search.findViewById(R.id.devices);
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent next = started(search);
        assertEquals(AddProductDeviceActivity.class.getName(), className(next));

        final AddProductDeviceActivity add = start(AddProductDeviceActivity.class, next);
        type(add, R.id.device_name_edit, "Desk lamp");
        add.findViewById(R.id.editBtn).performClick();
        waitFor(() -> add.isFinishing());
        assertEquals(0, shadowOf(add).getResultIntent().getIntExtra("position", -1));
        Device lamp = RoomManager.getInstance(app).searchDevice(StandInGateway.PAIRING_DEVICE_MAC);
        assertEquals("Desk lamp", lamp.getName());
        assertEquals(hall.getId(), lamp.getRoomId());
        assertEquals(hall.getBoxId(), RoomManager.getInstance(app).searchGatewayByDeviceId(lamp.getId()).getId());
    }

    /** 19: a motion sensor is named, then paired with the room's gateway. */
    @Test
    public void securitySensorAddedAndPaired() throws Exception {
        String mac = "a0-11-22-33-44-55-99-01";
        Intent scanned = new Intent(app, AddSafeDeviceActivity.class).putExtra("deviceType", "PIR_SENSOR")
                .putExtra("barcode", "{\"org\":\"ismart\",\"tp\":\"PIR_SENSOR\",\"ad\":\"" + mac + "\",\"ver\":\"1\"}");
        AddSafeDeviceActivity add = start(AddSafeDeviceActivity.class, scanned);
        type(add, R.id.device_name_edit, "Hall motion");
        add.findViewById(R.id.editBtn).performClick();
        waitFor(() -> add.isFinishing());
        Intent next = started(add);
        assertEquals(MatchSafetyDeviceActivity.class.getName(), className(next));

        final MatchSafetyDeviceActivity match = start(MatchSafetyDeviceActivity.class, next);
        match.findViewById(R.id.match_btn).performClick();
        final TextView tip = (TextView) match.findViewById(R.id.match_tip);
        waitFor(() -> tip.getText().toString().equals(app.getString(R.string.zq_match_ok)));
        Device sensor = RoomManager.getInstance(app).searchDevice(mac);
        assertEquals("PIR_SENSOR", sensor.getRctype());
        assertEquals(hall.getBoxId(), RoomManager.getInstance(app).searchGatewayByDeviceId(sensor.getId()).getId());
    }

    /** 20: a TV is added to a room that has an IR box; it gets a generated address. */
    @Test
    public void irApplianceAdded() throws Exception {
        Device irBox = new Device("IR", 0, 0, "a0-11-22-33-44-55-aa-01");
        irBox.setRctype("IR_BOX");
        addDevice(irBox);
        final AddIRDeviceActivity add = start(AddIRDeviceActivity.class,
                new Intent(app, AddIRDeviceActivity.class).putExtra("irdevicetype", "TV"));
        type(add, R.id.device_name_edit, "Living TV");
        add.findViewById(R.id.editBtn).performClick();
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), className(started(add)));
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
        waitFor(() -> channels.getChildCount() > 0);
        ((TextView) wizard.findViewById(R.id.tv_gate_name)).setText("Main");
        wizard.findViewById(R.id.bt_save).performClick();
        waitFor(() -> shadowOf(wizard).peekNextStartedActivity() != null);

        Device saved = RoomManager.getInstance(app).searchDevice(mac);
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
        manage.findViewById(R.id.editBtn).performClick();
        ListView list = (ListView) manage.findViewById(R.id.device_list);
        shadowOf(list).populateItems();
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString().equals("Switch")) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.device_edit).performClick();

        final EditDeviceActivity edit = start(EditDeviceActivity.class, started(manage));
        type(edit, R.id.device_name_2, "Porch");
        type(edit, R.id.device_name_1, "Hall light");
        edit.findViewById(R.id.editBtn).performClick();
        waitFor(() -> edit.isFinishing());
        assertEquals("Hall light&&Porch", RoomManager.getInstance(app).searchDevice(sw.getAddr()).getName());
    }

    /** 22: a device keeps its own name when only its alias changes; the name check skips it. */
    @Test
    public void renameKeepingOwnNameSavesAlias() throws Exception {
        Device lamp = new Device("Lamp", 29, 1, "a0-11-22-33-44-55-cc-02");
        lamp.setRctype("LIGHT");
        lamp = addDevice(lamp);
        final EditDeviceActivity edit = start(EditDeviceActivity.class, new Intent(app, EditDeviceActivity.class).putExtra("DeviceData", lamp));
        type(edit, R.id.device_alias_name1, "Reading");
        edit.findViewById(R.id.editBtn).performClick();
        waitFor(() -> edit.isFinishing());
        assertEquals("Reading", RoomManager.getInstance(app).searchDevice(lamp.getAddr()).getDevAlias());
    }

    /** 22: Settings › delete bad data removes devices without a room, and keeps gateways. */
    @Test
    public void badDataRowRemovesDevicesWithoutRoom() throws Exception {
        Device orphan = new Device("Lost", 0x1E, 1, "a0-11-22-33-44-55-dd-01");
        orphan.setRctype("LIGHT");
        AtomicReference<Device> r = new AtomicReference<>();
        RoomManager.getInstance(app).addGateway(orphan, into(r));
        await(r);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            home.get().findViewById(R.id.delErrData_layout).performClick();
            waitFor(() -> RoomManager.getInstance(app).searchDevice(orphan.getAddr()) == null);
            assertNotNull(RoomManager.getInstance(app).searchDevice(GatewayJobsTest.GW));
        } finally {
            home.pause().stop().destroy();
        }
    }
}
