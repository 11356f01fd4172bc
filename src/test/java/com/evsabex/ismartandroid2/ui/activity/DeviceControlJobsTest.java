package com.evsabex.ismartandroid2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.RadioButton;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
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
        gateway = new StandInGateway(StandInGateway.DEFAULT_MAC, 0, 0, 0, 0);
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
        NetworkServiceConnector.getInstance().addGateway(status);
        Device device = new Device("dev", type, ver, mac);
        device.setRctype(rctype);
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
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

    @Test
    public void outletTapSwitchesTheOutletOn() throws Exception {
        String mac = "a0-11-22-33-44-55-24-01";
        OutletActivity screen = open(OutletActivity.class, "OUTLET", 65, 0, mac);
        screen.findViewById(R.id.socket_switch_btn_off).performClick();
        waitFor(() -> gateway.isOn(mac));
    }

    @Test
    public void curtainMovedToTheDraggedPosition() throws Exception {
        String mac = "a0-11-22-33-44-55-25-01";
        gateway.setStatus(mac, new byte[19]); // position, sync flag, target, two timers
        CurtainJenerationActivity screen = open(CurtainJenerationActivity.class, "CURTAIN_OPENCLOSE_SINGLE", 63042, 1, mac);
        // what the curtain view reports when the finger is lifted at 40 %
        screen.returnTouchResult(40, CurtainJenerationActivity.FIRST_ELEC);
        waitFor(() -> gateway.lastCommand(mac) != null && gateway.lastCommand(mac)[0] == 2);
        assertEquals(40, gateway.lastCommand(mac)[1]);
    }

    @Test
    public void environmentReadingsShownInFahrenheit() throws Exception {
        String mac = "a0-11-22-33-44-55-26-01";
        byte[] reading = new byte[21];
        reading[2] = (byte) 245; // 24.5 °C
        gateway.setStatus(mac, reading);
        iSmartApplication.enviromentStandard = 1;
        try {
            Intent intent = new Intent();
            Room room = new Room();
            room.setName("Living");
            intent.putExtra("room", room);
            EnvironmentActivity screen = open(EnvironmentActivity.class, "PM2.5", 48, 32, mac, intent);
            TextView temperature = (TextView) screen.findViewById(R.id.enviro_temp_value);
            waitFor(() -> "76.1".equals(temperature.getText().toString()));
        } finally {
            iSmartApplication.enviromentStandard = 0;
        }
    }

    @Test
    public void doorMachineOpensTheDoor() throws Exception {
        String mac = "a0-11-22-33-44-55-28-01";
        DoorMachineActivity screen = open(DoorMachineActivity.class, "OpenDoorMachine", 70, 1, mac);
        RadioButton open = (RadioButton) screen.findViewById(R.id.radio_open);
        open.setPressed(true);
        open.performClick();
        waitFor(() -> gateway.isOn(mac));
    }
}
