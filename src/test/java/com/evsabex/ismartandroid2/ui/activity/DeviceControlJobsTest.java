package com.evsabex.ismartandroid2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evsabex.ismartandroid2.R;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.StandInGateway;

/** The device-family control screens, opened as a Home-tab device tap opens them, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlJobsTest {
    private static final String GW = StandInGateway.DEFAULT_MAC.toUpperCase();
    private static StandInGateway gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
        gateway = new StandInGateway(StandInGateway.DEFAULT_MAC, 8182);
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.close();
    }

    /** Starts the screen with the extras LivingRoomFragment.deviceOnClick passes. */
    private static <T extends Activity> T open(Class<T> screen, String rctype, int type, int ver, String mac) {
        GatewayStatus status = new GatewayStatus(GW, GatewayStatus.LAN);
        status.setLocalIP("127.0.0.1");
        status.setLocalPort(3000);
        NetworkServiceConnector.getInstance().addGateway(status);
        Device device = new Device("dev", type, ver, mac);
        device.setRctype(rctype);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("deviceinfo", device);
        intent.putExtra("gateway", GW);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (gateway replies are posted to it). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    @Test
    public void lampHolderTapSwitchesTheLampOn() throws Exception {
        String mac = "a0-11-22-33-44-55-23-01";
        LampHolderActivity screen = open(LampHolderActivity.class, "LAMPHOLDER", 65, 16, mac);
        screen.findViewById(R.id.lin_control).performClick();
        waitFor(() -> gateway.isOn(mac));
    }
}
