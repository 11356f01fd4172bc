/*
 * Sends and receives device packets over a UDP socket held in a native library, and keeps a map of
 * outgoing packets keyed by sequence number for timed resends. The constructor opens the socket
 * natively, and callers share the one instance from getInstance. sendPacket tells
 * SendPacketListenerManager about a packet and then hands its native pointer to sendData. Incoming
 * data arrives through onReceiveData and reaches the registered CallBackPacket on a pooled thread.
 * SendTask walks the queue, decides per packet whether to drop, report or resend it, and schedules
 * at most one PktSender per run; PktSender fetches the packet again by seq before sending.
 */
package com.evsabex.ismartandroid2.controlService;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UDPManager {

    static {
        // Loaded before any instance exists, so the native methods the constructor calls are
        // already bound.
        System.loadLibrary("network");
    }

    private final int SendPktInterval = 150;
    /**
     * Upper bounds on send attempts before SendTask gives up: 5 for a local packet, 10 when
     * isRomete() is true.
     */
    private final int mLocalSendPktTimes = 5;
    private final int mRemoteSendPktTimes = 10;

    private ExecutorService mSendService;
    /**
     * A cached pool lets each received packet's callback run on its own thread, so callbacks may
     * overlap and finish out of order.
     */
    private ExecutorService mRecvFilterService = Executors.newCachedThreadPool();

    private Timer mSendTimer;

    /**
     * Keyed by the full sequence number, so a put with an existing seq replaces the earlier
     * packet; SendTask removes entries and PktSender looks them up by seq.
     */
    private volatile Map<Integer, Packet> mPacketQueue;
    public CallBackPacket mCallBackPacket;
    private static volatile UDPManager mInstance = null;
    private SendPacketListenerManager sendPacketManager;
    private String mLocalIP;
    private final String TAG = "UDPManager";

    /**
     * The socket is opened first because getLocalSocketIP reads its address from it.
     */
    private UDPManager() {

        initUDPSocket(0);
        mLocalIP = getLocalSocketIP();
        setDebug(true);
    }

    public interface CallBackPacket {
        void callBack(Packet pkt);
    }

    public void setListener(CallBackPacket cbPacket) {
        mCallBackPacket = cbPacket;
    }

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see a fully built
     * instance.
     */
    public static UDPManager getInstance() {
        if (null == mInstance) {

            synchronized (UDPManager.class) {
                if (null == mInstance) {
                    mInstance = new UDPManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Listeners see the packet before the gateway-host override rewrites its destination, and the
     * packet is sent once without entering the resend queue.
     */
    public void sendPacket(Packet pkt) {
        SendPacketListenerManager.getInstance().callBack(pkt);
        // ismart.gateway.host: send all gateway traffic to this host (runs and tests: 127.0.0.1)
        if (System.getProperty("ismart.gateway.host") != null) pkt.setDestIp(System.getProperty("ismart.gateway.host"));
        sendData(pkt.getcPtr());

    }

    /**
     * Packets share a type when seq >> 8 matches; for example, 0x0305 and 0x0312 both give 0x03.
     * When the new packet asks for clearing, queued packets of the same type and destination MAC
     * are dropped if their func matches or they are in learning state. Otherwise only an entry
     * with the identical seq is dropped. Removal goes through the iterator so the map can change
     * while it is walked.
     */
    private void addPacket(Packet pkt) {

        Packet queuedPkt;
        int sendSeqAddFlag = pkt.getSeq();
        // 高位部分标识同类数据包
        int sendSeqFlag = pkt.getSeq() >> 8;
        Iterator<Map.Entry<Integer, Packet>> iterator = mPacketQueue.entrySet().iterator();
        while (iterator.hasNext()) {
            queuedPkt = iterator.next().getValue();
            int seqAddFlag = queuedPkt.getSeq();
            int seqFlag = queuedPkt.getSeq() >> 8;
            if (seqFlag == sendSeqFlag
                    && pkt.getIsClearSameTypePacket()
                    && ConvertUtils.boxAddrByteArrayToString(queuedPkt.getDstMac()).equals(
                    ConvertUtils.boxAddrByteArrayToString(pkt.getDstMac()))
                    && (queuedPkt.getFunc() == pkt.getFunc() || queuedPkt.getIsLearningState())) {
                GLog.d("", "删除旧数据包，seq：" + queuedPkt.getSeq());
                iterator.remove();
                continue;
            }
            if (seqAddFlag == sendSeqAddFlag) {
                iterator.remove();
            }
        }
        GLog.d("", "数据包入列，seq：" + pkt.getSeq());
        mPacketQueue.put(pkt.getSeq(), pkt);
    }

    public void clearSameTypePacket(int seq) {
        // Only the low byte is passed on; for example, 0x1234 becomes 0x34.
        deletePacketBySeqH(seq & 0x000000ff);
    }

    public void onReceiveData(long android_data_addr) {
        // 抛到线程池处理
        GLog.i(TAG, "onReceiveData");
        // The native side gets control back at once, and the callback runs on the receive pool.
        mRecvFilterService.execute(new ReceiveFilter(new Packet(android_data_addr, true)));
    }

    /**
     * 重发线程
     */
    class SendTask extends TimerTask {
        @Override
        public void run() {

            Iterator<Map.Entry<Integer, Packet>> iterator = mPacketQueue.entrySet().iterator();
            while (iterator.hasNext()) {

                Packet pkt = iterator.next().getValue();

                long currentTime = System.currentTimeMillis();

                int maxResendSecond = 3;

                // The wait grows with the attempt count and is capped at three steps. With 0
                // attempts a packet is due at once; 2 attempts give 600 ms, and 5 give 900 ms.
                int timeInterval = 300 * (pkt.getResendTimes()
                        > maxResendSecond ? maxResendSecond : pkt.getResendTimes());
                if (currentTime - pkt.getLastSendTime() >= timeInterval) {

                    // 第一次发送，二次丢弃
                    if (pkt.getResendTimes() >= 1 && !pkt.getIsResend()) {
                        // A packet not marked for resending gets a single send: once it has been
                        // sent, it is removed and reported through the callback with func set to
                        // 0.
                        iterator.remove();
                        pkt.setFunc((byte) 0);
                        GLog.d("la", "不需重发的数据包，第二次丢弃：" + pkt.getSeq());
                        if (mCallBackPacket != null) {
                            mCallBackPacket.callBack(pkt);
                        }
                        continue;
                    }

                    int maxSendCount = mLocalSendPktTimes;
                    if (pkt.isRomete()) {
                        maxSendCount = mRemoteSendPktTimes;
                    }
                    // 当发送次数超过上限时，从队列中删除此发送包
                    if (pkt.getResendTimes() >= maxSendCount && !pkt.getIsLearningState()) {
                        // Non-learning packets that reach the cap are removed and reported with
                        // func 0.
                        iterator.remove();
                        pkt.setFunc((byte) 0);
                        GLog.d("xgw", "重发次数达到最大值：" + pkt.getSeq());
                        if (mCallBackPacket != null) {
                            mCallBackPacket.callBack(pkt);
                        }
                        continue;
                    } else if (pkt.getResendTimes() >= maxSendCount && pkt.getIsLearningState()) {
                        // Learning-state packets never time out: a fresh packet with the same seq
                        // and func 0 is reported, and the counter is reset so the cycle repeats.
                        Packet newPacket = new Packet(true);
                        newPacket.setSeq(pkt.getSeq());
                        newPacket.setFunc((byte) 0);
                        if (mCallBackPacket != null) {
                            mCallBackPacket.callBack(newPacket);
                        }

                        GLog.d("xgw", "红外学习不超时：" + pkt.getSeq());
                        pkt.resetResendTimes();
                    }

                    // 学习状态的数据包至少间隔5s再发送
                    if (pkt.getIsLearningState()
                            && currentTime - pkt.getLastSendTime() < 5 * 1000) {
                        // This 5 s spacing applies on top of the interval check above.
                        continue;
                    }

                    GLog.d("la",
                            "数据包：" + pkt.getSeq() + "第" + pkt.getResendTimes() + "次重发");
                    // Setting the time 30 s ahead keeps later runs from treating the packet as due
                    // while its PktSender is pending; PktSender then writes the real send time.
                    pkt.setLastSendTime(System.currentTimeMillis() + 30000L);
                    mSendService.execute(new PktSender(pkt.getSeq()));
                    // Only one packet is scheduled per run, so resends are spread over successive
                    // timer runs.
                    break;

                }
            }
        }
    }

    /**
     * 发送线程
     */
    class PktSender implements Runnable {
        private Packet mPkt;
        private int mSeq;

        PktSender(int seq) {
            mSeq = seq;
        }

        @Override
        public void run() {

            // The lookup happens at run time, so a packet removed meanwhile is skipped, and a
            // newer packet stored under the same seq is the one sent.
            mPkt = mPacketQueue.get(mSeq);
            if (null == mPkt) {
                GLog.d("", "数据包已经被删除 ---> seq:" + mSeq);
                return;
            }
            try {
                // The per-packet delay is spent on the sender thread, not the timer thread.
                Thread.sleep(mPkt.getDelay());
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            GLog.d("",
                    "发送数据包：" + mPkt.getSeq() + "目标ip:" + mPkt.getDestIp() + ",端口:" + mPkt
                    .getDestPort());
            // Time and count are updated before the native send, so a send that throws still
            // counts as an attempt.
            mPkt.setLastSendTime(System.currentTimeMillis()); // 记录本次发送的时间
            mPkt.increaseResendTimes();
            try {
                sendData(mPkt.getcPtr());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The listener is read when the task runs, so a listener set after the packet arrived still
     * receives it; with none set, the packet is dropped.
     */
    class ReceiveFilter implements Runnable {
        private Packet mPkt;

        ReceiveFilter(Packet pkt) {
            mPkt = pkt;
        }

        @Override
        public void run() {

            if (mCallBackPacket != null) {
                mCallBackPacket.callBack(mPkt);
            }
        }
    }

    @Override protected void finalize() throws Throwable {
        GLog.i(TAG, "freeSocket.");
        // Releases the native socket when the instance is finalized.
        freeSocket();
    }

    public native void setDebug(boolean bEnable);

    private native void initUDPSocket(int type);

    private native void sendData(long pkt);

    private native void freeSocket();

    /**
     * Receives the low byte computed by clearSameTypePacket.
     */
    private native void deletePacketBySeqH(int seqH);

    /**
     * Read once, in the constructor, into mLocalIP.
     */
    private native String getLocalSocketIP();
}
