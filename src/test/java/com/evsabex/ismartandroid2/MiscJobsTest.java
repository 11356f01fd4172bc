/*
 * Covers voice commands, the headset prompt, the About version and the time zone list, each
 * against the Robolectric application. setUp clears the room, scene and database singletons, so
 * each test's managers are rebuilt on the current application. It also points cloud calls at a
 * closed local port before any screen runs. waitFor sleeps real time and then runs posted
 * main-thread work, so results delivered from background threads reach the UI.
 */
package com.evsabex.ismartandroid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.adapter.VoiceItemAdapter;
import com.evsabex.ismartandroid2.ui.activity.AboutActivity;
import com.evsabex.ismartandroid2.ui.activity.MediaButtonActivity;
import com.evsabex.ismartandroid2.ui.activity.TimeZoneActivity;
import com.evsabex.ismartandroid2.ui.activity.VoiceActivity;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.manager.SceneManagerImp;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.sdk.db.DbLibHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Voice commands, about and the headset. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
    static {
        // gateway, push server and robot searches go to this machine
        System.setProperty("ismart.gateway.host", "127.0.0.1");
    }

    private iSmartApplication app;

    @Before
    public void setUp() throws Exception {
        // Each of these classes keeps its single instance in a static mInstance field. Setting it
        // to null through reflection makes the next getInstance build a new one for this test's
        // application.
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, SceneManager.class,
                SceneManagerImp.class, DbLibHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = (iSmartApplication) RuntimeEnvironment.getApplication();
        // cloud calls (the unmatched-voice upload) go to a closed port on this machine
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:9").commit();
        VersionHelper.setUp(app);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives up after 400 rounds of a 50 ms sleep followed by idling the looper, about 20 s in
        // all. The check after the loop then fails the test.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void voiceCommandNamesAScene() throws Exception {
        Room room = new Room();
        room.setName("Hall");
        room.setImg("zq_house_setting_skin0");
        // Counts two callbacks, one for the room and one for the scene; the same handler counts
        // down for both.
        final CountDownLatch added = new CountDownLatch(2);
        DataModifyHandler<Object> done = (result, e) -> added.countDown();
        RoomManager.getInstance(app).addRoom(room, (DataModifyHandler) done);
        Scene movie = new Scene();
        movie.setName("Movie");
        movie.setIcon("zq_scene_icon0");
        SceneManager.getInstance(app).addScene(movie, (DataModifyHandler) done);
        added.await(5, TimeUnit.SECONDS);
        // Voice commands act within the current room, so the room is set before the voice screen
        // is built.
        app.setCurrentRoom(room);

        VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        ((EditText) voice.findViewById(R.id.voice_input)).setText("start movie");
        UserTaps.tap(voice, R.id.voice_send);
        final ListView lines = voice.findViewById(R.id.voice_list);
        // the scene has no actions yet: the answer says so
        waitFor(() -> lines.getCount() == 3);
        // The third entry of the list is the reply, shown on the left side.
        VoiceItemAdapter answer = (VoiceItemAdapter) lines.getItemAtPosition(2);
        assertTrue(answer.getIsLeft());
        assertEquals(app.getString(R.string.no_action), answer.getContent());
    }

    @Test
    public void headsetOpensAudioChoiceAndAboutShowsVersion() throws Exception {
        // A plug event with state 1 is sent; idling delivers it, and the app then starts the audio
        // choice screen.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        Intent choice = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaButtonActivity.class.getName(), choice.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification first, so the check below proves that tapping the media-out choice
        // clears it.
        nm.notify(1, new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).build());
        Activity media = Robolectric.buildActivity(MediaButtonActivity.class, choice).setup().get();
        UserTaps.tap(media, R.id.mediaOut);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        org.robolectric.android.controller.ActivityController<MainActivity> home = GatewayJobsTest.settingsTab();
        UserTaps.tap(home.get(), R.id.about_layout);
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The version label is the package's versionName followed by one space.
        assertEquals(name + " ", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    /** The camera's time zone list: every row names its own zone; Tehran is UTC+3:30. */
    @Test
    public void timeZoneRowsNameTheirZones() throws Exception {
        TimeZoneActivity zones = Robolectric.buildActivity(TimeZoneActivity.class).setup().get();
        ListView list = zones.findViewById(R.id.time_zone_list);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A ListView holds views only for visible rows. Selecting row i scrolls it into view
            // before its child is read.
            if (i > list.getLastVisiblePosition()) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Children are indexed from the first visible row, so the row's position is offset by
            // getFirstVisiblePosition.
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            names.add(((TextView) row.findViewById(R.id.time_zone_item_name)).getText().toString());
        }
        // If any name repeats, the set is smaller than the list; the message prints every name.
        assertEquals(names.toString(), names.size(), new java.util.HashSet<>(names).size());
        UserTaps.tapRow(list, names.indexOf("Tehran"));
        // The zone comes back as seconds with a negative sign: Tehran's 3 h 30 min is 3.5 × 3600 =
        // 12600, returned as -12600.
        assertEquals(-12600, shadowOf(zones).getResultIntent().getIntExtra("timeZone", 0));
    }
}
