/*
 * Logs in to a robot over TCP on port 3333 and reports the outcome as an int code to a single
 * listener. sendData queues a SendTCPTask on a single-thread executor. That task opens the shared
 * socket, starts a Reciever on a second executor, and writes one framed login request. The
 * Reciever reads one length-prefixed reply. Either side ends through listenerAndClose, which
 * closes the socket before notifying, so the listener may hear a failure from one thread and a
 * result from the other.
 */
package com.evsabex.ismartandroid2.robot.server;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RobotTCPClientServer {

	private static final String TAG = RobotTCPClientServer.class.getSimpleName();
	private Socket scoket;
	private static final byte COMMAND = 0x01;
	/**
	 * Result codes passed to RobotTcpListener: connect or send errors give 0 or 1, and the reply
	 * outcome gives 2 or 3.
	 */
	public static final int FILED = 0;
	public static final int CONNECTED_FALED = 1;
	public static final int SYS_SUCCESS = 2;
	public static final int SYS_FAILED = 3;
	private OutputStream osSend;
	private ExecutorService mSendService = Executors.newSingleThreadExecutor();
	private ExecutorService mRecieveService = Executors.newSingleThreadExecutor();
	
	
	public void sendData(String ip, String userName, String userPwd) {
		mSendService.execute(new SendTCPTask(ip, userName, userPwd));
	}
	
	public void destory() {
		disConnectToServer();
	}
	
	private class SendTCPTask implements Runnable {
		
		private String ip = "127.0.0.1";
		private String userName;
		private String userPwd;

		public SendTCPTask(String ip, String userName, String userPwd) {
			this.ip = ip;
			this.userName = userName;
			this.userPwd = userPwd;
		}

		@Override
		public void run() {
			try {
				boolean isSuc = connectToServer(ip);
				if(isSuc) {
					// The receiver starts before the request is written, so it is already blocked
					// in read when the reply arrives.
					mRecieveService.execute(new Reciever());
					osSend = scoket.getOutputStream();
					byte[] body = null;
					JSONObject jsObj = new JSONObject();
					GLog.v(TAG, "Encoder.encryptDES(userName):" + Encoder.encryptDES(userName));
					jsObj.put("user_name", Encoder.encryptDES(userName));
					jsObj.put("password", Encoder.encryptDES(userPwd));
					body = jsObj.toString().getBytes();
					// The frame is a 12-byte header followed by the JSON body. Bytes 0–3 hold the
					// total length, bytes 4–7 hold COMMAND, and bytes 8–11 hold the body length.
					// For a 30-byte body the total is 42.
					byte[] buffer = new byte[12 + body.length];
					int total_len = 12 + body.length;
					byte[] totalbyte = ConvertUtils.intToBytes2(total_len);
					byte[] bodyLen = ConvertUtils.intToBytes2(body.length);
					System.arraycopy(totalbyte, 0, buffer, 0, 4);
					buffer[4] = COMMAND;
					buffer[5] = COMMAND;
					buffer[6] = COMMAND;
					buffer[7] = COMMAND;
					System.arraycopy(bodyLen, 0, buffer, 8, 4);
					System.arraycopy(body, 0, buffer, 12, body.length);
					GLog.v(TAG, "buffer.length:" + buffer.length);
					osSend.write(buffer, 0, buffer.length);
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

		@Override
		public void run() {
			byte[] recv = new byte[1024];
			InputStream is = null;
			int hasRead = 0;
			int filled = 0;
			int head = 0;
			ByteArrayOutputStream outByte = null;
			int len = 0;
			try {
				is = scoket.getInputStream();
				do {
					// Reading at offset head keeps any header bytes left over from a previous
					// short read, so a split length prefix is joined up.
					hasRead = is.read(recv, head, recv.length - head);
					if(hasRead == -1) {
						break;
					}
					hasRead += head;
					head = 0;
					GLog.i(TAG, "receive data:" + hasRead);
					// the first chunk carries the total length of the reply
					if(hasRead > 4) {
						if(outByte == null) {
							len = ConvertUtils.byteToInt(recv);
							if(len < 0) {
								throw new IOException("invalid reply length: " + len);
							}
							outByte = new ByteArrayOutputStream();
						}
					}
					if(outByte == null) {
						// If fewer than five bytes have arrived, they are kept as a prefix for the
						// next read.
						head = hasRead;
					}
					GLog.i(TAG, "len:" + len);
					if(outByte != null) {
						// The copy is capped so that no more than len bytes, header included, are
						// collected. For example, with len 40, a first read of 30 fills 30, and a
						// next read of 20 copies only 10, which ends the loop.
						int count = Math.min(hasRead, len - filled);
						outByte.write(recv, 0, count);
						filled += count;
					}
					
					GLog.i(TAG, "filled:" + filled);
					
				} while (outByte == null || filled < len);
				listenerAndClose(outByte != null && filled >= len ? SYS_SUCCESS : SYS_FAILED);
			} catch (IOException e) {
				e.printStackTrace();
				listenerAndClose(SYS_FAILED);
			} finally {
				GLog.i(TAG, "isFinish:");
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	
	private boolean connectToServer(String ip) {
		try {
			scoket = new Socket(ip, 3333);
			// a robot that takes the request and never answers ends the receive as a failure
			scoket.setSoTimeout(10000);
			GLog.v(TAG, "Connected Host:" + ip);
			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void disConnectToServer() {
		try {
			// Closing the socket also closes its streams, so the flush that follows may throw,
			// which is caught here.
			if(scoket != null && !scoket.isClosed()) {
				scoket.close();
			}
			if(osSend != null) {
				osSend.flush();
				osSend.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void listenerAndClose(int type) {
		disConnectToServer();
		if(listener != null) {
			listener.robotTcpResult(type);
		}
	}
	
	private RobotTcpListener listener;
	public void setRobotTcpListener(RobotTcpListener listener) {
		this.listener = listener;
	}
	
	public interface RobotTcpListener {
		void robotTcpResult(int type);
	}

}
