package com.evsabex.ismartandroid2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evsabex.ismartandroid2.UserTaps.tap;

import android.app.Activity;
import android.content.Intent;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.UserTaps;
import com.evsabex.ismartandroid2.VersionHelper;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;
import com.ixdelor.ismartandroid2.device.RGBLight;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.sdk.db.DbLibHelper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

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

/** The device-family control screens, opened as a Home-tab device tap opens them, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlJobsTest {
    private static final String GW = StandInGateway.DEFAULT_MAC.toUpperCase();
    private static StandInGateway gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
        // on the ports that the app's 10 s status refresh asks (LAN search, control server), or a refresh marks it offline
        gateway = new StandInGateway(StandInGateway.DEFAULT_MAC, 0);
    }

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    /** A fresh install per test: the data managers forget the previous test's database. */
    public static void freshInstall() throws Exception {
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, KeyManager.class, DbLibHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.close();
    }

    /** Starts the screen with the extras LivingRoomFragment.deviceOnClick passes. */
    private static <T extends Activity> T open(Class<T> screen, String rctype, int type, int ver, String mac) {
        return open(screen, rctype, type, ver, mac, new Intent());
    }

    private static <T extends Activity> T open(Class<T> screen, String rctype, int type, int ver, String mac, Intent intent) {
        GatewayStatus status = new GatewayStatus(GW, GatewayStatus.LAN);
        status.setLocalIP("127.0.0.1");
        status.setLocalPort(gateway.getLanPort());
        NetworkServiceConnector.getInstance().clearGateway(); // a cloud answer may have made it remote
        NetworkServiceConnector.getInstance().addGateway(status);
        Device device = new Device("dev", type, ver, mac);
        device.setRctype(rctype);
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        if (!intent.hasExtra("deviceinfo")) {
            intent.putExtra("deviceinfo", device);
        }
        intent.putExtra("gateway", GW);
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // lays the screen out
        return a;
    }

    /** Runs the main looper until the condition holds (gateway replies are posted to it). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * The screen drawn once after half a second, as a device draws its frames: a pager turned by a
     * tab (a smooth scroll, moved on only when drawn) shows its new page.
     */
    public static void drawnFrame(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        View root = screen.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lampHolderTapSwitchesTheLampOn() throws Exception {
        String mac = "a0-11-22-33-44-55-23-01";
        LampHolderActivity screen = open(LampHolderActivity.class, "LAMPHOLDER", 65, 16, mac);
        tap(screen, R.id.lin_control);
        waitFor(() -> gateway.isOn(mac));
    }

    /** A new close time saved while the open timer is off sends the open timer still off. */
    @Test
    public void lampHolderCloseTimeSavedLeavesTheOpenTimerOff() throws Exception {
        String mac = "a0-11-22-33-44-55-23-02";
        LampHolderActivity holder = open(LampHolderActivity.class, "LAMPHOLDER", 65, 16, mac);
        tap(holder, R.id.timing_Btn);
        OutletTiMingActivity screen = Robolectric.buildActivity(OutletTiMingActivity.class,
                shadowOf(holder).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UserTaps.tapRow((ListView) screen.findViewById(R.id.diming_list), 1); // the close time
        shadowOf(Looper.getMainLooper()).idle();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.save_btn));
        waitFor(() -> gateway.lastCommand(mac, 3) != null);
        byte[] timer = gateway.lastCommand(mac, 3); // the function, open time, its flag, close time, its flag
        assertEquals(4, timer[5]); // open timer off
        assertEquals(2, timer[10]); // close timer on
    }

    @Test
    public void powerMeterTapsFollowItsReportedState() throws Exception {
        String mac = "a0-11-22-33-44-55-24-01";
        PowerCaculatorActivity screen = open(PowerCaculatorActivity.class, "POWERCONTROL_V2", 69, 16, mac);
        tap(screen, R.id.power_btn);
        waitFor(() -> gateway.isOn(mac));
        Thread.sleep(300); // the meter's reply, reading "on", reaches the screen
        shadowOf(Looper.getMainLooper()).idle();
        tap(screen, R.id.power_btn);
        waitFor(() -> !gateway.isOn(mac));
    }

    /** A finger put down at x on the view, drawn slowly to toX and lifted, delivered through its window. */
    private static void drag(View v, int x, int toX) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int y = at[1] + v.getHeight() / 2;
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, at[0] + toX, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, at[0] + toX, y, 0));
    }

    @Test
    public void curtainMovedToTheDraggedPosition() throws Exception {
        String cloth = "a0-11-22-33-44-55-25-01";
        String sheer = "a0-11-22-33-44-55-25-03";
        byte[] status = new byte[44]; // position, time set, destination, then five timers
        status[1] = 1;
        status[2] = 30;
        gateway.setStatus(sheer, status); // the sheer stands at 30 %, the cloth closed in front of it
        CurtainJenerationActivity screen = open(CurtainJenerationActivity.class, "CURTAIN_OPENCLOSE_DOUBLE", 63298, 1, cloth + "&" + sheer);
        View curtains = screen.findViewById(R.id.bitmapmesh_second);
        View sheerLayer = screen.findViewById(R.id.bitmapmesh); // behind the cloth, as high
        assertTrue(curtains.isShown() && sheerLayer.isShown() && sheerLayer.getHeight() > 0 && sheerLayer.getHeight() == curtains.getHeight());
        waitFor(() -> gateway.heard(sheer));
        for (int i = 0; i < 16; i++) { // the answer comes, and the sheer's edge moves out past the cloth's
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the finger takes the sheer where it shows past the cloth's edge, then the cloth's edge, past the far side: fully open
        drag(curtains, 30, 2 * curtains.getWidth());
        waitFor(() -> gateway.lastCommand(sheer, 2) != null && gateway.lastCommand(sheer, 2)[0] == 2);
        assertEquals(100, gateway.lastCommand(sheer, 2)[1]);
        drag(curtains, 10, 2 * curtains.getWidth());
        waitFor(() -> gateway.lastCommand(cloth, 2) != null && gateway.lastCommand(cloth, 2)[0] == 2);
        assertEquals(100, gateway.lastCommand(cloth, 2)[1]);
    }

    /** Opens the sensor screen in °F, as LivingRoomFragment opens a sensor; the sensor reports 24.5 °C. */
    private static String fahrenheitShown(String rctype, int type, int ver, String mac, byte[] reading) throws Exception {
        gateway.setStatus(mac, reading);
        iSmartApplication.enviromentStandard = 1;
        try {
            Intent intent = new Intent();
            Room room = new Room();
            room.setName("Living");
            intent.putExtra("room", room);
            EnvironmentActivity screen = open(EnvironmentActivity.class, rctype, type, ver, mac, intent);
            TextView temperature = (TextView) screen.findViewById(R.id.enviro_temp_value);
            waitFor(() -> temperature.getText().toString().matches("[0-9.]+"));
            return temperature.getText().toString();
        } finally {
            iSmartApplication.enviromentStandard = 0;
        }
    }

    @Test
    public void environmentReadingsShownInFahrenheit() throws Exception {
        byte[] reading = new byte[21];
        reading[2] = (byte) 245; // tenths of a degree
        assertEquals("76.1", fahrenheitShown("PM2.5", 48, 32, "a0-11-22-33-44-55-26-01", reading));
    }

    @Test
    public void roomSensorTemperatureInHundredthsShownInFahrenheit() throws Exception {
        byte[] reading = new byte[12];
        reading[4] = 2450 >> 8; // hundredths of a degree
        reading[5] = (byte) 2450;
        assertEquals("76.1", fahrenheitShown("SmartRoomSensor_v1", 100, 1, "a0-11-22-33-44-55-26-02", reading));
    }

    @Test
    public void motionSensorTemperatureInHundredthsShownInFahrenheit() throws Exception {
        String mac = "a0-11-22-33-44-55-26-03";
        byte[] reading = new byte[10];
        reading[2] = 2450 >> 8; // hundredths of a degree, 24.5 °C
        reading[3] = (byte) 2450;
        gateway.setStatus(mac, reading);
        iSmartApplication.enviromentStandard = 1;
        try {
            EnviromentMotionSensorActivity screen = open(EnviromentMotionSensorActivity.class, "ENVSENSER_V2", 48, 16, mac);
            TextView temperature = (TextView) screen.findViewById(R.id.enviro_temp_value);
            waitFor(() -> temperature.getText().toString().matches("[0-9.]+"));
            assertEquals("76.1", temperature.getText().toString());
        } finally {
            iSmartApplication.enviromentStandard = 0;
        }
    }

    @Test
    public void doorMachineOpensTheDoor() throws Exception {
        String mac = "a0-11-22-33-44-55-28-01";
        DoorMachineActivity screen = open(DoorMachineActivity.class, "OpenDoorMachine", 70, 1, mac);
        UserTaps.touch(screen.findViewById(R.id.radio_open));
        waitFor(() -> gateway.isOn(mac));
    }

    /**
     * Light: the level dragged to stays on the slider once the light answers; Color: a finger on the
     * colour wheel sends the colour under it, not white, at that level.
     */
    @Test
    public void rgbLightColourWheelSendsTheTouchedColour() throws Exception {
        String mac = "a0-11-22-33-44-55-2a-01";
        Device light = inRoomWithTheGateway(new Device("lamp", 16, 1, mac), "RGBLIGHT");
        RGBLightActivity screen = open(RGBLightActivity.class, "RGBLIGHT", 16, 1, mac, new Intent().putExtra("deviceinfo", light));
        SeekBar level = (SeekBar) screen.findViewById(R.id.seekBar);
        drag(level, level.getWidth() / 10, level.getWidth() / 2);
        int set = level.getProgress();
        waitFor(() -> gateway.lastCommand(mac, 3) != null // the last level dragged to (white) reached the light
                && Arrays.equals(RGBLight.calcData(255, 255, 255, set + 11), Arrays.copyOfRange(gateway.lastCommand(mac, 3), 1, 9)));
        Thread.sleep(300); // the light's answer reaches the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(set, level.getProgress());
        UserTaps.touch(screen.findViewById(R.id.radio_color));
        drawnFrame(screen);
        UserTaps.touch(screen.findViewById(R.id.colorPickerCircle));
        waitFor(() -> (gateway.lastCommand(mac, 3)[7] | gateway.lastCommand(mac, 3)[8]) == 0); // a colour, not white
        byte[] colour = gateway.lastCommand(mac, 3); // the function, then red, green, blue and white levels, two bytes each
        assertTrue((colour[1] | colour[2] | colour[3] | colour[4] | colour[5] | colour[6]) != 0);
        int top = Math.max((colour[1] & 0xFF) << 8 | colour[2] & 0xFF, Math.max((colour[3] & 0xFF) << 8 | colour[4] & 0xFF, (colour[5] & 0xFF) << 8 | colour[6] & 0xFF));
        assertEquals(Math.round(512 * (set + 11) / 100f), top); // the slider's level: progress + 11 %, of 512
    }

    /** Siren › alarm time row: the wheel opens on the siren's time (15 minutes); 3 minutes saved is sent and shown once the siren answers. */
    @Test
    public void sirenAlarmTimeIsSent() throws Exception {
        String mac = "a0-11-22-33-44-55-2b-01";
        gateway.setStatus(mac, new byte[]{2, 15}); // off, 15 minutes
        AudibleAlarmActivity screen = open(AudibleAlarmActivity.class, "AUDIBLE_AND_VISUAL_ALARM", 144, 1, mac);
        TextView time = (TextView) screen.findViewById(R.id.alarm_timer_tv);
        waitFor(() -> time.getText().toString().startsWith("15")); // its status came
        tap(screen, R.id.alarm_timer_layout);
        shadowOf(Looper.getMainLooper()).idle();
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(15, ((WheelView) wheel.findViewById(R.id.wheel)).getCurrentItem());
        ((WheelView) wheel.findViewById(R.id.wheel)).setCurrentItem(3);
        tap(wheel.findViewById(R.id.save_btn));
        waitFor(() -> gateway.lastCommand(mac, 3) != null);
        assertEquals(3, gateway.lastCommand(mac, 3)[1]);
        waitFor(() -> ("3" + screen.getString(R.string.min)).equals(time.getText().toString())); // the siren's answer reaches the screen
    }

    /** Bed: switched on, up, down and stop go out as the bed's commands, and after each answer the power key still reads on; its password is set through the dialog, and the bed's answer shown. */
    @Test
    public void bedMovesAndTakesItsPassword() throws Exception {
        String mac = "a0-11-22-33-44-55-2c-01";
        SmartBedActivity screen = open(SmartBedActivity.class, "BEDDO", 73, 1, mac);
        View power = screen.findViewById(R.id.power);
        waitFor(() -> "open_power".equals(String.valueOf(power.getContentDescription()))); // its first status: off
        UserTaps.touch(power);
        waitFor(() -> "close_power".equals(String.valueOf(power.getContentDescription()))); // on: the key turns it off
        for (int[] key : new int[][]{{R.id.up, 1}, {R.id.down, 5}, {R.id.stop, 2}}) {
            UserTaps.touch(screen.findViewById(key[0]));
            waitFor(() -> gateway.lastFunc(mac) == key[1]);
            Thread.sleep(300); // the bed's answer reaches the screen
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("close_power", String.valueOf(power.getContentDescription()));
        }
        UserTaps.touch(screen.findViewById(R.id.setPwd));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.password_text)).setText("1234");
        tap(password.findViewById(R.id.btn_sure));
        waitFor(() -> gateway.lastCommand(mac, 9) != null);
        assertEquals("[9, 1, 2, 3, 4]", java.util.Arrays.toString(gateway.lastCommand(mac, 9)));
        waitFor(() -> screen.getString(R.string.reset_password_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sliding window: the slider stays where it was dragged once the window answers. */
    @Test
    public void windowSliderStaysWhereItWasDragged() throws Exception {
        String mac = "a0-11-22-33-44-55-2d-01";
        WindowSlidingActivity screen = open(WindowSlidingActivity.class, "TransWindowSlidingDev_v1", 67, 1, mac);
        SeekBar slider = (SeekBar) screen.findViewById(R.id.seekBar);
        drag(slider, slider.getWidth() / 10, slider.getWidth() / 3);
        int set = slider.getProgress();
        waitFor(() -> gateway.lastCommand(mac, 2) != null && gateway.lastCommand(mac, 2)[1] == 100 - set);
        Thread.sleep(300); // the window's answer reaches the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(set, slider.getProgress());
    }

    /** Runs a data-layer call and waits for its result. */
    public static <T> T save(Consumer<DataModifyHandler<T>> call) throws Exception {
        AtomicReference<T> saved = new AtomicReference<>();
        call.accept(new DataModifyHandler<T>() {
            @Override
            public void onResult(T result, Exception e) {
                saved.set(result);
            }
        });
        waitFor(() -> saved.get() != null);
        return saved.get();
    }

    public static Room addRoom(String name) throws Exception {
        Room room = new Room();
        room.setName(name);
        room.setImg("zq_house_setting_skin0");
        return save(h -> RoomManager.getInstance(RuntimeEnvironment.getApplication()).addRoom(room, h));
    }

    /** Logs a new account in at the stand-in cloud, as the login screen does; the session cookie stays with HttpManager. */
    public static StandInCloudServer loggedInCloud() throws Exception {
        StandInCloudServer cloud = StandInCloudServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + cloud.getPort()).commit();
        VersionHelper.setUp(app);
        AtomicReference<String> login = new AtomicReference<>();
        AsyncHttpResponseHandler into = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, String body) {
                login.set(body);
            }

            @Override
            public void onFailure(Throwable error, String body) {
                login.set("failed");
            }
        };
        RemoteUserService.RegisterUser("", 1, "ann@example.com", "ann", "secret", 0, into);
        waitFor(() -> login.get() != null);
        login.set(null);
        RemoteUserService.CheckLogin("ann", 1, "secret", "imei", 0, "ann@example.com", into);
        waitFor(() -> login.get() != null);
        return cloud;
    }

    @Test
    public void securitySwitchArmsTheGatewayAtTheCloud() throws Exception {
        StandInCloudServer cloud = loggedInCloud();
        try {
            Room room = addRoom("Hall");
            Device box = new Device("box", 0, 0, GW);
            box.setRctype("GATEWAY");
            DeviceControlJobsTest.<Device>save(h -> room.addDevice(RuntimeEnvironment.getApplication(), box, h));
            Intent intent = new Intent();
            SecurityAllDeviceActivity screen = open(SecurityAllDeviceActivity.class, "SECURITY", 51, 1, "a0-11-22-33-44-55-27-01", intent);
            UserTaps.touch(screen.findViewById(R.id.vibratorBtn));
            SharedPreferences config = screen.getSharedPreferences("CONFIG", 0);
            waitFor(() -> config.getBoolean(GW.toLowerCase(), false));
        } finally {
            cloud.stop();
        }
    }

    /** Curtain › timing: the timer list shows the curtain's timers in the screen's font; a timer saved is listed again, with its position. */
    @Test
    public void curtainTimerListsItsTimers() throws Exception {
        String mac = "a0-11-22-33-44-55-25-02";
        CurtainJenerationActivity curtain = open(CurtainJenerationActivity.class, "CURTAIN_OPENCLOSE_SINGLE", 63042, 1, mac);
        tap(curtain, R.id.timing_Btn);
        Intent next = shadowOf(curtain).getNextStartedActivity();
        CurtainTimmingActivity timer = Robolectric.buildActivity(CurtainTimmingActivity.class, next).setup().get();
        waitFor(() -> timer.findViewById(R.id.layout_curtain_item) != null && timer.findViewById(R.id.layout_curtain_item).isShown());
        TextView time = (TextView) timer.findViewById(R.id.time);
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(time.getTypeface() != null);
        assertEquals("", ((TextView) timer.findViewById(R.id.weekly)).getText().toString()); // an empty timer
        // the first timer, saved as the edit screen shows it: once
        tap(timer, R.id.layout_curtain_item);
        Intent edit = shadowOf(timer).getNextStartedActivity();
        assertEquals(CurtainTimmingEditActivity.class.getName(), edit.getComponent().getClassName());
        CurtainTimmingEditActivity editor = Robolectric.buildActivity(CurtainTimmingEditActivity.class, edit).setup().get();
        SeekBar position = editor.findViewById(R.id.seekClothBar);
        UserTaps.touch(position);
        tap(editor, R.id.editBtn);
        waitFor(editor::isFinishing);
        CurtainTimmingActivity again = Robolectric.buildActivity(CurtainTimmingActivity.class, next).setup().get();
        waitFor(() -> again.findViewById(R.id.weekly) != null && again.findViewById(R.id.weekly).isShown());
        assertEquals(again.getString(R.string.once_timming), ((TextView) again.findViewById(R.id.weekly)).getText().toString());
        assertTrue(position.getProgress() > 0);
        assertEquals(position.getProgress(), ((ProgressBar) again.findViewById(R.id.progressbar_cloth)).getProgress());
    }

    /** The device saved in a room under the gateway: the light screens find the gateway through the light's room. */
    private static Device inRoomWithTheGateway(Device device, String rctype) throws Exception {
        Device box = new Device("box", 0, 0, GW);
        box.setRctype("GATEWAY");
        Device gw = save(h -> RoomManager.getInstance(RuntimeEnvironment.getApplication()).addGateway(box, h));
        Room hall = new Room();
        hall.setName("Hall");
        hall.setImg("zq_house_setting_skin0");
        hall.setBoxId(gw.getId());
        Room room = save(h -> RoomManager.getInstance(RuntimeEnvironment.getApplication()).addRoom(hall, h));
        device.setRctype(rctype);
        return save(h -> room.addDevice(RuntimeEnvironment.getApplication(), device, h));
    }

    /** A dimmer's night light row sends the night light command. */
    @Test
    public void dimmerNightLightRowSendsNightLight() throws Exception {
        String mac = "a0-11-22-33-44-55-29-01";
        Device saved = inRoomWithTheGateway(new Device("dimmer", 16, 129, mac), "2.4GDimmer1");
        WLightControlActivity screen = open(WLightControlActivity.class, "2.4GDimmer1", 16, 129, mac, new Intent().putExtra("deviceinfo", saved));
        tap(screen, R.id.night_light);
        waitFor(() -> gateway.lastCommand(mac, 5) != null && gateway.lastCommand(mac, 5)[0] == 5);
    }
}
