/*
 * Matches reply packets to the callbacks waiting for them, keyed by sequence number. A sender
 * takes a head byte from getSeqHead, reserves a free number with getSeq, then replaces that
 * reservation with its own callback through registerCallback. The receiving thread passes each
 * packet to callback, which picks success or failure by the packet's func. It then decides, from
 * packet state and device type, whether more replies may follow or the entry is dropped. One
 * shared instance holds the map for all senders.
 */
package com.evsabex.ismartandroid2.controlService;

import com.ixdelor.ismartandroid2.aidl.ICallback;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.device.FeiBiGateway;
import com.ixdelor.ismartandroid2.response.ResponseFactory;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 回调管理
 */
public class CallbackManager<T> {

    /**
     * key 为seq
     * value 为回调接口
     */
    private Map<Integer, ICallback<T>> mCallback = new ConcurrentHashMap<>();
    /**
     * No-op placeholder stored by getSeq, so a number counts as taken before its real callback is
     * registered.
     */
    private ICallback<T> callback = new ICallback<T>() {
        @Override
        public void callbackFail(T response) {
        }

        @Override
        public void callbackSuccess(T response) {
        }
    };

    private SeqRandomGeneration seqRandomGeneration = new SeqRandomGeneration();

    private CallbackManager() {
    }

    public synchronized byte getSeqHead() {
        return seqRandomGeneration.getSeqH();
    }

    /**
     * Draws numbers for the given head until one has no entry, then reserves it with the
     * placeholder. It is synchronized so two callers cannot both see the same number as free. It
     * loops with no limit while every candidate is in use.
     */
    public synchronized int getSeq(byte seqHead) {
        while (true) {
            int seq = seqRandomGeneration.getSeq(seqHead);
            if (mCallback.get(seq) == null) {
                mCallback.put(seq, callback);
                return seq;
            }
        }
    }

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private volatile static CallbackManager<?> mInstance;

    public static CallbackManager<?> getInstance() {
        if (mInstance == null) {
            synchronized (CallbackManager.class) {
                if (mInstance == null)
                    mInstance = new CallbackManager<>();
            }
        }
        return mInstance;
    }

    /**
     * 注册回调函数
     *
     * @param SeqH 回调函数的关联与传输包的序列号
     *             回调函数 执行以下函数 一个是 请求成功 一个是请求失败
     */
    public void registerCallback(int SeqH, ICallback callback) {
        // ConcurrentHashMap rejects null values, so a null callback throws here; registering the
        // same number again replaces the earlier callback.
        mCallback.put(SeqH, callback);
        GLog.d("CallbackManager", "添加回调函数" + (SeqH));
    }

    /**
     * 删除回调函数
     */
    public void unregisterCallback(int seqH) {
        mCallback.remove(seqH);
        GLog.d("CallbackManager", "删除回调函数：" + (seqH & 0xFF));
    }

    /**
     * 删除回调函数
     */
    public void deleteCallbackBySeqH(int seqH) {
        // Keeps only the low byte, then drops every entry whose bits 8 to 15 match it; e.g. 0x1A3
        // becomes 0xA3, which removes key 0xA305 but not 0x05A3.
        seqH &= 0xFF;
        Set<Integer> keys = mCallback.keySet();
        Iterator<Integer> iterator = keys.iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            if (seqH == ((key >> 8) & 0xFF)) {
                iterator.remove();
            }
        }
    }

    /**
     * 供接收到数据的线程回调使用
     */
    public void callback(Packet pkt) {
        int pktSeqH = pkt.getSeq();
        ICallback callback = mCallback.get(pktSeqH);
        if (callback == null) {
            GLog.d("没找到回调函数！！seq:" + pktSeqH);
            return;
        }

        if (pkt.getFunc() == 0) {
            GLog.d("回调失败函数 seq:" + pktSeqH + " DeviceType:" + pkt.getDeviceType() + " Version:" + pkt.getDeviceVersion());
            // On failure the destination MAC is copied into the source MAC before the response
            // object is built.
            pkt.setSrcMac(pkt.getDstMac());
            callback.callbackFail(ResponseFactory.getResponse(pkt));
        } else {
            GLog.d("回调成功函数 seq:" + pktSeqH + " DeviceType:" + pkt.getDeviceType() + " Version:" + pkt.getDeviceVersion() + " signal:" + pkt.getSignal());
            callback.callbackSuccess(ResponseFactory.getResponse(pkt));

        }

        // Multi-reply entries stay until a failure reply; learning-state entries stay until func
        // is 2, 18, 66 or -90.
        if(pkt.isReciveMult()){
            if(pkt.getFunc() == 0){
                mCallback.remove(pktSeqH);
            }
        }else if (pkt.getIsLearningState()) {
            if (pkt.getFunc() == 2 || pkt.getFunc() == 18
                    || pkt.getFunc() == 66 || pkt.getFunc() == -90) {
                mCallback.remove(pktSeqH);
            }
        } else {
            // 按设备类型和func决定是否移除回调
            if(pkt.getDeviceType() == 1){
                // For device type 1, the number recorded by FeiBiGateway is kept until a func 1
                // reply, and any other number is dropped after one reply.
                int rsp = FeiBiGateway.getCallBackSeH();
                GLog.i("","等待入网 seq:--FeiBiGateway.getCallBackSeH():"+rsp+"--pkt.getSeq():"+pkt.getSeq());
                if(pkt.getSeq() == rsp) {
                    if(pkt.getFunc() == 1){
                        mCallback.remove(pktSeqH);
                        GLog.i("","移除seq-RECEIVED_INFO_ON_NETWORK_WQUIP-qxqx--getIsLearningState:"+pkt.getIsLearningState());
                    }
                }else{
                    mCallback.remove(pktSeqH);
                    GLog.i("","else;;--getIsLearningState:"+pkt.getIsLearningState());
                }
            }
            else if(pkt.getDeviceType() == 113){
                // Device type 113 keeps its entry until a func -90 reply; every other device type
                // drops it after the first reply.
                if (pkt.getFunc() == -90){
                    mCallback.remove(pktSeqH);
                    GLog.i("","移除seq-2-qxqx--getIsLearningState:"+pkt.getIsLearningState());
                }
            } else {
                mCallback.remove(pktSeqH);
                GLog.i("","else;--getIsLearningState:"+pkt.getIsLearningState());
            }

        }


    }

}
