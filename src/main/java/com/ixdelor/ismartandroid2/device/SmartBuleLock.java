/*
 * Controls a lock in two ways: HTTP calls through RemoteDeviceControlService for status, remote
 * open, passwords and authorizations, and framed local commands (ACK, clock sync, NB data) sent
 * with sendCMD. HTTP results come back through successReturn and failReturn, which tag a new
 * response with a function code: -2 for status, 16 for open, 17 for add password, 18 for delete,
 * or the authorization apply type. NB data is split into sub-packets, each tracked in sendSeqHMap
 * under its own sequence high part. sendPacketIdMap counts the unacknowledged sub-packets per
 * packet id, which lets the callbacks retry once and report only when a whole packet finishes or
 * gives up.
 */
package com.ixdelor.ismartandroid2.device;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.SmartBuleLockResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class SmartBuleLock extends SmartDevice<SmartBuleLockResponse>{
	/**
	 * Keyed by a sub-packet's sequence high part; each value holds what is needed to resend that
	 * sub-packet.
	 */
	private Map<Integer,TempData> sendSeqHMap = new ConcurrentHashMap<Integer, TempData>();
	/**
	 * Keyed by the unsigned packet id; each value is how many sub-packets of that packet still
	 * await success.
	 */
	private Map<Integer,Integer> sendPacketIdMap = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Largest payload per sub-packet; it must stay above zero because forwardNBData and subPacket
	 * divide by it.
	 */
	private int packetMax = 80;
	private int uploadSeqH;
	private int syncSeqH;

	public SmartBuleLock(int deviceType, int deviceVersion, String deviceMac,
			String gw) {
		super(deviceType, deviceVersion, deviceMac, gw);
		sendMac = deviceMac;
		curMac = deviceMac;
	}
	
	public SmartBuleLock(String sendMac,String CommnicationddressMac) {
		super(112,32,sendMac,CommnicationddressMac);
		this.sendMac = sendMac;
		this.curMac = sendMac;
		
		// A comma-joined address such as "a,b" switches to version 64: the second part becomes
		// deviceMac and the gateway address is appended to sendMac for HTTP calls, while curMac
		// keeps the joined form used in replies.
		String []temp = sendMac.split(",");
		if(temp.length==2){
			this.ver = 64;
			this.deviceMac = temp[1];
			this.sendMac = sendMac+","+CommnicationddressMac;
		}
	}
	
	public void setPacketMax(int packetMax) {
		this.packetMax = packetMax;
	}
	
	private String sendMac;
	private String curMac;
	private int userId;
	
	@Override
	public int queryStatus() {
		try {
			RemoteDeviceControlService.getinstance().blueLockQueryStatus(sendMac, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					
					com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(content);
					if(jsonObject.getIntValue("code") == 1){
						int battery = jsonObject.getJSONObject("data").getIntValue("battery");
						int nbrssi = jsonObject.getJSONObject("data").getIntValue("nbrssi");
						String lastTime = jsonObject.getJSONObject("data").getString("lastTime");
						boolean online = jsonObject.getJSONObject("data").getBooleanValue("online");
						// An offline lock counts as a failure even when the code is 1; only an
						// online lock reports battery and signal strength under function -2.
						if(online)
							successReturn(-2, battery, nbrssi, lastTime);
						else
							failReturn(-2);
					}else{
						failReturn(-2);
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					failReturn(-2);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			failReturn(-2);
		}
		return 0;
	}

	@Override
	public int turnOn(int value) {
		remoteOpen(value);
		return 0;
	}

	@Override
	public int turnOff(int value) {
		return 0;
	}
	
	public void remoteOpen(int returnVal){
		try {
			RemoteDeviceControlService.getinstance().blueLockRemoteOpen(sendMac,returnVal,String.valueOf(userId), new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					
					JSONObject jsonObject = JSONObject.parseObject(content);
					// A missing result key reads as false, so the call is reported as a failure.
					boolean result = jsonObject.getBooleanValue("result");
					if(result)
						successReturn(16);
					else
						failReturn(16);
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					failReturn(16);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			failReturn(16);
		}
	}

	public void addPwd(int maxCount,String pwd,String tag,long startTime,long endTime){
		try {
			RemoteDeviceControlService.getinstance().blueLockAddPwd(sendMac,String.valueOf(maxCount),pwd,tag,startTime,endTime,new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					
					JSONObject jsonObject = JSONObject.parseObject(content);
					boolean result = jsonObject.getBooleanValue("result");
					if(result)
						successReturn(17);
					else
						failReturn(17);
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					failReturn(17);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			failReturn(17);
		}
	}

	public void deletePwd(String pwd){
		try {
			RemoteDeviceControlService.getinstance().blueLockDeletePwd(sendMac, pwd, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					
					JSONObject jsonObject = JSONObject.parseObject(content);
					boolean result = jsonObject.getBooleanValue("result");
					if(result)
						successReturn(18);
					else
						failReturn(18);
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					failReturn(18);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			failReturn(18);
		}
	}

	public void deleteAllPwd(String pwd){
		try {
			RemoteDeviceControlService.getinstance().blueLockDeletePwd(sendMac, pwd, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					
					JSONObject jsonObject = JSONObject.parseObject(content);
					boolean result = jsonObject.getBooleanValue("result");
					if(result)
						successReturn(18);
					else
						failReturn(18);
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					failReturn(18);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			failReturn(18);
		}
	}
	
	public void deleteAll(int cmd){
		byte[] array = null;
		switch (cmd) {
		case 18:
			array = new byte[]{(byte)cmd};
			break;
		case 20:
			array = new byte[]{(byte)cmd};
			break;
		case 22:
			array = new byte[]{(byte)cmd};
			break;
		case 24:
			array = new byte[]{(byte)cmd};
			break;
		case -1:
			//applay all type from 0x12 to 0x18
			array = new byte[]{18, 20, 22, 24};
			break;
		default:
			break;
		}
		if(array == null)
			return;
		for(int i =0;i<array.length;i++){
			// Each type is cleared with authorization type 0, data type 1 and data "-1", so cmd -1
			// sends four separate requests and gets four replies.
			authorization(array[i],0,1,"-1","",0,0);
		}
	}
	
	public void authorization(final int applyType
			,final int authorizationType,int dataType,String data,String tag
			,long startTime,long endTime){
		
		// Odd apply types 17 to 23 map to 0x01, 0x02, 0x05 and 0x06; even ones 18 to 24 map to
		// 0x11, 0x12, 0x15 and 0x13; any other apply type sends 0.
		int deleteType = 0;
		switch (applyType) {
		case 17:
			deleteType = 0x01;
			break;
		case 19:
			deleteType = 0x02;
			break;
		case 21:
			deleteType = 0x05;
			break;
		case 23:
			deleteType = 0x06;
			break;

		case 18:
			deleteType = 0x11;
			break;
		case 20:
			deleteType = 0x12;
			break;
		case 22:
			deleteType = 0x15;
			break;
		case 24:
			deleteType = 0x13;
			break;
		}
		
		try {
			RemoteDeviceControlService.getinstance().blueLockAuthorization(sendMac, String.valueOf(authorizationType)
					,deleteType, dataType, data, tag, startTime, endTime,new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					
					JSONObject jsonObject = JSONObject.parseObject(content);
					int code = jsonObject.getIntValue("code");
					// Success here means code 1, not the result flag the other calls check; the
					// reply's func echoes applyType.
					if(code == 1)
						successReturn(applyType);
					else
						failReturn(applyType);
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					failReturn(applyType);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			failReturn(applyType);
		}
	}
	
	/**
	 * ACK 用来通知锁 app已经接收到消息
	 * eg 3a030103
	 * @param parcetId 需要回复ack的包id
	 **/
	public int uploadAck(byte parcetId){

		// Frame: header 3a 03 01 03, the packet id at byte 4, bytes 5 and 6 left zero, and the
		// checksum in the last byte.
		byte[] array = new byte[8];
		array[0] = 0x3a;
		array[1] = 0x03;
		array[2] = 0x01;
		array[3] = 0x03;
		array[4] = parcetId;
		array[array.length-1] = getCheckCode(array, array.length-1);
		
		// Allocated once, so all ACKs share one sequence high part.
		if(uploadSeqH == 0){
			uploadSeqH = netService.getSeqH();
		}
		int seq = netService.getSeq(uploadSeqH);
		sendCMD(false, (byte)0x03, seq, array, null);
		
		return seq;
	}
	
	/**
	 * 同步时钟
	 */
	public int syncTime(long realTime){
		byte[] array = new byte[11];
		array[0] = 0x3a;
		array[1] = 0x41;
		array[2] = 0x00;
		array[3] = 0x06;
		// Each field is one packed-decimal byte, and the year keeps only its last two digits.
		array[4] = paserTimeToBeijing(realTime, "yyyy");
		array[5] = paserTimeToBeijing(realTime, "MM");
		array[6] = paserTimeToBeijing(realTime, "dd");
		array[7] = paserTimeToBeijing(realTime, "HH");
		array[8] = paserTimeToBeijing(realTime, "mm");
		array[9] = paserTimeToBeijing(realTime, "ss");
		array[array.length-1] = getCheckCode(array, array.length-1);
		
		if(syncSeqH == 0){
			syncSeqH = netService.getSeqH();
		}
		int seq = netService.getSeq(syncSeqH);
		sendCMD(false, (byte)0xFB, seq, array, null);
		return seq;
	}

	/**
	 * yyyy,MM,dd,HH,mm,ss
	 * @param TimeType 时间格式
	 */
	@SuppressLint("SimpleDateFormat")
	private byte paserTimeToBeijing(long l,String TimeType){
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(l);
		format = new SimpleDateFormat(TimeType);
		String timeStr = format.format(date);
		if(TimeType.equalsIgnoreCase("yyyy")){
			timeStr = timeStr.substring(2, 4);
		}
		GLog.i("时间"+timeStr+" timeType:"+TimeType);
		// The decimal digits are read as hex, so minute "45" becomes 0x45 (69), which packs two
		// decimal digits into one byte.
		return (byte)Integer.valueOf(timeStr, 16).intValue();
	}
	
	
	private byte getCheckCode(byte[] arr,int cLength) {
		byte b = 0;
		// Sums wrap at 8 bits and the result is complemented: for 3a 03 01 03 05 the sum is 0x46,
		// so the checksum is 0xB9.
		for (int count = 0; count < cLength; count++) {
			b += arr[count];
		}
		b = (byte) ((~b) & 0xFF);
		return b;
	}
	/**
	 * Holds the state needed to resend one sub-packet: its sequence high part, packet id, total,
	 * 1-based index, a copy of the whole data and its failure count.
	 */
	private class TempData{
		public int sendSeqH;
		public byte packetId;
		public byte packetTotal;
		public byte packetIndex;
		public byte[] data;
		public int failCount;
	}

	
	/**
	 * 将nb包全量拆分成多个小包发送
	 * eg 3a04 01 ff 01 01 12b32c
	 * @param data 要发送的全量数据
	 * @return 最后一个小包的seq, data为空时返回-1
	 */
	public int forwardNBData(byte[] data){
		if(data == null){
			return -1;
		}
		
		Random ran = new Random();
		// The packet id is 1 to 123 and is stored unsigned in sendPacketIdMap; two packets in
		// flight may draw the same id.
		int randomPacketId = ran.nextInt(123)+1;
		byte packetId = (byte)randomPacketId;
		int packetTotal = 1;
		// Ceiling division: 170 bytes with packetMax 80 gives 3 sub-packets.
		if(data.length > packetMax){
			if(data.length%packetMax == 0)
				packetTotal = data.length/packetMax;
			else
				packetTotal = data.length/packetMax + 1;
		}
		sendPacketIdMap.put(packetId & 0xFF, packetTotal);
		
		int seq = -1;
		for(int i =1;i<=packetTotal;i++){
			// Each sub-packet gets its own high part, so its reply can be traced back to it in the
			// callbacks.
			int sendSeqH = netService.getSeqH();
			TempData temp = new TempData();
			temp.sendSeqH = sendSeqH;
			temp.packetId = packetId;
			temp.packetTotal = (byte) packetTotal;
			temp.packetIndex = (byte) i;
			temp.data = new byte[data.length];
			temp.failCount = 0;
			System.arraycopy(data, 0, temp.data,0, data.length);
			sendSeqHMap.put(sendSeqH, temp);
			
			seq = subPacket(sendSeqH, packetId, (byte) packetTotal,(byte) i, data);
		}

		return seq;
	}

	private int subPacket(int sendSeqH, byte packetId,
			byte packetTotal, byte packetIndex,byte[] data) {
		
		byte[] subData;
		int dataLength = data.length;
		int subDataLength = packetMax;
		
		
		// Only the last sub-packet may be short: for 170 bytes it carries 170 % 80 = 10 bytes,
		// copied from offset 160.
		if(packetTotal == packetIndex){
			if(dataLength%packetMax == 0){
				subDataLength = packetMax;
			}else{
				subDataLength = dataLength%packetMax;
			}
		}else{
			subDataLength = packetMax;
		}
		// The frame has 7 header bytes (3a 04 01, length, id, total, index), then the payload and
		// a checksum. Byte 3 counts the payload plus the three id bytes, which is 13 for that last
		// sub-packet.
		subData = new byte[subDataLength+7+1];
		subData[0] = (byte) 0x3a;
		subData[1] = 0x04;
		subData[2] = 0x01;
		subData[3] = (byte) (subDataLength+3);
		subData[4] = packetId;
		subData[5] = packetTotal;
		subData[6] = packetIndex;
		System.arraycopy(data, (packetIndex-1)*packetMax, subData, 7, subDataLength);
		subData[subData.length-1] = getCheckCode(subData, subData.length-1);

		int seq = netService.getSeq(sendSeqH);

		sendCMD(false, (byte)0x04, seq, subData, null);
		
		return seq;
	}
	
	public int getUserId() {
		return userId;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public int executeCMD(int cmd,String ver) {
		// The ver argument is dropped and null is passed on.
		return super.executeCMD(cmd, null);
	}

	@Override
	protected void setCMD(Status status) {
		super.setCMD(status);
		
	}
	
	private void removeMapPacketId(byte packetId,final int sendSeqH){
		sendPacketIdMap.remove(sendSeqH);
		// Drops every tracked sub-packet with this packet id, along with any null entries.
		for (Map.Entry<Integer, TempData> entry : sendSeqHMap.entrySet()) {  
		    int sendSeqH1 = entry.getKey();  
		    TempData temp = entry.getValue();  
		    if(temp == null || temp.packetId == packetId){
		    	sendSeqHMap.remove(sendSeqH1);
		    }
		} 
	}
	
	@Override
	public void callbackFail(SmartBuleLockResponse status) {
		super.callbackFail(status);

		// The high part of the reply seq, masked to 8 bits, is the key used to look up the
		// sub-packet.
		int sendSeqH = (status.getSeq()>>8)&0xFF;
		
		if(sendSeqHMap.containsKey(sendSeqH)){
			TempData temp = sendSeqHMap.get(sendSeqH);
			temp.failCount++;
			// The first failure resends the same sub-packet under the same high part and reports
			// nothing. The second failure gives up: it tags the packet id, clears the tracking and
			// reports onFail.
			if(temp.failCount<2){
				subPacket(temp.sendSeqH, temp.packetId, temp.packetTotal, temp.packetIndex, temp.data);
				return;
			}else{
				status.setNbPacketId(temp.packetId);
				removeMapPacketId(temp.packetId,sendSeqH);
			}
		}
		if (callbackInterface != null) {
			callbackInterface.onFail(status);
		}
	}
	
	@Override
	public void callbackSuccess(SmartBuleLockResponse status) {
		super.callbackSuccess(status);
		
		int sendSeqH = (status.getSeq()>>8)&0xFF;
		if(sendSeqHMap.containsKey(sendSeqH)){
			TempData temp = sendSeqHMap.get(sendSeqH);
			// Each success lowers the remaining count. With 3 sub-packets the first two return
			// silently, and the third tags the packet id, clears the tracking and reports
			// onSuccess.
			if(sendPacketIdMap.containsKey(temp.packetId & 0xFF)){
				int totalCount = sendPacketIdMap.get(temp.packetId & 0xFF);
				totalCount--;
				if(totalCount>0){
					sendPacketIdMap.put(temp.packetId & 0xFF,totalCount);
					return;
				}else{
					status.setNbPacketId(temp.packetId);
					removeMapPacketId(temp.packetId,sendSeqH);
				}
			}
		}
		
		// Replies not tied to a tracked sub-packet pass straight through to the callback.
		if (callbackInterface != null) {
			callbackInterface.onSuccess(status);
		}
	}
	
	private void successReturn(int applyType){
		if (callbackInterface != null) {
			SmartBuleLockResponse status = new SmartBuleLockResponse(null);
			status.setFunc(applyType);
			status.setMac(curMac);
			// In these HTTP replies status 3 marks success and failReturn uses 0; curMac
			// identifies the lock.
			status.setStatus(3);
			callbackInterface.onSuccess(status);
		}
	}
	
	private void successReturn(int applyType,int battery,int nbrssi,String lastTime){
		if (callbackInterface != null) {
			SmartBuleLockResponse status = new SmartBuleLockResponse(null);
			status.setFunc(applyType);
			status.setMac(curMac);
			status.setStatus(3);
			status.setBattery(battery);
			status.setNbrssi(nbrssi);
			callbackInterface.onSuccess(status);
		}
	}
	
	private void failReturn(int applyType){
		if (callbackInterface != null) {
			SmartBuleLockResponse status = new SmartBuleLockResponse(null);
			status.setFunc(applyType);
			status.setMac(curMac);
			status.setStatus(0);
			callbackInterface.onFail(status);
		}
	}
	
	public void registerTransportType() {

	}
}
