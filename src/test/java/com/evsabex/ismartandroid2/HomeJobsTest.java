/*
 * Drives the Home tab and the add-device screens end to end under Robolectric, against one local
 * gateway shared by the whole class. The gateway starts once before all tests and closes after
 * them. Before each test there is a fresh install with one room, Hall, whose gateway is on the LAN
 * and which is the current room. Tests build screens in the order a user reaches them, type and
 * tap through UserTaps, and build each next screen from the intent the last one started. waitFor
 * moves the main looper and real time forward together, so both gateway replies and posted UI work
 * get to run.
 */
package com.evsabex.ismartandroid2;

import static com.evsabex.ismartandroid2.GatewayJobsTest.addGateway;
import static com.evsabex.ismartandroid2.GatewayJobsTest.addRoom;
import static com.evsabex.ismartandroid2.GatewayJobsTest.await;
import static com.evsabex.ismartandroid2.GatewayJobsTest.gatewayOnLan;
import static com.evsabex.ismartandroid2.GatewayJobsTest.into;
import static com.evsabex.ismartandroid2.GatewayJobsTest.started;
import static com.evsabex.ismartandroid2.ui.activity.DeviceControlJobsTest.drawnFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.AddSafeDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.activity.SafeDeviceSelectActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAllDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.TVDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.room.AddHouseActivity;
import com.evsabex.ismartandroid2.ui.activity.room.CutPicActivity;
import com.evsabex.ismartandroid2.ui.activity.room.LivingRoomFragment;
import com.evsabex.ismartandroid2.ui.activity.room.LivingRoomImageResetActivity;
import com.evsabex.ismartandroid2.ui.activity.room.RoomSettingActivity;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.AddIRDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import standin.gateway.StandInGateway;

/** The Home tab: room tiles, their states and taps; devices found by category. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class HomeJobsTest {
    /**
     * Address of the two-channel wall switch; the gateway records the last function it received
     * under this address, which the toggle test polls.
     */
    private static final String SWITCH = "a0-11-22-33-44-55-88-01";
    /**
     * Static because it is started once in startGateway and closed once in stopGateway; every test
     * in the class talks to the same instance.
     */
    private static StandInGateway gateway;
    /**
     * Replaced before every test by a fresh install, so no rooms, devices or preferences carry
     * over between tests.
     */
    private Application app;
    private Room hall;

    @BeforeClass
    public static void startGateway() throws Exception {
        // Set before the gateway starts and before any app code runs, so the app's gateway traffic
        // goes to this machine.
        System.setProperty("ismart.gateway.host", "127.0.0.1");
        gateway = GatewayJobsTest.startGateway();
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.close();
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts from a new install, so device, room and preference state from earlier
        // tests is gone.
        app = GatewayJobsTest.freshInstall();
        // Points PublishHelper's domain at port 1 on this machine rather than an outside host.
        PublishHelper.setCustomDomain("127.0.0.1:1");
        // The room needs a gateway id, so the gateway is added first and its id is passed to the
        // room.
        hall = addRoom(app, "Hall", addGateway(app).getId());
        // Marks the gateway as reachable on the LAN, so its devices' tiles can ask it for their
        // states.
        gatewayOnLan();
        ((iSmartApplication) app).setCurrentRoom(hall);
        // Written with commit so the FIRST flag is already false in CONFIG when the first screen
        // is built.
        app.getSharedPreferences("CONFIG", 0).edit().putBoolean("FIRST", false).commit();
    }

    /** Runs the main looper, frames included, until the condition holds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives up after 200 rounds. Each round advances the looper's clock by 20 ms and sleeps 30
        // ms of real time, so one wait lasts at most about 10 s of wall time.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep lets the gateway's and the app's worker threads make progress,
            // because idling the looper only runs main-thread work.
            Thread.sleep(30);
        }
        // Checked once more after the loop, so a condition that never came true fails the test
        // here rather than in a later step.
        assertTrue(done.call());
    }

    private Device add(Device device, boolean visible) throws Exception {
        // The device stores visibility as an int: true becomes 1 and false becomes 0.
        device.setVisible(visible ? 1 : 0);
        AtomicReference<Device> r = new AtomicReference<>();
        // addDevice reports the saved device through a callback; into(r) stores it in r, and
        // await(r) returns it once it has arrived.
        hall.addDevice(app, device, into(r));
        return await(r);
    }

    private static ListView grid(ActivityController<MainActivity> home) {
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.pager);
        // Takes the pager child at the current page index and finds the room's device list inside
        // it.
        return (ListView) pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.room_device_list);
    }

    /** The tile at index i (three to a row under the header), as laid out on the screen. */
    private static StatusButton tile(ListView grid, int i) {
        // Row 0 of the list is the header, so tile i sits in row 1 + i / 3 at slot i % 3. For
        // example, i = 4 gives row 2 and item2.
        return (StatusButton) grid.getChildAt(1 + i / 3).findViewById(new int[]{R.id.item1, R.id.item2, R.id.item3}[i % 3]);
    }

    private static void type(Activity a, int id, String text) {
        EditText edit = (EditText) a.findViewById(id);
        edit.setText(text);
        edit.requestFocus();
        // Sets the focus on the shadow as well, so code that reads the activity's current focus
        // finds this field.
        shadowOf(a).setCurrentFocus(edit);
    }

    /** Saves a device through the add screen of a scanned product. */
    private void addProduct(String type, String addr, String name) throws Exception {
        // The barcode is the JSON a scan would yield, with the product type under "tp" and the
        // address under "ad". For example, "IRMOTE" gives {"tp":"IRMOTE","ad":"a0-..."}.
        Intent intent = new Intent(app, AddProductDeviceActivity.class)
                .putExtra("barcode", "{\"tp\":\"" + type + "\",\"ad\":\"" + addr + "\"}");
        final AddProductDeviceActivity add = Robolectric.buildActivity(AddProductDeviceActivity.class, intent).setup().get();
        type(add, R.id.device_name_edit, name);
        UserTaps.tap(add, R.id.editBtn);
        // The screen finishes only after the save has gone through, so the device exists once the
        // wait ends.
        waitFor(() -> add.isFinishing());
    }

    @Test
    public void wallSwitchChannelTilesFollowTheGatewayAndToggleThere() throws Exception {
        // The wall switch fills tiles 0 and 1, one per channel, and the outlet added below fills
        // tile 2.
        Device wall = new Device("Left&&Right", DeviceType.getDeviceType("WallSwitch2"), 0, SWITCH);
        wall.setRctype("WallSwitch2");
        add(wall, true);
        // an outlet behind a gateway that is not on the network
        Device other = new Device("Box 2", 0, 0, "A0-11-22-33-44-55-66-02");
        other.setRctype("GATEWAY");
        AtomicReference<Device> saved = new AtomicReference<>();
        // A second gateway, saved but never reported as on the LAN, unlike the one added in setUp.
        RoomManager.getInstance(app).addGateway(other, into(saved));
        await(saved);
        Device outlet = new Device("Kettle", 65, 0, "a0-11-22-33-44-55-88-02");
        outlet.setRctype("OUTLET");
        add(outlet, true);
        // Cleared because it still holds the second gateway; await must now see only the result of
        // the bind.
        saved.set(null);
        outlet.bindToGateway(app, other.getId(), into(saved));
        await(saved);

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView grid = grid(home);
        // The outlet tile, behind the offline gateway, is the one that shows the left icon. Tile
        // 0, behind the LAN gateway, must first finish loading its state.
        waitFor(() -> !tile(grid, 0).isLoading() && tile(grid, 2).isLeftIconShow());
        assertFalse(tile(grid, 1).isHightLight());
        assertFalse(tile(grid, 0).isLeftIconShow());

        // the second channel on: the switch keeps it, and the home shown again reads it on, the first off
        UserTaps.tap(tile(grid, 1));
        // Each tap is followed by a wait for the gateway to record the new function, so the taps
        // reach the switch in order.
        waitFor(() -> gateway.lastFunc(SWITCH) == 3);
        // Leaving and re-showing the home makes the tiles query the switch again instead of
        // keeping their earlier state.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the tiles asked again, loading
        // Without the idle just above, this could pass at once on the tile's old, non-loading
        // state before the new query starts.
        waitFor(() -> !tile(grid, 1).isLoading());
        assertTrue(tile(grid, 1).isHightLight());
        assertFalse(tile(grid, 0).isHightLight());
        UserTaps.tap(tile(grid, 0));
        // Tile 0 is tapped while channel 2 is on, and tile 1 is tapped afterwards; the gateway
        // sees a different function each time (1, then 4), so each channel toggles on its own.
        waitFor(() -> gateway.lastFunc(SWITCH) == 1);
        UserTaps.tap(tile(grid, 1));
        waitFor(() -> gateway.lastFunc(SWITCH) == 4);
    }

    @Test
    public void roomAddedWithTheHomeUpGetsItsPage() throws Exception {
        // The home is already up when the room is added, which is why it has to be re-shown before
        // the new page appears.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        final AddHouseActivity add = Robolectric.buildActivity(AddHouseActivity.class,
                new Intent(app, AddHouseActivity.class)).setup().get();
        type(add, R.id.house_name_edit, "Study");
        // Installs the camera and album handlers before the save, and checks that both picture
        // buttons work on the add-room screen.
        assertPictureFromCameraOrAlbum(add);
        UserTaps.tap(add, R.id.save_Btn);
        waitFor(() -> add.isFinishing());

        home.pause().resume();
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.pager);
        // Two pages: Hall from setUp and the new room, Study.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Study", pager.getAdapter().getPageTitle(1).toString());

        // the room's picture on the home is changed the same way
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // what the home started as it came up
        }
        // The queue of started intents was drained just above, so the next intent read is the one
        // this tap starts.
        UserTaps.tap(grid(home).findViewById(R.id.room_top_pic));
        Intent reset = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LivingRoomImageResetActivity.class.getName(), reset.getComponent().getClassName());
        LivingRoomImageResetActivity picture = Robolectric.buildActivity(LivingRoomImageResetActivity.class, reset).setup().get();
        assertPictureFromCameraOrAlbum(picture);

        // a small picture (80 x 60) picked, cut on the crop screen, is the room's picture
        UserTaps.tap(picture, R.id.img_photo);
        // Kept so the picked file can be delivered as the result of this exact request.
        Intent album = shadowOf(picture).getNextStartedActivity();
        File small = new File(app.getCacheDir(), "small.png");
        // A blank 80 x 60 PNG written to the cache directory; the app reads it back through a file
        // Uri.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", small);
        shadowOf(picture).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(small)));
        // Receiving the picked picture makes the screen start the crop screen, and that intent is
        // built into CutPicActivity.
        Intent crop = shadowOf(picture).getNextStartedActivity();
        CutPicActivity cut = Robolectric.buildActivity(CutPicActivity.class, crop).setup().get();
        drawnFrame(cut); // the crop box is measured on the first frame drawn
        UserTaps.tap(cut, R.id.btn_done);
        // The crop screen's result code is passed back as the result of the crop request, with no
        // data, which completes the picture screen.
        shadowOf(picture).receiveResult(crop, shadowOf(cut).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(picture).getResultCode());
        // The room's picture path is looked up through the CONFIG preferences. The file must exist
        // and not be empty.
        String cutPath = LivingRoomFragment.getRoomBgPath(hall, app.getSharedPreferences("CONFIG", 0));
        assertTrue(cutPath != null && new File(cutPath).length() > 0);

        // House settings › the room, renamed without a new picture: it keeps its picture
        RoomSettingActivity rooms = Robolectric.buildActivity(RoomSettingActivity.class).setup().get();
        // The first room row on the settings screen is Hall; touching it starts the edit screen.
        UserTaps.touch(((ViewGroup) rooms.findViewById(R.id.views)).getChildAt(0));
        final AddHouseActivity edit = Robolectric.buildActivity(AddHouseActivity.class, started(rooms)).setup().get();
        type(edit, R.id.house_name_edit, "Lobby");
        UserTaps.tap(edit, R.id.save_Btn);
        waitFor(() -> edit.isFinishing());
        // Read back through the manager rather than from hall, so the check sees the stored name.
        Room renamed = RoomManager.getInstance(app).getRoomById(hall.getId());
        assertEquals("Lobby", renamed.getName());
        String bg = LivingRoomFragment.getRoomBgPath(renamed, app.getSharedPreferences("CONFIG", 0));
        assertTrue(bg != null && new File(bg).length() > 0);
        // the home is single-task: it goes before the next test brings up its own
        home.pause().stop().destroy();
    }

    /** The phone's media store: the system has it scan the camera's output file as the camera starts. */
    public static class MediaStoreScan extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Answers any method call with the same bundle: a content Uri made of the external
            // images Uri with "1" appended, under EXTRA_STREAM.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            return scanned;
        }

        // nothing else is asked of it
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The camera and album pictures of a room picture screen ask for a photo taken or picked. */
    private static void assertPictureFromCameraOrAlbum(Activity screen) throws Exception {
        // Registered under the media store authority, so calls the system makes to the media store
        // while the camera starts reach MediaStoreScan.
        Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
        // the phone's camera and album apps, which take those asks
        ShadowPackageManager apps = shadowOf(screen.getPackageManager());
        ComponentName camera = new ComponentName("phone.camera", "phone.camera.Take");
        ComponentName album = new ComponentName("phone.album", "phone.album.Pick");
        // Implicit intents resolve only to activities the package manager knows, so one camera
        // activity and one album activity are registered first.
        apps.addActivityIfNotPresent(camera);
        apps.addActivityIfNotPresent(album);
        IntentFilter take = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT, "image/*");
        // CATEGORY_DEFAULT is needed, because startActivity matches implicit intents only against
        // filters that carry it.
        take.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        apps.addIntentFilterForActivity(camera, take);
        apps.addIntentFilterForActivity(album, pick);
        UserTaps.tap(screen, R.id.img_camera);
        // Each tap must start exactly the matching intent. Reading it here also removes it from
        // the queue of started intents.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).getNextStartedActivity().getAction());
        UserTaps.tap(screen, R.id.img_photo);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void addedLightsMakeAGroupAndTheIrBoxServesTheRemote() throws Exception {
        // The three products are saved in this order, which gives them tiles 0, 1 and 2. The TV
        // added next takes tile 3.
        addProduct("RGBLIGHT", "a0-11-22-33-44-55-88-11", "Color lamp");
        addProduct("2.4GDimmer5", "a0-11-22-33-44-55-88-12", "Strip");
        addProduct("IRMOTE", "a0-11-22-33-44-55-88-13", "IR box");

        // the TV is added only into a room with an IR box; its remote talks through the box
        AddIRDeviceActivity addTv = Robolectric.buildActivity(AddIRDeviceActivity.class,
                new Intent(app, AddIRDeviceActivity.class).putExtra("irdevicetype", "TV")).setup().get();
        type(addTv, R.id.device_name_edit, "Telly");
        UserTaps.tap(addTv, R.id.editBtn);
        // The TV screen does not finish on save here, so the test waits until the room holds one
        // TV device.
        waitFor(() -> hall.getDeviceByType(app, "TV").size() == 1);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ListView grid = grid(home);
        // tiles: lamp, strip, IR box (no screen: starts nothing), TV
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // the add screens' starts
        }
        UserTaps.tap(tile(grid, 2));
        // The IR box has no control screen, so tapping its tile starts nothing.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        UserTaps.tap(tile(grid, 3));
        Intent remote = started(home.get());
        assertEquals(TVDeviceActivity.class.getName(), remote.getComponent().getClassName());
        Robolectric.buildActivity(TVDeviceActivity.class, remote).setup();
        // Building the remote screen makes it talk to the IR box's address, so the wait ends once
        // the gateway has received something for that address.
        waitFor(() -> gateway.heard("a0-11-22-33-44-55-88-13"));

        // a group from the RGBYW page: the strip is there, the lamp on the RGB page
        Intent intent = new Intent(app, LightGroupEditActivity.class).putExtra("deviceName", "All")
                .putExtra("selectRooms", hall.getId());
        final LightGroupEditActivity edit = Robolectric.buildActivity(LightGroupEditActivity.class, intent).setup().get();
        // Idling attaches the pager's fragments, so the page looked up below has a view.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page as "android:switcher:<pager id>:<position>", so this
        // is page 0.
        ListView strips = (ListView) edit.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
        // Only the strip is listed on this page; the lamp belongs to the RGB page.
        assertEquals(1, strips.getAdapter().getCount());
        UserTaps.tapRow(strips, 0);
        UserTaps.tap(edit, R.id.editBtn);
        waitFor(() -> edit.isFinishing());
        // Saving the group stores it as a device of type RT_DIMMER5_GROUP whose members are read
        // by the group's id.
        Device group = hall.getDeviceByType(app, "RT_DIMMER5_GROUP").get(0);
        assertEquals("Strip", RoomManagerImp.getInstance(app).getDeviceGroup(group.getId()).get(0).getName());
        assertEquals("Color lamp", hall.getDeviceByType(app, "LIGHT").get(0).getName());
        // the home is single-task: it goes before the next test brings up its own
        home.pause().stop().destroy();
    }

    @Test
    public void doorSensorIsTheRoomsZoneTileAndListedOnTheSecurityScreen() throws Exception {
        // The type extra chooses the door category, and the barcode gives the magnet product type
        // and its address.
        Intent intent = new Intent(app, AddSafeDeviceActivity.class).putExtra("type", "DOOR")
                .putExtra("barcode", "{\"tp\":\"MAGNET\",\"ad\":\"a0-11-22-33-44-55-88-21\"}");
        AddSafeDeviceActivity add = Robolectric.buildActivity(AddSafeDeviceActivity.class, intent).setup().get();
        type(add, R.id.device_name_edit, "Front door");
        UserTaps.tap(add, R.id.editBtn);
        waitFor(() -> hall.getDeviceByType(app, "DOOR").size() == 1);

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The door sensor is the room's only device, so it has tile 0.
        UserTaps.tap(tile(grid(home), 0));
        Intent security = started(home.get());
        assertEquals(SecurityAllDeviceActivity.class.getName(), security.getComponent().getClassName());
        SecurityAllDeviceActivity screen = Robolectric.buildActivity(SecurityAllDeviceActivity.class, security).setup().get();
        // One entry: the door sensor just added.
        assertEquals(1, ((android.widget.GridView) screen.findViewById(200)).getAdapter().getCount());
        // the home is single-task: it goes before the next test brings up its own
        home.pause().stop().destroy();
    }

    @Test
    public void smokeSensorCellScansForASmokeSensor() throws Exception {
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, new Intent(app, AddDeviceActivity.class)).setup().get();
        // Starting from the generic add screen, the intent started by each tap is used to build
        // the next screen.
        UserTaps.tapRow(add.findViewById(R.id.gridView), 3); // security devices
        SafeDeviceSelectActivity select = Robolectric.buildActivity(SafeDeviceSelectActivity.class, started(add)).setup().get();
        UserTaps.tapRow(select.findViewById(R.id.gridView), 7); // smoke sensor
        Intent scan = started(select);
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        // The scanner learns which kind of device it is scanning for from the type extra.
        assertEquals("SMOKE_SENSOR", scan.getStringExtra("type"));
    }
}
