// Stand-in for the smart-home gateway device (the box the app controls over UDP, HTTP and TCP).
// A plain stand-in that lets the app's code run; it is not the device's firmware. It listens on
// 127.0.0.1 only:
// - UDP 3000 (LAN, AA 55 frames) and 4002 (the control server port, AA 88 frames), or ports a test
//   gives: answers discovery and status (func 0xFF) with its MAC, the device list query (func 8 -> 9),
//   the pairing search (68 start, 69 stop, 71 poll -> 70 with one device of its own), and every
//   device command with a success reply (the same func; 0xFE for the status query 0xFF) carrying
//   the device's state as the status classes in com.ixdelor.ismartandroid2.response read it: byte 0
//   is 1 for on and 2 for off (func 1 turns on, 2 off, 0x10 toggles; other funcs leave the state),
//   curtains adding five empty timers and power meters (type 0x40) sending 29 bytes; or with the
//   status data a test set; and the firmware version query (0xF9 subcommand 7 -> 0xF8) with
//   FIRMWARE_VERSION. Lock commands (data 3A, command, ...) get 3A, the command, 1 (done), as
//   SmartLockResponse reads them. An IR box's learning command (type 0x20, func 1) is answered
//   with 0xFE, then with func 2 carrying LEARNED_CODE.
// - HTTP (port 81 unless given) for the gateway settings API and local IFTTT: {"result":true,...}.
// - TCP 6004 for data sync and router time: [u32 len][01][cmd][00][0C][status 0](cmd 6: [u32 secs]).
//
// Start: mvn -q -o compile && java -cp target/classes standin.gateway.StandInGateway [mac] [httpPort]
// Point the app at it: system property ismart.gateway.host=127.0.0.1 (read by UDPManager.sendPacket).
package standin.gateway;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInGateway implements Closeable {

    public static final String DEFAULT_MAC = "a0-11-22-33-44-55-66-01";
    /** The device the pairing search finds: a lamp holder (type 65, version 16). */
    public static final String PAIRING_DEVICE_MAC = "a0-11-22-33-44-55-77-01";
    /** What a sub-device reports to the firmware version query (func 0xF9, subcommand 7). */
    public static final String FIRMWARE_VERSION = "HW1--1.0";
    /** The IR code an IR box reports after its learning command. */
    public static final byte[] LEARNED_CODE = {0x26, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07};

    private final byte[] mac;
    private final List<Closeable> servers = new ArrayList<>();
    private final Map<String, Boolean> deviceOn = new ConcurrentHashMap<>();
    private final Map<String, byte[]> deviceType = new ConcurrentHashMap<>();
    private final Map<String, byte[]> presetStatus = new ConcurrentHashMap<>();
    private final Map<String, byte[]> lastCommand = new ConcurrentHashMap<>();
    private final Map<String, Integer> lastFunc = new ConcurrentHashMap<>();
    private volatile boolean pairing;
    private volatile boolean running = true;

    public StandInGateway(String mac, int httpPort) throws IOException {
        this(mac, httpPort, 3000, 4002, 6004);
    }

    /** Listens on the given ports (0: any free one; see {@link #getLanPort()}). */
    public StandInGateway(String mac, int httpPort, int lanPort, int remotePort, int tcpPort) throws IOException {
        this.mac = macBytes(mac);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        for (int port : new int[]{lanPort, remotePort}) {
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(lo, port));
            servers.add(socket);
            start(() -> serveUdp(socket));
        }
        ServerSocket tcp = new ServerSocket(tcpPort, 5, lo);
        servers.add(tcp);
        start(() -> serveTcp(tcp));
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/", ex -> {
            byte[] body = httpReply(ex.getRequestURI().getPath()).getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        servers.add(() -> http.stop(0));
    }

    public static void main(String[] args) throws IOException {
        new StandInGateway(args.length > 0 ? args[0] : DEFAULT_MAC, args.length > 1 ? Integer.parseInt(args[1]) : 81);
        System.out.println("Stand-in gateway on 127.0.0.1 (UDP 3000/4002, TCP 6004, HTTP), MAC "
                + (args.length > 0 ? args[0] : DEFAULT_MAC));
    }

    @Override
    public void close() throws IOException {
        running = false;
        for (Closeable c : servers) {
            c.close();
        }
    }

    /** Whether a command for this device (MAC as a0-11-...) has reached the gateway. */
    public boolean heard(String deviceMac) {
        return deviceType.containsKey(deviceMac.toLowerCase());
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "standin-gateway");
        t.setDaemon(true);
        t.start();
    }

    /** The function code of the last command a device (MAC as a-b-...-h) was sent, or -1. */
    public int lastFunc(String mac) {
        return lastFunc.getOrDefault(mac.toLowerCase(), -1);
    }

    private static byte[] macBytes(String mac) {
        String[] parts = mac.split("-");
        byte[] b = new byte[8];
        for (int i = 0; i < parts.length && i < 8; i++) {
            b[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return b;
    }

    private static String macString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            sb.append(String.format(i < b.length - 1 ? "%02x-" : "%02x", b[i] & 0xFF));
        }
        return sb.toString();
    }

    // ---- UDP: frames as in robot/server/LocalProtocol (AA 55 header 46 bytes, AA 88 header 42) ----

    private void serveUdp(DatagramSocket socket) {
        byte[] buf = new byte[65536];
        while (running) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                for (byte[] reply : answer(Arrays.copyOf(buf, in.getLength()), socket.getLocalPort())) {
                    socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private List<byte[]> answer(byte[] f, int port) {
        List<byte[]> replies = new ArrayList<>();
        if (f.length < 42 || (f[0] & 0xFF) != 0xAA || ((f[1] & 0xFF) != 0x55 && (f[1] & 0xFF) != 0x88)) {
            return replies;
        }
        boolean remote = (f[1] & 0xFF) == 0x88;
        int head = remote ? 42 : 46;
        ByteBuffer in = ByteBuffer.wrap(f);
        byte[] src = Arrays.copyOfRange(f, 4, 12);
        byte[] dst = Arrays.copyOfRange(f, 12, 20);
        int seq = in.getShort(remote ? 26 : 32) & 0xFFFF;
        byte type = f[head - 7], ver = f[head - 6];
        int func = f[head - 5] & 0xFF;
        boolean toGateway = Arrays.equals(dst, mac) || Arrays.equals(dst, new byte[8]);
        byte[] from = toGateway ? mac : dst;
        byte[] data;
        int replyFunc = func;
        lastFunc.put(macString(dst), func);
        if (toGateway && type == 0) {
            switch (func) {
                case 0xFF: // discovery and status
                    replyFunc = 0xFE;
                    data = new byte[]{1};
                    break;
                case 8: // device list: short address(2), type, state, time
                    replyFunc = 9;
                    data = deviceIndex();
                    break;
                case 68:
                case 69:
                    pairing = func == 68;
                    data = new byte[0];
                    break;
                case 71: // found devices: type, version, 8-byte address
                    replyFunc = 70;
                    data = new byte[0];
                    if (pairing) {
                        data = ByteBuffer.allocate(10).put((byte) 65).put((byte) 16).put(macBytes(PAIRING_DEVICE_MAC)).array();
                    }
                    break;
                default: // e.g. 0xC0, the RF data the gateway passes on to a ceiling lamp
                    data = new byte[]{1};
                    byte[] command = Arrays.copyOfRange(f, head - 1, f.length);
                    command[0] = (byte) func;
                    lastCommand.put(macString(dst), command);
            }
        } else if (func == 0xF9 && f[head] == 7) { // firmware: read version -> 0xF8 [7][0F]..[9: "module--software"]
            replyFunc = 0xF8;
            data = new byte[9 + 256];
            data[0] = 7;
            data[1] = 0x0F;
            byte[] version = FIRMWARE_VERSION.getBytes();
            System.arraycopy(version, 0, data, 9, version.length);
        } else {
            String key = macString(dst);
            deviceType.put(key, new byte[]{type, ver});
            boolean on = deviceOn.getOrDefault(key, false);
            if (func == 0xFF) { // a status query is answered as the gateway's own, with 0xFE
                replyFunc = 0xFE;
            } else if (func == 1 || func == 2) {
                on = func == 1;
            } else if (func == 0x10) {
                on = !on;
            }
            deviceOn.put(key, on);
            byte[] command = Arrays.copyOfRange(f, head - 1, f.length);
            command[0] = (byte) func;
            lastCommand.put(key, command);
            data = presetStatus.get(key);
            if (data == null && f.length > head + 1 && f[head] == 0x3A) { // lock commands: 3A, command, state 1 (done)
                data = new byte[32];
                data[0] = 0x3A;
                data[1] = f[head + 1];
                data[2] = 1;
            }
            if (data == null) {
                // curtains add five 8-byte timers; a metering power controller (0x40) sends 29 bytes of readings
                data = new byte[type == 66 || type == 67 ? 44 : type == 0x40 ? 29 : 11];
                data[0] = (byte) (on ? 1 : 2);
                data[1] = 2;
            }
            if (type == 0x20 && func == 1) { // an IR box enters learning (0xFE), then a key is "pressed" at it
                replies.add(frame(f, head, remote, from, src, port, seq, type, ver, 0xFE, new byte[]{1}));
                replyFunc = 2;
                data = LEARNED_CODE;
            }
        }
        replies.add(frame(f, head, remote, from, src, port, seq, type, ver, replyFunc, data));
        return replies;
    }

    private static byte[] frame(byte[] f, int head, boolean remote, byte[] from, byte[] src, int port, int seq,
                                byte type, byte ver, int replyFunc, byte[] data) {
        ByteBuffer out = ByteBuffer.allocate(head + data.length);
        out.put((byte) 0xAA).put((byte) (remote ? 0x88 : 0x55)).putShort((short) (head + data.length));
        out.put(from).put(src).put(new byte[]{127, 0, 0, 1}).putShort((short) port);
        if (!remote) {
            out.put(new byte[6]);
        }
        out.putShort((short) seq).put((byte) 0).put((byte) 1).put((byte) 1).put((byte) 0).put((byte) 0);
        if (remote) {
            out.put(f[head - 9]).put(f[head - 8]);
        }
        out.put(type).put(ver).put((byte) replyFunc).putShort((short) data.length).putShort((short) 0).put(data);
        return out.array();
    }

    /** The UDP port of the LAN (AA 55) socket. */
    public int getLanPort() {
        return ((DatagramSocket) servers.get(0)).getLocalPort();
    }

    /** Whether the last command to the device left it on (for tests). */
    public boolean isOn(String deviceMac) {
        return deviceOn.getOrDefault(deviceMac, false);
    }

    /** The device answers every command with this status data instead of the on/off bytes. */
    public void setStatus(String deviceMac, byte[] data) {
        presetStatus.put(deviceMac, data);
    }

    /** The last command to the device: func, then its data; null if none came. */
    public byte[] lastCommand(String deviceMac) {
        return lastCommand.get(deviceMac);
    }

    private byte[] deviceIndex() {
        ByteBuffer b = ByteBuffer.allocate(5 * deviceOn.size());
        for (Map.Entry<String, Boolean> e : deviceOn.entrySet()) {
            byte[] m = macBytes(e.getKey());
            b.put(m[6]).put(m[7]).put(deviceType.get(e.getKey())[0]).put((byte) (e.getValue() ? 1 : 2)).put((byte) 0);
        }
        return b.array();
    }

    // ---- TCP 6004: [u32 len][01][cmd][00][0C][u32 n][n bytes JSON] ----

    private void serveTcp(ServerSocket server) {
        while (running) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] req = new byte[in.readInt() - 4];
                in.readFully(req);
                int cmd = req[1];
                ByteBuffer out = ByteBuffer.allocate(cmd == 6 ? 13 : 9);
                out.putInt(out.capacity()).put((byte) 1).put((byte) cmd).put((byte) 0).put((byte) 0x0C).put((byte) 0);
                if (cmd == 6) {
                    out.putInt((int) (System.currentTimeMillis() / 1000));
                }
                s.getOutputStream().write(out.array());
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---- HTTP: the settings API (GatewaySettingsManger) and local IFTTT (LocalIFTTTServer) ----

    private String httpReply(String path) {
        String value = "{}";
        if (path.endsWith("wifi/status")) {
            value = "{\"enable\":true,\"ssid\":\"StandIn\",\"ssidValue\":\"StandIn\"}";
        } else if (path.endsWith("wifi/wifilist") || path.endsWith("ifttt/custom/query")) {
            value = path.endsWith("query") ? "[]" : "[{\"ssid\":\"StandIn\",\"ssidValue\":\"StandIn\"}]";
        } else if (path.endsWith("network/status")) {
            value = "{\"useDHCP\":true,\"staticIP\":\"127.0.0.1\",\"netmask\":\"255.0.0.0\",\"gateway\":\"127.0.0.1\","
                    + "\"primaryDNS\":\"127.0.0.1\",\"secondaryDNS\":\"\",\"wifi_ssid\":\"StandIn\",\"wifi_ssidValue\":\"StandIn\"}";
        } else if (path.endsWith("ota/status")) {
            value = "{\"curVersion\":\"1.0.0\",\"version\":\"1.0.0\",\"status\":\"0\",\"autoUpgrade\":false,\"upgradeURL\":\"\","
                    + "\"versionTips\":\"\",\"versionTipsEN\":\"\"}";
        } else if (path.endsWith("getDateTime")) {
            value = "{\"dateTime\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\",\"auto\":1}";
        }
        return "{\"result\":true,\"errno\":0,\"err\":\"\",\"value\":" + value + "}";
    }
}
