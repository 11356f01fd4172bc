/*
 * Routes outgoing device packets to a gateway over UDP and passes received packets to the
 * registered callbacks. sendPacket builds a Packet on a cached thread pool and looks up the
 * gateway's status by MAC. sendPkt then picks the destination from the gateway's online status and
 * the packet's remote flag. A packet that cannot be sent is handed back through the callback
 * manager with func set to 0. Packets for a gateway whose status is still unknown (-1) wait in
 * packetBufferQueue until the gateway status listener sees a known status and sends them. The high
 * byte of seq (seqH) groups packets and callbacks, which clearSameTypePacket removes together.
 */
package com.ixdelor.ismartandroid2.service;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.aidl.ICallback;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.evsabex.ismartandroid2.controlService.CallbackManager;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.controlService.UDPManager;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkServiceConnector implements UDPManager.CallBackPacket{
	private static final String TAG = NetworkServiceConnector.class.getSimpleName();
	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads never see
	 * a partly constructed instance.
	 */
	private static volatile NetworkServiceConnector mInstance;
	private ExecutorService mSendService;
	/**
	 * Keyed by seq, so a second buffered packet with the same seq replaces the first. sendPkt
	 * fills it, and the listener and clearSameTypePacket drain it.
	 */
	public  Map<Integer,Packet> packetBufferQueue = new ConcurrentHashMap<>();
	/**
	 * Matches buffered packets to the changed gateway by their srcMac, which sendPkt sets from the
	 * gateway MAC before buffering. The comparison ignores case. A matched packet is sent and
	 * removed once the status is no longer -1; packets for a gateway still at -1 stay queued.
	 */
	private GatewayManager.GatewayStatusChangedListener listener=(gw, changeType)->{
		GLog.v(TAG,"缓冲队列大小:"+packetBufferQueue.size());
		for (Packet pkt : packetBufferQueue.values()) {
			if(ConvertUtils.boxAddrByteArrayToString(pkt.getSrcMac()).equalsIgnoreCase(gw.getMac()))
			{
				//找到与该网关的包
				GLog.v(TAG,"缓冲队列中找到该网关相关的包"+" 网关状态:"+gw.getOnlineStatus());
				if(gw.getOnlineStatus()!=-1)
				{
					//网关状态已确定
					GLog.v(TAG,"缓冲队列中找到该网关相关的包  ===发送 并清除缓冲队列中的该包,seq:"+pkt.getSeq());
					sendPkt(pkt,gw);
					packetBufferQueue.remove(pkt.getSeq());
				}
			}
		}
	};
	private GatewayManager mNetworkManager;
	private UDPManager mUDPManager;
	private CallbackManager mCallbackManager;
	private NetworkServiceConnector() {
		mCallbackManager = CallbackManager.getInstance();
		mUDPManager = UDPManager.getInstance();
		// Each send runs as its own pooled task, so packets from separate calls may go out
		// concurrently and in any order.
		mSendService = Executors.newCachedThreadPool();
		// From here on every received packet arrives in callBack.
		mUDPManager.setListener(this);
		if (mNetworkManager == null) {
			mNetworkManager = GatewayManager.getInstance();
			mNetworkManager.registerGateStatusChangedListner(listener);
		}
	}

	public static NetworkServiceConnector getInstance() {
		if (mInstance == null) {
			synchronized (NetworkServiceConnector.class) {
				if (mInstance == null) {
					mInstance = new NetworkServiceConnector();
				}
			}
		}
		return mInstance;
	}

    public void setNetworkDebug(boolean debug) {
		mUDPManager.setDebug(debug);
	}

	public void registerCallback(int fun, ICallback call) {
		mCallbackManager.registerCallback(fun, call);
	}

	public void unregisterCallback(int fun) {
		mCallbackManager.unregisterCallback(fun);
		mUDPManager.clearSameTypePacket(fun);
	}
	public void clearSameTypePacket(int seqH){
		mUDPManager.clearSameTypePacket(seqH);
        mCallbackManager.deleteCallbackBySeqH(seqH);
		//清空缓存队列
		Iterator<Packet> iterator = packetBufferQueue.values().iterator();
		while (iterator.hasNext()){
			Packet pkt = iterator.next();
            // seq carries seqH in its upper bits. For example, seq 0x0305 >> 8 is 3, so that
            // packet is dropped when seqH is 3.
            if(pkt.getSeq()>>8==seqH){
                iterator.remove();
            }
		}
	}

	public int getSeqH() {
		// The mask turns the signed byte into 0..255, so byte -1 becomes 255.
		return 0xff & mCallbackManager.getSeqHead();
	}

	public int getSeq(int seqH) {
		return mCallbackManager.getSeq((byte) seqH);
	}

	public GatewayStatus getGatewayStatus(String mac) {
		return mNetworkManager.getGatewayStatus(mac);
	}

	public List<GatewayStatus> getGatewayList() {
		return mNetworkManager.getBoxesOnlineStatus();
	}

	public void addGateway(int ver,String mac) {
		GLog.i(" ver:"+ver+"    gwMac:"+mac);
		// A newly added gateway starts at status -1 (unknown), so its packets are buffered until a
		// refresh settles the status. The refresh below runs even when the gateway was already
		// listed.
		GatewayStatus gwStatus = new GatewayStatus(mac.toUpperCase(Locale.CHINA), -1);
		gwStatus.setVer(ver);
		if (!mNetworkManager.getBoxesOnlineStatus().contains(gwStatus)) {
			mNetworkManager.getBoxesOnlineStatus().add(gwStatus);
		}
		//添加登录完毕后再刷新网关状态
		mNetworkManager.RefreshGatewayStatus(mac);
	}

	public void refreshGatewayStatus(){
		mNetworkManager.RefreshGatewayStatus(null);
	}

	public void sendPacket(boolean isLearningState,boolean isRemote,byte deviceType, byte deviceVersion, byte fun, int seq, byte[] deviceMac, byte[] data,byte[] control_func,String gw) {
		mSendService.execute(new Runnable() {
			@Override
			public void run() {
				Packet PKT = new Packet(deviceType, deviceVersion, fun, seq, deviceMac, data,control_func);
				PKT.setRemote(isRemote);
				PKT.setIsLearningState(isLearningState);
				// When no status comes back (null), sendPkt takes its no-gateway branch.
				GatewayStatus gatewayStatus = getGatewayStatus(gw);
				sendPkt(PKT,gatewayStatus);
			}

		});
	}

	public void sendPktFindDevice(byte deviceType, byte deviceVersion, byte fun, int seq, byte[] deviceMac,String ignoreMac, boolean isReciveMult) {
		mSendService.execute(new Runnable() {
			@Override
			public void run() {
				Packet PKT = new Packet(deviceType, deviceVersion, fun, seq, deviceMac, null,null);
				// The ignore MAC is only applied when it is non-empty.
				if(ignoreMac!=null&&!ignoreMac.isEmpty()){
					PKT.setIgnoreMac(ignoreMac);
				}
				PKT.setIsReciveMult(isReciveMult);
				sendPktFindDevice(PKT);
			}

		});
	}

	private void sendPkt(Packet pkt,GatewayStatus gw){
		if(gw!=null) {
			GLog.i( "   pkt.getDeviceType():"+pkt.getDeviceType()+"   pkt.getFunc():"+pkt.getFunc());
			GLog.i(TAG," status:"+gw.getOnlineStatus()+"   local ip:"+gw.getLocalIP());
			// Device type 0 with func -1 or 0x08 is the multicast/discovery path. It skips the
			// unknown-status buffering and the offline check, and it gets a delay of 10.
			if(pkt.getDeviceType()==0x00&&(pkt.getFunc()==(byte)-1||pkt.getFunc()==0x08))
			{
				//组播或回应发现包
				if(pkt.isRomete()){
					//收发控制接口 组播或找设备
					if(gw.getControlSrvIpaddr()!=null&&!gw.getControlSrvIpaddr().equals("")){
						pkt.setDestIp(gw.getControlSrvIpaddr());
						pkt.setDestPort(gw.getControlSrvPort());
						pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw.getMac()));
					}else{
						//无法组播  返回失败
						pkt.setFunc((byte)0);
						// Failure is reported by sending the packet itself back with func 0, so
						// the caller's callback receives a reply rather than nothing.
						mCallbackManager.callback(pkt);
						return;
					}
				}else{
					pkt.setDestIp(gw.getLocalIP());
					pkt.setDestPort(gw.getLocalPort());
				}
				pkt.setDelay(10);
			}else{
				//其他数据包
				//处理网关状态未知
				if(gw.getOnlineStatus()==-1){
					GLog.v(TAG,"该包网关状态未知，加入缓冲队列等待"+" seq:"+pkt.getSeq()+" gMac:"+gw.getMac()+" func:"+pkt.getFunc());
					// srcMac must be set before queuing, because the status listener finds
					// buffered packets by it.
					pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw.getMac()));
					packetBufferQueue.put(pkt.getSeq(),pkt);
					return;
				}
			 // A remote packet needs the gateway not offline (status 0) and a non-empty control
			 // server address. Otherwise it fails through the callback.
			 if(pkt.isRomete()){
				//远程
				//离线或没有控制地址时不可发送
				   if(gw.getOnlineStatus()==0||gw.getControlSrvIpaddr()==null||gw.getControlSrvIpaddr().equals("")){
					   //不可发送
					   pkt.setFunc((byte)0);
					   mCallbackManager.callback(pkt);
					   return;
				   }
					 GLog.v(TAG, "gw.getControlSrvIpaddr():" + gw.getControlSrvIpaddr());
					 //网关不离线且有控制地址
				    pkt.setDestIp(gw.getControlSrvIpaddr());
				    pkt.setDestPort(gw.getControlSrvPort());
				    pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw.getMac()));
				}else{
			    	//本地
				    //只能发本地或者能找到控制接口的控制器
				  if(gw.getOnlineStatus()==0){
					  //不可发送
					  pkt.setFunc((byte)0);
					  mCallbackManager.callback(pkt);
					  return;
				  }else if(gw.getOnlineStatus()==2){
					  //内网在线需要通过控制接口转发数据  且有控制IP
					 if(gw.getControlSrvIpaddr()==null||gw.getControlSrvIpaddr().equals("")){
						 pkt.setFunc((byte)0);
						 mCallbackManager.callback(pkt);
						 pkt.setRemote(true);
						 return;
					 }
				   // Status 2 forwards through the control server address and marks the packet
				   // remote. Any other non-zero status goes directly to the gateway's local IP and
				   // port.
				   pkt.setDestIp(gw.getControlSrvIpaddr());
				   pkt.setDestPort(gw.getControlSrvPort());
				   pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw.getMac()));
					 pkt.setRemote(true);
				   }else{
					  //在线 直接发
					 pkt.setDestIp(gw.getLocalIP());
					 pkt.setDestPort(gw.getLocalPort());
					 pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw.getMac()));
				   }
				}
			}

			//处理完毕包状态   发送UDP
		} else {
			// Without a gateway status, only device types 0x01 and 0x71 are sent, always as
			// remote. Func 0x99 goes to a fixed address, and other funcs go to the PublishHelper
			// control server. Every other type fails with func 0.
			if (pkt.getDeviceType() == 0x01||pkt.getDeviceType()==0x71) {
				if(pkt.getFunc()==0x99){
					//控制写入
					pkt.setDestIp("1.1.1.1");
					pkt.setDestPort(1);
					pkt.setRemote(true);
				}else{
					pkt.setDestIp(PublishHelper.getControlServerIP());
					pkt.setDestPort(PublishHelper.getControlServerPort());
					pkt.setRemote(true);
				}
			} else {
				//如果为设备获取或获取状态时 发送失败回调
				pkt.setFunc((byte) 0);
				mCallbackManager.callback(pkt);
				return;
			}
		}
		GLog.i(TAG, "sending packet:" + pkt.getSeq() + " isremote:" + pkt .isRomete() + " target ip:" + pkt.getDestIp() +"fun:"+pkt.getFunc()+"isLearning:"+pkt.getIsLearningState());
		mUDPManager.sendPacket(pkt);
	}

	private void sendPktFindDevice(Packet pkt){
		// Broadcast to every host on the local network. Device type 0x50 uses port 3300;
		// everything else uses 3000.
		pkt.setDestIp("255.255.255.255");
		if(pkt.getDeviceType()==(byte)0x50){
			pkt.setDestPort(3300);
		}else{
			pkt.setDestPort(3000);
		}
		mUDPManager .sendPacket(pkt);
	}

	/**
	 * Adds the gateway only if it is absent, and refreshes only a newly added gateway whose status
	 * is -1. The (ver, mac) overload, by contrast, always refreshes.
	 */
	public void addGateway(GatewayStatus gwStatus) {
		if (!mNetworkManager.getBoxesOnlineStatus().contains(gwStatus)) {
			mNetworkManager.getBoxesOnlineStatus().add(gwStatus);
			if (gwStatus.getOnlineStatus() == -1)
				mNetworkManager.RefreshGatewayStatus(gwStatus.getMac());
		}
	}

	public void deleteGateway(String mac) {
		mNetworkManager.deleteGateway(mac);
	}

	public void clearGateway() {
		// Only the gateway list is cleared; packets already in packetBufferQueue remain.
		mNetworkManager.getBoxesOnlineStatus().clear();
	}

	@Override
	public void callBack(Packet packet) {
		// The logged seqH is the seq's high byte masked to 0..255.
		GLog.d(TAG, "callback==================seqH:"+(0xff&packet.getSeq()>>8));
		mCallbackManager.callback(packet);
	}

}
