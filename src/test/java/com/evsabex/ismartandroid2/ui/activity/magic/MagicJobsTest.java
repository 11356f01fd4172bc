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
import android.widget.ListView;
import android.widget.TextView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.R;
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
import com.ixdelor.ismartandroid2.model.ConstantTemperature;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import android.telephony.TelephonyManager;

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

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.cloud.StandInCloudServer;
import standin.gateway.StandInGateway;

/** Jobs 34-39: the Magic tab and its rule screens, saved to SQLite and to the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class MagicJobsTest {
    private Context app;
    private StandInCloudServer cloud;

    @BeforeClass
    public static void gatewayOnThisMachine() {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
    }

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, SceneManager.class,
                SceneManagerImp.class, MagicManager.class, DbLibHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        cloud = StandInCloudServer.start(0);
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + cloud.getPort()).commit();
        VersionHelper.setUp(app);
        call(h -> RemoteUserService.RegisterUser("", 1, "eve@example.com", "eve", "pw", 0, h));
        call(h -> RemoteUserService.CheckLogin("eve", 1, "pw", "imei", 0, "eve@example.com", h));
        app.getSharedPreferences("CONFIG", 0).edit().putString("login_name", "eve").commit();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Runs one cloud request and returns its JSON answer. */
    static JSONObject call(Consumer<AsyncHttpResponseHandler> request) throws Exception {
        AtomicReference<String> body = new AtomicReference<String>();
        request.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                body.set(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                body.set("{\"failure\":true}");
            }
        });
        waitFor(() -> body.get() != null);
        return JSONObject.parseObject(body.get());
    }

    /** The rules of a type the cloud holds for these keys, as the app reads them back (timers: all of them). */
    static JSONArray cloudRules(int type, String... keys) throws Exception {
        JSONArray value = call(h -> RemoteIFTTTConfigServer.getinstance().queryMagicList(0, "", "eve",
                keys.length == 0 ? null : keys, type, h)).getJSONArray("value");
        return type == MagicListFragment.TYPE_TIMER ? value : value.getJSONObject(0).getJSONArray("config");
    }

    private Room addRoom(String name, String... rctypes) throws Exception {
        Room room = new Room();
        room.setName(name);
        room.setImg("zq_house_setting_skin0");
        await((DataModifyHandler<Room> h) -> RoomManager.getInstance(app).addRoom(room, h));
        for (String rctype : rctypes) {
            Device d = new Device(rctype, 29, 1, "00:11:22:" + Integer.toHexString(rctype.hashCode()));
            d.setRctype(rctype);
            await((DataModifyHandler<Device> h) -> room.addDevice(app, d, h));
        }
        return room;
    }

    private Scene addScene(String name) throws Exception {
        Scene scene = new Scene();
        scene.setName(name);
        scene.setIcon("zq_scene_icon1");
        await((DataModifyHandler<List<Scene>> h) -> SceneManager.getInstance(app).addScene(scene, h));
        return scene;
    }

    /** Opens a wheel popup of the screen and saves its current choice. */
    private static void pick(Activity screen, int row) {
        pick(screen, row, -1);
    }

    /** Opens a single wheel popup, turns it to the item (unless -1) and saves. */
    private static void pick(Activity screen, int row, int item) {
        screen.findViewById(row).performClick();
        if (item >= 0) {
            ((WheelView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.wheel)).setCurrentItem(item);
        }
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.save_btn).performClick();
    }

    @Test
    public void sceneTimerSavedLocallyAndInTheCloud() throws Exception {
        Scene scene = addScene("Wake up");
        SceneTimerActivity timer = Robolectric.buildActivity(SceneTimerActivity.class).setup().get();
        pick(timer, R.id.time_layout);
        pick(timer, R.id.scene_layout);
        timer.findViewById(R.id.editBtn).performClick();
        waitFor(timer::isFinishing);
        assertEquals(MagicListFragment.RESULT_ADD, shadowOf(timer).getResultCode());
        List<SceneTimer> saved = await(MagicManager.getInstance(app)::getSceneTimerList);
        assertEquals(1, saved.size());
        assertEquals(scene.getId(), saved.get(0).getSceneId());
        assertEquals(saved.get(0).getId(), cloudRules(4).getJSONObject(0).getIntValue("id"));
    }

    @Test
    public void magicListSwitchesAndDeletesARuleAndOpensTheAddScreen() throws Exception {
        Scene scene = addScene("Night");
        SceneTimer timer = new SceneTimer();
        timer.setSceneId(scene.getId());
        timer.setTime("07:30");
        timer.setTimeZone("GMT+00:00");
        timer.setStatus(1);
        timer.setServer("");
        await((DataModifyHandler<SceneTimer> h) -> MagicManager.getInstance(app).addOrUpdateSceneTimer(timer, h));
        call(h -> RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(0, "", "eve",
                "{\"id\":" + timer.getId() + ",\"sceneId\":" + scene.getId()
                        + ",\"enable\":1,\"time\":\"07:30\",\"weekDay\":0,\"timeZone\":\"GMT+00:00\"}", 4, h));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MagicListFragment tab = new MagicListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        List<?> rules = (List<?>) field(tab, "mMagicList");
        BaseAdapter adapter = (BaseAdapter) field(tab, "mAdapter");
        View[] rows = new View[1];
        // ten loaders refill the list in turn; the row is taken once it shows the timer, switched on
        waitFor(() -> {
            int index = rules.indexOf(rules.stream().filter(r -> r instanceof SceneTimer).findFirst().orElse(null));
            rows[0] = index < 0 ? null : adapter.getView(index + 1, null, new FrameLayout(host));
            return rows[0] != null && ((Switch) rows[0].findViewById(R.id.openBtn)).isChecked();
        });
        View row = rows[0];

        row.findViewById(R.id.openBtn).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> cloudRules(4).getJSONObject(0).getIntValue("enable") == 2);
        assertEquals(2, await(MagicManager.getInstance(app)::getSceneTimerList).get(0).getStatus());

        row.findViewById(R.id.ll_content).performClick(); // the row opens its editor, which reads the rule back
        SceneTimerActivity editor = Robolectric.buildActivity(SceneTimerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> editor.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("07:30", ((TextView) editor.findViewById(R.id.time)).getText().toString());

        row.findViewById(R.id.del_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widgets_dialog_ok).performClick();
        waitFor(() -> cloudRules(4).isEmpty());
        waitFor(() -> await(MagicManager.getInstance(app)::getSceneTimerList).isEmpty());

        tab.getView().findViewById(R.id.magic_scene_timer).performClick();
        assertEquals(AddMagicActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void constantTemperatureKeptForARoomWithItsDevices() throws Exception {
        Room room = addRoom("Bedroom", "ENVIRONMENT", "KT", "IR_BOX");
        ConstantTemperatureActivity screen = Robolectric.buildActivity(ConstantTemperatureActivity.class).setup().get();
        pick(screen, R.id.room_layout, RoomManager.getInstance(app).getRooms().indexOf(room));
        pick(screen, R.id.startTime_layout);
        pick(screen, R.id.endTime_layout);
        pick(screen, R.id.temperature_layout);
        screen.findViewById(R.id.editBtn).performClick();
        waitFor(screen::isFinishing);
        List<ConstantTemperature> saved = await(MagicManager.getInstance(app)::getConstantTemperatureList);
        assertEquals(room.getId(), saved.get(0).getRoomId());
        assertEquals(25, saved.get(0).getTemperature());
        String sensor = room.getDeviceByType(app, "ENVIRONMENT").get(0).getAddr();
        assertEquals(25, cloudRules(1, sensor).getJSONObject(0).getIntValue("value"));
    }

    @Test
    public void nightLightRuleForAPirAndAChosenLight() throws Exception {
        Room hall = addRoom("Hall", "PIR_SENSOR", "LIGHT");
        NightHelperActivity screen = Robolectric.buildActivity(NightHelperActivity.class).setup().get();
        pick(screen, R.id.pir_layout, 0);
        pick(screen, R.id.startTime_layout);
        pick(screen, R.id.endTime_layout);
        screen.findViewById(R.id.select_device_layout).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        SelectNightHelperDeviceActivity select = Robolectric.buildActivity(SelectNightHelperDeviceActivity.class, chooser).setup().get();
        ListView lights = (ListView) select.findViewById(R.id.list);
        lights.performItemClick(lights.getAdapter().getView(0, null, lights), 0, 0);
        select.onSave(null); // the layout's save button
        shadowOf(screen).receiveResult(chooser, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        screen.onSave(null);
        waitFor(screen::isFinishing);
        Device pir = hall.getDeviceByType(app, "PIR_SENSOR").get(0);
        assertEquals(pir.getId(), await(MagicManager.getInstance(app)::getNightHelperList).get(0).getPIRId());
        assertEquals(hall.getDeviceByType(app, "LIGHT").get(0).getAddr(),
                cloudRules(3, pir.getAddr()).getJSONObject(0).getJSONArray("value").getJSONObject(0).getString("mac"));
    }

    @Test
    public void homeSceneRunsWhenThePhoneComesNearTheBoundGateway() throws Exception {
        try (StandInGateway gateway = SceneJobsTest.standInGateway(8183)) {
            Scene home = SceneJobsTest.sceneTurningOn(app, SceneJobsTest.lampBehindStandInGateway(app), "Home");
            LocationScene place = new LocationScene();
            place.setName("magic_location");
            place.setDistance(100);
            await((DataModifyHandler<LocationScene> h) -> MagicManager.getInstance(app).addLocationScene(place, h));
            LocationSceneConfig enter = new LocationSceneConfig();
            enter.setSchemaType(1);
            enter.setSceneId(home.getId());
            enter.setStatus(1);
            await((DataModifyHandler<LocationSceneConfig> h) -> MagicManager.getInstance(app).addLocationSceneConfig(place, enter, h));

            LocationBindGatewayActivity bind = Robolectric.buildActivity(LocationBindGatewayActivity.class, new Intent()
                    .putExtra("locationScene", place).putExtra("longitude", "116.40").putExtra("latitude", "39.90")
                    .putExtra("altitude", "0").putExtra("nameCN", "家").putExtra("nameEN", "Home")).setup().get();
            bind.findViewById(R.id.editBtn).performClick();
            waitFor(bind::isFinishing);
            assertEquals("39.90", RoomManager.getInstance(app).getGateways().get(0).getGatewayOtherInfo().getLatitude());

            // the phone was far away and is now at the gateway
            app.getSharedPreferences("CONFIG", 0).edit().putFloat("preExeDistance", 5000f)
                    .putString("login_password", "pw").commit();
            app.getSharedPreferences("stub_location", 0).edit().putString("latitude", "39.90")
                    .putString("longitude", "116.40").putString("radius", "10").commit();
            Robolectric.buildService(SenceAutoExcuteByLocationService.class, shadowOf(bind).getNextStartedService())
                    .create().startCommand(0, 1);
            NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor(() -> shadowOf(notices).size() == 1);
            assertEquals(app.getString(R.string.back_home_tip), shadowOf(notices).getAllNotifications().get(0)
                    .extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void pirLinkageRunsScenesOnPresenceAndAbsence() throws Exception {
        Room hall = addRoom("Hall", "PIR"); // DeviceType.PIR, the linkage sensor
        Scene come = addScene("Come");
        Scene go = addScene("Go");
        List<Integer> scenes = new java.util.ArrayList<Integer>();
        for (Scene scene : SceneManager.getInstance(app).getScenes()) {
            scenes.add(scene.getId());
        }
        PirLinkageMagicActivity screen = Robolectric.buildActivity(PirLinkageMagicActivity.class).setup().get();
        pick(screen, R.id.select_pir_layout, 0);
        pick(screen, R.id.startTime_layout);
        pick(screen, R.id.endTime_layout);
        pick(screen, R.id.come_scene_layout, scenes.indexOf(come.getId()));
        pick(screen, R.id.leave_scene_layout, scenes.indexOf(go.getId()));
        screen.onSave(null); // the layout's save button
        waitFor(screen::isFinishing);
        Device pir = hall.getDeviceByType(app, "PIR").get(0);
        assertEquals(come.getId(), await(MagicManager.getInstance(app)::getPirLinkageHelperList).get(0).getHaveBodySceneId());
        assertEquals(go.getId(), cloudRules(7, pir.getAddr()).getJSONObject(0).getJSONObject("value").getIntValue("nobodySceneId"));
    }

    @Test
    public void ringingPhoneBlinksTheReminderLights() throws Exception {
        try (StandInGateway gateway = SceneJobsTest.standInGateway(8184)) {
            Device light = SceneJobsTest.deviceBehindStandInGateway(app, "Ceiling", 16, 16, "a0-11-22-33-44-55-99-01", "LIGHT");
            NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
            waitFor(() -> !await(MagicManager.getInstance(app)::getReminderList).isEmpty());
            ListView lights = (ListView) screen.findViewById(R.id.list);
            lights.performItemClick(lights.getAdapter().getView(0, null, lights), 0, 0);
            Reminder reminder = await(MagicManager.getInstance(app)::getReminderList).get(0);
            waitFor(() -> await((DataModifyHandler<List<ReminderItem>> h) -> MagicManager.getInstance(app).getReminderItemList(reminder, h)).size() == 1);

            new ReminderBroadcastReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
            Intent blink = shadowOf((android.app.Application) app).getNextStartedService();
            assertEquals(BackgroundService.Background_phone, blink.getIntExtra("business", 0));
            Robolectric.buildService(BackgroundService.class, blink).create().startCommand(0, 1);
            waitFor(() -> gateway.heard(light.getAddr()));
        }
    }

    @Test
    public void ruleRefusedForNoLoginOpensLogin() throws Exception {
        addRoom("Hall", "PIR");
        cloud.stop(); // a cloud that has forgotten the session
        cloud = StandInCloudServer.start(0);
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + cloud.getPort()).commit();
        VersionHelper.setUp(app);
        PirLinkageMagicActivity screen = Robolectric.buildActivity(PirLinkageMagicActivity.class).setup().get();
        pick(screen, R.id.select_pir_layout, 0);
        pick(screen, R.id.startTime_layout);
        pick(screen, R.id.endTime_layout);
        screen.onSave(null);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
