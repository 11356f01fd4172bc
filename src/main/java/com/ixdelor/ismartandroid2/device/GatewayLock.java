/*
 * Controls a gateway lock through netService: turnOn and turnOff send funcs 0x48 and 0x49,
 * startQueryDevice sends 0x44 and starts a daemon Timer that keeps sending 0x47, and
 * stopQueryDevice sends 0x45 and cancels that timer. The timer and task fields hold the polling
 * state that start and stop share. Callbacks run the superclass handling first, then forward to
 * the listener if one is set.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Timer;
import java.util.TimerTask;

public class GatewayLock extends SmartDevice<Status> {

	private final static String TAG = "GatewayLock";

	private Timer timer;

	private TimerTask task = null;

	private int mFoundDeviceSeqH;

	private int mFunSeqH;

	public GatewayLock(String version, String deviceMac) {
		super(0, 32, version, version);
	}

	@Override
	public int turnOn(int value) {
		int seqH = netService.getSeq(this.seqH);
		sendCMD(false, (byte) 0x48, seqH, data, null);
		return seqH;
	}

	@Override
	public int turnOff(int value) {
		int seqH = netService.getSeq(this.offSeqH);
		sendCMD(false, (byte) 0x49, seqH, data, null);
		return seqH;
	}

	public void startQueryDevice() {
		int seqH = netService.getSeq(this.mFunSeqH);
		sendCMD(false, (byte) 0x44, seqH, null, null);
		GLog.v(TAG, "startStatus:" + getDeviceVersion());
		if (null == this.timer)
			this.timer = new Timer(true);
		// The task check keeps a repeated start from scheduling a second poll; the first poll
		// fires after 500 ms and then every 8300 ms.
		if ((null != this.timer) && (null == this.task)) {
			this.task = createQueryDeviceHasFoundTask();
			this.timer.schedule(this.task, 500, 8300);
		}

	}

	public void stopQueryDevice() {
		int seqH = netService.getSeq(this.mFunSeqH);
		sendCMD(false, (byte) 0x45, seqH, null, null);
		if (null != this.task) {
			this.task.cancel();
			this.task = null;
		}
		// A cancelled Timer cannot accept new tasks, so the field is nulled and the next start
		// builds a fresh one.
		if (null != this.timer) {
			this.timer.cancel();
			this.timer = null;
		}
		netService.clearSameTypePacket(this.seqH);
	}

	private TimerTask createQueryDeviceHasFoundTask() {
		return new TimerTask() {
			@Override
			public void run() {
				if (GatewayLock.this.getDeviceMac() == null)
					return;
				GLog.i("GatewayLock", "get new device........");

				// 0 means the found-device sequence family is not yet allocated; it is taken once
				// and reused by every later poll.
				if (mFoundDeviceSeqH == 0)
					mFoundDeviceSeqH = netService.getSeqH();
				int seqH = netService.getSeq(mFoundDeviceSeqH);
				GatewayLock.this.sendCMD(false, (byte) 0x47, seqH, null, null);
			}
		};
	}

	@Override
	public void callbackSuccess(Status status) {
		super.callbackSuccess(status);
		if (null != callbackInterface) {
			callbackInterface.onSuccess(status);
		}
	}

	@Override
	public void callbackFail(Status status) {
		super.callbackFail(status);
		if (null != callbackInterface) {
			callbackInterface.onFail(status);
		}
	}
}
