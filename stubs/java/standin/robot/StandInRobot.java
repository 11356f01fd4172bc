// Stand-in for the voice robot on the LAN (what RobotUDPFindActivity searches for and
// RobotTCPSyncActivity hands the account to). A plain stand-in, not the robot's firmware; it listens on
// 127.0.0.1 only, port 3333:
// - UDP: a search (AA 55 frame, type 0x50, func 0xF6) is answered with a frame of the same type and
//   func from the robot's MAC whose data is "vendorId,sn,deviceId", each DES-encrypted and Base64 as
//   the app's Encoder reads them (the stand-in key).
// - TCP: the account sync [u32 total][01 01 01 01][u32 body length][{"user_name":..,"password":..}]
//   (both encrypted) is decrypted and kept as the robot's account (see account()); the reply has the
//   same frame with {"result":true,"user_name":<the name taken>} (false when it could not be read).
//
// Start: mvn -q -o compile && java -cp target/classes standin.robot.StandInRobot [sn] [vendorId] [deviceId]
package standin.robot;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StandInRobot implements Closeable {
    public static final int PORT = 3333;
    /** The key the app's Encoder shares with the robots (the stand-in key). */
    private static final byte[] KEY = "stand-in".getBytes();
    private static final byte[] MAC = {(byte) 0xa0, 0x11, 0x22, 0x33, 0x44, 0x55, (byte) 0x88, 0x01};

    private final String sn, vendorId, deviceId;
    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private volatile boolean running = true;
    private volatile String[] account;

    public StandInRobot(String sn, String vendorId, String deviceId) throws IOException {
        this.sn = sn;
        this.vendorId = vendorId;
        this.deviceId = deviceId;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(lo, PORT));
        tcp = new ServerSocket(PORT, 5, lo);
        start(this::serveUdp);
        start(this::serveTcp);
    }

    public static void main(String[] args) throws IOException {
        new StandInRobot(args.length > 0 ? args[0] : "ROBOT-0001", args.length > 1 ? args[1] : "standin",
                args.length > 2 ? args[2] : "robot-1");
        System.out.println("Stand-in robot on 127.0.0.1:" + PORT + " (UDP search, TCP account sync)");
    }

    /** The account the app synced to the robot: {user name, password}, or null before one came. */
    public String[] account() {
        return account;
    }

    @Override
    public void close() throws IOException {
        running = false;
        udp.close();
        tcp.close();
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "standin-robot");
        t.setDaemon(true);
        t.start();
    }

    private void serveUdp() {
        byte[] buf = new byte[2048];
        while (running) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                byte[] f = Arrays.copyOf(buf, in.getLength());
                // a search: AA 55 frame (46-byte header), type 0x50, func 0xF6
                if (f.length < 46 || (f[0] & 0xFF) != 0xAA || (f[1] & 0xFF) != 0x55 || f[39] != 0x50 || (f[41] & 0xFF) != 0xF6) {
                    continue;
                }
                byte[] data = (encrypt(vendorId) + "," + encrypt(sn) + "," + encrypt(deviceId)).getBytes(StandardCharsets.UTF_8);
                ByteBuffer out = ByteBuffer.allocate(46 + data.length);
                out.put((byte) 0xAA).put((byte) 0x55).putShort((short) (46 + data.length));
                out.put(MAC).put(Arrays.copyOfRange(f, 4, 12)).put(new byte[]{127, 0, 0, 1}).putShort((short) PORT);
                out.put(new byte[6]).put(f[32]).put(f[33]).put((byte) 0).put((byte) 1).put((byte) 1).put((byte) 0).put((byte) 0);
                out.put(f[39]).put(f[40]).put(f[41]).putShort((short) data.length).putShort((short) 0).put(data);
                udp.send(new DatagramPacket(out.array(), out.capacity(), in.getSocketAddress()));
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serveTcp() {
        while (running) {
            try (Socket s = tcp.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] frame = new byte[in.readInt() - 4];
                in.readFully(frame);
                String body = new String(frame, 8, frame.length - 8, StandardCharsets.UTF_8);
                String name = decrypt(field(body, "user_name")), pwd = decrypt(field(body, "password"));
                boolean taken = name != null && pwd != null;
                if (taken) {
                    account = new String[]{name, pwd};
                }
                byte[] reply = ("{\"result\":" + taken + (taken ? ",\"user_name\":\"" + name.replace("\"", "\\\"") + "\"" : "") + "}")
                        .getBytes(StandardCharsets.UTF_8);
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeInt(12 + reply.length);
                out.write(new byte[]{1, 1, 1, 1});
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\n", "\n").replace("\\/", "/") : null;
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        return c;
    }

    private static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String text) {
        try {
            return text == null ? null : new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
