/*
 * Searches for doorbells over UDP by sending a fixed 8-byte request every three seconds while a
 * search is active, and passes each reply that parses as a device search packet to a registered
 * listener. One lazily created instance owns a socket bound to port 5001. The constructor starts a
 * receiver thread that blocks on that socket for the life of the process. The thread hands each
 * datagram to a single-thread filter executor. sendPacket starts a Timer whose task queues a
 * sender on a second single-thread executor, and stopSendPacket cancels that Timer.
 */
package com.p2p.rtdoobell;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.p2p.util.DoorBellUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DoorBellUDPMangaer {
    private final static String TAG = DoorBellUDPMangaer.class.getSimpleName();
    /**
     * Bound locally and also used as the destination port in PktSender, so requests and replies
     * share one port.
     */
    private static final int LOCAL_PORT = 5001;
    private static volatile DoorBellUDPMangaer mInstance = null;
    /**
     * Timer period in milliseconds; the first send happens at once because the delay is 0.
     */
    private final int SendPktInterval = 3000;
    private final int SendPktTimes = 5;
    private DatagramSocket mSocket;
    private ExecutorService mSendService;
    private ExecutorService mRecvFilterService;
    private Timer mSendTimer;
    private ReceiverThread mRecvThread;

    private DoorBellUDPMangaer() {
        GLog.i(TAG, "create RobotUDPManager");
        try {
            mSendService = Executors.newSingleThreadExecutor();
            // If binding fails, the SocketException is printed, mSocket stays null and the
            // receiver thread is never started; PktSender then returns without sending.
            mSocket = new DatagramSocket(LOCAL_PORT);
            mRecvFilterService = Executors.newSingleThreadExecutor();
            mRecvThread = new ReceiverThread();
            mRecvThread.start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking on the volatile field keeps to one instance, so the port is bound at
     * most once per process.
     */
    public static DoorBellUDPMangaer getInstance() {
        if (mInstance == null) {
            synchronized (DoorBellUDPMangaer.class) {
                if (mInstance == null) {
                    mInstance = new DoorBellUDPMangaer();
                }
            }
        }
        return mInstance;
    }

    public void sendPacket() {
        // Calls made while a timer is already running do nothing; resetting to null in
        // stopSendPacket lets a later call start a new timer.
        if (mSendTimer == null) {
            mSendTimer = new Timer();
            mSendTimer.schedule(new SendTask(), 0, SendPktInterval);
        }
    }

    public void stopSendPacket() {
        if (mSendTimer != null) {
            // Only stops future SendTask runs; a PktSender already queued on mSendService still
            // sends.
            mSendTimer.cancel();
            mSendTimer = null;
        }
    }

    private DoorbellSearchListener listener;

    public void setDoorbellSearchListener(DoorbellSearchListener listener) {
        this.listener = listener;
    }

    private class ReceiverThread extends Thread {
        /**
         * Only its length is used, to size each packet; a longer datagram is cut to 1024 bytes by
         * receive.
         */
        byte[] buf = new byte[1024];

        public void run() {
            while (true) {
                // A new packet with its own buffer is built each pass, so a queued
                // ReceiveFilter keeps its bytes when the next datagram arrives.
                DatagramPacket pkt = new DatagramPacket(new byte[buf.length], buf.length);
                try {
                    mSocket.receive(pkt);
                    // Filtering and listener callbacks run one at a time on the filter executor,
                    // never on this thread.
                    mRecvFilterService.execute(new ReceiveFilter(pkt));
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }

    }


    private class SendTask extends TimerTask {

        @Override
        public void run() {
            // Hands the socket work to mSendService so the Timer thread only queues it.
            mSendService.execute(new PktSender());
        }

    }

    private class PktSender implements Runnable {

        @Override
        public void run() {

            try {

                if (mSocket == null) {
                    return;
                }
                // Bytes 0 to 3 come from int2byte, bytes 4 and 5 stay zero, and bytes 6 and 7 are
                // fixed.
                byte[] sendBuf = new byte[8];
                byte[] tk_val = DoorBellUtil.int2byte(0x55aa55aa);
                System.arraycopy(tk_val, 0, sendBuf, 0, 4);
                sendBuf[6] = 0x2D;
                sendBuf[7] = 0x5A;
                // ismart.gateway.host: keep the search on this host (runs and tests: 127.0.0.1), as UDPManager does
                InetAddress dest_addr = InetAddress.getByName(System.getProperty("ismart.gateway.host", "255.255.255.255"));
                DatagramPacket sendPkt = new DatagramPacket(sendBuf, sendBuf.length, dest_addr, 5001);
                mSocket.send(sendPkt);


            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private class ReceiveFilter implements Runnable {
        private DatagramPacket mPkt;

        ReceiveFilter(DatagramPacket pkt) {
            mPkt = pkt;
        }

        @Override
        public void run() {


            String srcIPAddr = mPkt.getAddress().getHostAddress();
            String localIPAddr = mSocket.getLocalAddress().getHostAddress();
            int srcPort = mPkt.getPort();
            // ignore packets sent from this host
            if (srcIPAddr.equals(localIPAddr)) {
                return;
            }

            //如果不为空再走下面部分
            AVIODevSearchPacket pkt = AnalysisDevSearchPacket.assemblePacket(mPkt.getData());
            if (pkt != null && listener != null) {
                listener.doorbellSearchResult(pkt);
            }


        }
    }

    /**
     * Called on the filter executor thread, once for each parsed reply.
     */
    public interface DoorbellSearchListener {
        void doorbellSearchResult(AVIODevSearchPacket pkt);
    }


}
