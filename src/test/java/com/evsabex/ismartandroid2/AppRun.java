/*
 * Drives the whole app once under Robolectric and prints what it shows, with no assertions. It
 * starts StandInCloudServer and StandInGateway and registers a demo account over HTTP. It then
 * saves a gateway, a room and an outlet through RoomManager, launches SplashActivity and follows
 * the intent it starts into MainActivity. After five seconds of main-looper runs it prints the
 * visible texts and pager titles and saves the decor view as a PNG. Data-manager callbacks arrive
 * asynchronously, so into and await pair an AtomicReference with looper polling; the finally block
 * shuts both servers down.
 */
package com.evsabex.ismartandroid2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.sdk.ISmartManager;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.StandInCloudServer;
import standin.gateway.StandInGateway;

/**
 * Starts the app from its launcher with the stand-in cloud and gateway on 127.0.0.1, goes on to the
 * home, prints the texts it shows and writes its picture. Not a test (its name keeps it out of the
 * suite); run it with: mvn -B test -Dtest=AppRun  (picture: target/home.png, or -Dismart.run.png=FILE)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class AppRun {
    @BeforeClass
    public static void gatewayOnThisMachine() {
        // every gateway packet goes to the stand-in gateway
        System.setProperty("ismart.gateway.host", "127.0.0.1");
    }

    @Test
    public void run() throws Exception {
        // Started with 0; the actual port is read back with getPort for both the domain setting
        // and post.
        StandInCloudServer cloud = StandInCloudServer.start(0);
        StandInGateway gateway = new StandInGateway(StandInGateway.DEFAULT_MAC, 0);
        try {
            Context app = RuntimeEnvironment.getApplication();
            // the custom server setting points the app at the stand-in cloud; an account is saved
            app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + cloud.getPort()).commit();
            VersionHelper.setUp(app);
            // post waits only for the status code and does not read the reply body.
            post(cloud, "api/user/register", "userName=demo&password=demo&email=demo@example.com");
            app.getSharedPreferences("CONFIG", 0).edit().putBoolean("FIRST", false)
                    .putString("login_name", "demo").putString("login_password", "demo").commit();
            // a room with the stand-in gateway and an outlet
            Device box = new Device("Gateway", 0, 0, StandInGateway.DEFAULT_MAC);
            box.setRctype("GATEWAY");
            AtomicReference<Device> saved = new AtomicReference<Device>();
            RoomManager.getInstance(app).addGateway(box, into(saved));
            // The gateway is replaced by the Device the callback returns, whose getId feeds
            // setBoxId below.
            box = await(saved);
            Room room = new Room();
            room.setName("Living room");
            room.setImg("zq_house_setting_skin0");
            room.setBoxId(box.getId());
            AtomicReference<Room> savedRoom = new AtomicReference<Room>();
            RoomManager.getInstance(app).addRoom(room, into(savedRoom));
            room = await(savedRoom);
            Device outlet = new Device("Outlet", 29, 1, "a0-11-22-33-44-55-66-10");
            outlet.setRctype("OUTLET");
            outlet.setVisible(1);
            // The reference still holds the gateway from above. Clearing it makes await wait for
            // the outlet's callback instead of returning at once.
            saved.set(null);
            room.addDevice(app, outlet, into(saved));
            await(saved);
            ISmartManager.loadGateway(app);

            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The intent SplashActivity starts is handed to MainActivity, so the home opens with
            // whatever extras the splash put in it.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Gives the home five seconds for its network answers before the screen is read.
            idle(5000);

            View screen = home.getWindow().getDecorView();
            System.out.println("=== " + home.getClass().getSimpleName() + ", logged in as "
                    + (((iSmartApplication) app).getIsmartuser() == null ? "nobody" : ((iSmartApplication) app).getIsmartuser().getUserName()));
            printTexts(screen);
            // The bitmap matches the decor view's laid-out size, which follows from the
            // w360dp-h780dp qualifiers.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The ismart.run.png system property overrides the default path, which is relative to
            // the working directory.
            File file = new File(System.getProperty("ismart.run.png", "target/home.png"));
            OutputStream out = new FileOutputStream(file);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("=== picture: " + file.getAbsolutePath());
        } finally {
            gateway.close();
            cloud.stop();
        }
    }

    private static void printTexts(View view) {
        // hidden, or on a page of a pager that is off the screen
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // a pager's title (the room name) is drawn by its indicator, not by a text view
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter().getPageTitle(0) != null) {
            ViewPager pager = (ViewPager) view;
            System.out.println(pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        }
        // Children are visited in order, depth first, so texts print in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the main looper for about ms milliseconds (HTTP and gateway answers arrive on it). */
    private static void idle(long ms) throws InterruptedException {
        // Each pass runs the tasks queued on the main looper, then sleeps 50 ms, so idle(5000)
        // makes about 100 passes.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Makes at most 100 rounds of idle(50), about five seconds. If nothing arrives, it returns
        // null rather than failing.
        for (int i = 0; i < 100 && ref.get() == null; i++) {
            idle(50);
        }
        return ref.get();
    }

    private static <T> DataModifyHandler<T> into(final AtomicReference<T> ref) {
        return new DataModifyHandler<T>() {
            @Override
            public void onResult(T result, Exception e) {
                // The exception is ignored, and a null result leaves await polling until its
                // limit.
                ref.set(result);
            }
        };
    }

    private static void post(StandInCloudServer cloud, String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.getPort() + "/" + path).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // Asking for the status code sends the request and waits for the reply.
        conn.getResponseCode();
    }
}
