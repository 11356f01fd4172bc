/*
 * Base for devices that talk through the shared network service connector: each command registers
 * this device as the callback for its sequence number, then sends a packet addressed to the device
 * MAC. Sequence numbers are built from high bytes that the connector hands out: one per device for
 * commands, one for status queries and one for firmware updates. Status is polled on a daemon
 * timer, or fetched synchronously by pairing a countdown latch with the sequence number and
 * waiting until addResponse releases it or ten seconds pass. Firmware update commands pack a fixed
 * 267-byte frame with a CRC into function 0xF9.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.ICallback;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class AbstarctDevice<T extends Status> implements ICallback<T>, IDevice<T> {

	protected final static int CALLBACK_MSG_CONTROL_SUCCESS = 1;
	protected final static int CALLBACK_MSG_CONTROL_FAIL = 2;

	protected int deviceType;
	protected int ver;
	protected String deviceMac;
	protected byte[] data;
	protected DeviceListener<T> callbackInterface;
	/**
	 * Copy-on-write lists let the timer, reply callbacks and synchronous callers iterate waiters
	 * and answers while others add or remove entries.
	 */
	protected volatile List<LatchSeqUion> latchList;
	protected volatile List<Response> responseList;
	/**
	 * When true, each sendCMD first drops queued packets whose sequence key matches the one being
	 * sent.
	 */
	protected boolean clearBeforeCMD = true;
	protected String gw;
	//是否经过服务器 远程模式
	protected boolean isRemoteMode = false;
	
	/**
	 * Command high byte, taken at construction. querySeqH and update are taken the first time a
	 * query or update frame is sent, and 0 means not yet taken.
	 */
	protected int seqH;
	protected int querySeqH;
	private int update;
	
	private TimerTask task = null;
	
	protected DeviceInfo info;
	

	/**
	 * Milliseconds of the last send; the polling task skips a query while a packet went out within
	 * the last five seconds.
	 */
	protected long prePacketSendedSeconds = 0;
	private Timer timer;
	protected NetworkServiceConnector netService;

	protected String name;

	T status;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * A status request is function 0xFF with no reply flag, payload or control data; nothing is
	 * sent while the MAC is null.
	 */
	protected void getStatusMethod(int seq) {
		if (getDeviceMac() == null)
			return;
		sendCMD(false, (byte) 0xFF, seq, null, null);
	}
	
	public void setListener(DeviceListener<T> deviceListener) {
		this.callbackInterface = deviceListener;
	}
	
	/**
	 * 发送命令方法
	 * @param func 功能函数
	 * @param seq 序号
	 * @param data 负载的数据
	 * @param controlFunc 控制功能数据
	 */
	protected void sendCMD(boolean needReply, byte func, int seq, byte[] data, byte[] controlFunc) {
		// Stamped first so the polling task backs off after any command, not only after queries.
		prePacketSendedSeconds = System.currentTimeMillis();
		if (clearBeforeCMD)
			netService.clearSameTypePacket((seq >> 8) & 0xFF);
		// Registered before sending, so a reply that arrives quickly already finds this device
		// registered for its seq.
		netService.registerCallback(seq, this);
		netService.sendPacket(needReply, isRemoteMode, (byte) deviceType, (byte) getDeviceVersion(), func,
				seq, ConvertUtils.boxAddrStringToByteArray(getTargetMac()), data, controlFunc, gw);
	}
	
	protected void sendFindDeviceCMD(byte type,byte ver,byte func,int seq,byte[] data,String ignoreMac){
		netService.registerCallback(seq, this);
		// This overload always sends with isLearn false.
		netService.sendPktFindDevice(type, ver, func, seq, data, ignoreMac, false);
	}
	
	protected void sendFindDeviceCMD(byte type,byte ver,byte func,int seq,byte[] data,String ignoreMac, boolean isLearn){
		netService.registerCallback(seq, this);
		netService.sendPktFindDevice(type, ver, func, seq, data, ignoreMac, isLearn);
	}
		
	public int queryStatus() {
		// The query high byte is taken once and reused, so every status poll from this device
		// shares one group that clearQuery can drop.
		if(querySeqH == 0) {
			querySeqH = netService.getSeqH();
		}
		int seq = netService.getSeq(querySeqH);
		getStatusMethod(seq);
		// The seq is returned so a caller can match the asynchronous reply.
		return seq;
	}
	
	/**
	 * Blocks the calling thread for up to ten seconds. A latch for a fresh command seq is
	 * registered before sending, so the reply can be matched. If none arrives, getResponse yields
	 * {"result":false}. If the latch cannot be registered, the same false result comes back
	 * without sending.
	 */
	public String getStatusSyn(){
		int seq = netService.getSeq(seqH);
		LatchSeqUion obj = addLatchSeqUion(seq);
		if (obj != null) {
			getStatusMethod(seq);
			requireWait(obj);
			JSONObject json = getResponse(seq);
			deleteLatchSeqUion(obj);
			return json.toString();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("result", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	//升级设备
	public void updateErasePage(int page) {
		sendDeviceUpdateCMD(1, 0, 0, page, 0, null);
	}

    public void updateSendPage(int page, int pageNum, String data) {
    	if (data == null) return;
        // The byte offset within the page is pageNum * 256: pageNum 3 gives subIndex 768.
        sendDeviceUpdateCMD(2, 0, 0, page, pageNum * 256, ConvertUtils.stringToBytes(data));
    }

    public void updateCheckPage(int page) {
    	sendDeviceUpdateCMD(3, 0, 0, page, 0, null);
    }

    public void updateReadyPage(int page) {
    	sendDeviceUpdateCMD(4, 0, 0, page, 0, null);
    }


    public void updateReadPage(int page) {
    	sendDeviceUpdateCMD(5, 0, 0, page, 0, null);
    }


    public void updateFlagPage() {
    	sendDeviceUpdateCMD(6, 0, 0, 0, 0, null);
    }

    public void updateReadDeviceVersion() {
    	sendDeviceUpdateCMD(7, 0, 0, 0, 0, null);
    }

    public void updateStartUpgrade(int packetSize) {
        sendDeviceUpdateCMD(8, 0, packetSize, 0, 0, null);
    }

    public void updateLockUpgrade(String boardType) {
    	sendDeviceUpdateCMD(9, 0, 0, 0, 0, boardType.getBytes());
    }

    public void updateunlockUpgrade(String boardType) {
        sendDeviceUpdateCMD(10, 0, 0, 0, 0, boardType.getBytes());
    }

    /**
     * 发送设备升级的命令
     * @param subCmd 子命令
     * @param cmdType cmd 命令代码
     * @param packetSize 包大小
     * @param page 页码
     * @param subIndex 页内编码
     * @param data 数据帧
     */
	private void sendDeviceUpdateCMD(int subCmd, int cmdType, int packetSize, int page, int subIndex, byte[] data) {
		// Frame layout: [0] sub-command, [1] command type, [2-3] packet size, [4] page, [5-6]
		// offset within the page, [7-8] data length, [9..264] data, [265-266] CRC. Data must fit
		// in the 256 bytes between 9 and 264.
		byte[] sendHex = new byte[267];
        sendHex[0] = (byte) subCmd;
        sendHex[1] = (byte) cmdType;
        // Copies bytes 2 and 3 of the array that intToBytes2 returns into the two-byte field; the
        // same pattern fills offset, length and CRC.
        System.arraycopy(ConvertUtils.intToBytes2(packetSize), 2, sendHex, 2, 2);
        sendHex[4] = (byte) page;
        System.arraycopy(ConvertUtils.intToBytes2(subIndex), 2, sendHex, 5, 2);
        // A null or empty data array writes length 0, and the data area stays zero.
        System.arraycopy(ConvertUtils.intToBytes2(data == null ? 0 : data.length > 0 ? data.length : 0), 2, sendHex, 7, 2);
        if(data != null && data.length > 0)
        System.arraycopy(data, 0, sendHex, 9, data.length);
        // The CRC covers bytes 0 to 264, so it is computed only after every other field is
        // written.
        System.arraycopy(ConvertUtils.intToBytes2(ConvertUtils.crcCalculate(sendHex, 265)), 2, sendHex, 265, 2);
        // Update frames use their own high byte, taken once and kept for later update commands.
        if(update == 0) 
        	update = netService.getSeqH();
   		sendCMD(false, (byte)0xF9, netService.getSeq(update), sendHex, null);
	}
	
	/**
	 * 初始化定时查询的任务
	 * @return
	 */
	protected TimerTask createTimeTask() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Polls only when a MAC is set and nothing has been sent for over five seconds, so
				// recent commands postpone the next query.
				if (getDeviceMac() == null)
					return;
				if (prePacketSendedSeconds == 0 || (System.currentTimeMillis() - prePacketSendedSeconds) > 5
						* 1000) {
					prePacketSendedSeconds = System.currentTimeMillis();
					queryStatus();
				}
			}
		};
		return task;
	}
	
	/**
	 * 复写这个方法以便完成定时器的关闭和后续处理工作
	 */
	public void stopStatus() {
		// Cancels polling and drops queued packets keyed by seqH while keeping the callback
		// registration; cancleTimer instead unregisters seqH.
		if(task != null) {
			task.cancel();
			task = null;
		}
		if(timer!=null) {		
			timer.cancel();
			timer = null;
		}
		netService.clearSameTypePacket(seqH);
	}
	
	public void startStatus() {
		GLog.v("LZP", "startStatus:"+getDeviceVersion());
		// A daemon timer, so its thread does not keep the process alive on its own.
		if(timer==null)
			timer = new Timer(true);
		// Only one task is scheduled, first after 100 ms and then every 8300 ms; repeated calls
		// while it runs do nothing.
		if(timer!=null && task==null) {
			task = createTimeTask();
			timer.schedule(task, 100, 8300);
		}
	}
	
	public void cancleTimer() {
		if(task!=null) {
			task.cancel();
			task = null;
		}
		if(timer!=null) {		
			timer.cancel();
			timer = null;
		}
		netService.unregisterCallback(seqH);
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	
	public int getSeqH() {
		return  seqH;
	}
	
	public void setSeqH(byte seqH) {
		this.seqH = seqH;
	}
	
	public int getDeviceVersion() {
		return ver;
	}

	public void setDeviceVersion(int ver) {
		this.ver = ver;
	}

	public String getTargetMac() {
		return deviceMac;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String mac) {
		this.deviceMac = mac;
	}

	protected void onDestroy() {
		netService.unregisterCallback(seqH);
	}

	public AbstarctDevice(int deviceType, int ver, String mac, String gw) {
		this.deviceType = deviceType;
		this.ver = ver;
		this.deviceMac = mac;
		latchList = new CopyOnWriteArrayList<AbstarctDevice<T>.LatchSeqUion>();
		responseList = new CopyOnWriteArrayList<AbstarctDevice<T>.Response>();
		this.gw = gw;
		netService = NetworkServiceConnector.getInstance();
		// Each device takes its own command high byte from the connector once, at construction.
		seqH = netService.getSeqH();
	}
	
	/**
	 * 使用序号添加对象
	 * @param seq
	 * @return 返回之后可调用 requireWait()
	 */
	protected LatchSeqUion addLatchSeqUion(int seq) {
		LatchSeqUion obj = null;
		try {
			obj = new LatchSeqUion();
			// A count of one lets a single addResponse for this seq release the waiter; null is
			// returned if the entry cannot be created or added.
			obj.latch = new CountDownLatch(1);
			obj.seq = seq;
			boolean add = latchList.add(obj);
			if (add) {
				return obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 由 addLatchSeqUion 对象调用，阻塞10秒
	 * @param obj
	 * @return
	 */
	protected boolean requireWait(LatchSeqUion obj) {
		try {
			// True if addResponse released the latch, false on timeout or interruption.
			return obj.latch.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	protected boolean deleteLatchSeqUion(LatchSeqUion obj) {
		// Callers remove the latch after reading the response, so later replies with the same seq
		// are no longer stored.
		return latchList.remove(obj);
	}

	protected JSONObject getResponse(int seq) {
		Response response = null;
		// Removes the matching response so it is read once; with none present, a new object
		// holding result false is returned.
		for (int i = 0; i < responseList.size(); i++) {
			if (responseList.get(i).seq == seq) {
				response = responseList.remove(i);
			}
		}

		if (response == null) {
			JSONObject json = new JSONObject();
			try {
				json.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
		return response.obj;
	}

	protected void addResponse(int seq, JSONObject obj, boolean result) {
		// Replies are stored only for seqs that a waiter registered, and others are dropped. The
		// result flag is written into the passed JSONObject itself before it is stored.
		for (LatchSeqUion l : latchList) {
			if (l.seq == seq) {
				Response r = new Response();
				r.seq = seq;
				try {
					obj.put("result", result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				r.obj = obj;
				responseList.add(r);
				l.latch.countDown();
			}
		}
	}

	protected class Response {
		public int seq;
		public JSONObject obj;
	}

	protected class LatchSeqUion {
		public CountDownLatch latch;
		public int seq;
	}
	
	public boolean isClearBeforeCMD() {
		return clearBeforeCMD;
	}

	public void setClearBeforeCMD(boolean clearBeforeCMD) {
		this.clearBeforeCMD = clearBeforeCMD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public T getStatus() {
		return status;
	}

	public boolean isRemoteMode() {
		return isRemoteMode;
	}

	public void setRemoteMode(boolean isRemoteMode) {
		this.isRemoteMode = isRemoteMode;
	}
	
	public DeviceInfo getInfo() {
		return info;
	}

	public void setInfo(DeviceInfo info) {
		this.info = info;
	}

	public String getGw() {
		return gw;
	}

	public void setGw(String gw) {
		this.gw = gw;
	}

	public void clearQuery() {
		// Does nothing until a status query has reserved its high byte.
		if(querySeqH != 0)
			netService.clearSameTypePacket(querySeqH);
	}
}
