// Stand-in for the smart-home gateway device (the box the app controls over UDP, HTTP and TCP).
// A plain stand-in that lets the app's code run; it is not the device's firmware. It listens on
// 127.0.0.1 only:
// - UDP 3000 (LAN, AA 55 frames) and 4002 (the control server port, AA 88 frames), or ports a test
//   gives: answers discovery and status (func 0xFF) with its MAC, the device list query (func 8 -> 9),
//   the pairing search (68 start, 69 stop, 71 poll -> 70 with one device of its own), and every
//   device command with a success reply (the same func; 0xFE for the status query 0xFF) carrying
//   the device's state as the status classes in com.ixdelor.ismartandroid2.response read it: byte 0
//   is 1 for on and 2 for off (func 1 turns on, 2 off, 0x10 toggles; other funcs leave the state; not a bed's),
//   wall switches (types 24-31 but versions 16 and 48) one byte per channel (func 2n+1 turns channel
//   n on, 2n+2 off), curtains (66, 67) adding the five 8-byte timers last saved (func 4: a 4-byte
//   head, then the timers; empty until one is saved), power meters (type 0x40) sending 29 bytes and
//   room sensors (type 100) 12; or with the status data a test set. Into either go what set commands
//   carried: a light's (type 16) levels (func 3, which turns it on above 0; from byte 2, from byte 3 on
//   the dimmers, versions above 128), mode (4, byte 1) and a dimmer's timer (7, byte 2); a curtain's
//   destination (2), reached at once (bytes 0 and 2); a siren's (type 0x90) alarm time (3, byte 1); a
//   bed's (type 73) power (3 on, 4 off: byte 0), moving (1 up, 5 down, 2 stop: bytes 1 and 2), light
//   (7, 8: byte 3) and password (9: from byte 4, answered with func 10 [1], done); the bed answers its
//   other commands with this status frame (0xFE), as BedDoStatus reads it. Lock commands (data 3A, command,
//   ...) get 3A, the command, 1 (done), as SmartLockResponse reads them. An IR box's learning command
//   (type 0x20, func 1) is answered with 0xFE, then with func 2 carrying the code of the key pressed
//   at it: LEARNED_CODE, its last byte raised by one for each learning before.
//   An air switch (type 0x15, AIR_SWITCH_CHANNELS channels) turns the channels of the mask sent on
//   (func 0x14) or off (4) and answers each command with its state (0xFE: count, then the 4-byte
//   little-endian mask with off channels set). A gateway plug (type 0, version 0x10) switches its
//   main outlet (0x21 on, 0x22 off, 0x31 toggle) and secondary one (0x23, 0x24, 0x32) and answers
//   these and the status query as GatewayResponse reads them (0xFE: main << 4 | secondary, then timer
//   bytes).
//   A sub-device's firmware upgrade (func 0xF9 -> 0xF8, see Firmware): it reports its version
//   (FIRMWARE_VERSION until upgraded), enters upgrade mode for one phone's serial, erases pages, keeps
//   the chunks written to them, answers a page's CRC16, reports which pages hold data, checks that the
//   ready pages make up the packet size at the start and, on leaving upgrade mode, runs the new image:
//   from then on it reports the version text the image starts with (NUL-terminated "module--software").
//   A frame whose CRC fails, a step outside upgrade mode or a page never erased gets an error status.
//   A router gateway's linkage server (func 0x10: ip, port, name) is kept and reported to the query
//   (0x11 -> 0x19: state 0 and the server, or state 2 before one is set); 0x10 -> 0x18 [0, 0].
//   Set as a router gateway (setRouterVersion), it answers discovery and status (0xFF -> 0xFE) with
//   that version and its LAN IP, WAN IP, Wi-Fi name length and name, as RouterGatewayInfoManager reads them.
//   A voice scene box (type 0x63) reports VOICE_BOX_ORDERS: 0xFF -> 0xFE [count], 32 -> 0x30 the
//   orders, comma-separated, and a checksum byte (byte sum); its user is set (34, 26 bytes) and
//   queried (33), both -> 0x31 the user and its checksum.
// - HTTP (port 81 unless given) for the gateway settings API and local IFTTT: {"result":true,...}.
//   user/login and user/passwd take the password DES-encrypted as the app's Encoder sends it (the
//   stand-in key) and refuse a wrong one; the date and time (globe/settings/*DateTime) keep what is
//   set and are reported in Date.toString's form (UTC), as TimeUtil.parseTime reads them.
// - TCP 6004 for data sync and router time: [u32 len][01][cmd][00][0C][status 0](cmd 6: [u32 secs]).
//   The time set (cmd 7, [u32 n][u32 secs]) is kept and runs on from there; the time query (cmd 6)
//   answers it (this machine's time until one is set).
//
// Start: mvn -q -o compile && java -cp target/classes standin.gateway.StandInGateway [mac] [httpPort] [password]
//   (the gateway's login password defaults to DEFAULT_PASSWORD)
// Point the app at it: system property ismart.gateway.host=127.0.0.1 (read by UDPManager.sendPacket).
package standin.gateway;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StandInGateway implements Closeable {

    public static final String DEFAULT_MAC = "a0-11-22-33-44-55-66-01";
    /** The device the pairing search finds: a lamp holder (type 65, version 16). */
    public static final String PAIRING_DEVICE_MAC = "a0-11-22-33-44-55-77-01";
    /** What a sub-device reports to the firmware version query (func 0xF9, subcommand 7) before an upgrade. */
    public static final String FIRMWARE_VERSION = "HW1--1.0";
    /** The IR code an IR box reports after its first learning command (later ones raise its last byte). */
    public static final byte[] LEARNED_CODE = {0x26, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07};
    /** The login password of the settings API unless one is given. */
    public static final String DEFAULT_PASSWORD = "admin";
    /** How many channels an air switch has. */
    public static final int AIR_SWITCH_CHANNELS = 4;
    /** The voice commands a voice scene box knows. */
    public static final String VOICE_BOX_ORDERS = "Home,Away,Sleep";
    /** The Wi-Fi name a router gateway reports. */
    public static final String ROUTER_WIFI = "StandIn";
    /** The key the app's Encoder shares with the gateways (the stand-in key). */
    private static final byte[] KEY = "stand-in".getBytes();

    private final byte[] mac;
    private final List<Closeable> servers = new ArrayList<>();
    private final Map<String, Boolean> deviceOn = new ConcurrentHashMap<>();
    private final Map<String, byte[]> deviceType = new ConcurrentHashMap<>();
    private final Map<String, byte[]> presetStatus = new ConcurrentHashMap<>();
    private final Map<String, byte[]> lastCommand = new ConcurrentHashMap<>();
    private final Map<String, Integer> lastFunc = new ConcurrentHashMap<>();
    /** Air and wall switches: channels on (bit n); gateway plugs: main << 4 | secondary. */
    private final Map<String, Integer> channels = new ConcurrentHashMap<>();
    /** Curtains: the five 8-byte timers last saved. */
    private final Map<String, byte[]> curtainTimers = new ConcurrentHashMap<>();
    /** Lights, curtains, sirens and beds: what their set commands carried, by the status byte that reports it. */
    private final Map<String, Map<Integer, Byte>> kept = new ConcurrentHashMap<>();
    /** How many codes the IR boxes have learned. */
    private final java.util.concurrent.atomic.AtomicInteger learned = new java.util.concurrent.atomic.AtomicInteger();
    /** Voice scene boxes: the user set. */
    private final Map<String, byte[]> voiceBoxUser = new ConcurrentHashMap<>();
    /** Sub-devices: their firmware and the upgrade in progress. */
    private final Map<String, Firmware> firmware = new ConcurrentHashMap<>();
    private volatile byte[] linkageServer;
    /** As a router gateway: its version (0x40, 0x90); 0 as a plain gateway. */
    private volatile int routerVersion;
    /** As a router gateway: the time last set over TCP (cmd 7, seconds) and when (this machine's ms); 0 before. */
    private volatile long routerTime, routerTimeSetAt;
    private volatile String password = DEFAULT_PASSWORD;
    /** The date and time set, as an offset from this machine's clock. */
    private volatile long clockOffset;
    private volatile int autoTime = 1;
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
            byte[] body = httpReply(ex.getRequestURI().getPath(), form(ex.getRequestBody())).getBytes("UTF-8");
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
        StandInGateway g = new StandInGateway(args.length > 0 ? args[0] : DEFAULT_MAC, args.length > 1 ? Integer.parseInt(args[1]) : 81);
        if (args.length > 2) {
            g.setPassword(args[2]);
        }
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

    /** The settings API's login password. */
    public void setPassword(String password) {
        this.password = password;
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
        if (type == 0 && ver == 0x10 && (func >= 0x21 && func <= 0x32 || func == 0xFF)) { // a gateway plug's outlets
            String key = macString(dst);
            int state = channels.getOrDefault(key, 0);
            switch (func) {
                case 0x21: state |= 0x10; break;
                case 0x22: state = 0; break;
                case 0x23: state |= 0x01; break;
                case 0x24: state &= 0x10; break;
                case 0x31: state = (state & 0x10) != 0 ? 0 : state | 0x10; break;
                case 0x32: state ^= 0x01; break;
                default:
            }
            channels.put(key, state);
            deviceOn.put(key, (state & 0x10) != 0);
            deviceType.put(key, new byte[]{type, ver});
            replyFunc = 0xFE;
            data = new byte[]{(byte) state, 0, 0, 0};
        } else if (toGateway && type == 0) {
            switch (func) {
                case 0xFF: // discovery and status
                    replyFunc = 0xFE;
                    data = new byte[]{1};
                    if (routerVersion != 0) { // as a router gateway: its version and routerInfo()
                        ver = (byte) routerVersion;
                        data = routerInfo();
                    }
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
                case 0x10: // router gateway: set the linkage server (ip, port, name length, name) -> 0x18
                    linkageServer = Arrays.copyOfRange(f, head, f.length);
                    replyFunc = 0x18;
                    data = new byte[]{0, 0};
                    break;
                case 0x11: // router gateway: query it -> 0x19 [state][ip][port][name length][name]
                    replyFunc = 0x19;
                    byte[] server = linkageServer;
                    data = new byte[]{2};
                    if (server != null) {
                        data = new byte[1 + server.length];
                        System.arraycopy(server, 0, data, 1, server.length);
                    }
                    break;
                default: // e.g. 0xC0, the RF data the gateway passes on to a ceiling lamp
                    data = new byte[]{1};
                    byte[] command = Arrays.copyOfRange(f, head - 1, f.length);
                    command[0] = (byte) func;
                    lastCommand.put(macString(dst), command);
                    lastCommand.put(macString(dst) + "/" + func, command);
            }
        } else if (func == 0xF9) { // a sub-device's firmware upgrade -> 0xF8
            replyFunc = 0xF8;
            data = firmware.computeIfAbsent(macString(dst), k -> new Firmware()).answer(Arrays.copyOfRange(f, head, f.length));
        } else if (type == 0x63) { // voice scene box
            String key = macString(dst);
            deviceType.put(key, new byte[]{type, ver});
            byte[] text;
            if (func == 34) { // set the user: 25 bytes of name (NUL-padded) and a checksum
                int end = 0;
                while (end < 25 && head + end < f.length && f[head + end] != 0) {
                    end++;
                }
                voiceBoxUser.put(key, Arrays.copyOfRange(f, head, head + end));
            }
            if (func == 0xFF) {
                replyFunc = 0xFE;
                data = new byte[]{(byte) VOICE_BOX_ORDERS.split(",").length};
            } else {
                replyFunc = func == 32 ? 0x30 : 0x31;
                text = func == 32 ? VOICE_BOX_ORDERS.getBytes() : voiceBoxUser.getOrDefault(key, new byte[0]);
                data = Arrays.copyOf(text, text.length + 1);
                for (byte b : text) {
                    data[text.length] += b;
                }
            }
        } else if (type == 0x15) { // air switch: a mask of channels (4 bytes, little-endian; -1: all)
            String key = macString(dst);
            deviceType.put(key, new byte[]{type, ver});
            int all = (1 << AIR_SWITCH_CHANNELS) - 1;
            int on = channels.getOrDefault(key, 0);
            int mask = f.length >= head + 4 ? ByteBuffer.wrap(f, head, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt() : 0;
            if (func == 0x14) {
                on |= mask & all;
            } else if (func == 4) {
                on &= ~mask;
            }
            channels.put(key, on);
            deviceOn.put(key, on != 0);
            replyFunc = 0xFE;
            data = ByteBuffer.allocate(5).order(java.nio.ByteOrder.LITTLE_ENDIAN).put((byte) AIR_SWITCH_CHANNELS).putInt(on ^ all).array();
        } else {
            String key = macString(dst);
            deviceType.put(key, new byte[]{type, ver});
            boolean on = deviceOn.getOrDefault(key, false);
            boolean wallSwitch = type >= 24 && type <= 31 && ver != 16 && ver != 48;
            int wall = channels.getOrDefault(key, 0);
            if (func == 0xFF) { // a status query is answered as the gateway's own, with 0xFE
                replyFunc = 0xFE;
            } else if (wallSwitch && func >= 1 && func <= 8) { // channel (func - 1) / 2: odd on, even off
                int bit = 1 << (func - 1) / 2;
                wall = func % 2 == 1 ? wall | bit : wall & ~bit;
                channels.put(key, wall);
                on = wall != 0;
            } else if (type != 73 && (func == 1 || func == 2)) { // a bed's 1 and 2 move it
                on = func == 1;
            } else if (func == 0x10) {
                on = !on;
            }
            Map<Integer, Byte> set = kept.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
            boolean dimmer = (ver & 0xFF) > 128; // versions 129, 130, 133: levels one byte each, from byte 3
            int at = -1; // the status byte that reports the first byte this command carries
            if (type == 16 && (func == 3 || func == 4 || func == 7 && dimmer)) { // a light's levels (on above 0), mode, timer
                at = func == 4 ? 1 : func == 7 || !dimmer ? 2 : 3;
                on = func != 3 ? on : !Arrays.equals(Arrays.copyOfRange(f, head, f.length), new byte[f.length - head]);
            } else if ((type == 66 || type == 67) && func == 2 && f.length > head) { // a curtain's destination, reached at once
                set.put(0, f[head]);
                at = 2;
            } else if (type == (byte) 144 && func == 3) { // a siren's alarm time (minutes)
                at = 1;
            } else if (type == 73 && func == 9) { // a bed's password, four digits
                at = 4;
            } else if (type == 73 && (func == 3 || func == 4 || func == 7 || func == 8)) { // a bed's power (3, 4) and light (7, 8)
                set.put(func < 7 ? 0 : 3, (byte) (func % 2 == 1 ? 1 : 2));
            } else if (type == 73 && (func == 1 || func == 2 || func == 5)) { // a bed moving up (1), down (5) or stopped (2)
                set.put(1, (byte) (func == 1 ? 1 : 2));
                set.put(2, (byte) (func == 5 ? 1 : 2));
            }
            for (int i = head; at >= 0 && i < f.length; i++) {
                set.put(at + i - head, f[i]);
            }
            deviceOn.put(key, on);
            byte[] command = Arrays.copyOfRange(f, head - 1, f.length);
            command[0] = (byte) func;
            lastCommand.put(key, command);
            lastCommand.put(key + "/" + func, command);
            if ((type == 66 || type == 67) && func == 4 && f.length > head + 4) { // a curtain keeps the timers saved
                curtainTimers.put(key, Arrays.copyOfRange(f, head + 4, Math.min(f.length, head + 44)));
            }
            data = presetStatus.get(key);
            if (data == null && f.length > head + 1 && f[head] == 0x3A) { // lock commands: 3A, command, state 1 (done)
                data = new byte[32];
                data[0] = 0x3A;
                data[1] = f[head + 1];
                data[2] = 1;
            }
            if (data == null) {
                // curtains add five 8-byte timers; a metering power controller (0x40) sends 29 bytes of readings
                data = new byte[type == 66 || type == 67 ? 44 : type == 0x40 ? 29 : type == 100 ? 12 : 11];
                data[0] = (byte) (on ? 1 : 2);
                data[1] = 2;
                for (int i = 0; wallSwitch && i < 4; i++) {
                    data[i] = (byte) ((wall >> i & 1) != 0 ? 1 : 2);
                }
                byte[] timers = type == 66 || type == 67 ? curtainTimers.get(key) : null;
                if (timers != null) {
                    System.arraycopy(timers, 0, data, 4, timers.length);
                }
            }
            data = data.clone();
            for (Map.Entry<Integer, Byte> e : set.entrySet()) {
                if (e.getKey() < data.length) {
                    data[e.getKey()] = e.getValue();
                }
            }
            if (type == 73) { // a bed answers with its status frame (0xFE), its password set with the result: 1, done
                replyFunc = func == 9 ? 10 : 0xFE;
                data = func == 9 ? new byte[]{1} : data;
            }
            if (type == 0x20 && func == 1) { // an IR box enters learning (0xFE), then a key is "pressed" at it
                replies.add(frame(f, head, remote, from, src, port, seq, type, ver, 0xFE, new byte[]{1}));
                replyFunc = 2;
                data = LEARNED_CODE.clone();
                data[data.length - 1] += learned.getAndIncrement();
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

    /**
     * A sub-device's side of the firmware upgrade that DeviceUpdateControl drives (func 0xF9 -> 0xF8).
     * A command (AbstarctDevice.sendDeviceUpdateCMD): [0] subcommand, [1] type, [2-3] packet size,
     * [4] page, [5-6] offset in the page, [7-8] data length, data from 9, CRC16 of bytes 0-264 in
     * 265-266. The reply: [0] the subcommand, [1] status (0x0F done; 0x0C busy: not in upgrade mode
     * or held by another phone's serial; 0x0D a check failed; 0x0E a page not erased or not written),
     * [2-6] as sent, [7-8] payload length, payload from 9.
     */
    private static final class Firmware {
        private String version = FIRMWARE_VERSION;
        /** The serial that entered upgrade mode (9) until it leaves it (10). */
        private String lockedBy;
        /** Pages erased (1) and the bytes written to them since (2); pages marked ready (4). */
        private final Map<Integer, byte[]> pages = new HashMap<>();
        private final Set<Integer> ready = new HashSet<>();
        /** The image the start (8) checked, installed when upgrade mode is left (10). */
        private byte[] image;

        synchronized byte[] answer(byte[] in) {
            int cmd = in.length > 0 ? in[0] : 0;
            byte[] payload = new byte[0];
            int status = 0x0F;
            if (in.length < 267 || crc16(in, 265) != (ByteBuffer.wrap(in).getShort(265) & 0xFFFF)
                    || (ByteBuffer.wrap(in).getShort(7) & 0xFFFF) > 256) {
                status = 0x0D;
                in = Arrays.copyOf(in, 267);
            }
            ByteBuffer b = ByteBuffer.wrap(in);
            int page = in[4] & 0xFF, offset = b.getShort(5) & 0xFFFF, length = b.getShort(7) & 0xFFFF;
            byte[] p = pages.get(page);
            if (status != 0x0F) {
                // a damaged frame: nothing done
            } else if (cmd == 7) { // version: "module--software"
                payload = Arrays.copyOf(version.getBytes(), 256);
            } else if (cmd == 9 || cmd == 10) { // enter / leave upgrade mode with the phone's serial
                String serial = new String(in, 9, length);
                if (lockedBy != null ? !lockedBy.equals(serial) : cmd == 10) {
                    status = 0x0C;
                } else if (cmd == 9) {
                    lockedBy = serial;
                } else {
                    lockedBy = null;
                    if (image != null) { // the new firmware runs: its version text leads the image
                        String v = new String(image, 0, Math.min(256, image.length)).split("\0")[0];
                        version = v.contains("--") ? v : version;
                        pages.clear();
                        ready.clear();
                        image = null;
                    }
                }
            } else if (lockedBy == null) {
                status = 0x0C;
            } else if (cmd == 1) { // erase a page
                pages.put(page, new byte[0]);
                ready.remove(page);
                image = null;
            } else if (cmd == 2) { // write a chunk at its offset
                if (p == null || ready.contains(page)) {
                    status = 0x0E;
                } else {
                    p = Arrays.copyOf(p, Math.max(p.length, offset + length));
                    System.arraycopy(in, 9, p, offset, length);
                    pages.put(page, p);
                }
            } else if (cmd == 3 || cmd == 4 || cmd == 5) { // the page's CRC16 / mark it ready / read it
                if (p == null || p.length == 0) {
                    status = 0x0E;
                } else if (cmd == 3) {
                    payload = new byte[]{(byte) (crc16(p, p.length) >> 8), (byte) crc16(p, p.length)};
                } else if (cmd == 4) {
                    ready.add(page);
                } else {
                    payload = Arrays.copyOfRange(p, Math.min(offset, p.length), Math.min(offset + 256, p.length));
                }
            } else if (cmd == 6) { // progress: 60 flags (0: the page holds data), then 60 CRC16s
                payload = new byte[256];
                for (int i = 0; i < 60; i++) {
                    byte[] q = pages.get(i);
                    payload[i] = (byte) (q == null || q.length == 0 ? 1 : 0);
                    int crc = q == null ? 0 : crc16(q, q.length);
                    payload[60 + 2 * i] = (byte) (crc >> 8);
                    payload[61 + 2 * i] = (byte) crc;
                }
            } else if (cmd == 8) { // start: the ready pages from 0 on must make up the packet size
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int i = 0; ready.contains(i); i++) {
                    all.write(pages.get(i), 0, pages.get(i).length);
                }
                if (all.size() == 0 || (all.size() & 0xFFFF) != (b.getShort(2) & 0xFFFF)) {
                    status = 0x0D;
                } else {
                    image = all.toByteArray();
                }
            } else {
                status = 0x0D;
            }
            return ByteBuffer.allocate(9 + payload.length).put((byte) cmd).put((byte) status).put(in, 2, 5)
                    .putShort((short) payload.length).put(payload).array();
        }
    }

    /** CRC16 (start 0xFFFF, polynomial 0xA001) of the first len bytes. */
    private static int crc16(byte[] bytes, int len) {
        int crc = 0xFFFF;
        for (int n = 0; n < len; n++) {
            crc ^= bytes[n] & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) == 1 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    /** The UDP port of the LAN (AA 55) socket. */
    public int getLanPort() {
        return ((DatagramSocket) servers.get(0)).getLocalPort();
    }

    /** Whether the last command to the device left it on (for tests). */
    public boolean isOn(String deviceMac) {
        return deviceOn.getOrDefault(deviceMac, false);
    }

    /** The device answers every command with this status data instead of the on/off bytes (what set commands carried goes into it). */
    public void setStatus(String deviceMac, byte[] data) {
        presetStatus.put(deviceMac, data);
    }

    /** The last command to the device: func, then its data; null if none came. */
    public byte[] lastCommand(String deviceMac) {
        return lastCommand.get(deviceMac);
    }

    /** The last command of this function to the device (func, then its data); null if none came. */
    public byte[] lastCommand(String deviceMac, int func) {
        return lastCommand.get(deviceMac + "/" + func);
    }

    /** Answers discovery and status as a router gateway of this version (0x40; 0x90 with IFTTT); 0: a plain gateway. */
    public void setRouterVersion(int version) {
        routerVersion = version;
    }

    /** The time last set on the router gateway over TCP (cmd 7), in seconds; 0 before one is set. */
    public long routerTime() {
        return routerTime;
    }

    /** A router gateway's info: LAN IP, WAN IP (both 127.0.0.1), Wi-Fi name length and name (ROUTER_WIFI). */
    private static byte[] routerInfo() {
        byte[] name = ROUTER_WIFI.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return ByteBuffer.allocate(9 + name.length).put(new byte[]{127, 0, 0, 1, 127, 0, 0, 1}).put((byte) name.length).put(name).array();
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
                if (cmd == 7) {
                    routerTimeSetAt = System.currentTimeMillis();
                    routerTime = ByteBuffer.wrap(req, 8, 4).getInt() & 0xFFFFFFFFL;
                }
                ByteBuffer out = ByteBuffer.allocate(cmd == 6 ? 13 : 9);
                out.putInt(out.capacity()).put((byte) 1).put((byte) cmd).put((byte) 0).put((byte) 0x0C).put((byte) 0);
                if (cmd == 6) {
                    long now = System.currentTimeMillis();
                    out.putInt((int) (routerTimeSetAt == 0 ? now / 1000 : routerTime + (now - routerTimeSetAt) / 1000));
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

    private String httpReply(String path, Map<String, String> p) {
        String value = "{}";
        if (path.endsWith("user/login") || path.endsWith("user/passwd")) {
            String given = decrypt(p.get(path.endsWith("login") ? "password" : "oldPwd"));
            if (!password.equals(given)) {
                return "{\"result\":false,\"errno\":1,\"err\":\"wrong password\",\"value\":{}}";
            }
            if (path.endsWith("passwd")) {
                password = decrypt(p.get("newPwd"));
            }
        } else if (path.endsWith("network/checkCablePluggedIn")) {
            value = "{\"ret\":0}"; // 0: a cable is plugged in
        } else if (path.endsWith("globe/settings/setDateTime")) {
            SimpleDateFormat set = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if (p.get("timeZone") != null) {
                set.setTimeZone(TimeZone.getTimeZone(p.get("timeZone")));
            }
            try {
                autoTime = Integer.parseInt(p.getOrDefault("auto", "1"));
                clockOffset = set.parse(p.get("time")).getTime() - System.currentTimeMillis();
            } catch (ParseException | NumberFormatException | NullPointerException e) {
                return "{\"result\":false,\"errno\":2,\"err\":\"bad time\",\"value\":{}}";
            }
        } else if (path.endsWith("wifi/status")) {
            value = "{\"enable\":true,\"ssid\":\"StandIn\",\"ssidValue\":\"StandIn\"}";
        } else if (path.endsWith("wifi/wifilist") || path.endsWith("ifttt/custom/query")) {
            value = path.endsWith("query") ? "[]" : "[{\"ssid\":\"StandIn\",\"ssidValue\":\"StandIn\"}]";
        } else if (path.endsWith("network/status")) {
            value = "{\"useDHCP\":true,\"staticIP\":\"127.0.0.1\",\"netmask\":\"255.0.0.0\",\"gateway\":\"127.0.0.1\","
                    + "\"primaryDNS\":\"127.0.0.1\",\"secondaryDNS\":\"\",\"wifi_ssid\":\"StandIn\",\"wifi_ssidValue\":\"StandIn\"}";
        } else if (path.endsWith("ota/status")) {
            value = "{\"curVersion\":\"1.0.0\",\"version\":\"1.0.0\",\"status\":\"0\",\"autoUpgrade\":false,\"upgradeURL\":\"\","
                    + "\"versionTips\":\"\",\"versionTipsEN\":\"\",\"build\":1}";
        } else if (path.endsWith("getDateTime")) {
            SimpleDateFormat utc = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            value = "{\"dateTime\":\"" + utc.format(new Date(System.currentTimeMillis() + clockOffset)) + "\",\"auto\":" + autoTime + "}";
        }
        return "{\"result\":true,\"errno\":0,\"err\":\"\",\"value\":" + value + "}";
    }

    /** The password as the app's Encoder sends it (DES, Base64), in plain text; null if it is not. */
    private static String decrypt(String text) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        Map<String, String> p = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }
}
