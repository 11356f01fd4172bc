/*
 * Owns the one TCP connection to the push server and its framed protocol. A single-thread executor
 * runs connects and sends in queue order, while a receive thread polls a selector, reassembles
 * frames and passes each decoded Package to the handler. Both threads share the channel and
 * selector fields, which connect replaces. Each frame is a 10-byte header followed by a body.
 */
package com.ixdelor.pushclient.network;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.pushclient.GlobalVar;
import com.ixdelor.pushclient.Log;
import com.ixdelor.pushclient.SDKUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TCPManager {

    private static final String TAG = "TCPManager";
    private static TCPManager mInstance = null;
    private NetworkDataHandler mDataHandler;
    /**
     * Shared by the send and receive threads; close leaves the closed object here until connect
     * replaces it.
     */
    SocketChannel mChannel = null;
    Selector mSelector;
    /**
     * A single worker, so a connect queued before a send always finishes first.
     */
    private ExecutorService mSendPool = Executors.newSingleThreadExecutor();

    private TCPManager() {
        connect();
    }

    public static TCPManager getInstance() {
        if (mInstance == null) {
            synchronized (TCPManager.class) {
                if (mInstance == null) {
                    mInstance = new TCPManager();
                }
            }
        }
        return mInstance;
    }

    public void setDataHandler(NetworkDataHandler mDataHandler) {
        this.mDataHandler = mDataHandler;
    }

    public void connect() {
        GLog.i(TAG, "----connect------");
        mSendPool.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    GLog.i(TAG, "mChannel:" + mChannel);
                    if (mChannel != null) {
                        GLog.i(TAG, "isOpen():" + mChannel.isOpen());
                    }
                    // A closed channel cannot be reused, so a new one is opened; an already
                    // connected or pending channel is left alone, and only the receiver is
                    // checked.
                    if (mChannel == null || !mChannel.isOpen()) {
                        mChannel = SocketChannel.open();
                    }
                    if (!mChannel.isConnectionPending() && !mChannel.isConnected()) {
                        // Host precedence: the ismart.gateway.host property, else the test host in
                        // debug mode, else the regular host. The port 7777 equals SERVER_PORT.
                        String url = GlobalVar.SERVER_URL;
                        if (Log.isDebug()) {
                            url = GlobalVar.SERVER_URL_TEST;
                        }
                        // ismart.gateway.host: the push server too is on this host (runs and tests: 127.0.0.1)
                        if (System.getProperty("ismart.gateway.host") != null) url = System.getProperty("ismart.gateway.host");
                        GLog.i(TAG, "----url:" + url);
                        InetSocketAddress mAddress = new InetSocketAddress(url, 7777);
                        // In blocking mode, connect returns only once the link is up or throws, so
                        // onConnected is only reached for a real connection.
                        mChannel.configureBlocking(true);
                        mChannel.connect(mAddress);
                        if (mSelector != null) {
                            mSelector.close();
                        }
                        // Fresh selector per connection; the old one, holding the previous
                        // channel's key, is closed first.
                        mSelector = Selector.open();
                        mDataHandler.onConnected();
                        // A channel must be non-blocking before it can be registered with a
                        // selector, so this order is required.
                        mChannel.configureBlocking(false);
                        mChannel.register(mSelector, SelectionKey.OP_READ);
                    }
                    // Restarts the receive loop if it never ran or has exited, which it does once
                    // the channel stops being connected.
                    if (mReceiveThread == null || !mReceiveThread.isAlive()) {
                        mReceiveThread = new ReceiveThread();
                        mReceiveThread.start();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (UnresolvedAddressException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * A pending connection counts as connected, so heartbeat sends instead of reconnecting while a
     * connect is underway.
     */
    public boolean isConnected(){
        if(mChannel==null){
            return false;
        }
        GLog.i(TAG, " isConnectionPending:"+mChannel.isConnectionPending()+
                        "   isConnected:"+mChannel.isConnected()+"  isClosed:"+mChannel.socket().isClosed());
        return mChannel.isConnectionPending() || mChannel.isConnected();
    }

    public void sendPackage(Package mPkt) {
        mSendPool.execute(new SendWorker(mPkt));
    }

    class SendWorker implements Runnable {

        Package mPkt;

        public SendWorker(Package mPkt) {
            this.mPkt = mPkt;
        }

        @Override
        public void run() {
            // If the ping fails, the package is dropped, the connection is closed and a reconnect
            // is queued behind this task.
            if(!SDKUtils.pingSync()){
                close();
                connect();
                return;
            }
            byte[] data = mPkt.getData().getBytes();
            byte[] header = new byte[10];
            // Big-endian frame: 4-byte total length including the 10-byte header, then a version
            // byte, a cmd byte, a 4-byte rid and the body. An 11-byte body gives totalLen 21.
            int totalLen = header.length + data.length;
            ByteBuffer buffer = ByteBuffer.allocate(totalLen);
            // 1.一个四字节的标示该包的总长度
            buffer.putInt(totalLen);
            // 2.一个字节的版本号
            buffer.put((byte) mPkt.getVer());
            // 3.一个字节的标示协议的cmd
            buffer.put((byte) mPkt.getCmd());
            // 4.四个字节的数据包编号
            buffer.putInt(mPkt.getRid());
            // 5.数据包实体
            buffer.put(data);

            try {
                buffer.flip();
                // finishConnect returns at once on a connected channel and throws on a closed or
                // unconnected one, sending those cases to the catch.
                mChannel.finishConnect();
                int len = mChannel.write(buffer);
                GLog.i(TAG, "发送数据：" + mPkt.getCmd() + " " + mPkt.getData() + " 长度：" + len + "  mPkt:ip" + mPkt.getIp());
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // A closed channel no longer reports connected, which ends the receive loop
                    // and makes the next heartbeat reconnect.
                    mChannel.close();
                    GLog.i(TAG, "发送数据异常");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    Thread mReceiveThread;


    class ReceiveThread extends Thread {
        /**
         * A larger frame swaps in a bigger buffer, which is then kept for later frames.
         */
        final int MAX = 1500;
        int offset = 0;
        ByteBuffer mBuffer = ByteBuffer.allocate(MAX);

        @Override
        public void run() {
            GLog.i(TAG, "push receiver start.   isConnected:" + mChannel.isConnected());
            // The 2-second select timeout makes the loop recheck the connection even when no data
            // arrives.
            while (mChannel.isConnected()) {
                try {
                    int ready = mSelector.select(2000);
                    if (ready <= 0) {
                        continue;
                    }
                    for (SelectionKey key : mSelector.selectedKeys()) {
                        // 如果是长连接
                        if (key.isConnectable()) {
                            GLog.d(TAG, " 长连接  ");
                            mChannel.register(mSelector, SelectionKey.OP_READ);
                            mChannel.finishConnect();
                            mDataHandler.onConnected();
                        }
                        // 如果收到推送
                        else if (key.isReadable()) {

                            GLog.d(TAG, " 推送  ");
                            SocketChannel channel = (SocketChannel) key.channel();
                            // The limit of 4 makes this first stage read only the length field.
                            offset = 0;
                            mBuffer.clear();
                            mBuffer.limit(4);
                            // 收包
                            int read = -1;
                            // a frame may come in several pieces: read until it is whole
                            while (!channel.socket().isClosed() && offset < 4 &&
                                    (read = channel.read(mBuffer)) >= 0) {
                                offset += read;
                            }
                            // -1 means the server closed the stream; closing this side ends the
                            // outer loop.
                            if (read == -1) {
                                channel.close();
                                continue;
                            }
                            // size covers the whole frame. For a 2000-byte frame, a 2000-byte
                            // buffer replaces the 1500-byte one, and the length is written back so
                            // reading resumes at position 4.
                            int size = mBuffer.getInt(0);
                            if (size > mBuffer.capacity()) {
                                mBuffer = ByteBuffer.allocate(size);
                                mBuffer.putInt(size);
                            }
                            mBuffer.limit(size);
                            read = -1;
                            while (!channel.socket().isClosed() && mBuffer.hasRemaining() && (read = channel.read(mBuffer)) >= 0) {
                                offset += read;
                            }
                            if (read == -1) {
                                channel.close();
                                continue;
                            }

                            // 版本号
                            byte version = mBuffer.get(4);
                            // 协议号
                            byte cmd = mBuffer.get(5);
                            //数据包编号
                            int rid = mBuffer.getInt(6);
                            // The absolute gets left the position alone. Position 10 and limit
                            // size frame exactly the body, which slice shares without copying
                            // before UTF-8 decoding.
                            mBuffer.clear();
                            mBuffer.position(10);
                            mBuffer.limit(size);
                            // 数据包实体
                            ByteBuffer data = mBuffer.slice();
                            String dataStr = Charset.forName("UTF-8").decode(data).toString();
                            Log.d(TAG, "push receiver,收到数据:" + dataStr);
                            // 封装数据包并交给处理者
                            Package pkt = new Package();
                            pkt.setCmd(cmd);
                            pkt.setVer(version);
                            pkt.setRid(rid);
                            pkt.setData(dataStr);
                            mDataHandler.handleData(pkt);

                        } else {
                            GLog.d(TAG, " 其他  ");
                        }
                    }
                    // The selector never removes handled keys itself, so without this a key would
                    // be seen again next pass.
                    mSelector.selectedKeys().clear();
                } catch (Exception e) {
                    // A failure in one pass, such as a selector closed by close, is printed, and
                    // the loop continues while the channel is connected.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both references are kept after closing; connect replaces them.
     */
    public void close(){
    	try{
    		if(mChannel!=null){
    			mChannel.close();
    		}
    		if (mSelector!=null){
                mSelector.close();
            }
    	}catch(IOException e){
			e.printStackTrace();
    	}
    }
}
