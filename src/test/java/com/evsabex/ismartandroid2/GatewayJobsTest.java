/*
 * Runs the app's gateway screens end to end under Robolectric, against a StandInGateway and a
 * StandInCloudServer that live for the whole class. Each test starts from freshInstall, with the
 * data-manager singletons reset. Tests seed data through RoomManager, tap through activities built
 * by Robolectric, and use started to follow each started intent into the next activity. Replies
 * come back on other threads, so waitFor pumps the main looper until a condition holds and fails
 * the test after about twenty seconds. await and into turn a DataModifyHandler callback into a
 * value.
 */
package com.evsabex.ismartandroid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.sdk.android.network.NetworkManager;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.controlService.RouterGatewayInfoManager;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.sdk.db.DbLibHelper;
import com.evsabex.ismartandroid2.ui.activity.DeviceInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.AddBoxActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.AssociateRoomActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.GatewaySettingActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.GatewaySyncDataActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.GatewayWifiSettingActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.RouterGatewayLinkageConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.WifiGatewayActivity;
import com.evsabex.ismartandroid2.ui.settings.DeviceManageActivity;
import com.evsabex.ismartandroid2.ui.activity.room.AddHouseActivity;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.StandInCloudServer;
import standin.gateway.StandInGateway;

/** Gateway jobs against the stand-in gateway and cloud on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest {
    /**
     * The MAC in upper case, the form used for NetworkServiceConnector lookups and for
     * RoomManager.searchDevice throughout.
     */
    static final String GW = StandInGateway.DEFAULT_MAC.toUpperCase();
    /**
     * Static, so one gateway and one cloud serve every test in the class; a test that changes them
     * must set them back.
     */
    private static StandInGateway gateway;
    private static StandInCloudServer cloud;
    Application app;

    @BeforeClass
    public static void startStandIns() throws Exception {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
        gateway = startGateway();
        cloud = StandInCloudServer.start(0);
    }

    /** The gateway's ports are fixed; another test run on this machine may hold them a while. */
    static StandInGateway startGateway() throws Exception {
        // Retries only on BindException, once a second. The 121st failure (i == 120) is rethrown,
        // so it gives up after about two minutes.
        for (int i = 0; ; i++) {
            try {
                return new StandInGateway(StandInGateway.DEFAULT_MAC, 81);
            } catch (java.net.BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        gateway.close();
        cloud.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = freshInstall();
        PublishHelper.setCustomDomain("127.0.0.1:" + cloud.getPort());
    }

    /** A fresh install per test: the data managers forget the previous test's database and gateways. */
    static Application freshInstall() throws Exception {
        // Each listed class must declare a static field named exactly mInstance; otherwise
        // getDeclaredField throws and every test fails in setUp. Setting the field to null drops
        // the object the previous test built.
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, DbLibHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // This static list is not covered by the reset above, so it is emptied separately.
        HomeContentfragment.roomFragments.clear();
        NetworkServiceConnector.getInstance().clearGateway();
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Makes up to 400 rounds of idling the main looper and sleeping 50 ms, about 20 seconds.
        // The condition is checked once more after the loop, so a success at the last moment still
        // passes.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    static <T> T await(final AtomicReference<T> ref) throws Exception {
        // Unlike AppRun's await, a callback that only ever delivers null makes this fail instead
        // of returning null.
        waitFor(() -> ref.get() != null);
        return ref.get();
    }

    static <T> DataModifyHandler<T> into(final AtomicReference<T> ref) {
        // The error argument is dropped; only the result lands in the reference.
        return (result, e) -> ref.set(result);
    }

    static Intent started(Activity activity) {
        // Takes the next activity intent the activity started, so a second call sees the one after
        // it. A missing intent fails the test.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    static Room addRoom(Application app, String name, int boxId) throws Exception {
        Room room = new Room();
        room.setName(name);
        room.setImg("zq_house_setting_skin0");
        room.setBoxId(boxId);
        AtomicReference<Room> r = new AtomicReference<>();
        RoomManager.getInstance(app).addRoom(room, into(r));
        return await(r);
    }

    static Device addGateway(Application app) throws Exception {
        // Type and version are looked up by the "GATEWAY" name with version 1, and the address is
        // GW, so searchDevice(GW) finds this device.
        Device box = new Device("Box", DeviceType.getDeviceType("GATEWAY"), DeviceType.getDeviceVersion("GATEWAY", 1), GW);
        box.setRctype("GATEWAY");
        AtomicReference<Device> r = new AtomicReference<>();
        RoomManager.getInstance(app).addGateway(box, into(r));
        return await(r);
    }

    /** The stand-in gateway as found on the LAN. */
    static void gatewayOnLan() {
        GatewayStatus status = new GatewayStatus(GW, GatewayStatus.LAN);
        status.setLocalIP("127.0.0.1");
        // Uses the same address and port 3000 as the intent extras in roomStepOfTheNamedGateway.
        status.setLocalPort(3000);
        NetworkServiceConnector.getInstance().addGateway(status);
    }

    /** The home with the settings tab chosen, as a finger does on the bottom bar. */
    public static ActivityController<MainActivity> settingsTab() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        UserTaps.touch(home.get().findViewById(R.id.radio_setting));
        return home;
    }


    /** Settings › device management › the device's row: the screen it opens. */
    private static Intent openFromDeviceList(Device device) {
        ActivityController<MainActivity> home = settingsTab();
        UserTaps.tap(home.get(), R.id.redbox_layout);
        DeviceManageActivity manage = Robolectric.buildActivity(DeviceManageActivity.class, started(home.get())).setup().get();
        // Runs pending main-looper tasks before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = manage.findViewById(R.id.device_list);
        // Every row whose address equals the device's is tapped. If none matches, started below
        // fails the test.
        for (int i = 0; i < list.getCount(); i++) {
            if (((Device) list.getItemAtPosition(i)).getAddr().equals(device.getAddr())) {
                UserTaps.tapRow(list, i);
            }
        }
        return started(manage);
    }

    private static Intent withDevice(Application app, Class<?> cls, Device device) {
        return new Intent(app, cls).putExtra("DeviceData", device);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 11: Settings › search: the cloud names the control server, which answers: remote online. */
    @Test
    public void searchRowFindsGatewayThroughCloud() throws Exception {
        // Registered as OFFLINE first, so reaching REMOTE below can only come from the search.
        NetworkServiceConnector.getInstance().addGateway(new GatewayStatus(GW, GatewayStatus.OFFLINE));
        ActivityController<MainActivity> home = settingsTab();
        try {
            UserTaps.tap(home.get(), R.id.network_search_layout);
            waitFor(() -> NetworkServiceConnector.getInstance().getGatewayStatus(GW).getOnlineStatus() == GatewayStatus.REMOTE);
            // The search dialog must also close before the control server address is read.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("127.0.0.1", NetworkServiceConnector.getInstance().getGatewayStatus(GW).getControlSrvIpaddr());
        } finally {
            // The home is torn down even when a wait fails.
            home.pause().stop().destroy();
        }
    }

    /** 12: a gateway found on the LAN, named "Upstairs": its room step. */
    private AssociateRoomActivity roomStepOfTheNamedGateway() {
        // The raw DEFAULT_MAC, the local address and port 3000 are passed as if the LAN search had
        // found the gateway there.
        Intent found = new Intent(app, AddBoxActivity.class).putExtra("gateaddr", StandInGateway.DEFAULT_MAC)
                .putExtra("gateipaddr", "127.0.0.1").putExtra("gateport", 3000)
                .putExtra("deviceType", "GATEWAY").putExtra("deviceVersion", 0);
        AddBoxActivity box = Robolectric.buildActivity(AddBoxActivity.class, found).setup().get();
        ((EditText) box.findViewById(R.id.box_name_edit)).setText("Upstairs");
        UserTaps.tap(box, R.id.next_btn);
        // The room step is built from the intent AddBoxActivity started when next was tapped.
        final AssociateRoomActivity rooms = Robolectric.buildActivity(AssociateRoomActivity.class, started(box)).setup().get();
        return rooms;
    }

    /** 12: a gateway found on the LAN is named and bound to a room, then the home opens. */
    @Test
    public void newGatewayIsNamedAndBoundToRoom() throws Exception {
        // The room exists before the room step opens, so it is among the rooms the step binds.
        Room hall = addRoom(app, "Hall", 0);
        final AssociateRoomActivity rooms = roomStepOfTheNamedGateway();
        UserTaps.tap(rooms, R.id.enter_btn);
        waitFor(() -> rooms.isFinishing());

        // The service the room step started carries the gateway MAC under gMac; the home activity
        // is checked separately through started below.
        Intent home = shadowOf(rooms).getNextStartedService();
        assertEquals(GW, home.getStringExtra("gMac"));
        assertEquals(MainActivity.class.getName(), started(rooms).getComponent().getClassName());
        Device saved = RoomManager.getInstance(app).searchDevice(GW);
        assertEquals("Upstairs", saved.getName());
        // Binding means the room's boxId equals the saved gateway's id.
        assertEquals(saved.getId(), RoomManager.getInstance(app).getRoomById(hall.getId()).getBoxId());
        GatewayStatus status = NetworkServiceConnector.getInstance().getGatewayStatus(GW);
        assertEquals(GatewayStatus.LAN, status.getOnlineStatus());
        assertEquals("127.0.0.1", status.getLocalIP());
    }

    /** 12: a room added from the room step is bound to the new gateway along with the others. */
    @Test
    public void roomAddedWhileBindingANewGatewayIsBoundToIt() throws Exception {
        Room hall = addRoom(app, "Hall", 0);
        final AssociateRoomActivity rooms = roomStepOfTheNamedGateway();
        AbsListView grid = rooms.findViewById(R.id.gridview);
        UserTaps.tapRow(grid, grid.getCount() - 1); // the add tile
        Intent addRoom = started(rooms);
        final AddHouseActivity add = Robolectric.buildActivity(AddHouseActivity.class, addRoom).setup().get();
        ((EditText) add.findViewById(R.id.house_name_edit)).setText("Study");
        UserTaps.tap(add, R.id.save_Btn);
        waitFor(() -> add.isFinishing());
        // Activities built separately do not pass results to each other here, so the add screen's
        // result code is handed to the room step directly, as if the add screen had returned to
        // it.
        shadowOf(rooms).receiveResult(addRoom, shadowOf(add).getResultCode(), null);
        UserTaps.tap(rooms, R.id.enter_btn);
        waitFor(() -> rooms.isFinishing());

        int gatewayId = RoomManager.getInstance(app).searchDevice(GW).getId();
        assertEquals(gatewayId, RoomManager.getInstance(app).getRoomById(hall.getId()).getBoxId());
        // Every room, including the new Study, must point at the gateway; the room name serves as
        // the assertion message.
        for (Room room : RoomManager.getInstance(app).getRooms()) {
            assertEquals(room.getName(), gatewayId, room.getBoxId());
        }
    }

    /** 13: the saved password logs in to the gateway's web API; Wi-Fi settings read its status. */
    @Test
    public void gatewaySettingsLogInAndShowWifi() throws Exception {
        Device box = addGateway(app);
        gatewayOnLan();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The stored login password is keyed by "gateway_login_password" followed by GW.
        app.getSharedPreferences("CONFIG", 0).edit().putString("gateway_login_password" + GW, "admin").commit();
        final GatewaySettingActivity settings = Robolectric.buildActivity(GatewaySettingActivity.class,
                openFromDeviceList(box)).setup().get();
        // Logging in is asynchronous; the status text reaching gateway_logined shows that it
        // worked.
        waitFor(() -> text(settings, R.id.gateway_login_status).equals(app.getString(R.string.gateway_logined)));
        UserTaps.tap(settings, R.id.wifi_layout);
        Intent wifi = started(settings);
        assertEquals(GatewayWifiSettingActivity.class.getName(), wifi.getComponent().getClassName());

        final Activity wifiSettings = Robolectric.buildActivity(GatewayWifiSettingActivity.class, wifi).setup().get();
        // The connected Wi-Fi name must become StandIn once the gateway's status has been read.
        waitFor(() -> text(wifiSettings, R.id.connect_wifi_name_tv).equals("StandIn"));
    }

    /** 14: the app data goes to the gateway over TCP 6004 and the gateway acknowledges it. */
    @Test
    public void dataSyncedToGatewayOverTcp() throws Exception {
        Device box = addGateway(app);
        gatewayOnLan();
        GatewaySyncDataActivity sync = Robolectric.buildActivity(GatewaySyncDataActivity.class,
                withDevice(app, GatewaySyncDataActivity.class, box)).setup().get();
        UserTaps.tap(sync, R.id.sysGatewayBtn);
        // Success is seen only as the latest toast text equalling sync_success.
        waitFor(() -> app.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A router box (gateway version 0x40) opens its info page from the device list; its linkage row opens the linkage setup. */
    @Test
    public void routerBoxReachesItsLinkageSetup() throws Exception {
        // A separate address ending in -40 keeps this router apart from GW.
        Device router = new Device("Router", 0, DeviceType.DEVICE_GATEWAY_ROUTER_BOX_VER, "a0-11-22-33-44-55-66-40");
        router.setRctype(DeviceType.GATEWAY_ROUTER_BOX);
        AtomicReference<Device> r = new AtomicReference<>();
        RoomManager.getInstance(app).addGateway(router, into(r));
        Intent info = openFromDeviceList(await(r));
        // The device list sends a router box to DeviceInfoActivity.
        assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
        DeviceInfoActivity page = Robolectric.buildActivity(DeviceInfoActivity.class, info).setup().get();
        UserTaps.tap(page, R.id.linkage_config_layout);
        assertEquals(RouterGatewayLinkageConfigActivity.class.getName(), started(page).getComponent().getClassName());
    }

    /** On Wi-Fi, Settings › search finds the stand-in as a router gateway (0x90); its linkage setup then sets it as the server. */
    @Test
    public void routerGatewayFoundOnLanIsSetAsLinkageServer() throws Exception {
        Device router = new Device("Router", 0, DeviceType.DEVICE_GATEWAY_LINKAGE_BOX_VER, GW);
        router.setRctype(DeviceType.GATEWAY_LINKAGE_BOX);
        AtomicReference<Device> r = new AtomicReference<>();
        RoomManager.getInstance(app).addGateway(router, into(r));
        NetworkServiceConnector.getInstance().addGateway(new GatewayStatus(GW, GatewayStatus.OFFLINE));
        // The gateway now answers as a linkage box. This setting and the network type are shared
        // state, reset in the finally block.
        gateway.setRouterVersion(DeviceType.DEVICE_GATEWAY_LINKAGE_BOX_VER);
        // The network type is forced to WifiConnected, as the Wi-Fi search needs.
        GatewayManager.getInstance().setNetworkType(GConstant.NetworkType.WifiConnected);
        try {
            UserTaps.tap(settingsTab().get(), R.id.network_search_layout);
            // The search counts as done once RouterGatewayInfoManager holds linkage info for GW.
            waitFor(() -> RouterGatewayInfoManager.getInstance().getLinkageGatewayInfo(GW) != null);
            DeviceInfoActivity page = Robolectric.buildActivity(DeviceInfoActivity.class, openFromDeviceList(await(r))).setup().get();
            UserTaps.tap(page, R.id.linkage_config_layout);
            final Activity linkage = Robolectric.buildActivity(RouterGatewayLinkageConfigActivity.class, started(page)).setup().get();
            // Until the server is set, the server row shows un_config; after saving, it shows the
            // gateway's name, Router.
            waitFor(() -> text(linkage, R.id.mac_addr_tv).equals(app.getString(R.string.un_config)));
            UserTaps.tap(linkage, R.id.linkage_server_layout);
            // Idling lets the popup appear before its save button is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            UserTaps.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.save_btn));
            waitFor(() -> text(linkage, R.id.mac_addr_tv).equals("Router"));

            // the phone's time set on the router: the router keeps the time sent, and the screen reads it back
            waitFor(() -> text(linkage, R.id.time_tv).matches("\\d{4}-.*")); // the first time query is answered
            UserTaps.tap(linkage, R.id.linkage_server_time_layout);
            // Taken in seconds just before confirming, so the router time must lie between this
            // value and now. For example, sending at 1000 s and checking at 1001 s accepts 1000 or
            // 1001.
            long sent = System.currentTimeMillis() / 1000;
            UserTaps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.widgets_dialog_ok));
            waitFor(() -> gateway.routerTime() != 0);
            assertTrue(sent <= gateway.routerTime() && gateway.routerTime() <= System.currentTimeMillis() / 1000);
            // The screen reads the time back to the minute, formatted as yyyy-MM-dd HH:mm from the
            // router's seconds.
            waitFor(() -> text(linkage, R.id.time_tv).equals(TimeUtil.formatDate(new Date(gateway.routerTime() * 1000), "yyyy-MM-dd HH:mm")));
        } finally {
            // Restores the gateway's default version and the phone's real network type, so later
            // tests see the defaults.
            gateway.setRouterVersion(0);
            GatewayManager.getInstance().setNetworkType(NetworkManager.getInstance(app).getNetworkType());
        }
    }

    /** Settings › gateway Wi-Fi setup: the connect button sends the phone's Wi-Fi by ESPTouch (the stand-in fails: told so). */
    @Test
    public void gatewayWifiSetupReportsAFailedSend() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network and the SSID Home are set through Robolectric shadows; the
        // setup screen reads them to fill its name field.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ActivityController<MainActivity> home = settingsTab();
        UserTaps.tap(home.get(), R.id.network_conf_layout);
        WifiGatewayActivity setup = Robolectric.buildActivity(WifiGatewayActivity.class, started(home.get())).setup().get();
        assertEquals("Home", text(setup, R.id.wifi_name_edit));
        ((EditText) setup.findViewById(R.id.wifi_pwd_edit)).setText("secret");
        UserTaps.tap(setup, R.id.next_btn);
        // While sending, the button reads cancle; after the failure toast it turns back to
        // wifi_connect.
        assertEquals(app.getString(R.string.cancle), text(setup, R.id.next_btn));
        waitFor(() -> app.getString(R.string.wifi_config_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.wifi_connect), text(setup, R.id.next_btn));
    }

    /** Settings › remove bad data: a device with no room goes, a gateway (type 0, never in a room) stays. */
    @Test
    public void badDataRowRemovesRoomlessDevicesOnly() throws Exception {
        addGateway(app);
        Device lamp = new Device("Lamp", 65, 16, "a0-11-22-33-44-55-77-09");
        lamp.setRctype("LAMP_HOLDER");
        AtomicReference<Device> r = new AtomicReference<>();
        // Added through addGateway, so the lamp belongs to no room.
        RoomManager.getInstance(app).addGateway(lamp, into(r));
        await(r);
        UserTaps.tap(settingsTab().get(), R.id.delErrData_layout);
        // The lamp's removal shows that the cleanup ran; the gateway, which also has no room, must
        // survive it.
        waitFor(() -> RoomManager.getInstance(app).searchDevice(lamp.getAddr()) == null);
        assertNotNull(RoomManager.getInstance(app).searchDevice(GW));
    }
}
