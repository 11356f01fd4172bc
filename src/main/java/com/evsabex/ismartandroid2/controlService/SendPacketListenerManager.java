/*
 * Singleton fan-out list: callers register SendPacketListener objects, and callBack hands each
 * packet to every registered listener in registration order.
 */
package com.evsabex.ismartandroid2.controlService;

import com.ixdelor.ismartandroid2.aidl.Packet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SendPacketListenerManager {

	private List<SendPacketListener> mCallback;

	private static volatile SendPacketListenerManager mInstance = null;

	public static SendPacketListenerManager getInstance() {
		if (mInstance == null) {
			synchronized (SendPacketListenerManager.class) {
				if (mInstance == null) {
					mInstance = new SendPacketListenerManager();
				}
			}
		}
		return mInstance;
	}

	private SendPacketListenerManager() {
		mCallback = new CopyOnWriteArrayList<SendPacketListener>();
	}

	public  synchronized void register(SendPacketListener sendPacketListener) {
		if (!mCallback.contains(sendPacketListener)) {
			mCallback.add(sendPacketListener);
		}
	}

	/**
	 * 取消回调监听
	 */
	public  synchronized void unregister(SendPacketListener sendPacketListener) {
		if (mCallback.contains(sendPacketListener)) {
			mCallback.remove(sendPacketListener);
		}
	}

	public void callBack(Packet packet){
		// Iterating a CopyOnWriteArrayList walks a snapshot, so listeners may register or
		// unregister during delivery without a ConcurrentModificationException; those changes take
		// effect on the next packet.
		for (SendPacketListener mCallback : mCallback) {
			if (mCallback != null) {
				try {
					mCallback.sendPacket(packet);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	public interface SendPacketListener {
		public void sendPacket(Packet packet);
	}
}
