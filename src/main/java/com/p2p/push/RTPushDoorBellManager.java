/*
 * Manages push-notification subscriptions for doorbell devices over a peer-to-peer SDK, using a
 * single background worker per manager instance. Callers queue check, subscribe or unsubscribe
 * tasks, and each task runs on one thread in the order it was submitted. A check first initializes
 * the NDT and DPS layers and obtains a push token, which is taken from preferences or fetched and
 * then stored. It then asks a query server for the subscribe server list and asks one of those
 * servers whether the device is already subscribed. Per-device state is kept in PushVo objects in
 * a shared map keyed by device ID, and every step result is reported through the listener.
 */
package com.p2p.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.dps.ppcs_api.DPS_API;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ndt.ppcs_api.NDT_API;
import com.ndt.ppcs_api.st_NDT_NetInfo;
import com.p2p.rtdoobell.BaseRunnable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RTPushDoorBellManager {
	
	/**
	 * Lazily created shared instance; it holds the application context so that it outlives any
	 * single screen.
	 */
	private static volatile RTPushDoorBellManager mInstance;
	
	private Context context;
	private RTPushSubscribeListener listener;
    private WiPN_StringEncDec iPNStringEncDec;
	/**
	 * Event channel sent as CH in the check command and compared against the channel numbers the
	 * server lists back; it stays 0 here.
	 */
	private long gEventCH = 0;
    /**
     * Single-thread executor, so the network tasks never overlap and run strictly in the order
     * they were queued.
     */
    private ExecutorService mSendCmdService;
    /**
     * Maps a device ID to the PushVo filled by a successful server query; subscribe and
     * unsubscribe tasks look up their entry here.
     */
    private Map<String, PushVo> map = null;
    private RTServerParams rtServerParams;
    
	private RTPushDoorBellManager(Context mContext) {
		this.context = mContext;
		rtServerParams = new RTServerParams();
		iPNStringEncDec = new WiPN_StringEncDec();
		mSendCmdService = Executors.newSingleThreadExecutor();
		map = new HashMap<String, PushVo>();
		GLog.i("  pkName:"+rtServerParams.pkName);
	}

	/**
	 * Passes the application context rather than the caller's context, so the singleton does not
	 * keep a reference to a short-lived component.
	 */
	public static RTPushDoorBellManager getInstance(Context context) {
		if (null == mInstance) {
			synchronized (RTPushDoorBellManager.class) {
				mInstance = new RTPushDoorBellManager(context
						.getApplicationContext());
			}
		}
		return mInstance;
	}
    public String getAPIVersion(){
        int[] version = new int[1];
        return NDT_API.NDT_PPCS_GetAPIVersion(version);
    }
	/**
	 * Returns the SDK code; CheckSubscribe accepts both 0 and -1 as usable results and treats any
	 * other value as a failure.
	 */
	public int NDT_PPCS_Initialize() {
		int ret = NDT_API.NDT_PPCS_Initialize(rtServerParams.initString, 0, null,
				rtServerParams.aes128key);
		return ret;
	}


	/**
	 * 请确保DPS_Initialize函数调用在NDT_PPCS_Initialize成功后调用
	 */
	public int DPS_Initialize() {
		return DPS_API.DPS_Initialize(rtServerParams.dps_server, rtServerParams.dps_port, rtServerParams.dps_key, 0);
	}


    public int NDT_PPCS_DeInitialize(){
        return NDT_API.NDT_PPCS_DeInitialize();
    }

    public int DPS_DeInitialize(){
        return DPS_API.DPS_DeInitialize();
    }

    /**
     * Queues one subscribe task per device of type DOORBELL; the tasks then run one after another
     * on the worker thread.
     */
    public void subscribeAll(){
    	List<Device> devices=RoomManager.getInstance(context).getDeviceByType("DOORBELL");
		if(devices!=null&&!devices.isEmpty()){
			for(Device device:devices){
				GLog.i("  subscribe device Addr():"+device.getAddr());
				subscribe(device.getAddr());
			}
		}
    }

    public void unSubscribeAll(){
    	List<Device> devices=RoomManager.getInstance(context).getDeviceByType("DOORBELL");
		if(devices!=null&&!devices.isEmpty()){
			for(Device device:devices){
				unSubscribe(device.getAddr());
			}
		}
    }
    
    /**
     * Returns -1 for a null or empty ID, otherwise 0, which only means the check was queued; the
     * actual outcome arrives through the listener.
     */
    public int ckeckSubscribe(String gDID){
    	if(gDID==null||gDID.length()==0){
    		return -1; 
    	}
    	CheckSubscribeThread checkSubscribeThread = new CheckSubscribeThread(gDID);
    	mSendCmdService.execute(checkSubscribeThread);
    	return 0;
    }
	/**
	 * Same contract as ckeckSubscribe: 0 means the subscribe task was queued, and results come
	 * later through the listener.
	 */
	public int subscribe(String gDID) {
		if(gDID==null||gDID.length()==0){
    		return -1; 
    	}
		 SubscribeThread subscribeThread=new SubscribeThread(gDID);
		 mSendCmdService.execute(subscribeThread);
		return 0;
	}
	
    /**
     * The queued task needs a map entry left by an earlier successful query, and it does nothing
     * if there is none.
     */
    public int unSubscribe(String gDID) {
    	if(gDID==null||gDID.length()==0){
    		return -1; 
    	}
    	UnSubscribeThread unSubscribeThread = new UnSubscribeThread(gDID);
		mSendCmdService.execute(unSubscribeThread);
		return 0;
	}
    /**
     * Runs a blocking network probe with a 3000 ms timeout and logs the LAN and WAN endpoints; a
     * bServerHelloAck of 0 means the server never answered.
     */
    public void NetworkDetect(){
    	GLog.i("NDT_NetInfo:");
		st_NDT_NetInfo info = new st_NDT_NetInfo();
		NDT_API.NDT_PPCS_NetworkDetect(info, 3000);	
		GLog.i("My Lan IP:" + info.getLanIP() + " Port=" + info.getLanPort());
		GLog.i("My Wan IP:" + info.getWanIP() + " Port=" + info.getWanPort());
		String result = ((1 == info.bServerHelloAck) ? "Yes":"No"); 
		GLog.i("Server Hello Ack: " + result);
		if(0 == info.bServerHelloAck) {
			GLog.i("*** Warning!! CS didn't response!!");
		}
	}
	/**
	 * Runs the full check pipeline in order, NDT init, DPS init, token, server query and
	 * subscription check, and stops at the first failing step after reporting it. It returns true
	 * only when the check step reports 1000.
	 */
	private boolean CheckSubscribe(PushVo pushVo,String gDID){
		//第一步 初始化NDT_API，DPI_API函数
		boolean isSubsrible = false;
		if(pushVo==null){
			pushVo=new PushVo();
			pushVo.gDID=gDID;
		}
		int  ret = NDT_PPCS_Initialize();
		// Besides 0, -1 is also accepted here, so a repeat call made after an earlier
		// initialization still continues the pipeline.
		if(ret == 0 || ret == -1) {
			// NDT_PPCS_Initialize() is success
			if(listener!=null)listener.rtPushSubscribeResult(SubscribleStep.NDT_PPCS_Initialize, true,ret);
		}
		else {
			// NDT_PPCS_Initialize() failed
			if(listener!=null)listener.rtPushSubscribeResult(SubscribleStep.NDT_PPCS_Initialize, false,ret);
			return isSubsrible;
		}
		
		ret = DPS_Initialize();
		// Besides 0, -2 is also accepted as success for DPS initialization.
		if(ret == 0 || ret == -2) {
			// DPS_Initialize() is success
			if(listener!=null)listener.rtPushSubscribeResult(SubscribleStep.DPS_Initialize, true,ret);
		}
		else {
			// DPS_Initialize() failed
			if(listener!=null)listener.rtPushSubscribeResult(SubscribleStep.DPS_Initialize, false,ret);
			return isSubsrible;
		}
		
		//第二步 获取或者更新推送TOKEN
		ret = DPS_TokenAcquire(pushVo);
		if(ret < 0) {
			if(listener!=null)listener.rtPushSubscribeResult(SubscribleStep.DPS_TokenAcquire, false,ret);
			return isSubsrible;
		}
		else {
			if(listener!=null)listener.rtPushSubscribeResult(SubscribleStep.DPS_TokenAcquire, true,ret);
		}
		 
		//第三步 调用函数获取对应服务器地址
		ret = WiPN_Query(pushVo,rtServerParams.QueryDID);
		GLog.i("  ret:"+ret+"  time:"+pushVo.UTCTServerTime);
		// The query must both succeed and have parsed a server time, because the check command
		// derives its UTCT field from UTCTServerTime.
		if(ret >= 0 && pushVo.UTCTServerTime > 0) {
			if(listener!=null)listener.rtPushSubscribeResult(SubscribleStep.WiPN_Query, true,ret);
			//第四步 检查订阅
			ret = WiPN_ChkSubscribe(pushVo);
			GLog.i("  ret:"+ret);
			// WiPN_ChkSubscribe returns 1000 when the device and channel pair appears in the
			// server's list and 1001 when it does not.
			if(ret == 1000)	{
				if(listener!=null)listener.rtPushSubscribeResult(SubscribleStep.WiPN_ChkSubscribe, true,ret);
				isSubsrible = true;
			}else{
				if(listener!=null)listener.rtPushSubscribeResult(SubscribleStep.WiPN_ChkSubscribe, false,ret);
			}
			// The entry is stored even when the device is not yet subscribed, so the
			// SubscribeThread that follows can reuse the server list and token.
			map.put(pushVo.gDID,pushVo);
			return isSubsrible;
		}
		else {
			if(listener!=null)listener.rtPushSubscribeResult(SubscribleStep.WiPN_Query, false,ret);
			return isSubsrible;
		}
	}
	/**
	 * 设置订阅的监听
	 * @param listener
	 */
	public void setRTPushSubscribeListener(RTPushSubscribeListener listener){
		this.listener=listener;
	}
    
    /**
     * Identifies the step passed to the listener with each success flag and return code.
     */
    public enum SubscribleStep{
    	NDT_PPCS_Initialize,DPS_Initialize,DPS_TokenAcquire,
    	WiPN_Query,WiPN_ChkSubscribe,
    	WiPN_Subscribe,WiPN_UnSubscribe
    }
	/**
	 * Reuses a stored token when one exists, and in that case returns 0 without any network call.
	 * Otherwise it fetches a token into a zeroed 48-byte buffer and saves it on success.
	 */
	private int DPS_TokenAcquire(PushVo pushVo){
		pushVo.DPS_token=getTokenByLocal();
		GLog.i("  pushVo.DPS_token:"+pushVo.DPS_token);
		int ret=0;
		 if(pushVo.DPS_token==null||pushVo.DPS_token.isEmpty()){
			byte[] outToken = new byte[48];
			Arrays.fill(outToken,(byte)0);
			 ret = DPS_API.DPS_TokenAcquire(outToken, outToken.length);
				if(ret >= 0) 
				{
					// Keeps only the first 32 bytes of the 48-byte buffer (48 - 16) as the token
					// string.
					pushVo.DPS_token = new String(Arrays.copyOf(outToken, 48-16));
					saveTokenToLocal(pushVo.DPS_token);
					GLog.i(" pushVo.DPS_token :" + pushVo.DPS_token);
				}
				else 
				{
					GLog.i(" pushVo.DPS_token  fail ");
				}
		 }
		return ret;
	}
	 /**
	  * Sends the encrypted command to the query servers, waits for the reply listing the subscribe
	  * servers, and fills pushVo through Split_String. It returns 0 on success, the last send
	  * handle if sending kept failing for 20 s, or the receive error code otherwise. The handle is
	  * always closed before returning.
	  */
	 private int WiPN_Query(PushVo pushVo,String[] queryDids){
		int ret = -1;
	    long nCurTime;
	    byte[] sndBuf       = new byte[256];
	    byte[] recvBuf   	= new byte[4*320];
	    byte[] recvDecBuf   = new byte[4*320];
	    int[]  recvLen    = new int[1];
	    int  QueryHandle   = -1;
	    int retryCount = 0;
	    //发送数据结构：DID=xxx&
	    String szSndCmd = null;
	    
	    Arrays.fill(sndBuf,(byte)0);
	    szSndCmd = "DID=" + pushVo.gDID + "&";
	    iPNStringEncDec.iPN_StringEnc(rtServerParams.gEncDecKey.getBytes(), szSndCmd.getBytes(), sndBuf, sndBuf.length);	    
	    
	    Random RndNum = new Random();  
	    RndNum.setSeed(System.currentTimeMillis());
	    
	    // Masking the sign bit makes the modulo non-negative, so First always falls in [0,
	    // length).
	    int First = (RndNum.nextInt() & 0x7FFFFFFF) % queryDids.length;
	    int GoID = First;
	    
	  nCurTime = System.currentTimeMillis();
	  // The loop keeps trying to send while no handle is open, and once a send succeeds it
	  // switches to receiving; every path that does not continue ends at the break below.
	  while (true) {
		if (QueryHandle < 0) {
			long lEndTime = System.currentTimeMillis();
			// Full passes over the servers are repeated until a send succeeds or 20 seconds have
			// passed since the loop started.
			if ((lEndTime - nCurTime) <= (20 * 1000)) {
				// Each pass tries every server once, starting after First. For example, with 3
				// servers and First = 1, the order is 2, 0, 1.
				for (int i = 0; i < queryDids.length; i++) {
					GoID++;
					GoID %= queryDids.length;
					GLog.i("index:"+GoID);
					//发送查询Config服务器的信息
					QueryHandle = NDT_API.NDT_PPCS_SendTo(queryDids[GoID],
							sndBuf, sndBuf.length,rtServerParams.nResend);
					GLog.i("QueryHandle:" + QueryHandle);
					if (QueryHandle >= 0) {
						break;
					}
				}
				continue;
			}
			// 超时仍未发送成功，返回发送结果
			ret = QueryHandle;
		} else {
			GLog.i("查询中...");
			GLog.i("NDT_PPCS_SendTo() ret = " + QueryHandle);
			Arrays.fill(recvBuf, (byte) 0);
			Arrays.fill(recvDecBuf, (byte) 0);
			recvLen[0] = recvBuf.length;
			//接收查询服务器的反馈信息 
			ret = NDT_API.NDT_PPCS_RecvFrom(QueryHandle, recvBuf, recvLen,
					10000);
			// Only a receive result of 0 is decrypted and parsed; the decrypted buffer is
			// zero-filled, so the trailing NUL padding is stripped before splitting.
			if (ret == 0) {
				iPNStringEncDec.iPN_StringDnc(
						rtServerParams.gEncDecKey.getBytes(), recvBuf, recvDecBuf,
						recvDecBuf.length);
				String str = new String(recvDecBuf);
				str=str.replace("\000", "");//去掉缓冲区中补齐的\0
				Split_String(pushVo,str);
			} else if (ret == -27 || ret == -29 || ret == -3) {
				retryCount += 1;
				if (retryCount != 3) {
					continue;
				}
				GLog.i("Query Fail! ret = " + ret);
			} else {
				GLog.i("Query Fail! ret = " + ret);
			}
		}
		break;
	  }
	  NDT_API.NDT_PPCS_CloseHandle(QueryHandle);
		
		return ret;
	}
	/**
	 * Asks one subscribe server whether this device and channel is already subscribed. It returns
	 * 1000 if it is listed, 1001 if not, or a negative SDK code. It returns -1 at once when the
	 * server list is missing or its count is inconsistent.
	 */
	private int WiPN_ChkSubscribe(PushVo pushVo){
		int ret = -1;
		 byte[] sendBuf   	= new byte[1280];
		 byte[] recvBuf    	= new byte[1280];
		 byte[] recvDecBuf = new byte[1280];
		 int[]  recvLen    = new int[1];
		 int[]  sendLen    = new int[1];
		 String sndCmd       = null;
		 long nCurTime;
		
		 Arrays.fill(sendBuf,(byte)0);
		    Arrays.fill(recvBuf,(byte)0);
		    Arrays.fill(recvDecBuf,(byte)0);
		 sendLen[0] = sendBuf.length;
		 recvLen[0] = recvBuf.length;
		 
		 sndCmd = "DID=" +pushVo.gDID + "&CH=" + gEventCH + "&AG=DPS&APP=" + rtServerParams.pkName + "&INFO=" +pushVo. DPS_token + "&ACT=ChkSubscribe&";
		 GLog.i(sndCmd);
		 
		 Random RndNum = new Random();  
		    RndNum.setSeed(System.currentTimeMillis());
		    
		    // Guards the modulo and array indexing below: SubNum must be at least 1 and no larger
		    // than SubDID.
		    if (pushVo.SubNum <= 0 || pushVo.SubDID == null || pushVo.SubNum > pushVo.SubDID.length) {
		    	return ret;
		    }
		    int Next = (RndNum.nextInt() & 0x7FFFFFFF) % pushVo.SubNum;

		    int  SubHandle   = -1;
		    for (int i = 0; i < pushVo.SubNum; i++) 
			{
				nCurTime = System.currentTimeMillis();
				
				// The UTCT field is the last server time plus the whole seconds elapsed since it
				// was received. For example, a server time of 16 and 5000 ms elapsed give 21,
				// which is sent as UTCT=0x15.
				String cmd = sndCmd + "UTCT=0x" + Long.toHexString(pushVo.UTCTServerTime + ((nCurTime - pushVo.gRecvTime) / 1000)) + "&";
				GLog.i(cmd);
				iPNStringEncDec.iPN_StringEnc(rtServerParams.gEncDecKey.getBytes(), cmd.getBytes(), sendBuf, sendLen[0]);	

				Next = (Next + 1) % pushVo.SubNum;
				GLog.i("SubDID:"+pushVo.SubDID[Next]);
				SubHandle = NDT_API.NDT_PPCS_SendTo(pushVo.SubDID[Next], sendBuf, sendBuf.length, rtServerParams.nResend);	
				if(SubHandle < 0)
				{
					GLog.i("ChkSubscribe SendTo Fail,DID="+pushVo.SubDID[Next]+"SubHandle = " + SubHandle);
					ret=SubHandle;
					continue;
				}
				
				int retryCount = 0;
				while(true)
				{
					// 接收Subscribe服务器的反馈信息
					ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, recvLen, 5000);
					if(ret == 0)	// NDT_PPCS_RecvFrom成功
					{
						pushVo.gRecvTime = System.currentTimeMillis();
						iPNStringEncDec.iPN_StringDnc(rtServerParams.gEncDecKey.getBytes(), recvBuf, recvDecBuf, recvDecBuf.length);
						String str = new String(recvDecBuf);
						GLog.i("resp:"+str);
						//Get the time count
						int UTCT_Index = str.indexOf("UTCT=");
						int UTCT_LastIndex = str.lastIndexOf("&");
						// The time is read between "UTCT=" and the last '&', and its first two
						// characters, the 0x prefix, are dropped before the text is parsed as hex.
						String base16UTC = str.substring(UTCT_Index+5, UTCT_LastIndex).substring(2);
						pushVo.UTCTServerTime =  Long.parseLong(base16UTC, 16);
						
						//Get the List
						int List_Index = str.indexOf("List=");
						// The list is cut at the first '&' in the whole reply, so it is read
						// correctly only when List is the first field.
						int List_LastIndex   = str.indexOf("&");
						String listString = str.substring(List_Index+5, List_LastIndex);
						GLog.i("str = " + listString);

						//DID:CH,DID:CH,DID:CH
						String[] list = listString.split(",");//以逗号分割字符串
						// The result defaults to 1001 (not listed) and becomes 1000 if any DID:CH
						// entry matches this device and gEventCH.
						ret = 1001;
						for(String entry : list){
							 String[] parts = entry.split(":");//以冒号分割字符串
					            if (parts.length>1)
					            {
					                System.out.println( parts[0]+":"+parts[1]);
					                
					                if(parts[0].equals(pushVo.gDID) && Integer.parseInt(parts[1])==gEventCH)
					                {
					                	ret = 1000; 
					                }
					            }
						}
						break;
					}
					// 超时或连接异常时最多重试3次
					if((ret == -27 || ret == -29 || ret == -3) && ++retryCount != 3)
					{
						continue;
					}
					break;
				}
				
				NDT_API.NDT_PPCS_CloseHandle(SubHandle);
				// Servers are tried from a random start only until one accepts the send; after the
				// first handle that opens, the loop ends whatever the reply was.
				break;
			}
		 return ret;
	}
	
	
	/**
	 * Sends a Subscribe command to each subscribe server in turn from a random start, and returns
	 * 1000 as soon as one replies RET=OK. Otherwise it returns the value held in SubHandle after
	 * the last server, which is the last receive result, the 1001 rejection code, or a negative
	 * send handle.
	 */
	private int WiPN_Subscribe(PushVo pushVo){
		int ret = -1;
	    byte[] sendBuf   	= new byte[1280];
	    byte[] recvBuf    	= new byte[1280];
	    byte[] recvDecBuf   = new byte[1280];
	    int[]  recvLen    = new int[1];
	    int[]  sendLen    = new int[1];
	    String sndCmd       = null;
	    long nCurTime;
	    int  SubHandle   = -1;
	  
	   
	    Arrays.fill(sendBuf,(byte)0);
	    Arrays.fill(recvBuf,(byte)0);
	    Arrays.fill(recvDecBuf,(byte)0);
	    sendLen[0] = sendBuf.length;
	    recvLen[0] = recvBuf.length;
	    
	    sndCmd = "DID=" +pushVo.gDID + "&CH=0&AG=DPS&APP=" + rtServerParams.pkName + "&INFO=" +pushVo.DPS_token + "&ACT=Subscribe&";
	     GLog.i(sndCmd);
	    
	    Random RndNum = new Random();  
	    RndNum.setSeed(System.currentTimeMillis()); 
	    if (pushVo.SubNum <= 0 || pushVo.SubDID == null || pushVo.SubNum > pushVo.SubDID.length) {
	    	return ret;
	    }
	    int Next = (RndNum.nextInt() & 0x7FFFFFFF) % pushVo.SubNum;
	    int retryCount = 0 ;
	    int i;
		for(i = 0; i < pushVo.SubNum; i++) 
		{
			nCurTime = System.currentTimeMillis();
			
			GLog.i(pushVo.UTCTServerTime + "   " + pushVo.gRecvTime);
			
			String cmd = sndCmd + "UTCT=0x" + Long.toHexString(pushVo.UTCTServerTime + ((nCurTime - pushVo.gRecvTime) / 1000)) + "&";
			GLog.i(cmd);
			iPNStringEncDec.iPN_StringEnc(rtServerParams.gEncDecKey.getBytes(), cmd.getBytes(), sendBuf, sendLen[0]);
			
			Next = (Next + 1) % pushVo.SubNum;
			GLog.i("SubDID:"+pushVo.SubDID[Next]);
			SubHandle = NDT_API.NDT_PPCS_SendTo(pushVo.SubDID[Next], sendBuf, sendBuf.length, rtServerParams.nResend);	
			if(SubHandle < 0)
			{
				GLog.i("Subscribe SendTo Fail,SubHandle = " + SubHandle);
			}else{
				
				while(true)
				{
					// 接收Subscribe服务器的反馈信息
					ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, recvLen, 5000);
					if(ret == 0)	// NDT_PPCS_RecvFrom成功
					{
						pushVo.gRecvTime = System.currentTimeMillis();
						iPNStringEncDec.iPN_StringDnc(rtServerParams.gEncDecKey.getBytes(), recvBuf, recvDecBuf, recvDecBuf.length);
						String str = new String(recvDecBuf);
						System.out.println(str);
						int UTCT_Index = str.indexOf("UTCT=");
						int UTCT_LastIndex = str.lastIndexOf("&");
						// The reply is parsed like the check reply: the time sits between "UTCT="
						// and the last '&', after a two-character 0x prefix.
						String utctString = str.substring(UTCT_Index+5, UTCT_LastIndex);
						System.out.println(utctString);
						
						String base16UTC = utctString.substring(2);
						pushVo.UTCTServerTime =  Long.parseLong(base16UTC, 16);
						

						int RET_Index = str.indexOf("RET=");
						int RET_LastIndex = str.indexOf("&");
						
						// RET is read up to the first '&' in the reply, so it must be the first
						// field.
						String result = str.substring(RET_Index+4, RET_LastIndex);
						GLog.i("str = " + result);
						
						if(result.equals("OK")) {
							GLog.i("DID:" + pushVo.gDID + ", EventCH:" + gEventCH + " 订阅成功.");
							NDT_API.NDT_PPCS_CloseHandle(SubHandle);
							return 1000;
						}
						GLog.i("DID:" + pushVo.gDID + ", EventCH:" + gEventCH +" 订阅失败！请看下面错误原因.");
						GLog.i(str);
						ret = 1001;
					}
					else if(ret == -27 || ret == -29 || ret == -3)
					{
						// 超时或连接异常时最多重试3次
						if(++retryCount == 3)
						{
							// The retry counter is reset on every exit from the receive loop, so
							// each server gets its own 3 attempts.
							retryCount = 0;
							break;
						}
						continue;
					}
					retryCount = 0;
					break;
				}
				
				// Close NDT_PPCS_SendTo handle
				NDT_API.NDT_PPCS_CloseHandle(SubHandle);
				// Stores the receive outcome, so a later failed send or the final return reflects
				// the most recent result.
				SubHandle = ret;
			}
		}
		
		if(i == pushVo.SubNum){
			GLog.i(pushVo.gDID + "订阅失败！");
		}
		
		return SubHandle;
	}
	/**
	 * Mirrors WiPN_Subscribe with ACT=UnSubscribe appended after UTCT. Here the codes are swapped:
	 * RET=OK returns 1001, and a rejection sets 1000.
	 */
	private int WiPN_UnSubscribe(PushVo pushVo) {
		int ret = -1;
	    byte[] sendBuf   	= new byte[1280];
	    byte[] recvBuf    	= new byte[1280];
	    byte[] recvDecBuf   = new byte[1280];
	    int[]  recvLen    = new int[1];
	    int[]  sendLen    = new int[1];
	    String sndCmd       = null;
	    long nCurTime;
	    int  SubHandle   = -1;
	   
	    Arrays.fill(sendBuf,(byte)0);
	    Arrays.fill(recvBuf,(byte)0);
	    Arrays.fill(recvDecBuf,(byte)0);
	    sendLen[0] = sendBuf.length;
	    recvLen[0] = recvBuf.length;
	    
	    sndCmd      = "DID=" +pushVo.gDID + "&CH=0&AG=DPS&APP=" + rtServerParams.pkName + "&INFO=" +pushVo.DPS_token + "&";
	     GLog.i("WiPN_UnSubscribe, Cmd:" + sndCmd);
	    
	    Random RndNum = new Random();  
	    RndNum.setSeed(System.currentTimeMillis());
	    
	    if (pushVo.SubNum <= 0 || pushVo.SubDID == null || pushVo.SubNum > pushVo.SubDID.length) {
	    	return ret;
	    }
	    int Next = (RndNum.nextInt() & 0x7FFFFFFF) % pushVo.SubNum;
	    int retryCount = 0;
	    int i;
		for(i = 0; i < pushVo.SubNum; i++) 
		{
			nCurTime = System.currentTimeMillis();		

			String cmd = sndCmd + "UTCT=0x" + Long.toHexString(pushVo.UTCTServerTime + ((nCurTime - pushVo.gRecvTime) / 1000)) + "&";
		
			// The action field comes after the UTCT field in this command, unlike the check and
			// subscribe commands, where it precedes UTCT.
			cmd = cmd + "ACT=UnSubscribe&";
			iPNStringEncDec.iPN_StringEnc(rtServerParams.gEncDecKey.getBytes(), cmd.getBytes(), sendBuf, sendLen[0]);
		
			Next = (Next + 1) % pushVo.SubNum;
			SubHandle = NDT_API.NDT_PPCS_SendTo(pushVo.SubDID[Next], sendBuf, sendBuf.length, rtServerParams.nResend);	
			if(SubHandle < 0)
			{
				GLog.i("UnSubscribe SendTo Fail,UnSubHandle = " + SubHandle);
			}else{
				while(true)
				{
					// 接收Subscribe服务器的反馈信息
					ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, recvLen, 5000);
					if(ret == 0)	// NDT_PPCS_RecvFrom成功
					{
						pushVo.gRecvTime = System.currentTimeMillis();
						iPNStringEncDec.iPN_StringDnc(rtServerParams.gEncDecKey.getBytes(), recvBuf, recvDecBuf, recvDecBuf.length);
						
						String str = new String(recvDecBuf);
						System.out.println(str);
						
						int UTCT_Index = str.indexOf("UTCT=");
						int UTCT_LastIndex = str.lastIndexOf("&");
						String utctString = str.substring(UTCT_Index+5, UTCT_LastIndex);
						System.out.println(utctString);
						
						String base16UTC = utctString.substring(2);
						pushVo.UTCTServerTime =  Long.parseLong(base16UTC, 16);
						

						int RET_Index = str.indexOf("RET=");
						int RET_LastIndex = str.indexOf("&");
						System.out.println(RET_Index);
						System.out.println(RET_LastIndex);
						
						String result = str.substring(RET_Index+4, RET_LastIndex);
						GLog.i("str = " + result);
						
						if(result.equals("OK")) {
							GLog.i("DID:" + pushVo.gDID + ", EventCH:" + gEventCH + " 取消订阅成功.");
							NDT_API.NDT_PPCS_CloseHandle(SubHandle);
							return 1001;
						}
						GLog.i("DID:" + pushVo.gDID + ", EventCH:" + gEventCH +" 取消订阅失败.");
						GLog.i(str);
						ret = 1000;
					}
					else if(ret == -27 || ret == -29 || ret == -3)
					{
						// 超时或连接异常时最多重试3次
						if(++retryCount == 3)
						{
							retryCount = 0;
							break;
						}
						continue;
					}
					retryCount = 0;
					break;
				}
				
				// Close NDT_PPCS_SendTo handle
				NDT_API.NDT_PPCS_CloseHandle(SubHandle);
				SubHandle = ret;
			}
		}
		
		if(i == pushVo.SubNum) {
			GLog.i("取消订阅失败！");
		}
		
		return SubHandle;
		
	}
	/**
	 * Parses a reply of the form Subs=count,DID,...,DID,UTCT=0xhex& into SubNum, SubDID and the
	 * server time, and returns silently if "Subs=" is absent. For example, "Subs=2,A,B,UTCT=0x1F&"
	 * gives SubNum 2, SubDID [A, B] and a time of 31.
	 */
	private void Split_String(PushVo pushVo,String gszSubsSvrList){
		// Searching "Subs=" from server string
		GLog.i("Split_String:" + gszSubsSvrList);
		int Subs_StartIndex = gszSubsSvrList.indexOf("Subs=");
		if(Subs_StartIndex == -1) {
			return;
		}
		
		//Subs=number,DID,DID,.....,UTCT=0xhhhhhhhh&
		String SubscribeServerString = gszSubsSvrList.substring(Subs_StartIndex);
		GLog.i("SubscribeServerString = " + SubscribeServerString);
		
		//Get how many number of the string
		int eqSignIndex = SubscribeServerString.indexOf("=");
		int commaIndex = SubscribeServerString.indexOf(",");
		// The count is the text between the first '=' and the first ',' of the Subs segment.
		String numString = SubscribeServerString.substring(eqSignIndex+1, commaIndex);
		pushVo.SubNum = Integer.valueOf(numString);
		GLog.i("SubNum = " + pushVo.SubNum);
				
		//Get the subscribe server DIDs
		int UTCT_Startindex = SubscribeServerString.indexOf("UTCT=");
		// The end point, UTCT_Startindex - 1, drops the comma that separates the last server ID
		// from the UTCT field.
		String subDidString = SubscribeServerString.substring(commaIndex+1, UTCT_Startindex-1);
		GLog.i("subDidString = " + subDidString);
		pushVo.SubDID = subDidString.split(",");
		// A count that is zero, negative or larger than the parsed list is replaced by the list
		// length, so later indexing stays in range.
		if (pushVo.SubNum <= 0 || pushVo.SubNum > pushVo.SubDID.length) {
			pushVo.SubNum = pushVo.SubDID.length;
		}
				
		GLog.i("subDidString = " + subDidString);
		
		int UTCT_LastIndex = SubscribeServerString.lastIndexOf("&");
		String utctstring = SubscribeServerString.substring(UTCT_Startindex+5, UTCT_LastIndex);
		GLog.i("UTCT:" + utctstring);
		//hex  to  dec 
		pushVo.UTCTServerTime = Long.parseLong(utctstring.substring(2),16);
		GLog.i("UTCTServerTime = " + pushVo.UTCTServerTime);
		// Recording the local receive time lets the commands that follow advance the server time
		// by the seconds that have elapsed.
		pushVo.gRecvTime = System.currentTimeMillis();
		
		GLog.i("gRecvTime = " + pushVo.gRecvTime);
	}
	/**
	 * Reads from preferences named by the package name; the default is an empty string, which
	 * DPS_TokenAcquire treats as no token.
	 */
	public  String getTokenByLocal(){
		SharedPreferences preferences = context.getSharedPreferences(rtServerParams.pkName,
				Context.MODE_PRIVATE);
		return preferences.getString("DPS_TOKEN", "");
	}
	/**
	 * commit() writes synchronously on the calling thread, which is the worker thread when it is
	 * called from DPS_TokenAcquire.
	 */
	public void saveTokenToLocal(String token){
		SharedPreferences.Editor editor = context.getSharedPreferences(rtServerParams.pkName,
				Context.MODE_PRIVATE).edit();
		editor.putString("DPS_TOKEN", token);
		editor.commit();
	}
	/**
	 * Per-device state: the device ID, the push token, the server time in seconds from the last
	 * reply, the local time in milliseconds when that reply arrived, and the subscribe server list
	 * with its usable count.
	 */
	public class PushVo {
		 public String gDID;
		 public String DPS_token;
		 public long UTCTServerTime;
		 public int SubNum;
		 public String[] SubDID;
		 public long gRecvTime;

	}
	/**
	 * The map entry is looked up when the task is built on the calling thread, not when it runs.
	 */
	public class UnSubscribeThread extends BaseRunnable{
		private PushVo pushVo;
		public UnSubscribeThread(String gDID){
			this.pushVo=map.get(gDID);
		}
		@Override
		public void run() {
			GLog.i("   ---UnSubscribeThread---  pushVo:"+pushVo);
			if(pushVo==null)return;
			int ret = WiPN_UnSubscribe(pushVo);
			// Any non-negative result, including the 1000 rejection code, is reported to the
			// listener as success.
			boolean isSuccess=ret>=0;
			if(listener!=null){
				// The device's map entry is removed only inside this listener check, so without a
				// listener it stays in the map.
				map.remove(pushVo.gDID);
				listener.rtPushSubscribeResult(SubscribleStep.WiPN_UnSubscribe, isSuccess,ret);
				}
		}
		
	}
	/**
	 * Runs the full check only when no map entry existed at construction; with an existing entry
	 * it goes straight to sending Subscribe.
	 */
	public class SubscribeThread extends BaseRunnable{
		private String did;
		private PushVo pushVo;
		public SubscribeThread(String gDID){
			this.pushVo=map.get(gDID);
			did=gDID;
		}
		@Override
		public void run() {
			boolean isSubsrible=false;
			GLog.i("   ---SubscribeThread---  pushVo:"+pushVo);
			if(pushVo==null)isSubsrible = CheckSubscribe(pushVo,did);
			// The entry is reloaded because CheckSubscribe stores a new PushVo only after a
			// successful query; if it is still null, the query failed and nothing is sent.
			pushVo=map.get(did);
			GLog.i("   ---SubscribeThread---  pushVo:"+pushVo+"  isSubsrible:"+isSubsrible);
			if(pushVo==null)return;
			if (!isSubsrible) {
				int ret = WiPN_Subscribe(pushVo);
				// A result of 1001 from a rejecting server is also non-negative, so it is reported
				// here as success.
				boolean isSuccess=ret>=0;
				if(listener!=null)listener.rtPushSubscribeResult(SubscribleStep.WiPN_Subscribe, isSuccess,ret);
			}
		}
		
	}
	/**
	 * Always starts from a fresh PushVo, so it repeats the query even when the map already holds
	 * an entry for the device, and then overwrites that entry.
	 */
	private class CheckSubscribeThread extends BaseRunnable{
		private PushVo pushVo;
		public CheckSubscribeThread(String gDID){
			pushVo=new PushVo();
			pushVo.gDID=gDID;
		}
		@Override
		public void run() {
			GLog.i("   ---CheckSubscribeThread---  ");
			CheckSubscribe(pushVo,pushVo.gDID);
			
		}
		
	}

}
