/*
 * Sends a Wi-Fi name and password to a doorbell over TCP port 22270 and reports the device's
 * answer to one registered listener. sendData queues a send task on one single-thread executor;
 * once connected, that task queues the reader on a second one and writes one 80-byte request. Both
 * tasks use the shared socket and output stream fields, which listenerAndClose closes before each
 * callback.
 */
package com.p2p.rtdoobell;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.p2p.util.DoorBellUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DoorBellTCPMangaer {
    // 宏定义
    public final static int CMD_SUCCESS = 2, CMD_FAILED = 3, CONNECTED_FALED = 1, FILED = 0;
    private static final String TAG = DoorBellTCPMangaer.class.getSimpleName();
    private static final int TCP_LOCAL_PORT = 22270;
    // 私有静态实例，防止被引用，此处赋值为null，保证实例在使用时才进行创建。
    private static volatile DoorBellTCPMangaer mInstance = null;
    /**
     * Read only when a result arrives, so a listener set after sendData still gets that result;
     * while null, results are only logged.
     */
    private ConfigWifiListener listener;
    private ExecutorService mSendService, mRecieveService;
    private Socket scoket;
    private String ip = "127.0.0.1";
    private OutputStream osSend;

    // 私有化构造方法，不允许从外部产生对象，保证对象的唯一性。
    private DoorBellTCPMangaer() {
        mSendService = Executors.newSingleThreadExecutor();
        mRecieveService = Executors.newSingleThreadExecutor();
    }

    /**
     * 单例的，按需加载的
     *
     * @return the manager instance
     */
    public static DoorBellTCPMangaer getInstance() {
        // 先判断实例是否存在，如果不存在再对类对象进行加锁处理，防止多线程对单例的破坏。
        if (mInstance == null) {
            synchronized (DoorBellTCPMangaer.class) {
                // 判断是为了防止在第一次判断后实例被加锁之前被其他线程实例化，第二次判断后实例再执行。
                if (mInstance == null) {
                    mInstance = new DoorBellTCPMangaer();
                }
            }
        }

        return mInstance;
    }

    /**
     * Returns at once, and requests queued back to back run one after another on the send thread.
     */
    public void sendData(String ip, String wifiName, String wifiPwd) {
        SendTCPTask task = new SendTCPTask(ip, wifiName, wifiPwd);
        mSendService.execute(task);
    }

    /**
     * Any failure is printed and turned into false, which the send task reports as
     * CONNECTED_FALED.
     */
    private boolean connectToServer(String ip) {
        try {
            scoket = new Socket(ip, TCP_LOCAL_PORT);
            // A doorbell that never answers fails the setup after 10 s, the limit an unanswered
            // doorbell command has (AvCmdSeq), instead of holding the single receive thread.
            scoket.setSoTimeout(10000);
            GLog.v(TAG, "Connected Host:" + ip);
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void disConnectToServer() {
        try {
            if (this.scoket != null && !this.scoket.isClosed()) {
                this.scoket.close();
            }
            if (osSend != null) {
                this.osSend.flush();
                this.osSend.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void listenerAndClose(int status) {
        listenerAndClose(status, "");
    }

    /**
     * The callback runs on the worker thread that reached the outcome, never on the thread that
     * called sendData.
     */
    private void listenerAndClose(int status, String uuid) {
        disConnectToServer();
        GLog.i(TAG, "  status:" + status + "  uuid:" + uuid);
        if (this.listener != null)
            this.listener.configWifiResult(status, uuid);
    }

    public void setConfigWifiListener(ConfigWifiListener listener) {
        this.listener = listener;
    }

    private class SendTCPTask implements Runnable {

        private final int DATA_LENGTH = 80;

        private final int TAG = 0x11aa22bb;
        private final int CMD_TYPE = 0x100;
        /**
         * Payload size after the 16-byte header: 80 - 16 = 64, which is 32 bytes of name plus 32
         * of password.
         */
        private final int LENGTH = 64;
        private final int RESULT = 0;
        private String ip = "127.0.0.1";
        private String wifiName;
        private String wifiPwd;

        public SendTCPTask(String ip, String wifiName, String wifiPwd) {
            this.ip = ip;
            this.wifiName = wifiName;
            this.wifiPwd = wifiPwd;
        }

        @Override
        public void run() {
            try {
                if (connectToServer(this.ip)) {
                    // The reader is queued before the request is written, so it is already waiting
                    // on the socket's input when the doorbell answers.
                    mRecieveService.execute(new Reciever());

                    osSend = scoket.getOutputStream();
                    byte[] data = new byte[DATA_LENGTH];

                    // The header holds four ints at offsets 0, 4, 8 and 12: tag, command type,
                    // payload length and result.
                    byte[] temp = DoorBellUtil.int2byte(TAG);
                    System.arraycopy(temp, 0, data, 0, temp.length);

                    temp = DoorBellUtil.int2byte(CMD_TYPE);
                    System.arraycopy(temp, 0, data, 4, temp.length);

                    temp = DoorBellUtil.int2byte(LENGTH);
                    System.arraycopy(temp, 0, data, 8, temp.length);

                    temp = DoorBellUtil.int2byte(RESULT);
                    System.arraycopy(temp, 0, data, 12, temp.length);

                    // The name fills bytes 16-47 and the password 48-79, with unused bytes left
                    // zero. The password is copied second, so it overwrites any name bytes past
                    // 47. A password over 32 bytes or a name over 64 bytes throws, which ends as
                    // FILED.
                    System.arraycopy(wifiName.getBytes(), 0, data, 16, wifiName.getBytes().length);
                    System.arraycopy(wifiPwd.getBytes(), 0, data, 48, wifiPwd.getBytes().length);

                    osSend.write(data, 0, data.length);
                    osSend.flush();

                } else {
                    listenerAndClose(CONNECTED_FALED);
                }
            } catch (IOException e) {
                e.printStackTrace();
                listenerAndClose(FILED);
            } catch (Exception e) {
                e.printStackTrace();
                listenerAndClose(FILED);
            }
        }
    }

    private class Reciever implements Runnable {

        private final int DATA_LENGTH = 80;

        private final int TAG = 0x11aa22bb;
        private final int CMD_TYPE = 0x101;
        private final int LENGTH = 32;
        private final int RESULT = 0;

        @Override
        public void run() {

            InputStream in = null;
            try {
                byte[] buffer = new byte[1024];
                in = scoket.getInputStream();
                int length = 0;

                while ((length = in.read(buffer)) != -1) {

                    // A read of 16 bytes or fewer carries at most the header, so the loop waits
                    // for more.
                    if (length <= 16) {
                        continue;
                    }
                    byte[] temp = new byte[4];
                    System.arraycopy(buffer, 12, temp, 0, temp.length);

                    // result 0 means success
                    int result = DoorBellUtil.byte2int(temp);

                    if (result == 0) {
                        // Success needs the 16-byte header plus a 32-byte id: 16 + 32 = 48. A
                        // 20-character id followed by 12 zero bytes yields just those 20
                        // characters.
                        if (length >= 48) {
                            byte[] packetUUid = new byte[32];
                            System.arraycopy(buffer, 16, packetUUid, 0, packetUUid.length);
                            String uuid = new String(packetUUid, "UTF-8");
                            uuid = uuid.replace("\0", "");
                            listenerAndClose(CMD_SUCCESS, uuid);

                        } else {
                            listenerAndClose(CMD_FAILED);
                        }

                    } else {
                        listenerAndClose(CMD_FAILED);
                    }
                    // Only the first read longer than 16 bytes is judged.
                    return;
                }
                // Reached when the doorbell closes the stream without a usable reply.
                listenerAndClose(CMD_FAILED);
            } catch (IOException e) {
                e.printStackTrace();
                // Also covers the 10 s read timeout, since SocketTimeoutException is an
                // IOException.
                listenerAndClose(CMD_FAILED);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * uuid carries the device id only with CMD_SUCCESS and is empty for every other status.
     */
    public interface ConfigWifiListener {
        void configWifiResult(int status, String uuid);
    }

}
