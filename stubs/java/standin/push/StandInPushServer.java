// Stand-in for the vendor's push server: the peer of the app's push client (com.ixdelor.pushclient,
// GPushManager/TCPManager), on 127.0.0.1:7777 only. A plain stand-in, not the real service.
// Frames both ways: [u32 total length][u8 version][u8 cmd][u32 number][UTF-8 JSON].
// - A client registers (cmd 0, {"cid":...}) and sends heartbeats (cmd 6); its connection stays open.
// - A sender (the stand-in cloud) sends a push request (cmd 1, {"cids":[...],"payload":"<json>"}): the
//   payload goes to each client registered with one of the cids (a cid the cloud knows may be the
//   phone id the client's own id starts with); with no cids, to every connected client. Each gets a
//   push frame (cmd 2) whose JSON is the payload; the sender gets cmd 4 with {"sent":n}.
//
// Start: mvn -q -o compile && java -cp target/classes standin.push.StandInPushServer
package standin.push;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInPushServer implements Closeable {
    public static final int PORT = 7777;
    private static final int CMD_REGISTER = 0, CMD_PUSH_REQUEST = 1, CMD_PUSH_TO_CLIENT = 2, CMD_RESPONSE_SERVER = 4;

    private final ServerSocket server;
    /** Connected clients and the cid each registered with ("" until it registers). */
    private final Map<Socket, String> clients = new ConcurrentHashMap<>();
    private volatile boolean running = true;
    private int number;

    public StandInPushServer() throws IOException {
        server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "standin-push");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws IOException {
        new StandInPushServer();
        System.out.println("Stand-in push server on 127.0.0.1:" + PORT);
    }

    /** How many clients are connected now. */
    public int clientCount() {
        return clients.size();
    }

    @Override
    public void close() throws IOException {
        running = false;
        server.close();
        for (Socket s : clients.keySet()) {
            s.close();
        }
    }

    private void accept() {
        while (running) {
            try {
                Socket s = server.accept();
                clients.put(s, "");
                Thread t = new Thread(() -> serve(s), "standin-push-peer");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readInt() - 4];
                in.readFully(frame);
                int cmd = frame[1];
                String json = new String(frame, 6, frame.length - 6, StandardCharsets.UTF_8);
                if (cmd == CMD_REGISTER) {
                    clients.put(s, field(json, "cid"));
                } else if (cmd == CMD_PUSH_REQUEST) {
                    clients.remove(s); // a sender, not a client
                    int sent = push(strings(json.replaceAll("^.*\"cids\":\\[([^\\]]*)\\].*$", "$1")), field(json, "payload"));
                    send(s, CMD_RESPONSE_SERVER, "{\"sent\":" + sent + "}");
                }
            }
        } catch (IOException closed) {
            clients.remove(s);
        }
    }

    private int push(List<String> cids, String payload) {
        int sent = 0;
        for (Map.Entry<Socket, String> c : clients.entrySet()) {
            boolean addressed = cids.isEmpty();
            for (String cid : cids) {
                addressed |= !c.getValue().isEmpty() && c.getValue().startsWith(cid);
            }
            if (addressed) {
                try {
                    send(c.getKey(), CMD_PUSH_TO_CLIENT, payload);
                    sent++;
                } catch (IOException e) {
                    clients.remove(c.getKey());
                }
            }
        }
        return sent;
    }

    private void send(Socket s, int cmd, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        synchronized (s) { // one write per frame: the client reads a frame from what one read returns
            s.getOutputStream().write(ByteBuffer.allocate(10 + data.length).putInt(10 + data.length).put((byte) 1)
                    .put((byte) cmd).putInt(++number).put(data).array());
        }
    }

    /** A string field of a flat JSON object ("" when absent), its escapes undone. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? unescape(m.group(1)) : "";
    }

    private static List<String> strings(String list) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(list);
        while (m.find()) {
            out.add(unescape(m.group(1)));
        }
        return out;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 'u') {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
