package com.evsabex.ismartandroid2.ui.activity.ir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.model.CustomModel;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;

import com.evsabex.ismartandroid2.ui.activity.DeviceControlJobsTest;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.StandInCloudServer;
import standin.gateway.StandInGateway;

/** IR appliance remotes and the code library, through the room's IR box at the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class IRJobsTest {
    private static final String GW = StandInGateway.DEFAULT_MAC.toUpperCase();
    private static final String IR_BOX = "a0-11-22-33-44-55-29-01";
    private static StandInGateway gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
        gateway = new StandInGateway(StandInGateway.DEFAULT_MAC, 0, 0, 0, 0);
    }

    @Before
    public void setUp() throws Exception {
        DeviceControlJobsTest.freshInstall();
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.close();
    }

    /** A room holding an IR box and the appliance, saved as the add-device screens save them. */
    private static Room room;

    private static Device applianceInRoomWithIRBox(String rctype, int type) throws Exception {
        GatewayStatus status = new GatewayStatus(GW, GatewayStatus.LAN);
        status.setLocalIP("127.0.0.1");
        status.setLocalPort(gateway.getLanPort());
        NetworkServiceConnector.getInstance().clearGateway();
        NetworkServiceConnector.getInstance().addGateway(status);
        room = DeviceControlJobsTest.addRoom("Lounge");
        Device box = new Device("IR box", 32, 0, IR_BOX);
        box.setRctype("IR_BOX");
        Device appliance = new Device(rctype, type, 0, "a0-11-22-33-44-55-29-02");
        appliance.setRctype(rctype);
        for (Device d : new Device[]{box, appliance}) {
            DeviceControlJobsTest.<Device>save(h -> room.addDevice(RuntimeEnvironment.getApplication(), d, h));
        }
        return appliance;
    }

    private static Intent extras(Device device) {
        Intent intent = new Intent();
        intent.putExtra("deviceinfo", device);
        intent.putExtra("gateway", GW);
        return intent;
    }

    @Test
    public void modelPickedFromTheCloudLibraryBecomesTheDeviceKeys() throws Exception {
        StandInCloudServer cloud = DeviceControlJobsTest.loggedInCloud();
        try {
            Device dvd = applianceInRoomWithIRBox("DVD", 62240);
            iSmartApplication app = (iSmartApplication) RuntimeEnvironment.getApplication();
            app.setCurrentRoom(room); // the Home tab's room, whose IR box the screen uses
            BrandActivity screen = Robolectric.buildActivity(BrandActivity.class,
                    extras(dvd).setClass(app, BrandActivity.class)).setup().get();
            ListView brands = (ListView) screen.findViewById(R.id.brandListView);
            DeviceControlJobsTest.waitFor(() -> brands.getAdapter().getCount() > 0);
            brands.performItemClick(null, 0, 0);
            ListView models = (ListView) screen.findViewById(R.id.listview);
            DeviceControlJobsTest.waitFor(() -> models.getAdapter().getCount() > 0);
            // the download row's confirmation dialog answered "ok"
            screen.onActivityResult(DelDialog.RESULTCODE, DelDialog.RESULTCODE, null);
            KeyManager keys = KeyManager.getInstance(app);
            DeviceControlJobsTest.waitFor(() -> !keys.getAllKeys().isEmpty());
            assertEquals(dvd.getId(), keys.getAllKeys().get(0).getDeviceId());
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void iptvKeyReplyReachesTheScreen() throws Exception {
        Device iptv = applianceInRoomWithIRBox("IPTV", 64032);
        KeyManager.getInstance(RuntimeEnvironment.getApplication()).addIRKey(new IRKey(99, iptv.getId(), "0a-0b-0c", -1, 0));
        IPTVDeviceActivity screen = Robolectric.buildActivity(IPTVDeviceActivity.class,
                extras(iptv).setClass(RuntimeEnvironment.getApplication(), IPTVDeviceActivity.class)).setup().get();
        screen.irClick("99");
        View loading = screen.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // the IR box answers as an IR box (type 0x20), which the screen reads as an IRemoteResponse
        DeviceControlJobsTest.waitFor(() -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void learnedKeyIsSentThroughTheIRBox() throws Exception {
        Device custom = applianceInRoomWithIRBox("CUSTOM", 63520);
        CustomDeviceActivity screen = Robolectric.buildActivity(CustomDeviceActivity.class,
                extras(custom).setClass(RuntimeEnvironment.getApplication(), CustomDeviceActivity.class)).setup().get();
        View key = new View(screen); // a custom remote's button, tagged with its key code
        CustomModel code = new CustomModel();
        code.setTag(5);
        key.setTag(code);
        // "manual learning" in the screen's popup, then the button: the IR box reports the code it saw
        screen.onClick(viewWithId(screen, R.id.radio_manual));
        screen.irbtnClickListenerCustom(key);
        KeyManager keys = KeyManager.getInstance(RuntimeEnvironment.getApplication());
        DeviceControlJobsTest.waitFor(() -> keys.getIRKey(custom.getId(), 5) != null);
        // back to the remote: the button now sends the learned code
        screen.onClick(viewWithId(screen, R.id.pop_location));
        screen.irbtnClickListenerCustom(key);
        DeviceControlJobsTest.waitFor(() -> gateway.lastCommand(IR_BOX)[0] == 4);
        byte[] sent = gateway.lastCommand(IR_BOX);
        assertArrayEquals(StandInGateway.LEARNED_CODE, java.util.Arrays.copyOfRange(sent, 1, sent.length));
    }

    private static View viewWithId(android.content.Context context, int id) {
        View view = new View(context);
        view.setId(id);
        return view;
    }
}
