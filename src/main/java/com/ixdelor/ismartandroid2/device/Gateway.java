/*
 * Controls a gateway: it searches for gateways on the LAN, queries status and the device list, and
 * runs a discovery session. During discovery a daemon timer polls for newly found devices between
 * the start and stop commands. Search, function and found-device traffic use separate sequence
 * groups. Replies reach the listener and are stored with addResponse, which is where the
 * synchronous search reads its result.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Timer;
import java.util.TimerTask;

public class Gateway extends AbstarctDevice<GatewayResponse> {

	private static final String TAG = "Gateway";

    private TimerTask task = null;
    private Timer timer;
    private int mFoundDeviceSeqH;
    private int mFunSeqH;
    private int mSearchSeqH;

	public Gateway() {
		// No sequence groups are allocated here, so every group field stays 0.
		super(0, 0, "", null);

	}

	public Gateway(int deviceType, int deviceVersion, String deviceMac, String fatherDeviceMac) {
		// fatherDeviceMac is ignored and the device MAC is its own parent. The search and
		// found-device groups stay 0; the timer task allocates the latter on its first run.
		super(deviceType, deviceVersion, deviceMac,deviceMac);
        mFunSeqH = netService.getSeqH();
	}
	
	public Gateway(String fatherDeviceMac) {
		super(0, 0, fatherDeviceMac, fatherDeviceMac);
        mFunSeqH = netService.getSeqH();
        mFoundDeviceSeqH = netService.getSeqH();
        // The only constructor that allocates all three groups.
        mSearchSeqH = netService.getSeqH();
	}

	@Override
	protected void getStatusMethod(int seq) {
		if (getDeviceMac() == null) {
			return;
		}
	
			// Status is queried with code -1 and an empty remote array.
			sendCMD(false,(byte) -1, seq, null,new byte[]{});
		
	}

	public int searchGatewayInLan(String destMac) {
	   int seq = netService.getSeq(mSearchSeqH);
	   searchGateway(seq,destMac,false);
       return seq;
	}
	
	public int searchLocalAllGateway(){
        int seq = netService.getSeq(mSearchSeqH);
        searchGateway(seq,null,true);
        return seq;
	}

	public String searchGatewayInLanSyn(String destMac) {
        int seq = netService.getSeq(mSearchSeqH);
        // The latch is registered before sending, so a fast reply still finds it. A null latch
        // returns {"result":false} without sending.
        LatchSeqUion latchLocal = addLatchSeqUion(seq);
        JSONObject obj;
        if (latchLocal != null) {
            searchGateway(seq,destMac,false);
            requireWait(latchLocal);
            obj = getResponse(seq);
            deleteLatchSeqUion(latchLocal);
        } else {
            obj = new JSONObject();
            obj.put("result", false);
        }
        return obj.toString();
    }

    private void searchGateway(int seq, String destMac, boolean isRestore) {
        GLog.d(TAG, "" + seq);
        // destMac may be null, as searchLocalAllGateway passes for a search of all gateways.
        sendFindDeviceCMD((byte) 0, (byte) 0, (byte) 0xff, seq, new byte[8],destMac,isRestore);
    }

	public void getDeviceList() {
		sendCMD(false,(byte) 8, netService.getSeq(seqH), null,null);
	}

    public void startQueryDevice() {
        sendCMD(false,(byte) 68, netService.getSeq(mFunSeqH), null,null);
        GLog.v(TAG, "startStatus:" + getDeviceVersion());
        // The daemon timer does not keep the process alive. A second start while a task exists
        // schedules no extra task.
        if (timer == null) {
            timer = new Timer(true);
        }
        if (timer != null) {
            if (task == null) {
                task = createQueryDeviceHasFoundTask();
                // The first poll comes after 500 ms, then one every 8300 ms.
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
            // A cancelled Timer cannot be rescheduled, so it is dropped and the next start makes a
            // new one.
            timer.cancel();
            timer = null;
        }
        // Drops queued packets in the inherited seqH group.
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
		status.getMac();
		this.status = status;
		if (callbackInterface != null) {
			// Status 6 goes to the listener as a failure but is still stored as a success.
			if (status.getStatus() == 6) {
				callbackInterface.onFail(status);
			} else {
				callbackInterface.onSuccess(status);
			}
		}
		addResponse(status.getSeq(), status.getModelJSONObj(), true);
	}

	@Override
	public void callbackFail(GatewayResponse status) {
		this.status = status;
        GLog.d(TAG, "查询失败"+"callbackInterface:"+callbackInterface);
		if (callbackInterface != null) {
			callbackInterface.onFail(status);
		}
		addResponse(status.getSeq(), status.getModelJSONObj(), false);
	}
}
