/*
 * Opens many screens in Robolectric the way their starters launch them, and checks that adding a
 * scanned product stores it in the current room. setUp nulls the manager singletons, points cloud
 * calls at a closed local port, saves a room through RoomManager and makes it current, then builds
 * a plain host activity. Starters run against that host; next() takes the intent it recorded, and
 * open() checks the intent's target class before building that screen from the intent. device()
 * makes an intent carrying a Device in the current room. A screen that throws while being set up
 * fails the test.
 */
package com.evsabex.ismartandroid2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.manager.SceneManagerImp;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.sdk.db.DbLibHelper;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.scene.SceneJobsTest;
import com.evsabex.ismartandroid2.UserTaps;
import com.evsabex.ismartandroid2.VersionHelper;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.BlueVoiceConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.CameraFullScreenActivity;
import com.evsabex.ismartandroid2.ui.activity.SmartNBLockActivity;
import com.evsabex.ismartandroid2.ui.activity.SmartWallSwitchConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.SpaceImageDetailActivity;
import com.evsabex.ismartandroid2.ui.activity.VoiceActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellRobootIDActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellVisitorInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.ir.TVDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;
import com.evsabex.ismartandroid2.ui.activity.touchswitch.TouchSwitchSelectActivity;
import com.evsabex.ismartandroid2.ui.fragment.AddDeviceFragment;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.DeviceManageActivity;
import com.evsabex.ismartandroid2.ui.settings.UserSettingActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each of these screens opens the way its starter opens it, and the add-a-product job
 * stores the scanned device.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static {
        // Gateway commands sent while a screen opens go to this machine.
        System.setProperty("ismart.gateway.host", "127.0.0.1");
    }

    private iSmartApplication app;
    private Activity host;

    /**
     * Runs before each test; any listed class without a static mInstance field makes every test
     * fail here.
     */
    @Before
    public void setUp() throws Exception {
        // The data singletons keep the database of an earlier test; start them afresh.
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, SceneManager.class,
                SceneManagerImp.class, DbLibHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = (iSmartApplication) RuntimeEnvironment.getApplication();
        // Cloud calls made while a screen opens go to a closed port on this machine.
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:9").commit();
        VersionHelper.setUp(app);
        Room room = new Room();
        room.setName("Hall");
        room.setImg("zq_house_setting_skin0");
        // The lambda starts addRoom with the handler await supplies, so the room is stored before
        // it is made current.
        SceneJobsTest.await((DataModifyHandler<Room> h) -> RoomManager.getInstance(app).addRoom(room, h));
        // Set before any screen opens; device() reads this room's id.
        app.setCurrentRoom(room);
        // A bare Activity whose shadow records what starters launch, without running those
        // screens.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes one recorded intent per call, failing when the starter launched nothing.
     */
    private Intent next() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * The class check comes first, so a starter that picks the wrong screen fails here before that
     * screen is built.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Address is "00-" plus the type, for example type 112 gives "00-112"; the room id comes from
     * the current room set in setUp.
     */
    private Intent device(String name, int type, int ver) {
        Device d = new Device(name, type, ver, "00-" + type);
        d.setRoomId(app.getCurrentRoom().getId());
        Intent intent = new Intent();
        intent.putExtra("deviceinfo", d);
        intent.putExtra("gateway", "0000000000000001");
        return intent;
    }

    @Test
    public void screensOpenFromTheirStarters() {
        ActivityManager.gotoActivity(host, "TV", device("tv", 61728, 0));
        open(TVDeviceActivity.class, next());
        ActivityManager.gotoActivity(host, "NB_AGREEMENT_SMART_LOCK", device("lock", 112, 48));
        open(SmartNBLockActivity.class, next());
        ActivityManager.gotoActivity(host, ActivityManager.ACTIVITY_VOICE, null);
        open(VoiceActivity.class, next());
        Scene movie = new Scene();
        movie.setName("Movie");
        Intent scene = new Intent();
        scene.putExtra("scene", movie);
        ActivityManager.gotoActivity(host, ActivityManager.ACTIVITY_SCENE_DETAIL, scene);
        open(PerformSceneActivity.class, next());
        // A static starter on the screen itself, not ActivityManager.
        DoorBellRobootIDActivity.actionStart(host, "0102030405060708", 1000);
        open(DoorBellRobootIDActivity.class, next());

        Bundle mac = new Bundle();
        mac.putString("mac", "0102030405060708");
        // These screens have no starter call here; each is built directly with the given extras
        // and passes if setup runs through.
        Robolectric.buildActivity(DoorBellVisitorInfoActivity.class, new Intent().putExtras(mac)).setup();
        Robolectric.buildActivity(DeviceManageActivity.class).setup();
        Robolectric.buildActivity(UserSettingActivity.class).setup();
        Robolectric.buildActivity(TouchSwitchSelectActivity.class, new Intent().putExtras(new Bundle())).setup();
        Robolectric.buildActivity(SpaceImageDetailActivity.class, new Intent().putExtra("uri", "file:///none.jpg")).setup();
        Robolectric.buildActivity(CameraFullScreenActivity.class,
                new Intent().putExtra("DID", "D").putExtra("username", "admin").putExtra("password", "")).setup();
        // AddActionActivity's first page, the device page, hosted alone.
        FragmentActivity pages = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddDeviceFragment devicePage = new AddDeviceFragment();
        // The scene is set before the fragment is added, so it is there when the view is created.
        devicePage.setScene(movie, "Movie");
        // commitNow creates the view synchronously, so the assertion below can check it at once.
        pages.getSupportFragmentManager().beginTransaction().add(android.R.id.content, devicePage).commitNow();
        assertNotNull(devicePage.getView());
        BlueVoiceConfigActivity blue = Robolectric.buildActivity(BlueVoiceConfigActivity.class,
                new Intent().putExtra("name", "jzs").putExtra("mac", "00:11:22:33:44:55")).setup().get();
        // Goes through the window as a touch, for a control that handles the touch itself.
        UserTaps.touch(blue.findViewById(R.id.radio_update));

        AddDeviceActivity hub = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // A QR JSON whose tp names the product; the hub then records the screen it starts for that
        // product.
        AddDeviceActivity.explainQRCode(app, hub, "{\"org\":\"ismart\",\"tp\":\"SmartWallSwitch2\",\"ad\":\"0a0b\",\"ver\":\"1\"}", null);
        Robolectric.buildActivity(SmartWallSwitchConfigActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
    }

    @Test
    public void scannedProductIsStoredInTheRoom() throws Exception {
        AddDeviceActivity hub = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // An OUTLET code, with address 0c0d, leads to the add-product screen checked below.
        AddDeviceActivity.explainQRCode(app, hub, "{\"org\":\"ismart\",\"tp\":\"OUTLET\",\"ad\":\"0c0d\",\"ver\":\"1\"}", null);
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(AddProductDeviceActivity.class.getName(), intent.getComponent().getClassName());
        AddProductDeviceActivity add = Robolectric.buildActivity(AddProductDeviceActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.device_name_edit)).setText("plug");
        UserTaps.tap(add, R.id.editBtn);
        // Up to 50 rounds of 20 ms, about 1 second, waiting for the screen to finish; nothing
        // fails here, so a save that never ends shows up in the lookup below.
        for (int i = 0; i < 50 && !add.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Looked up by the ad field of the scanned code; the stored name and room must match what
        // the screen was given.
        Device stored = RoomManager.getInstance(app).searchDevice("0c0d");
        assertEquals("plug", stored.getName());
        assertEquals(app.getCurrentRoom().getId(), stored.getRoomId());
    }
}
