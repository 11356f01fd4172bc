package com.evsabex.ismartandroid2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixdelor.pushclient.GPushManager;
import com.ixdelor.pushclient.network.TCPManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** A push from the push server (a peer on 127.0.0.1:7777) reaches PushHandlerService, which tells of the scene run. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    /**
     * The JSON body of each frame; its operation "Home" is the name the expected notification text
     * carries.
     */
    private static final String PUSH = "{\"pushType\":4,\"type\":4,\"operation\":\"Home\",\"failCount\":0}";
    private static ServerSocket server;

    @BeforeClass
    public static void pushServerOnThisMachine() throws Exception {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
        // the push client is a process-wide singleton: the app under test starts its own
        for (Class<?> c : new Class<?>[]{GPushManager.class, TCPManager.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Fixed port with a backlog of 50, bound to loopback only; the setup fails if 7777 is
        // taken.
        server = new ServerSocket(7777, 50, InetAddress.getByName("127.0.0.1"));
        // The loop ends only when accept throws after the server is closed, and that exception is
        // swallowed.
        Thread peer = new Thread(() -> {
            try {
                while (true) {
                    // each connection gets one frame: length, version, cmd 2 (push to client), number, JSON;
                    // the rest comes a while after the length, as a frame split on the network does
                    Socket s = server.accept();
                    byte[] data = PUSH.getBytes(StandardCharsets.UTF_8);
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    // The length counts the whole frame including itself: 4 length + 1 version + 1
                    // cmd + 4 number = 10, plus the JSON bytes.
                    out.writeInt(10 + data.length);
                    out.writeByte(GPushManager.PROTOCOL_VERSION);
                    out.flush();
                    // Only length and version have been flushed; the 300 ms gap makes the client
                    // read a partial frame first.
                    Thread.sleep(300);
                    out.writeByte(GPushManager.CMD_PUSH_TO_CLIENT);
                    out.writeInt(1);
                    out.write(data);
                    out.flush();
                }
            } catch (Exception closed) {
            }
        });
        // Daemon, so a thread blocked in accept does not keep the JVM alive.
        peer.setDaemon(true);
        peer.start();
    }

    @AfterClass
    public static void stopPushServer() throws Exception {
        server.close();
    }

    @Test
    public void pushFromServerRunsItsHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("CONFIG", 0).edit().putString("login_password", "pw").commit();
        Intent push = null;
        // Up to 100 rounds of 100 ms, about 10 seconds; each round drains every started service
        // and keeps one carrying a "data" extra.
        for (int i = 0; i < 100 && push == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getStringExtra("data") != null) push = started;
            }
        }
        assertTrue("no push reached PushHandlerService", push != null);
        // handleIntent runs the service's work on this thread, so its broadcasts and notifications
        // exist once it returns.
        Robolectric.buildIntentService(PushHandlerService.class, push).create().handleIntent();
        boolean sceneChange = false;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            // With |=, one matching broadcast anywhere in the list is enough.
            sceneChange |= "com.ixdelor.ui.scenechange".equals(b.getAction());
        }
        assertTrue(sceneChange);
        // Reads the text of the first notification posted.
        assertEquals("Home scene done", String.valueOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
