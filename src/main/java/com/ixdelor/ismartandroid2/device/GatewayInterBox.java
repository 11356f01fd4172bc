/*
 * Controls a gateway of version 0x30 with LAN search, device-list query and timed discovery
 * polling. Search and list traffic share the inherited seqH group, and status is queried with the
 * device-list code 8. Discovery runs a daemon timer between the start and stop commands. Replies
 * go to the listener and to addResponse, from which the synchronous search reads its result.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Timer;
import java.util.TimerTask;

public class GatewayInterBox extends AbstarctDevice<GatewayResponse> {

	private static final String TAG = "Gateway";

    private TimerTask task = null;
    private Timer timer;
    private int mFoundDeviceSeqH;
    private int mFunSeqH;

	
	public GatewayInterBox(String deviceMac) {
		super(0, 0x30, deviceMac,deviceMac);
        // Only the function group is allocated here; the timer task takes the found-device group
        // on its first run.
        mFunSeqH = netService.getSeqH();
		
	}
	

	@Override
	protected void getStatusMethod(int seq) {
		if (getDeviceMac() == null) {
			return;
		}
	
			sendCMD(false,(byte) 8, seq, null,null);
		
	}

	public void searchGatewayInLan() {
		searchGateway(netService.getSeq(seqH));
	}

	private void searchGateway(int seq) {
		GLog.d(TAG, "" + seq);
		// Search frames carry the same 0x30 version as the constructor and no destination MAC.
		sendFindDeviceCMD((byte) 0, (byte) 0x30, (byte) 0xff, seq, new byte[8],null);
	}

	public void getDeviceList() {
		sendCMD(false,(byte) 8, netService.getSeq(seqH), null,null);
	}

	public String searchGatewayInLanSyn() {
		int seq = netService.getSeq(seqH);
		// Registering the latch before sending keeps a fast reply from being missed. A null latch
		// returns {"result":false} without sending.
		LatchSeqUion latchLocal = addLatchSeqUion(seq);
		JSONObject obj;
		if (latchLocal != null) {
			searchGateway(seq);
			requireWait(latchLocal);
			obj = getResponse(seq);
			deleteLatchSeqUion(latchLocal);
		} else {
			obj = new JSONObject();
			obj.put("result", false);
		}
		return obj.toString();
	}

	public void startQueryDevice() {
        sendCMD(false,(byte) 68, netService.getSeq(mFunSeqH), null,null);
		GLog.v(TAG, "startStatus:" + getDeviceVersion());
		// Repeated starts reuse the timer and schedule no second task. Polling begins after 500 ms
		// and repeats every 8300 ms.
		if (timer == null) {
			timer = new Timer(true);
		}
		if (timer != null) {
			if (task == null) {
				task = createQueryDeviceHasFoundTask();
				timer.schedule(task, 500, 8300);
			}
		}
	}

	public void stopQueryDevice() {
        sendCMD(false,(byte) 69, netService.getSeq(mFunSeqH), null,null);
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			// A cancelled Timer cannot be rescheduled, so both fields are cleared for the next
			// start.
			timer.cancel();
			timer = null;
		}
		netService.clearSameTypePacket(seqH);
	}

	// periodically asks the gateway for newly found devices
	private TimerTask createQueryDeviceHasFoundTask() {
		return new TimerTask() {
			@Override
			public void run() {
				if (getDeviceMac() == null) {
					return;
				}
				GLog.i(TAG, "get new device........");
				if (mFoundDeviceSeqH == 0) {
					mFoundDeviceSeqH = netService.getSeqH();
				}
				int seq = netService.getSeq(mFoundDeviceSeqH);
				sendCMD(false,(byte) 71, seq, null,null);
			}
		};
	}

	@Override
	public void callbackSuccess(GatewayResponse status) {
		GLog.d(TAG, "");
		this.status = status;
		if (callbackInterface != null) {
		
				// Every success reply goes to onSuccess; no status value is turned into a failure
				// here.
				callbackInterface.onSuccess(status);
			
		}
		addResponse(status.getSeq(), status.getModelJSONObj(), true);
	}

	@Override
	public void callbackFail(GatewayResponse status) {
		this.status = status;
        GLog.d(TAG, "");
		if (callbackInterface != null) {
			callbackInterface.onFail(status);
		}
		addResponse(status.getSeq(), status.getModelJSONObj(), false);
	}
}
