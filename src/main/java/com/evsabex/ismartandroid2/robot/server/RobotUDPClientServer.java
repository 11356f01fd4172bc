/*
 * Discovers robots by sending a UDP frame to port 3333 and passing each decoded reply to a
 * listener. The constructor binds a socket and starts ReceiverThread. findRobot queues a
 * SendUDPTask. Each received datagram is decoded by a ReceiveFilter on a single-thread executor.
 * destory closes the socket and clears isActive, which stops the receive loop.
 */
package com.evsabex.ismartandroid2.robot.server;

import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RobotUDPClientServer {

	private DatagramSocket socket = null;
	private ExecutorService mSendService;
	private ExecutorService mRecieveService;
	private final static String TAG = RobotUDPClientServer.class.getSimpleName();
	private ReceiverThread mRecvThread;
	/**
	 * This flag is read by ReceiverThread on every pass, and once destory sets it to false the
	 * loop stops.
	 */
	private boolean isActive = true;
	
	
	public RobotUDPClientServer() {
		try {
			socket = new DatagramSocket();
			mSendService = Executors.newSingleThreadExecutor();
			mRecieveService = Executors.newSingleThreadExecutor();
			mRecvThread = new ReceiverThread();
			mRecvThread.start();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	public void findRobot(String str) {
		Packet msgData = new Packet((byte) 0x50, (byte) 0x00, (byte) 0xF6, 100, 
				ConvertUtils.boxAddrStringToByteArray(""), null, null);
		// The destination set here is only logged. The send goes to the ismart.gateway.host
		// property, or to broadcast if that property is unset.
		msgData.setDestIp("255.255.255.255");
		msgData.setDestPort(3333);
		mSendService.execute(new SendUDPTask(msgData));
	}
	
	public void destory() {
		if(socket != null) {
			socket.close();
			socket = null;
			mSendService.shutdown();
			mRecieveService.shutdown();
		}
		isActive = false;
	}
	
	private class SendUDPTask implements Runnable {
		
		private Packet packet;

		public SendUDPTask(Packet packet) {
			this.packet = packet;
		}

		@Override
		public void run() {
			try {
				GLog.d(TAG, "send");
				LocalProtocol protocol = new LocalProtocol();
				byte[] pkg = protocol.buildFrame(packet);
				GLog.i(TAG, "target ip"+packet.getDestIp()+",port:"+packet.getDestPort());
				GLog.i(TAG,"ProtocolUtil pkg data:" + ProtocolUtil.byteArrayToHexString2(pkg));
				DatagramPacket sendPkt = new DatagramPacket(pkg, pkg.length, 
						InetAddress.getByName(System.getProperty("ismart.gateway.host", "255.255.255.255")), 3333);
				socket.send(sendPkt);
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private class ReceiverThread extends Thread {

		byte[] buf = new byte[1024];

		public void run() {
			while (isActive) {
				// A fresh buffer for each datagram keeps the queued ReceiveFilter's data from
				// being overwritten by the next receive.
				DatagramPacket pkt = new DatagramPacket(new byte[buf.length], buf.length);
				try {
					socket.receive(pkt);
					// When the socket is closed during destory, receive throws. The catch below
					// swallows it, and the loop then exits on isActive.
					if (socket != null) {
						mRecieveService.execute(new ReceiveFilter(pkt));
					}
				} catch (Exception e) {
					e.printStackTrace();
					
				}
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
			String fromIP = mPkt.getAddress().getHostAddress();
			String localIP = socket.getLocalAddress().getHostAddress();

			int fromPort = mPkt.getPort();
			GLog.d(TAG,"receive from " + fromIP+",local IP "+localIP);
			GLog.d(TAG,"revice from host " + fromIP + "port " + fromPort);

			// This drops datagrams whose source address equals the socket's local address.
			if (fromIP.equals(localIP)) {
				return;
			}
			// getData returns the whole 1024-byte buffer, not just the received length, so
			// trailing zeros reach buildPacket.
			byte[] data = mPkt.getData();
			GLog.d(TAG, "revice from data:" + ProtocolUtil.byteArrayToHexString2(mPkt.getData()));
			LocalProtocol local = new LocalProtocol();
			Packet packet = local.buildPacket(data);
			PacketAssemble pa = new PacketAssemble();
			packet = pa.assemblePacket(packet);
			GLog.d(TAG,"revice from host " + packet.getSrcIPString() + "port " + ProtocolUtil.byteArrayToHexString2(packet.getSrcMac()));
			// The packet's source IP is replaced with the address the datagram actually came from.
			packet.setSrc_ip(ConvertUtils.intToBytes2(ProtocolUtil.byteToInt2(ProtocolUtil.ipToBytes(fromIP)))); 
			GLog.i(TAG, "sn:" + new String(packet.getData()));
			
			if (listener != null) {
				listener.robotUdpResult(packet);
			}
		}
	}
	
	private RobotUdpResultListener listener;
	public void setRobotUdpResultListener(RobotUdpResultListener listener) {
		this.listener = listener;
	}
	
	public interface RobotUdpResultListener {
		void robotUdpResult(Packet packet);
	}
	
}
