/*
 * Robolectric tests of the app's start: from SplashActivity through the first-run guide to the
 * four-tab home, a login from saved credentials against a local HTTP server, a room's device cell
 * opening its control screen, and the app lock holding the start. setUp nulls the static mInstance
 * of each data singleton and clears the static room fragment list, so each test begins with no
 * stored rooms. The helpers started, waitFor, await and into turn launched intents and
 * asynchronous DataModifyHandler results into plain assertions, running the main looper until a
 * result shows. Tests steer the app only through the CONFIG and domain_config preferences,
 * launched intents and views.
 */
package com.evsabex.ismartandroid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.sdk.db.DbLibHelper;
import com.evsabex.ismartandroid2.ui.activity.OutletActivity;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;
import com.evsabex.ismartandroid2.ui.activity.StartingPageActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.MagicListFragment;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.activity.scene.SceneFragment;
import com.evsabex.ismartandroid2.ui.fragment.SettingFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.StandInCloudServer;

/** The start: splash, first-run guide, home, silent login, a room's device. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The Robolectric application, fetched again in setUp for each test; its preferences are how
     * each test sets the app's start state.
     */
    private Context app;

    /**
     * Runs once, before any test in the class builds an activity, so every start already sees the
     * property.
     */
    @BeforeClass
    public static void gatewayOnThisMachine() {
        // the app looks for gateways at start; its packets go to 127.0.0.1 only
        System.setProperty("ismart.gateway.host", "127.0.0.1");
    }

    /**
     * getDeclaredField needs the exact name mInstance on each listed class, or every test fails
     * here with NoSuchFieldException; set(null, null) works only because these fields are static.
     */
    @Before
    public void setUp() throws Exception {
        // A fresh install per test: the data managers forget the previous test's database.
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, DbLibHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // static, emptied when the home is destroyed, which a test never reaches
        HomeContentfragment.roomFragments.clear();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each call takes one intent off the shadow's queue of started activities, so a second call
     * sees the next one; no intent fails the test.
     */
    private static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on it). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 400 rounds of 50 ms, about 20 seconds; each round idles the main looper so
        // callbacks posted to it run before the condition is checked again.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Still false after the last round fails the test here rather than returning quietly.
        assertTrue(done.call());
    }

    /**
     * Waits until the reference is non-null; a result that stays null makes waitFor run out and
     * fail.
     */
    private static <T> T await(final AtomicReference<T> ref) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ref.get() != null;
            }
        });
        return ref.get();
    }

    /**
     * The exception is dropped: a failed save leaves the reference null, so await times out
     * instead of reporting the cause.
     */
    private static <T> DataModifyHandler<T> into(final AtomicReference<T> ref) {
        return new DataModifyHandler<T>() {
            @Override
            public void onResult(T result, Exception e) {
                ref.set(result);
            }
        };
    }

    @Test
    public void freshInstallGoesThroughTheGuideToTheHomeWithFourTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = started(splash);
        assertEquals(StartingPageActivity.class.getName(), next.getComponent().getClassName());

        StartingPageActivity guide = Robolectric.buildActivity(StartingPageActivity.class, next).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.whatsnew_viewpager);
        // Jumps to index 3 without smooth scrolling, so one idle is enough to lay out the target
        // page.
        pages.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // the last page is the one without the guide text
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            // The target page is found by the state of its views, not by child index, and only
            // that page's start button is tapped.
            if (page.findViewById(R.id.startText).getVisibility() == View.GONE) {
                UserTaps.tap(page.findViewById(R.id.startBtn));
            }
        }
        // The tap must have written FIRST=false; the default true makes a missing key fail too.
        assertFalse(app.getSharedPreferences("CONFIG", 0).getBoolean("FIRST", true));
        next = started(guide);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Four tab buttons; the loop below then expects the fragments in the same order as the
        // tabs.
        assertEquals(4, ((RadioGroup) home.findViewById(R.id.main_tabs)).getChildCount());
        Class<?>[] tabs = {HomeContentfragment.class, SceneFragment.class, MagicListFragment.class, SettingFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            assertTrue(tabs[i].isInstance(home.getSupportFragmentManager().getFragments().get(i)));
        }
    }

    @Test
    public void savedLoginLogsInAgainstTheCloud() throws Exception {
        StandInCloudServer cloud = StandInCloudServer.start(0);
        try {
            // Registers an account on the local server before the app runs, so the silent login
            // has an account to find.
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.getPort()
                    + "/api/user/register").openConnection();
            // Writing a body makes HttpURLConnection send a POST.
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write("userName=alice&password=secret&email=alice@example.com".getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request and waits for the answer.
            assertEquals(200, conn.getResponseCode());
            // The app's cloud host becomes this server's host and port, written before
            // VersionHelper.setUp runs.
            app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + cloud.getPort()).commit();
            VersionHelper.setUp(app);
            // FIRST=false skips the guide; the saved name and password are what the start logs in
            // with.
            app.getSharedPreferences("CONFIG", 0).edit().putBoolean("FIRST", false)
                    .putString("login_name", "alice").putString("login_password", "secret").commit();

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The home starts at once while the login answer comes later over HTTP, hence the wait
            // below.
            assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
            final iSmartApplication isapp = (iSmartApplication) app;
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return isapp.getIsmartuser() != null;
                }
            });
            assertEquals("alice", isapp.getIsmartuser().getUserName());
        } finally {
            // In finally so a failed assertion does not leave the server running for later tests.
            cloud.stop();
        }
    }

    @Test
    public void roomShowsItsDeviceWhichOpensItsControlScreen() throws Exception {
        Room room = new Room();
        room.setName("Kitchen");
        room.setImg("zq_house_setting_skin0");
        AtomicReference<Room> savedRoom = new AtomicReference<Room>();
        RoomManager.getInstance(app).addRoom(room, into(savedRoom));
        // room becomes the instance the handler received, and that instance is the one the device
        // is added to.
        room = await(savedRoom);
        Device outlet = new Device("Kettle", 29, 1, "a0-11-22-33-44-55-66-10");
        outlet.setRctype("OUTLET");
        outlet.setVisible(1);
        AtomicReference<Device> savedDevice = new AtomicReference<Device>();
        room.addDevice(app, outlet, into(savedDevice));
        await(savedDevice);
        // Skips the guide so MainActivity is built straight away.
        app.getSharedPreferences("CONFIG", 0).edit().putBoolean("FIRST", false).commit();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home's posted work run so the room page and its list exist before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment 0 is the home tab, the same order the first test checks.
        HomeContentfragment rooms = (HomeContentfragment) home.getSupportFragmentManager().getFragments().get(0);
        Fragment page = rooms.getChildFragmentManager().getFragments().get(0);
        ListView grid = (ListView) page.getView().findViewById(R.id.room_device_list);
        // row 0 is the header, row 1 holds the device and the add cell
        View row = grid.getChildAt(1 - grid.getFirstVisiblePosition());
        View cell = row.findViewById(R.id.item1);
        assertEquals(View.VISIBLE, cell.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item2).getVisibility());
        // Goes through UserTaps, so the cell must be on screen and have a click listener, as a
        // finger needs.
        UserTaps.tap(cell);
        Intent control = started(home);
        assertEquals(OutletActivity.class.getName(), control.getComponent().getClassName());
        // The control screen gets the device as the serializable "deviceinfo" extra.
        assertEquals("Kettle", ((Device) control.getSerializableExtra("deviceinfo")).getName());
    }

    @Test
    public void appLockHoldsTheStartUntilItIsPassed() {
        // open_finger=true makes the splash start a lock screen instead of the home; either of the
        // two lock activities is accepted below.
        app.getSharedPreferences("CONFIG", 0).edit().putBoolean("FIRST", false).putBoolean("open_finger", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent lock = started(splash);
        assertTrue(lock.getComponent().getClassName().endsWith("AppKeyPassActivity")
                || lock.getComponent().getClassName().endsWith("AppLockVerifyActivity"));
        // Cancelling the lock finishes the splash and starts nothing further.
        shadowOf(splash).receiveResult(lock, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // A fresh splash, since the first one is finishing.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The lock intent is answered with result code 300, after which the splash goes on to the
        // home.
        shadowOf(splash).receiveResult(started(splash), 300, null);
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
    }
}
