/*
 * Sends one command at a time to a gateway over TCP port 6004 and reports progress and replies to
 * a single SyncResultListener. The three public request methods share the flag syncStatus. When it
 * is idle, they load the reused Sender with a command and address, mark the flag busy and queue
 * the Sender on the send executor; when it is busy, they only report SYNC_ING. Sender connects,
 * starts a Reciever on a second executor and writes the framed packet. Reciever reads the
 * length-prefixed reply, reports SYNC_SUCCESS or SYNC_FAIL, and then always closes the socket and
 * clears the flag.
 */
package com.ixdelor.ismartandroid2.remoteControlService.gateway;

import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpClientManager {

	private static final String TAG = TcpClientManager.class.getSimpleName();

	public static final int TCP_PORT = 6004;

	/**
	 * syncStatus only ever holds SYNC (idle) or SYNC_ING (busy); SYNC_SUCCESS and SYNC_FAIL are
	 * only passed to the listener as results.
	 */
	public static final int SYNC = 2000;
	public static final int SYNC_ING = 2001;
	public static final int SYNC_SUCCESS = 2002;
	public static final int SYNC_FAIL = 2003;

	/**
	 * Command codes are written as the byte at packet offset 5.
	 */
	public static final int SYNC_DATA = 3;
	public static final int QUERY_ROUTER_TIME = 6;
	public static final int SET_ROUTER_TIME = 7;// 设置路由器时间

	private static volatile TcpClientManager mInstance = null;

	private ExecutorService mSendService;
	private ExecutorService mRecieveService;

	private Sender sender;
	/**
	 * Opened by Sender on the send thread, then read and closed by Reciever on the receive thread.
	 */
	private Socket mSocket;
	private volatile int syncStatus = SYNC;

	private SyncResultListener listener;

	private TcpClientManager() {
		mSendService = Executors.newSingleThreadExecutor();
		mRecieveService = Executors.newSingleThreadExecutor();
	}

	public void setSyncListener(SyncResultListener listener) {
		this.listener = listener;
	}

	public static TcpClientManager getInstance() {
		if (mInstance == null) {
			synchronized (TcpClientManager.class) {
				if (mInstance == null) {
					mInstance = new TcpClientManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Synchronized so the idle check and the switch to SYNC_ING happen atomically across callers;
	 * a request made while busy is dropped, not queued.
	 */
	public synchronized void syncData(String content, String gwAddr) {
		if (syncStatus == SYNC) {
			if (sender == null) {
				sender = new Sender(SYNC_DATA, content, gwAddr);
			} else {
				sender.setData(SYNC_DATA, content, gwAddr);
			}
			syncStatus = SYNC_ING;
			mSendService.execute(sender);
		} else if (listener != null)
			listener.syncResult(SYNC_ING, SYNC_DATA, null);
	}

	public synchronized void queryRouterGatewayTime(String gwAddr) {
		if (syncStatus == SYNC) {
			if (sender == null) {
				sender = new Sender(QUERY_ROUTER_TIME, null, gwAddr);
			} else {
				sender.setData(QUERY_ROUTER_TIME, null, gwAddr);
			}
			syncStatus = SYNC_ING;
			mSendService.execute(sender);
		} else if (listener != null)
			listener.syncResult(SYNC_ING, QUERY_ROUTER_TIME, null);
	}

	public synchronized void syncRouterGatewayTime(String gatewayTimes, String gwAddr) {
		if (syncStatus == SYNC) {
			if (sender == null) {
				sender = new Sender(SET_ROUTER_TIME, gatewayTimes, gwAddr);
			} else {
				sender.setData(SET_ROUTER_TIME, gatewayTimes, gwAddr);
			}
			syncStatus = SYNC_ING;
			mSendService.execute(sender);
		} else if (listener != null)
			listener.syncResult(SYNC_ING, SET_ROUTER_TIME, null);
	}

	private class Sender implements Runnable {

		private int sendCmd;
		private byte[] data;
		private String ip;

		public Sender(int sendCmd, String content, String ip) {
			this.ip = ip;
			this.sendCmd = sendCmd;
			buildData(content);
		}

		public void setData(int sendCmd, String content, String ip) {
			this.ip = ip;
			this.sendCmd = sendCmd;
			buildData(content);
		}

		// Packet: 4-byte total length, 0x01, command, 0x00, 0x0C, then 4-byte content length and content
		private void buildData(String content) {
			// Example: content "abc" gives length 15, with bytes 0 to 3 holding 15, bytes 4 to 7
			// holding 0x01, the command, 0x00 and 0x0C, bytes 8 to 11 holding 3, and bytes 12 to
			// 14 holding the text; null content gives a 12-byte packet whose bytes 8 to 11 stay
			// zero.
			byte cmd = (byte) sendCmd;
			byte[] contentBytes = null;
			int length = 12;
			if (content != null) {
				// The router time is 4 raw bytes carried one per char; other commands' text as before
				contentBytes = sendCmd == SET_ROUTER_TIME ? content.getBytes(Charset.forName("ISO-8859-1")) : content.getBytes();
				length += contentBytes.length;
			}
			byte[] temp1 = ConvertUtils.intToBytes2(length);
			data = new byte[length];
			System.arraycopy(temp1, 0, data, 0, 4);
			data[4] = 0x01;
			data[5] = cmd;
			data[6] = 0x00;
			data[7] = 0x0C;
			if (contentBytes != null) {
				System.arraycopy(ConvertUtils.intToBytes2(contentBytes.length), 0, data, 8, 4);
				System.arraycopy(contentBytes, 0, data, 12, contentBytes.length);
			}
		}

		@Override
		public void run() {
			try {
				// The listener therefore gets SYNC_ING both when a send starts and when a request
				// is rejected as busy.
				syncStatus = SYNC_ING;
				if (listener != null)
					listener.syncResult(SYNC_ING, sendCmd, null);
				GLog.i(TAG, "send data:" + ConvertUtils.boxAddrByteArrayToString(data));

				mSocket = new Socket();
				InetSocketAddress socketAddress = new InetSocketAddress(ip, TCP_PORT);
				// Connect waits up to 5 s, and the read timeout makes each read in Reciever fail
				// with an IOException after 5 s of silence.
				mSocket.connect(socketAddress, 5000);
				mSocket.setSoTimeout(5000);

				// The receiver is started before the write so it is already waiting when the reply
				// arrives.
				mRecieveService.execute(new Reciever(sendCmd));

				OutputStream out = mSocket.getOutputStream();
				mSocket.setSendBufferSize(data.length);

				out.write(data);

				out.flush();

			} catch (IOException e) {
				e.printStackTrace();
				// Clearing the flag on failure lets the next request proceed.
				syncStatus = SYNC;
				if (listener != null)
					listener.syncResult(SYNC_FAIL, sendCmd, null);
			}
		}
	}

	private class Reciever implements Runnable {
		private int sendCmd;

		public Reciever(int sendCmd) {
			this.sendCmd = sendCmd;
		}

		@Override
		public void run() {
			InputStream in = null;
			try {
				in = mSocket.getInputStream();
				byte[] cbuf = new byte[1024];

				byte[] resultBytes = null;
				ByteArrayOutputStream resultStream = null;

				int receiveDataLen = 0;
				int len = 0;
				do {
					// Bytes are counted from the start of the first chunk, including the 4-byte
					// length field, until len bytes are kept.
					int offset = in.read(cbuf);
					if (offset == -1)
						throw new IOException("connection closed before full response");
					GLog.i(TAG, "receive data:" + offset);
					// The first chunk starts with the total response length
					if (offset > 4) {
						if (resultStream == null) {
							len = ConvertUtils.byteToInt(cbuf);
							if (len < 0)
								throw new IOException("invalid response length: " + len);
							resultStream = new ByteArrayOutputStream(Math.min(len, cbuf.length));
						}
					}
					GLog.i(TAG, "len:" + len);
					if (resultStream != null) {
						// Example: with len 1500, a 1024-byte read keeps 1024, and a following
						// 600-byte read keeps only 476; the loop then ends and the extra bytes are
						// dropped.
						int count = Math.min(offset, len - receiveDataLen);
						resultStream.write(cbuf, 0, count);
						receiveDataLen += count;
					}
					GLog.i(TAG, "filled:" + receiveDataLen);
				} while (receiveDataLen < len);
				if (resultStream != null)
					resultBytes = resultStream.toByteArray();
				GLog.i(TAG, "receive data:" + ConvertUtils.boxAddrByteArrayToString(resultBytes));
				if (listener != null)
					listener.syncResult(SYNC_SUCCESS, sendCmd, resultBytes);
			} catch (IOException e) {
				e.printStackTrace();
				if (listener != null)
					listener.syncResult(SYNC_FAIL, sendCmd, null);
			} finally {
				GLog.i(TAG, "isFinish:");
				// Runs on success and failure alike, so the manager always returns to idle once a
				// reply attempt ends.
				syncStatus = SYNC;
				try {
					if (in != null)
						in.close();
					mSocket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public interface SyncResultListener {
		public void syncResult(int result, int sendCmd, byte[] data);
	}
}
