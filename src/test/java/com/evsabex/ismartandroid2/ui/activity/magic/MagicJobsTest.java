/*
 * Drives the app's automation ("Magic") screens under Robolectric and checks that each rule
 * reaches both the local database, read through MagicManager, and a cloud server running on this
 * machine, read through RemoteIFTTTConfigServer. setUp clears the manager singletons by
 * reflection, starts a fresh cloud on a free port, points the app's domain preference at it, and
 * registers and logs in the user "eve", so every later query runs in that session. The helpers
 * build the automations tab, go from a tab header through the AddMagicActivity sheet to a rule
 * editor, turn wheel popups, and read the toast a refused save shows. Each test fills an editor,
 * saves it, then polls for the asynchronous results with waitFor and await, which are shared with
 * SceneJobsTest.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evsabex.ismartandroid2.ui.activity.scene.SceneJobsTest.await;
import static com.evsabex.ismartandroid2.ui.activity.scene.SceneJobsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.GatewayJobsTest;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.UserTaps;
import com.evsabex.ismartandroid2.VersionHelper;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.manager.SceneManagerImp;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;
import com.ixdelor.ismartandroid2.model.ConstantHumidity;
import com.ixdelor.ismartandroid2.model.ConstantHumidityDevice;
import com.ixdelor.ismartandroid2.model.ConstantTemperature;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import android.telephony.TelephonyManager;
import android.location.LocationManager;

import com.evsabex.ismartandroid2.broadcastreceiver.ReminderBroadcastReceiver;
import com.evsabex.ismartandroid2.service.BackgroundService;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.ixdelor.ismartandroid2.model.Reminder;
import com.ixdelor.ismartandroid2.model.ReminderItem;
import com.evsabex.ismartandroid2.ui.activity.scene.SceneJobsTest;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.model.LocationSceneConfig;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.sdk.db.DbLibHelper;

import android.support.v4.app.FragmentActivity;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.ixdelor.ismartandroid2.model.SceneTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.cloud.StandInCloudServer;
import standin.gateway.StandInGateway;

/** The Magic tab and its rule screens, saved to SQLite and to the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class MagicJobsTest {
    /**
     * The application context, fetched again in each setUp.
     */
    private Context app;
    /**
     * The cloud server for the current test; ruleRefusedForNoLoginOpensLogin replaces it, so
     * tearDown always stops the latest one.
     */
    private StandInCloudServer cloud;

    /**
     * Runs once before any test, so any code that reads ismart.gateway.host during the tests sees
     * the loopback address.
     */
    @BeforeClass
    public static void gatewayOnThisMachine() {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
    }

    @Before
    public void setUp() throws Exception {
        // Each of these singletons keeps its instance in a static mInstance field; setting them to
        // null makes getInstance build new ones for this test's application, so objects from an
        // earlier test are not carried over; a class without that field makes getDeclaredField
        // throw and setUp fail.
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, SceneManager.class,
                SceneManagerImp.class, MagicManager.class, DbLibHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port; getPort returns the real one, which the next
        // line writes as the app's domain so its requests reach this server; commit writes
        // synchronously, so the value is stored before the following lines run.
        cloud = StandInCloudServer.start(0);
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + cloud.getPort()).commit();
        VersionHelper.setUp(app);
        // Registration and login each wait for their answer through call, so login starts only
        // after registration has been answered; a failed request returns the failure object rather
        // than throwing, so setUp does not stop on it.
        call(h -> RemoteUserService.RegisterUser("", 1, "eve@example.com", "eve", "pw", 0, h));
        call(h -> RemoteUserService.CheckLogin("eve", 1, "pw", "imei", 0, "eve@example.com", h));
        // The login name is also stored under CONFIG, next to the cloud session made by
        // CheckLogin.
        app.getSharedPreferences("CONFIG", 0).edit().putString("login_name", "eve").commit();
    }

    @After
    public void tearDown() {
        // Stops whichever server the cloud field holds at the end of the test, including one
        // started during the test.
        cloud.stop();
    }

    /** Runs one cloud request and returns its JSON answer. */
    static JSONObject call(Consumer<AsyncHttpResponseHandler> request) throws Exception {
        // The handler may be called on another thread; the AtomicReference makes the body visible
        // to the polling thread, and null means no answer has come yet, which is the condition
        // waitFor polls on.
        AtomicReference<String> body = new AtomicReference<String>();
        request.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                body.set(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failure is mapped to a fixed JSON object, so the caller always gets parseable
                // JSON and can test its failure key.
                body.set("{\"failure\":true}");
            }
        });
        waitFor(() -> body.get() != null);
        // Parses the stored body with fastjson; waitFor has already returned, so the body is set.
        return JSONObject.parseObject(body.get());
    }

    /** The rules of a type the cloud holds for these keys, as the app reads them back (timers: all of them). */
    static JSONArray cloudRules(int type, String... keys) throws Exception {
        // An empty key list is sent as null, which queries the type without key filters; the
        // answer's "value" array is taken.
        JSONArray value = call(h -> RemoteIFTTTConfigServer.getinstance().queryMagicList(0, "", "eve",
                keys.length == 0 ? null : keys, type, h)).getJSONArray("value");
        // Timer rules and empty answers are returned as they are; for other types the rules are
        // the "config" array of the first entry, so cloudRules(8, sensor) yields value[0].config
        // of the rules stored under that sensor.
        return type == MagicListFragment.TYPE_TIMER || value.isEmpty() ? value : value.getJSONObject(0).getJSONArray("config");
    }

    /**
     * Adds a room with a fixed image, then one device per rctype; each device's address ends in
     * the hex hash of its rctype, so two devices of the same rctype in one room share an address.
     */
    private Room addRoom(String name, String... rctypes) throws Exception {
        Room room = new Room();
        room.setName(name);
        room.setImg("zq_house_setting_skin0");
        // await blocks until the handler reports, so the room has its id before devices are added
        // to it.
        await((DataModifyHandler<Room> h) -> RoomManager.getInstance(app).addRoom(room, h));
        for (String rctype : rctypes) {
            Device d = new Device(rctype, 29, 1, "00:11:22:" + Integer.toHexString(rctype.hashCode()));
            d.setRctype(rctype);
            await((DataModifyHandler<Device> h) -> room.addDevice(app, d, h));
        }
        return room;
    }

    /**
     * Adds a scene with a fixed icon and waits until the manager has stored it, so scene.getId()
     * is usable afterwards.
     */
    private Scene addScene(String name) throws Exception {
        Scene scene = new Scene();
        scene.setName(name);
        scene.setIcon("zq_scene_icon1");
        await((DataModifyHandler<List<Scene>> h) -> SceneManager.getInstance(app).addScene(scene, h));
        return scene;
    }

    /** The automations tab, shown in a host screen. */
    private MagicListFragment tab() {
        // setup moves the host activity through its lifecycle; commitNow attaches the fragment
        // synchronously, and idling the main looper runs the work it posted while starting.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MagicListFragment tab = new MagicListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /** The tab's row of a rule of this kind, once the list shows it switched on (or off). */
    private static View row(MagicListFragment tab, Class<?> kind, boolean on) throws Exception {
        // The tab's private rule list is read by reflection; each row's ll_content tag is an index
        // into it, and a row matches when the index is in range, the rule at that index is of the
        // given kind, and its switch is in the requested state.
        List<?> rules = (List<?>) field(tab, "mMagicList");
        ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.magic_list)).getRefreshableView();
        View[] rows = new View[1];
        // ten loaders refill the list in turn; the row is taken once it shows the rule
        waitFor(() -> {
            // Reset on every poll so that a row matched on an earlier pass, since refilled, is not
            // returned; when several rows match, the last one wins.
            rows[0] = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                View content = list.getChildAt(i).findViewById(R.id.ll_content);
                if (content != null && content.getTag() != null && (Integer) content.getTag() < rules.size()
                        && kind.isInstance(rules.get((Integer) content.getTag()))
                        && ((Switch) list.getChildAt(i).findViewById(R.id.openBtn)).isChecked() == on) {
                    rows[0] = list.getChildAt(i);
                }
            }
            return rows[0] != null;
        });
        return rows[0];
    }

    /** Taps a kind on the tab's header, then the add button of its sheet; returns the editor. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T editor(int kind, int button) throws Exception {
        // The header view with id kind starts AddMagicActivity; that intent builds the sheet, the
        // button is tapped, and the activity it starts is loaded by its class name with the same
        // intent, so the cast to T holds only when the caller's type matches the screen, as
        // SceneTimerActivity does for magic_scene_timer.
        MagicListFragment tab = tab();
        UserTaps.tap(tab.getView().findViewById(kind));
        AddMagicActivity sheet = Robolectric.buildActivity(AddMagicActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UserTaps.tap(sheet, button);
        Intent next = shadowOf(sheet).getNextStartedActivity();
        T screen = Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The default is the sheet's first add button, btn_layout.
     */
    private <T extends Activity> T editor(int kind) throws Exception {
        return editor(kind, R.id.btn_layout);
    }

    /** Opens a wheel popup of the screen and saves its current choice. */
    private static void pick(Activity screen, int row) {
        // With item -1 the wheel keeps the position it opened at, so the saved value is the
        // screen's default choice.
        pick(screen, row, -1);
    }

    /** Taps a row, turns its wheel popup to the item (unless -1) and taps save. */
    private static void pick(Activity screen, int row, int item) {
        // The popup is read as the application's latest popup window, so the tapped row has to
        // open one; idling first lets it be shown.
        UserTaps.tap(screen, row);
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (item >= 0) {
            ((WheelView) popup.findViewById(R.id.wheel)).setCurrentItem(item);
        }
        UserTaps.tap(popup.findViewById(R.id.save_btn));
    }

    /** The toast shown after tapping the screen's save button. */
    private static String refusal(Activity screen) {
        // Taps save and idles the looper so that the toast of a refused save has been shown before
        // its text is read.
        UserTaps.tap(screen, R.id.editBtn);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sceneTimerSavedLocallyAndInTheCloud() throws Exception {
        Scene scene = addScene("Wake up");
        // The screen is reached through the tab header and its sheet, as a user would reach it.
        SceneTimerActivity timer = editor(R.id.magic_scene_timer);
        // Both time and scene keep their default wheel positions; the only scene stored is Wake
        // up, so that is the one picked.
        pick(timer, R.id.time_layout);
        pick(timer, R.id.scene_layout);
        UserTaps.tap(timer, R.id.editBtn);
        // The editor finishes only once saving is done, so the checks below run after both stores
        // have been written.
        waitFor(timer::isFinishing);
        assertEquals(MagicListFragment.RESULT_ADD, shadowOf(timer).getResultCode());
        List<SceneTimer> saved = await(MagicManager.getInstance(app)::getSceneTimerList);
        assertEquals(1, saved.size());
        assertEquals(scene.getId(), saved.get(0).getSceneId());
        // The cloud timer's id equals the local id, which shows the local record and the cloud
        // rule are the same rule.
        assertEquals(saved.get(0).getId(), cloudRules(4).getJSONObject(0).getIntValue("id"));
    }

    @Test
    public void magicListSwitchesAndDeletesARuleAndOpensItsEditor() throws Exception {
        Scene scene = addScene("Night");
        SceneTimer timer = new SceneTimer();
        timer.setSceneId(scene.getId());
        timer.setTime("07:30");
        timer.setTimeZone("GMT+00:00");
        timer.setStatus(1);
        timer.setServer("");
        // The timer is stored locally first so that it has an id, which the cloud record below
        // repeats.
        await((DataModifyHandler<SceneTimer> h) -> MagicManager.getInstance(app).addOrUpdateSceneTimer(timer, h));
        // The cloud copy mirrors the local one with the same id and scene, so the tab pairs the
        // two when it loads.
        call(h -> RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(0, "", "eve",
                "{\"id\":" + timer.getId() + ",\"sceneId\":" + scene.getId()
                        + ",\"enable\":1,\"time\":\"07:30\",\"weekDay\":0,\"timeZone\":\"GMT+00:00\"}", 4, h));

        MagicListFragment tab = tab();
        // Waits until the tab shows the timer switched on before interacting with its row.
        View row = row(tab, SceneTimer.class, true);

        // The switch is touched rather than tapped; the wait below shows the cloud then holds
        // enable 2 for the rule, and the next line checks that the local status follows.
        UserTaps.touch(row.findViewById(R.id.openBtn));
        waitFor(() -> cloudRules(4).getJSONObject(0).getIntValue("enable") == 2);
        assertEquals(2, await(MagicManager.getInstance(app)::getSceneTimerList).get(0).getStatus());

        UserTaps.tap(row.findViewById(R.id.ll_content)); // the row opens its editor, which reads the rule back
        SceneTimerActivity editor = Robolectric.buildActivity(SceneTimerActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        // The editor loads the rule asynchronously; its loading view going away marks the end of
        // that read, after which the time field shows the stored 07:30.
        waitFor(() -> editor.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("07:30", ((TextView) editor.findViewById(R.id.time)).getText().toString());

        // Delete asks for confirmation; the dialog's OK button is tapped after idling so the
        // dialog exists.
        UserTaps.tap(row.findViewById(R.id.del_btn));
        shadowOf(Looper.getMainLooper()).idle();
        UserTaps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.widgets_dialog_ok));
        // Deletion is checked in both places, the cloud first and then the local list.
        waitFor(() -> cloudRules(4).isEmpty());
        waitFor(() -> await(MagicManager.getInstance(app)::getSceneTimerList).isEmpty());
    }

    @Test
    public void magicListDeletesAHumidityRuleOfARoomWithoutItsSensor() throws Exception {
        // The room is added with no device at all.
        Room bath = addRoom("Bath"); // the room's sensor was taken away: the row shows the device is lacking
        ConstantHumidity humidity = new ConstantHumidity();
        humidity.setName("magic_constant_humidity");
        humidity.setRoomId(bath.getId());
        humidity.setHumidity(60);
        humidity.setStartTime("08:00");
        humidity.setEndTime("20:00");
        humidity.setTimeZone("GMT+00:00");
        humidity.setStatus(1);
        humidity.setServer("");
        // The null argument passes no device list, so the rule has no devices tied to it.
        await((DataModifyHandler<ConstantHumidity> h) -> MagicManager.getInstance(app).addOrUpdateConstantHumidity(humidity, null, h));

        MagicListFragment tab = tab();
        View row = row(tab, ConstantHumidity.class, true);
        UserTaps.tap(row.findViewById(R.id.del_btn));
        shadowOf(Looper.getMainLooper()).idle();
        UserTaps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.widgets_dialog_ok));
        waitFor(() -> await(MagicManager.getInstance(app)::getConstantHumidityList).isEmpty());
        // The row deletion is complete only once the latest dialog has been dismissed as well.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lockSheetOffersTheUnlockAndTheArmedLinkage() throws Exception {
        // The single device is a lock whose name is its rctype, SMART_LOCK, which the lock row
        // shows once picked.
        addRoom("Door", "SMART_LOCK");
        MagicListFragment tab = tab();
        UserTaps.tap(tab.getView().findViewById(R.id.magic_lock_action));
        Intent sheetIntent = shadowOf(tab.getActivity()).getNextStartedActivity();
        // The sheet is built again for each button because getNextStartedActivity consumes the
        // intent it returns; the two buttons open the same editor and differ only in the
        // lock_linkage_type extra asserted below.
        for (int button : new int[]{R.id.btn_layout, R.id.btn_layout_1}) {
            AddMagicActivity sheet = Robolectric.buildActivity(AddMagicActivity.class, sheetIntent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            UserTaps.tap(sheet, button);
            Intent lock = shadowOf(sheet).getNextStartedActivity();
            assertEquals(SmartLockLinkageMagicActivity.class.getName(), lock.getComponent().getClassName());
            assertEquals(button == R.id.btn_layout ? 9 : 10, lock.getIntExtra("lock_linkage_type", 0));
            SmartLockLinkageMagicActivity editor = Robolectric.buildActivity(SmartLockLinkageMagicActivity.class, lock).setup().get();
            // Item 0 is the first lock on the wheel, here the only one.
            pick(editor, R.id.smartlock_layout, 0);
            assertEquals("SMART_LOCK", ((TextView) editor.findViewById(R.id.smartlock)).getText().toString());
        }
    }

    @Test
    public void unlockRuleTakesTheLockPickedOnItsLockRow() throws Exception {
        addRoom("Door", "SMART_LOCK");
        // Built with no intent extras, the screen opens as a new rule.
        SmartLockOpenedMagicActivity screen = Robolectric.buildActivity(SmartLockOpenedMagicActivity.class).setup().get();
        pick(screen, R.id.smartlock_layout, 0);
        assertEquals("SMART_LOCK", ((TextView) screen.findViewById(R.id.smartlock)).getText().toString());
        assertEquals(app.getString(R.string.no_start_time_select), refusal(screen)); // the lock is taken
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so fields inherited from
        // a superclass cannot be read this way.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void temperatureSheetDescribesConstantTemperature() throws Exception {
        MagicListFragment tab = tab();
        UserTaps.tap(tab.getView().findViewById(R.id.magic_temperature));
        AddMagicActivity sheet = Robolectric.buildActivity(AddMagicActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        // The sheet is built from the intent the temperature header started, so its title and
        // description come from that intent.
        assertEquals(app.getString(R.string.magic_constant_temperature), ((TextView) sheet.findViewById(R.id.name)).getText().toString());
        assertEquals("Keep the room temperature in a range", ((TextView) sheet.findViewById(R.id.introduce)).getText().toString());
    }

    @Test
    public void constantTemperatureKeptForARoomWithItsDevices() throws Exception {
        // The room has one device of each rctype the rule relies on.
        Room room = addRoom("Bedroom", "ENVSENSER", "KT", "IRMOTE");
        ConstantTemperatureActivity screen = editor(R.id.magic_temperature);
        // The wheel item is the room's index in getRooms, which assumes the picker lists rooms in
        // that same order.
        pick(screen, R.id.room_layout, RoomManager.getInstance(app).getRooms().indexOf(room));
        // With a room chosen but no times, the save is refused with this toast and the screen
        // stays open.
        assertEquals(app.getString(R.string.no_start_time_select), refusal(screen));
        pick(screen, R.id.startTime_layout);
        pick(screen, R.id.endTime_layout);
        pick(screen, R.id.temperature_layout);
        UserTaps.tap(screen, R.id.editBtn);
        waitFor(screen::isFinishing);
        List<ConstantTemperature> saved = await(MagicManager.getInstance(app)::getConstantTemperatureList);
        assertEquals(room.getId(), saved.get(0).getRoomId());
        // No temperature item was chosen, so 25 comes from the wheel's opening position.
        assertEquals(25, saved.get(0).getTemperature());
        // The cloud keys the rule by the address of the room's device found under type
        // ENVIRONMENT, and its value carries the same 25.
        String sensor = room.getDeviceByType(app, "ENVIRONMENT").get(0).getAddr();
        assertEquals(25, cloudRules(1, sensor).getJSONObject(0).getIntValue("value"));
    }

    /** Saves a humidity rule for the room on its screen, with the room's one outlet ticked on the picker. */
    private void saveHumidity(Room room) throws Exception {
        // The screen leads to an outlet picker whose result is handed back to it by hand, since
        // each activity here is built separately and Robolectric does not deliver results between
        // them.
        ConstantHumidityActivity screen = editor(R.id.magic_humidity);
        pick(screen, R.id.room_layout, RoomManager.getInstance(app).getRooms().indexOf(room));
        pick(screen, R.id.startTime_layout);
        pick(screen, R.id.endTime_layout);
        UserTaps.tap(screen, R.id.outlet_layout);
        Intent asked = shadowOf(screen).getNextStartedActivity();
        SelectHumidistatDeviceActivity outlets = Robolectric.buildActivity(SelectHumidistatDeviceActivity.class, asked).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the room's only outlet, ticked before the picker's save.
        UserTaps.tapRow((ListView) outlets.findViewById(R.id.list), 0);
        UserTaps.tap(outlets, R.id.editBtn);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(outlets).getResultIntent());
        UserTaps.tap(screen, R.id.editBtn);
        waitFor(screen::isFinishing);
    }

    @Test
    public void constantHumidityOfOneRoomKeepsTheOtherRoomsOutlet() throws Exception {
        // Two rooms with different sensor and outlet rctypes each get their own rule, saved one
        // after the other.
        saveHumidity(addRoom("Bedroom", "ENVSENSER", "OUTLET"));
        saveHumidity(addRoom("Study", "ENVSENSER_V2", "OUTLET_V2"));
        MagicManager magic = MagicManager.getInstance(app);
        List<ConstantHumidity> rules = await(magic::getConstantHumidityList);
        assertEquals(2, rules.size());
        // Each rule keeps exactly one outlet, so saving the second room's rule did not replace or
        // add to the first room's outlets.
        for (ConstantHumidity rule : rules) {
            assertEquals(1, await((DataModifyHandler<List<ConstantHumidityDevice>> h) -> magic.getConstantHumidityDevices(rule, h)).size());
        }
    }

    @Test
    public void environmentLinkageSavedByTappingItsRows() throws Exception {
        Room room = addRoom("Study", "ENVIRONMENT");
        Scene scene = addScene("Fresh air");
        EnvironmentLinkageMagicActvity screen = editor(R.id.magic_environment_helper);
        // The refusals come in a fixed order: room first, then the value, then the scene, each
        // shown until that choice is made.
        assertEquals(app.getString(R.string.no_room_selected), refusal(screen));
        pick(screen, R.id.room_layout, RoomManager.getInstance(app).getRooms().indexOf(room));
        // Item 0 is taken for both the measured quantity and the condition; the value wheel below
        // keeps its default.
        pick(screen, R.id.magic_temperature_layout, 0);
        pick(screen, R.id.magic_condition_layout, 0);
        assertEquals(app.getString(R.string.no_set_magic_value), refusal(screen));
        pick(screen, R.id.magic_value1_layout);
        pick(screen, R.id.startTime_layout);
        pick(screen, R.id.endTime_layout);
        assertEquals(app.getString(R.string.no_scene_selected), refusal(screen));
        pick(screen, R.id.scene_layout, 0);
        UserTaps.touch(screen.findViewById(R.id.openBtn)); // saved switched on
        UserTaps.tap(screen, R.id.editBtn);
        waitFor(screen::isFinishing);
        EnvironmentLinkage saved = await(MagicManager.getInstance(app)::getEnvironmentLinkageList).get(0);
        assertEquals(room.getId(), saved.getRoomId());
        assertEquals(scene.getId(), saved.getSceneId());
        String sensor = room.getDeviceByType(app, "ENVIRONMENT").get(0).getAddr();
        // The cloud stores the rule under the sensor's address, with the scene id inside the
        // rule's value object.
        assertEquals(scene.getId(), cloudRules(8, sensor).getJSONObject(0).getJSONObject("value").getIntValue("sceneId"));

        // switched off in the automations list, it stays off when the list syncs again; deleted, it is gone from the cloud
        UserTaps.touch(row(tab(), EnvironmentLinkage.class, true).findViewById(R.id.openBtn));
        // The touch on the tab's row turns the rule off; this waits until the cloud shows enable
        // 2.
        waitFor(() -> cloudRules(8, sensor).getJSONObject(0).getIntValue("enable") == 2);
        // A second tab loads the rules again from both stores; its row must still show the switch
        // off.
        MagicListFragment synced = tab();
        row(synced, EnvironmentLinkage.class, false);
        // About a second of idling and sleeping lets the new tab's cloud queries be answered and
        // applied before the row is read again.
        for (int i = 0; i < 20; i++) { // the tab's queries are answered
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The row is looked up again because the list may have been refilled while the queries
        // were answered.
        UserTaps.tap(row(synced, EnvironmentLinkage.class, false).findViewById(R.id.del_btn));
        shadowOf(Looper.getMainLooper()).idle();
        UserTaps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.widgets_dialog_ok));
        // Deleting from the tab removes the rule from the cloud as well.
        waitFor(() -> cloudRules(8, sensor).isEmpty());
    }

    @Test
    public void nightLightRuleForAPirAndAChosenLight() throws Exception {
        // Item 0 on the PIR wheel is the hall's only PIR sensor.
        Room hall = addRoom("Hall", "PIR_SENSOR", "LIGHT");
        NightHelperActivity screen = editor(R.id.magic_night_helper);
        pick(screen, R.id.pir_layout, 0);
        pick(screen, R.id.startTime_layout);
        pick(screen, R.id.endTime_layout);
        UserTaps.tap(screen, R.id.select_device_layout);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        SelectNightHelperDeviceActivity select = Robolectric.buildActivity(SelectNightHelperDeviceActivity.class, chooser).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lights = (ListView) select.findViewById(R.id.list);
        UserTaps.tapRow(lights, 0);
        UserTaps.tap(select, R.id.editBtn);
        // Both the picker's result code and its result intent are passed back, so the editor sees
        // what the picker set.
        shadowOf(screen).receiveResult(chooser, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        UserTaps.tap(screen, R.id.editBtn);
        waitFor(screen::isFinishing);
        Device pir = hall.getDeviceByType(app, "PIR_SENSOR").get(0);
        assertEquals(pir.getId(), await(MagicManager.getInstance(app)::getNightHelperList).get(0).getPIRId());
        assertEquals(hall.getDeviceByType(app, "LIGHT").get(0).getAddr(),
                cloudRules(3, pir.getAddr()).getJSONObject(0).getJSONArray("value").getJSONObject(0).getString("mac"));
        // saved switched off, the rule stays off when the automations tab syncs it from the cloud
        ListView list = ((PullToRefreshListView) tab().getView().findViewById(R.id.magic_list)).getRefreshableView();
        Switch[] shown = new Switch[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) { // below the list's headers, the rule's row
                // Keeps the first switch found in the list's children; rows without one return
                // null and are skipped.
                shown[0] = shown[0] != null ? shown[0] : (Switch) list.getChildAt(i).findViewById(R.id.openBtn);
            }
            return shown[0] != null;
        });
        // As above, this gives the tab's queries time to be answered before the switch state is
        // read.
        for (int i = 0; i < 20; i++) { // the tab's queries are answered
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // After the sync the rule is still off both locally, with status 2, and on the switch the
        // row shows.
        assertEquals(2, await(MagicManager.getInstance(app)::getNightHelperList).get(0).getStatus());
        assertTrue(!shown[0].isChecked());
    }

    @Test
    public void homeSceneRunsWhenThePhoneComesNearTheBoundGateway() throws Exception {
        // try-with-resources closes the gateway when the test ends, even when an assertion fails.
        try (StandInGateway gateway = SceneJobsTest.standInGateway(8183)) {
            Scene home = SceneJobsTest.sceneTurningOn(app, SceneJobsTest.lampBehindStandInGateway(app), "Home");
            // These preferences set the fixed location the app reads under stub_location, with a
            // radius of 10.
            app.getSharedPreferences("stub_location", 0).edit().putString("latitude", "39.90")
                    .putString("longitude", "116.40").putString("radius", "10").commit();
            // The network location provider is turned on, so location lookups have a provider to
            // use.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            // Opening the editor creates the place; the wait below lasts until it has exactly two
            // configs stored.
            SceneExcuteSettingActivity setting = editor(R.id.magic_loc); // makes the place with its home and away settings
            List<LocationSceneConfig> configs = new java.util.ArrayList<LocationSceneConfig>();
            waitFor(() -> {
                List<LocationScene> places = await(MagicManager.getInstance(app)::getLocationSceneList);
                configs.clear();
                if (!places.isEmpty()) {
                    configs.addAll(await((DataModifyHandler<List<LocationSceneConfig>> h) -> MagicManager.getInstance(app).getLocationcSceneConfigList(places.get(0), h)));
                }
                return configs.size() == 2;
            });
            UserTaps.tap(setting, R.id.home_location_choose);
            LocationedCurrentLocationActivity locate = Robolectric.buildActivity(LocationedCurrentLocationActivity.class,
                    shadowOf(setting).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Chooses the current position as home; the next screen starts asynchronously, so the
            // test waits for it.
            UserTaps.tap(locate, R.id.home_location_choose); // here, at the gateway
            waitFor(() -> shadowOf(locate).peekNextStartedActivity() != null);
            LocationBindGatewayActivity bind = Robolectric.buildActivity(LocationBindGatewayActivity.class,
                    shadowOf(locate).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            UserTaps.tap(bind, R.id.editBtn);
            waitFor(bind::isFinishing);
            // The gateway stores the latitude the place was given, 39.90 shown as 39.9.
            assertEquals("39.9", RoomManager.getInstance(app).getGateways().get(0).getGatewayOtherInfo().getLatitude());
            // Takes the config whose schema type is 1 and ties the Home scene to it, turned on.
            LocationSceneConfig enter = configs.get(0).getSchemaType() == 1 ? configs.get(0) : configs.get(1);
            enter.setSceneId(home.getId());
            enter.setStatus(1);
            await((DataModifyHandler<LocationSceneConfig> h) -> MagicManager.getInstance(app).updateLocationSceneConfig(enter, h));

            // the phone was far away and is now at the gateway
            app.getSharedPreferences("CONFIG", 0).edit().putFloat("preExeDistance", 5000f)
                    .putString("login_password", "pw").commit();
            // The bind screen starts the location service; that intent is run here by hand, with
            // the stored previous distance of 5000 set just before.
            Robolectric.buildService(SenceAutoExcuteByLocationService.class, shadowOf(bind).getNextStartedService())
                    .create().startCommand(0, 1);
            NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Exactly one notification is posted, and its text is the back-home tip.
            waitFor(() -> shadowOf(notices).size() == 1);
            assertEquals(app.getString(R.string.back_home_tip), shadowOf(notices).getAllNotifications().get(0)
                    .extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void boundGatewayKeepsTheAddressTypedAfterTheLocatedOne() throws Exception {
        Room hall = addRoom("Hall");
        // The gateway is added as a device of the room, so it is listed among the gateways
        // afterwards.
        Device gw = new Device("Gateway", 0, 0, "A0-11-22-33-44-66");
        gw.setRctype("GATEWAY");
        await((DataModifyHandler<Device> h) -> hall.addDevice(app, gw, h));
        LocationScene place = new LocationScene();
        place.setName("magic_location");
        place.setDistance(80);
        await((DataModifyHandler<LocationScene> h) -> MagicManager.getInstance(app).addLocationScene(place, h));
        // what the locating screen hands over once it has a fix
        Intent located = new Intent(app, LocationBindGatewayActivity.class).putExtra("locationScene", place)
                .putExtra("longitude", "116.4").putExtra("latitude", "39.9").putExtra("altitude", "0.0")
                .putExtra("nameCN", "Main St").putExtra("nameEN", "Main St");
        LocationBindGatewayActivity bind = Robolectric.buildActivity(LocationBindGatewayActivity.class, located).setup().get();
        ((EditText) bind.findViewById(R.id.loaction)).append(" 5"); // typed after the located address
        UserTaps.tap(bind, R.id.editBtn);
        waitFor(bind::isFinishing);
        assertEquals("Main St 5", RoomManager.getInstance(app).getGateways().get(0).getGatewayOtherInfo().getAddressEN());
    }

    @Test
    public void pirLinkageRunsScenesOnPresenceAndAbsence() throws Exception {
        Room hall = addRoom("Hall", "PIR"); // DeviceType.PIR, the linkage sensor
        Scene come = addScene("Come");
        Scene go = addScene("Go");
        // Scene ids in getScenes order; their index picks the matching wheel item, which assumes
        // the wheel lists scenes in that order.
        List<Integer> scenes = new java.util.ArrayList<Integer>();
        for (Scene scene : SceneManager.getInstance(app).getScenes()) {
            scenes.add(scene.getId());
        }
        PirLinkageMagicActivity screen = editor(R.id.magic_pir_linkage);
        pick(screen, R.id.select_pir_layout, 0);
        waitFor(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE); // the cloud has no rule for it
        pick(screen, R.id.startTime_layout);
        pick(screen, R.id.endTime_layout);
        pick(screen, R.id.come_scene_layout, scenes.indexOf(come.getId()));
        pick(screen, R.id.leave_scene_layout, scenes.indexOf(go.getId()));
        UserTaps.tap(screen, R.id.editBtn);
        waitFor(screen::isFinishing);
        Device pir = hall.getDeviceByType(app, "PIR").get(0);
        // The scene for presence is read back from the local store, the scene for absence from the
        // cloud rule keyed by the PIR's address.
        assertEquals(come.getId(), await(MagicManager.getInstance(app)::getPirLinkageHelperList).get(0).getHaveBodySceneId());
        assertEquals(go.getId(), cloudRules(7, pir.getAddr()).getJSONObject(0).getJSONObject("value").getIntValue("nobodySceneId"));
    }

    @Test
    public void ringingPhoneBlinksTheReminderLights() throws Exception {
        try (StandInGateway gateway = SceneJobsTest.standInGateway(8184)) {
            // The light is registered behind the gateway on this machine, so commands sent to it
            // reach that gateway.
            Device light = SceneJobsTest.deviceBehindStandInGateway(app, "Ceiling", 16, 16, "a0-11-22-33-44-55-99-01", "LIGHT");
            NotificationsActivity screen = editor(R.id.magic_notification);
            // Opening the editor creates a reminder; tapping light row 0 adds exactly one item to
            // it.
            waitFor(() -> !await(MagicManager.getInstance(app)::getReminderList).isEmpty());
            ListView lights = (ListView) screen.findViewById(R.id.list);
            UserTaps.tapRow(lights, 0);
            Reminder reminder = await(MagicManager.getInstance(app)::getReminderList).get(0);
            waitFor(() -> await((DataModifyHandler<List<ReminderItem>> h) -> MagicManager.getInstance(app).getReminderItemList(reminder, h)).size() == 1);

            // The receiver is called directly with a ringing phone state, as the system would
            // deliver it.
            new ReminderBroadcastReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
            // The receiver starts the background service with the phone business value; the
            // service is then run by hand with that intent.
            Intent blink = shadowOf((android.app.Application) app).getNextStartedService();
            assertEquals(BackgroundService.Background_phone, blink.getIntExtra("business", 0));
            Robolectric.buildService(BackgroundService.class, blink).create().startCommand(0, 1);
            // The test ends once the gateway has received a message for the light's address.
            waitFor(() -> gateway.heard(light.getAddr()));
        }
    }

    @Test
    public void ruleRefusedForNoLoginOpensLogin() throws Exception {
        addRoom("Hall", "PIR");
        // A new server has none of the sessions made in setUp; the domain and VersionHelper are
        // set again so the app talks to it.
        cloud.stop(); // a cloud that has forgotten the session
        cloud = StandInCloudServer.start(0);
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + cloud.getPort()).commit();
        VersionHelper.setUp(app);
        PirLinkageMagicActivity screen = editor(R.id.magic_pir_linkage);
        pick(screen, R.id.select_pir_layout, 0);
        pick(screen, R.id.startTime_layout);
        pick(screen, R.id.endTime_layout);
        UserTaps.tap(screen, R.id.editBtn);
        // Saving with no valid session starts another screen asynchronously, and that screen must
        // be the login screen.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
