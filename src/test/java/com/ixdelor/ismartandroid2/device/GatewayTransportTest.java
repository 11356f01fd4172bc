/*
 * Exercises the device layer's UDP transport against a StandInGateway bound on 127.0.0.1. The
 * tests run in name order because they share state. Test a registers a gateway that points at a
 * local socket which never answers, then counts the resends. Test b has the gateway manager find
 * the StandInGateway on the LAN. Test c uses that discovered gateway to switch a lamp on and read
 * its reply. Listener callbacks are collected in blocking queues so each test can wait with a
 * timeout.
 */
package com.ixdelor.ismartandroid2.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.response.LampHolderStatus;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.PublishHelper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.gateway.StandInGateway;

/** Device classes talk to the stand-in gateway through libnetwork; nothing leaves 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GatewayTransportTest {
    /**
     * The gateway MAC is kept in upper case, the form that test b compares against
     * status.getMac().
     */
    private static final String GW = StandInGateway.DEFAULT_MAC.toUpperCase();
    private static final String SILENT_GW = "A0-11-22-33-44-55-66-02";
    /**
     * One instance is shared by every test and closed once, after the last test.
     */
    private static StandInGateway gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        // The gateway host property and the custom domain both point at loopback before the
        // gateway is created.
        System.setProperty("ismart.gateway.host", "127.0.0.1");
        PublishHelper.setCustomDomain("127.0.0.1:1");
        gateway = new StandInGateway(StandInGateway.DEFAULT_MAC, 8181);
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.close();
    }

    /**
     * Installs a listener on the device. Each success goes into a new queue of capacity 10, which
     * is returned to the caller. Each failure goes into the caller's queue. Calling add on a full
     * queue throws.
     */
    private static <T> BlockingQueue<T> listen(IDevice<T> device, BlockingQueue<T> failures) {
        BlockingQueue<T> successes = new ArrayBlockingQueue<>(10);
        device.setListener(new DeviceListener<T>() {
            @Override
            public void onSuccess(T model) {
                successes.add(model);
            }

            @Override
            public void onFail(T model) {
                failures.add(model);
            }
        });
        return successes;
    }

    @Test
    public void a_commandToSilentGatewayFailsAfterResends() throws Exception {
        // Binding to port 0 lets the system pick a free port. The socket only receives and never
        // answers, so no command sent to it is acknowledged.
        try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
            GatewayStatus status = new GatewayStatus(SILENT_GW, GatewayStatus.LAN);
            status.setLocalIP("127.0.0.1");
            status.setLocalPort(silent.getLocalPort());
            NetworkServiceConnector.getInstance().addGateway(status);
            // The lamp is bound to the MAC of the silent gateway, so its commands are sent to the
            // socket above.
            LampHolder lamp = (LampHolder) DeviceFactory.buildDevice(65, 16, "a0-11-22-33-44-55-88-01", SILENT_GW);
            BlockingQueue<LampHolderStatus> failures = new ArrayBlockingQueue<>(10);
            listen(lamp, failures);
            lamp.turnOn(0);
            // Each receive waits up to 2 s, so counting stops at the first gap longer than that.
            // The loop is capped at six, so a sixth packet would give a count of 6 and fail the
            // check for 5.
            silent.setSoTimeout(2000);
            int sends = 0;
            for (; sends < 6; sends++) {
                try {
                    silent.receive(new DatagramPacket(new byte[256], 256));
                } catch (java.net.SocketTimeoutException e) {
                    break;
                }
            }
            // The failure callback can arrive after the last resend, so it is awaited for up to 10
            // s.
            LampHolderStatus failure = failures.poll(10, TimeUnit.SECONDS);
            assertEquals(5, sends);
            assertEquals(0, failure.getStatus());
        }
    }

    @Test
    public void b_gatewayFoundByDiscovery() throws Exception {
        GatewayManager manager = GatewayManager.getInstance();
        CountDownLatch found = new CountDownLatch(1);
        // The latch opens only when this MAC reaches the LAN state, so status changes from any
        // other gateway are ignored.
        manager.registerGateStatusChangedListner((status, old) -> {
            if (status.getMac().equals(GW) && status.getOnlineStatus() == GatewayStatus.LAN) {
                found.countDown();
            }
        });
        manager.setNetworkType(GConstant.NetworkType.WifiConnected);
        NetworkServiceConnector.getInstance().addGateway(0, GW);
        assertTrue(found.await(10, TimeUnit.SECONDS));
        GatewayStatus status = NetworkServiceConnector.getInstance().getGatewayStatus(GW);
        // Discovery fills in the gateway's local IP and port. Here they are expected to be
        // loopback and 3000.
        assertEquals("127.0.0.1", status.getLocalIP());
        assertEquals(3000, status.getLocalPort());
    }

    @Test
    public void c_lightSwitchedOnThroughItsDeviceClass() throws Exception {
        // Uses GW, which test b has already brought online, so this test depends on running after
        // b.
        LampHolder lamp = (LampHolder) DeviceFactory.buildDevice(65, 16, "a0-11-22-33-44-55-77-02", GW);
        BlockingQueue<LampHolderStatus> failures = new ArrayBlockingQueue<>(10);
        BlockingQueue<LampHolderStatus> replies = listen(lamp, failures);
        lamp.turnOn(0);
        // Waits up to 10 s for the reply. The reply must show the lamp on and carry the lamp's own
        // MAC.
        LampHolderStatus reply = replies.poll(10, TimeUnit.SECONDS);
        assertTrue(reply.isOn());
        assertEquals("a0-11-22-33-44-55-77-02", reply.getMac());
        assertTrue(failures.isEmpty());
    }
}
