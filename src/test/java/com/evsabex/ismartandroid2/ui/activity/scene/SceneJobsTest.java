/*
 * Drives the Scene tab and its screens against StandInCloudServer and StandInGateway. Each test
 * resets the singleton managers and starts a new cloud server, and the app's domain is pointed at
 * it. Rooms, devices and scenes are then built through the data layer with await. Screens are
 * driven with taps and raw touch events, and each test waits until the database, the screen or the
 * gateway shows the effect. Replies are posted to the main looper, so every wait idles it between
 * polls. The static helpers take the Context as an argument and hold no test state.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evsabex.ismartandroid2.GatewayJobsTest;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.UserTaps;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;
import com.evsabex.ismartandroid2.VersionHelper;
import com.evsabex.ismartandroid2.ui.activity.NFCActivity;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.manager.SceneManagerImp;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.sdk.scene.ActionData;
import com.ixdelor.sdk.db.DbLibHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.StandInCloudServer;
import standin.gateway.StandInGateway;

/** The Scene tab, running a scene, adding its actions. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {
    private Context app;
    /**
     * A new server is started by every setUp and stopped by every tearDown, so no test sees the
     * previous test's cloud data.
     */
    private StandInCloudServer cloud;

    @BeforeClass
    public static void gatewayOnThisMachine() {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
    }

    @Before
    public void setUp() throws Exception {
        // Nulling each class's static mInstance field makes the next getInstance build a new
        // manager over a new database. Each listed class must declare a field of that exact name,
        // or getDeclaredField throws.
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, SceneManager.class,
                SceneManagerImp.class, DbLibHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        cloud = StandInCloudServer.start(0);
        // The server's real port is read back with getPort and written before VersionHelper.setUp
        // runs; commit writes the preference synchronously.
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + cloud.getPort()).commit();
        VersionHelper.setUp(app);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 600 times, 50 ms apart, about 30 s plus idle time. The final assertTrue
        // calls the condition once more, so one that is never met fails the test instead of
        // hanging.
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    public static <T> T await(java.util.function.Consumer<DataModifyHandler<T>> call) throws Exception {
        final java.util.concurrent.atomic.AtomicReference<T> ref = new java.util.concurrent.atomic.AtomicReference<T>();
        // The exception argument is ignored. A call that only ever reports a null result keeps
        // waitFor polling until its limit and then fails.
        call.accept((result, e) -> ref.set(result));
        waitFor(() -> ref.get() != null);
        return ref.get();
    }

    /** The stand-in gateway; its fixed ports may be held a while by another test run on this machine. */
    public static StandInGateway standInGateway(int httpPort) throws Exception {
        // Only a BindException is retried, 500 ms apart. On the 121st failure (i == 120), after
        // about a minute, it is rethrown; any other exception from the constructor propagates at
        // once.
        for (int i = 0; ; i++) {
            try {
                return new StandInGateway(StandInGateway.DEFAULT_MAC, httpPort);
            } catch (java.net.BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** A room whose gateway is the stand-in (LAN-online at 127.0.0.1:3000), holding a lamp. */
    public static Device lampBehindStandInGateway(Context app) throws Exception {
        return deviceBehindStandInGateway(app, "Lamp", 65, 16, "a0-11-22-33-44-55-77-03", "LIGHT");
    }

    public static Device deviceBehindStandInGateway(Context app, String name, int type, int ver, String mac, String rctype) throws Exception {
        Room room = new Room();
        room.setName("Hall");
        room.setImg("zq_house_setting_skin0");
        // Each await returns only once its save has reported back, so the ids that
        // bindDeviceToGateway reads are read after both saves have finished.
        await((DataModifyHandler<Room> h) -> RoomManager.getInstance(app).addRoom(room, h));
        Device gw = new Device("Gateway", 0, 0, StandInGateway.DEFAULT_MAC.toUpperCase());
        gw.setRctype("GATEWAY");
        await((DataModifyHandler<Device> h) -> room.addDevice(app, gw, h));
        Device device = new Device(name, type, ver, mac);
        device.setRctype(rctype);
        await((DataModifyHandler<Device> h) -> room.addDevice(app, device, h));
        await((DataModifyHandler<Device> h) -> RoomManagerImp.getInstance(app).bindDeviceToGateway(gw.getId(), device.getId(), h));
        GatewayStatus status = new GatewayStatus(gw.getAddr(), GatewayStatus.LAN);
        status.setLocalIP("127.0.0.1");
        status.setLocalPort(3000);
        status.setControlSrvIpaddr("127.0.0.1"); // as the cloud names it for remote sends
        status.setControlSrvPort(4002);
        // NetworkServiceConnector is a single instance across tests, so the old entry for this
        // address is removed before the new status is added.
        NetworkServiceConnector.getInstance().deleteGateway(gw.getAddr()); // a previous test's status
        NetworkServiceConnector.getInstance().addGateway(status);
        return device;
    }

    /** A scene whose one action turns the lamp holder on. */
    public static Scene sceneTurningOn(Context app, Device lamp, String name) throws Exception {
        Scene scene = new Scene();
        scene.setName(name);
        scene.setIcon("zq_scene_icon1");
        // addScene reports the scene list rather than the new scene, so await waits for a non-null
        // list.
        await((DataModifyHandler<List<Scene>> h) -> SceneManager.getInstance(app).addScene(scene, h));
        SceneAction on = new SceneAction();
        on.setActionId(13); // lamp holder "open" in the seeded action table
        on.setActionName("open");
        on.setCmd(1);
        on.setDevId(lamp.getId());
        on.setDevMac(lamp.getAddr());
        // Type 65 and version 16 are fixed here and are not read from the device passed in. They
        // match the lamp made by lampBehindStandInGateway.
        on.setDevType(65);
        on.setDevVer(16);
        on.setData("0");
        await((DataModifyHandler<SceneAction> h) -> scene.addAction(app, on, h));
        return scene;
    }

    private List<Scene> scenes() {
        return SceneManager.getInstance(app).getScenes();
    }

    private SceneFragment tab() {
        // A bare FragmentActivity hosts the tab, and commitNow attaches it synchronously so
        // getView is non-null on return. The idle then runs whatever the fragment posted.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SceneFragment tab = SceneFragment.instantiation(1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /** The laid-out row of the scene tab that shows this name. */
    private static View row(ListView list, String name) {
        // Only rows that have been laid out are children of the list, so a scene scrolled out of
        // view is not found and the AssertionError is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.scene_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void sceneCreatedOnTheTabOpenedAndDeletedThroughTheCloud() throws Exception {
        SceneFragment tab = tab();
        UserTaps.tap(tab.getView().findViewById(R.id.editBtn));
        Intent create = shadowOf(tab.getActivity()).getNextStartedActivity();
        EditSceneActivity edit = Robolectric.buildActivity(EditSceneActivity.class, create).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.scene_name_edit)).setText("Movie");
        GridView covers = (GridView) edit.findViewById(R.id.gridview);
        UserTaps.tapRow(covers, 2);
        UserTaps.tap(edit, R.id.saveBtn);
        waitFor(() -> edit.isFinishing());
        // Result code 1 from the editor, and the new scene at the end of the manager's list, show
        // that the save went through.
        assertEquals(1, shadowOf(edit).getResultCode());
        assertEquals("Movie", scenes().get(scenes().size() - 1).getName());
        int before = scenes().size();

        // The creation result is handed back to the tab before the list is searched, and the
        // search finds the "Movie" row there.
        shadowOf(tab.getActivity()).receiveResult(create, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) tab.getView().findViewById(R.id.views);
        UserTaps.tap(row(list, "Movie").findViewById(R.id.ll_content));
        assertEquals(PerformSceneActivity.class.getName(),
                shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // Deleting goes through a confirmation dialog. The count taken before is compared after
        // the OK tap, because the removal completes asynchronously.
        UserTaps.tap(row(list, "Movie").findViewById(R.id.del_btn));
        shadowOf(Looper.getMainLooper()).idle();
        UserTaps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.widgets_dialog_ok));
        waitFor(() -> scenes().size() == before - 1);
    }

    @Test
    public void sceneDraggedByItsHandleToAnotherPlace() throws Exception {
        for (String name : new String[]{"One", "Two", "Three"}) {
            Scene scene = new Scene();
            scene.setName(name);
            scene.setIcon("zq_scene_icon1");
            await((DataModifyHandler<List<Scene>> h) -> SceneManager.getInstance(app).addScene(scene, h));
        }
        DragSortListView list = (DragSortListView) tab().getView().findViewById(R.id.views);
        int first = list.indexOfChild(row(list, "One"));
        View handle = row(list, "One").findViewById(R.id.hsv);
        int height = handle.getHeight();
        // The touch lands at three quarters of the list width, on the handle's vertical middle in
        // the first row.
        float x = list.getWidth() * 3 / 4f; // the handle's right half
        float y = row(list, "One").getTop() + height / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 2/5 of the handle height each. With a height of 100 they reach y+40,
            // y+80 and so on up to y+200, two rows down, where the finger is lifted.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x, y + 2 * height * i / 5f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y + 2 * height, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Dropping "One" two rows down from its first index leaves the order Two, Three, One from
        // that index.
        waitFor(() -> "Three".equals(scenes().get(first + 1).getName()) && "One".equals(scenes().get(first + 2).getName()));
        assertEquals("Two", scenes().get(first).getName());
    }

    @Test
    public void sceneRunsItsLampActionAtTheGateway() throws Exception {
        // try-with-resources closes the gateway and frees its fixed port for the next test.
        try (StandInGateway gateway = standInGateway(8182)) {
            Scene scene = sceneTurningOn(app, lampBehindStandInGateway(app), "Evening");
            PerformSceneActivity perform = Robolectric.buildActivity(PerformSceneActivity.class,
                    new Intent().putExtra("scene", scene)).setup().get();
            ListView actions = (ListView) perform.findViewById(R.id.action_list);
            // The wait ends only when the list holds exactly one action and that action's send
            // state is success.
            waitFor(() -> actions.getAdapter().getCount() == 1 && ((PerformSceneActivity.ActionView) actions.getAdapter()
                    .getItem(0)).status.getSendState() == ActionData.STATUS_SUCCESS);
        }
    }

    @Test
    public void actionAddedFromTheSceneScreen() throws Exception {
        Device lamp = lampBehindStandInGateway(app);
        Scene scene = new Scene();
        scene.setName("Morning");
        scene.setIcon("zq_scene_icon1");
        await((DataModifyHandler<List<Scene>> h) -> SceneManager.getInstance(app).addScene(scene, h));
        PerformSceneActivity perform = Robolectric.buildActivity(PerformSceneActivity.class,
                new Intent().putExtra("scene", scene)).setup().get();
        UserTaps.tap(perform, R.id.addActionBtn);
        Intent next = shadowOf(perform).getNextStartedActivity();
        AddActionActivity add = Robolectric.buildActivity(AddActionActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = (ListView) add.findViewById(R.id.device_list);
        int row = 0;
        // The loop stops only at the row whose device id equals the lamp's id.
        while (((Device) devices.getAdapter().getItem(row)).getId() != lamp.getId()) {
            row++;
        }
        UserTaps.tapRow(devices, row);
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The first entry of the action dialog is picked, and the saved action is checked for the
        // lamp's id and command 1.
        UserTaps.tapRow(pick.getListView(), 0);
        waitFor(() -> scene.getActions(app).size() == 1);
        SceneAction saved = scene.getActions(app).get(0);
        assertEquals(lamp.getId(), saved.getDevId());
        assertEquals(1, saved.getCmd());
    }

    @Test
    public void nfcTagRunsTheSceneNamedOnIt() throws Exception {
        try (StandInGateway gateway = standInGateway(8185)) {
            Device lamp = lampBehindStandInGateway(app);
            sceneTurningOn(app, lamp, "Leaving");
            // The NFC system feature and an enabled adapter are set on the shadows before
            // NFCActivity is built.
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
            // A MIME record of type text/plain with an empty id, whose payload is the scene's name
            // in UTF-8.
            NdefMessage tag = new NdefMessage(new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/plain".getBytes(), new byte[0],
                    "Leaving".getBytes("UTF-8")));
            // the system dispatches a text tag to the screen whose filter takes its type
            Intent dispatched = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
                    .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag});
            assertEquals(NFCActivity.class.getName(), app.getPackageManager().resolveActivity(dispatched, 0).activityInfo.name);
            NFCActivity nfc = Robolectric.buildActivity(NFCActivity.class, dispatched).setup().get();
            // NFCActivity finishes during setup. The gateway hearing the lamp's address shows that
            // the scene named on the tag was run.
            assertTrue(nfc.isFinishing());
            waitFor(() -> gateway.heard(lamp.getAddr()));
        }
    }
}
