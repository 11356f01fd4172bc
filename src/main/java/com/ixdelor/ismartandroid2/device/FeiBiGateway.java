/*
 * Drives a gateway in remote mode. Each request method sends a command code and returns its
 * sequence number. setCMD reads a reply's sequence group to tag the reply with the code of the
 * request it answers. Groups are taken lazily, one per request kind, so a request must be sent
 * once before its replies can be matched.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.FeiBiGatewayResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class FeiBiGateway extends SmartDevice<FeiBiGatewayResponse>{
	private int onlineDeviceSeH,toNetSeqH,gwResetSeH,waitDeviceSeH;
	/**
	 * Sequence of the last reply acknowledged in setCMD; static, so it is shared by every
	 * instance.
	 */
	private static int callBackSeH;
	public static byte Back=(byte) 0x99;
	private long SendTime;
	private byte remote[]=new byte[]{(byte) 0x03,(byte) 0x01};
	private static final String TAG="";
	public FeiBiGateway(String mac) {
		// The padded MAC serves as both the device and the parent address.
		super(1, 0x0, ConvertUtils.macFillZero(mac), ConvertUtils.macFillZero(mac));
	
		setRemoteMode(true);
	}
	public static int getCallBackSeH() {
		return callBackSeH;
	}

	protected void getStatusMethod(int seq) {
		if (getDeviceMac() == null) {
			return;
		}
		
		if (getDeviceMac() != null) {			
			// gateway online query
			sendCMD(false,(byte) -1, seq, null,remote);
			GLog.d("FeiBiGatewayResponse", "发送查询飞比网关");
		}
	}
	 
	
	public int requestGateToNetWork() {
		// The group is taken from netService on the first call only; reusing it lets setCMD
		// recognise every reply to this request.
		if (toNetSeqH == 0) {
			toNetSeqH = netService.getSeqH();
		}
		int seq = netService.getSeq(toNetSeqH);
		sendCMD(false,(byte) -97, seq, null,remote);
		GLog.d("FeiBiGatewayResponse", "");
		return seq;

	}
	
	public int getWaitDeviceResult(){
		if (waitDeviceSeH == 0) {
			waitDeviceSeH = netService.getSeqH();
		}
		int seq = netService.getSeq(waitDeviceSeH);
		sendCMD(false,(byte) -98, seq, null,remote);
		// Opens the two-minute window in which setCMD acknowledges replies to this request.
		SendTime=System.currentTimeMillis();
		GLog.d("FeiBiGatewayResponse", "");
		
		return seq;
	}
	public int getOnlineDevice() {
		if (onlineDeviceSeH == 0) {
			onlineDeviceSeH = netService.getSeqH();
		}
		int seq = netService.getSeq(onlineDeviceSeH);
		sendCMD(false,(byte) -127, seq, null,remote);
		GLog.d("FeiBiGatewayResponse", "获取在线设备");
		return seq;
	}
	public int GwReset() {
		if (gwResetSeH == 0) {
			gwResetSeH = netService.getSeqH();
		}
		int seq = netService.getSeq(gwResetSeH);
		sendCMD(false,(byte) -95, seq, new byte[] {},remote);
		GLog.d("FeiBiGatewayResponse", "");
		return seq;
	}
	
	public void callbackSuccess(FeiBiGatewayResponse obj) {
		super.callbackSuccess(obj);
		GLog.d("FeiBiGatewayResponse", "");
		
		if (obj != null) {
			addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
		}
			 if(callbackInterface!=null){
			    	callbackInterface.onSuccess(obj);
			    }
			 addResponse(obj.getSeq(), obj.getModelJSONObj(), true);
	}
		
	public void callbackFail(FeiBiGatewayResponse obj) {
		super.callbackFail(obj);
		GLog.d("FeiBiGatewayResponse", "");
		if (callbackInterface != null) {		
			callbackInterface.onFail(obj);
		}
		addResponse(obj.getSeq(), obj.getModelJSONObj(), false);
		
	}

	@Override
	protected void setCMD(Status status) {
		super.setCMD(status);
		// The group is the second-lowest byte; for example seq 0x1203 gives 0x12. A field left 0
		// because its request was never sent matches group 0, and the first such field in the
		// chain wins.
		int seqH = (status.getSeq() >> 8) & 0x000000ff;
		int cmdseq=((FeiBiGatewayResponse) status).getCmdSeq();
		// map the response back to the command that was sent with this sequence group
		if(seqH== toNetSeqH) {
			status.setFunc(-97);
		
		}else if (seqH == waitDeviceSeH) {
			status.setFunc(-98);
		}else if (seqH == onlineDeviceSeH) {
			status.setFunc(-127);
			
		}else if (seqH == gwResetSeH) {
			status.setFunc(-95);
	
		}else{
				// Replies from none of the four groups get -2.
				status.setFunc(-2);
		}
		if (seqH == waitDeviceSeH) {

			GLog.i(TAG, "time;;;;;;SendTime:"+SendTime+"currentTimeMillis:"+System.currentTimeMillis()+(System.currentTimeMillis()-SendTime <2*60*1000));
			// acknowledge intermediate results within two minutes of the request
			if (cmdseq!=1&& (System.currentTimeMillis()-SendTime <2*60*1000)) {
				callBackSeH=status.getSeq();
				// The acknowledgement reuses the reply's own sequence and carries no payload or
				// remote bytes.
				sendCMD(false,Back,status.getSeq(),null,null);
			}
		}
	}

}
