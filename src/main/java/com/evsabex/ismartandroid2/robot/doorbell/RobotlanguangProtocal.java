/*
 * Finds robots on the local network over UDP. searchRoboot queues a task on the send executor that
 * transmits a JSON searchRobot command to port 18666. A thread started by the constructor blocks
 * on the same socket and passes each datagram to the receive executor, which decodes it and calls
 * the listener with the trimmed text. The socket and the isActive flag are shared by all three,
 * and destory closes the socket and shuts down both executors.
 */
package com.evsabex.ismartandroid2.robot.doorbell;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;

public class RobotlanguangProtocal extends RobotSearchProtocal {
	private static final String TARGET_ADDRESS = "255.255.255.255";
	private static final int PORT = 18666;
	private DatagramSocket mSocket;
	private boolean isActive = true;
	private RobotUdpResultListener listener;

	public RobotlanguangProtocal() {
		try {
			mSocket = new DatagramSocket();
			GLog.i("" + mSocket.getPort() + mSocket.getInetAddress() + mSocket.getLocalPort() + mSocket.getLocalSocketAddress());
			// Sends and reply handling each get their own single thread, so a slow listener never
			// delays a search send and replies reach the listener one at a time in arrival order.
			mSendService = Executors.newSingleThreadExecutor();
			mRecieveService = Executors.newSingleThreadExecutor();
			mReceiveThread = new ReceiveThread();
			mReceiveThread.start();
		} catch (SocketException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void searchRoboot() {
		findRoboot();
	}

	private void findRoboot() {
		mSendService.execute(new SendTask());
	}

	private ReceiveThread mReceiveThread;

	/**
	 * udp监听线程
	 */
	private class ReceiveThread extends Thread {
		/**
		 * Each receive gets a buffer of this size; replies longer than 1024 bytes are truncated.
		 */
		byte[] buf = new byte[1024];

		@Override
		public void run() {
			while (isActive) {
				// A fresh array per receive keeps each queued ReceiveTask's bytes intact while
				// this loop already waits for the next datagram.
				DatagramPacket packet = new DatagramPacket(new byte[buf.length], buf.length);
				try {
					mSocket.receive(packet);
					if (mSocket != null) {
						GLog.i("udp：接收返回数据");
						mRecieveService.execute(new ReceiveTask(packet));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Closes the socket, which ends a receive in progress, and shuts down both executors.
	 */
	public void destory() {
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
			mSendService.shutdown();
			mRecieveService.shutdown();
		}
		// The loop sees the cleared flag only after its current receive returns or throws; closing
		// the socket before that makes a blocked receive throw.
		isActive = false;
	}

	public void setRobotUdpResultListener(RobotUdpResultListener listener) {
		this.listener = listener;
	}

	/**
	 * UDP结果事件处理
	 */
	public interface RobotUdpResultListener {
		void robotUdpResult(String result);
	}

	private class ReceiveTask implements Runnable {
		DatagramPacket packet;

		public ReceiveTask(DatagramPacket packet) {
			this.packet = packet;
		}

		@Override
		public void run() {
			// getData returns this packet's own buffer, which the next receive does not touch.
			byte[] data = packet.getData();
			// only the bytes actually received belong to this response
			String receiveData = new String(data, 0, packet.getLength());
			GLog.i("udp:" + receiveData);
			if (listener != null) {
				listener.robotUdpResult(receiveData.trim());
			}
		}

	}

	private class SendTask implements Runnable {

		@Override
		public void run() {

			JSONObject obj = new JSONObject();
			obj.put("cmd", "searchRobot");
			String sendData = obj.toJSONString();
			byte[] data = sendData.getBytes();
			InetAddress inetAddress = null;
			try {
				// When the system property ismart.gateway.host is set it replaces the limited
				// broadcast address; a host name is resolved here, and a failed lookup is only
				// logged, so nothing is sent.
				inetAddress = InetAddress.getByName(System.getProperty("ismart.gateway.host", TARGET_ADDRESS));

				DatagramPacket packet = new DatagramPacket(data, data.length, inetAddress, PORT);
				try {
					mSocket.send(packet);
					GLog.i("udp：发送UDP查找Roboot");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

		}
	}

}
