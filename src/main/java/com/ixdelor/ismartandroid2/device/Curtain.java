/*
 * Drives a curtain motor by sending command bytes for a target position, a stop, a time sync or
 * timer slots, each tagged with a seq drawn from a seqH group. turnOn, turnOff and stop return
 * that seq. The Syn variants add a latch for the seq, send, block in requireWait, then read and
 * delete the stored response. Replies reach callbackSuccess or callbackFail, which relabel stop
 * replies through setCMD, notify the listener and store the reply JSON under its seq.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.CurtainStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class Curtain extends SmartDevice<CurtainStatus> {
	/**
	 * Seq group for stops, fetched from netService on the first stop call and reused after that;
	 * zero until then.
	 */
	private int stopSeqH;
	public Curtain(String mac,String key) {
		super(66,0,mac,key);
	}
	public Curtain(int devicetype, int vernumber,String mac,String key) {
		super(devicetype, vernumber,mac,key);
	}
	/**
	 * Hands seq, cmd and content to sendCMD and returns true in every case.
	 */
	private boolean sendCurtainElecCMD(int seq,boolean isArp,byte cmd, byte[] content){
		GLog.d("Curtain","cmd "+cmd);
		sendCMD(false, cmd, seq, content,null);
		return true;
	}
	
	@Override
	public int turnOn(int location) {
		int seq=netService.getSeq(seqH);
		setLocation(seq, location);
		return seq;
	}
	
	@Override
	public int turnOff(int location) {
		// Ignores location and always sends 100, taking its seq from offSeqH.
		int seq=netService.getSeq(offSeqH);
		setLocation(seq, 100);
		return seq;
	}
	
	/**
	 * 设置窗帘开关度
	 * @param location 0~100
	 */
	public void setLocation(int location){
		setLocation(netService.getSeq(seqH), location);
	}
	
	/**
	 * 设置窗帘开关度
	 * @param location 0~100
	 */
	protected void setLocation(int seq,int location){
		// The cast keeps the low 8 bits, so 0 to 100 pass unchanged but 200 would go out as -56.
		byte destLocation=(byte)location;
		sendCurtainElecCMD(seq, true, (byte)2, new byte[]{destLocation});
	}
	
	/**
	 * 设置窗帘开关度,同步
	 * @param location
	 * @return
	 */
	public String setLocationSyn(int location){
		int seq = netService.getSeq(seqH);
		LatchSeqUion seqUion = addLatchSeqUion(seq);
		// If no latch could be added, nothing is sent and {"result":false} is returned.
		if(seqUion!=null){
			byte destLocation=(byte)location;
			sendCurtainElecCMD(seq, true, (byte)2, new byte[]{destLocation});
		
			requireWait(seqUion);
				
			JSONObject jsobj=getResponse(seq);
			deleteLatchSeqUion(seqUion);
			return jsobj.toString();
		}else{
			JSONObject jsobj=new JSONObject();
			try {
				jsobj.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsobj.toString();
		}
	}
	
	/**
	 * 停止运动
	 */
	public int stop(){
		// One shared stopSeqH lets setCMD recognise every stop reply.
		if(stopSeqH==0)stopSeqH=netService.getSeqH();
		int seq=netService.getSeq(stopSeqH);
		sendCMD(false, (byte)3, seq,null,null);
		return seq;
	}
	
	/**
	 * 同步时间
	 */
	public boolean synTime(){
		long time=System.currentTimeMillis()/1000;
		byte[] data=ConvertUtils.UTCTimeToByteArr(time);
		return sendCurtainElecCMD(netService.getSeq(seqH), true, (byte)-5, data);
	}
	
	/**
	 * 同步时间 同步
	 * @param data
	 * @return
	 */
	public String sendCurtainTimeSynBySyn(byte data[]){
		int seq = netService.getSeq(seqH);
		LatchSeqUion seqUion = addLatchSeqUion(seq);
		if(seqUion!=null){
			sendCurtainElecCMD(seq, true, (byte)-5, data);
		
			requireWait(seqUion);
				
			JSONObject jsobj=getResponse(seq);
			deleteLatchSeqUion(seqUion);
			return jsobj.toString();
		}else{
			JSONObject jsobj=new JSONObject();
			try {
				jsobj.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsobj.toString();
		}
	}
	
	/**
	 * 设置定时，数据为 4 字节头部加 5 个定时，每个定时 8 字节，
	 * 依次为 timmer1~timmer5，不定时的数据填 0
	 */
	public void setCurtainTimmer(byte[] data){
		sendCurtainElecCMD(netService.getSeq(seqH), true, (byte)4, data);
	}
	
	public void setCurtainTimmer(byte timmer, byte action,byte destLocation,long utc ){
		// Only this slot is filled; the header and the other four slots stay zero.
		setCurtainAlertTimmingMethod(netService.getSeq(seqH),timmer, action, destLocation, utc);
	}
	
	private void setCurtainAlertTimmingMethod(int seqH , byte timmer, byte action,byte destLocation,long utc){
		byte[] data = new byte[8*5+4];
		// 每个定时：定时号、动作、标志、开关度、4 字节 UTC 时间
		int offset = 4+8*(timmer-1);
		data[offset] = timmer;
		data[offset+1] = action;
		// The top bit is dropped, so (byte)0x85 becomes 5; the flag byte is 1 for location 0, else
		// 0xff.
		int location = destLocation&0x7f;
		if(location==0){
			data[offset+2] = 1;
		}else{
			data[offset+2] = (byte)0xff;
		}
		data[offset+3] = (byte)location;
		byte[] time = ConvertUtils.UTCTimeToByteArr(utc) ;
		System.arraycopy(time, 0, data, offset+4, 4);
		sendCurtainElecCMD(seqH, true, (byte)4, data);
	}
	
	public String setCurtainAlertTimmingSyn(byte timmer, byte action,byte destLocation,long utc ){
		int seq = netService.getSeq(seqH);
		LatchSeqUion seqUion = addLatchSeqUion(seq);
		if(seqUion!=null){
			setCurtainAlertTimmingMethod(seq, timmer, action, destLocation, utc);
			
			requireWait(seqUion);
				
			JSONObject jsobj=getResponse(seq);
			deleteLatchSeqUion(seqUion);
			return jsobj.toString();
		}else{
			JSONObject jsobj=new JSONObject();
			try {
				jsobj.put("result", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsobj.toString();
		}
	
	}
	
	private JSONArray getTimerJSONArray(byte[] timmerData){
		try {
			JSONArray jsArr =  new JSONArray();
			// A null array throws inside the try, so the method returns null.
			for (int i = 0; i < timmerData.length; i++) {
				jsArr.add(timmerData[i]);
			}
			return jsArr;
		} catch (Exception e) {
			GLog.v("Curtain", e.toString());
			return null;
		}
		
	}
	
	@Override
	public void callbackSuccess(CurtainStatus model) {
		// setCMD runs before the listener, so a stop reply already carries func 3.
		setCMD(model);
		if (callbackInterface != null)
			callbackInterface.onSuccess(model);
		JSONObject jsObj = model.getModelJSONObj();
		try {
			// timerOne to timerFive are replaced by arrays of the raw bytes of getTimer(0) to
			// getTimer(4) before the JSON is stored.
			jsObj.remove("timerOne");
			jsObj.put("timerOne", getTimerJSONArray(model.getTimer(0)));
			jsObj.remove("timerTwo");
			jsObj.put("timerTwo", getTimerJSONArray(model.getTimer(1)));
			jsObj.remove("timerThree");
			jsObj.put("timerThree", getTimerJSONArray(model.getTimer(2)));
			jsObj.remove("timerFour");
			jsObj.put("timerFour", getTimerJSONArray(model.getTimer(3)));
			jsObj.remove("timerFive");
			jsObj.put("timerFive", getTimerJSONArray(model.getTimer(4)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(model!=null)addResponse(model.getSeq(), jsObj, true);
	};
	
	@Override
	public void callbackFail(CurtainStatus model) {
		setCMD(model);
		if (callbackInterface != null)
			callbackInterface.onFail(model);
		if(model!=null)addResponse(model.getSeq(), model.getModelJSONObj(), false);
	};
	
	@Override
	public int executeCMD(int cmd,String value){
		if(cmd==3)return stop();
		return super.executeCMD(cmd, value);
	}
	
	@Override
	protected void setCMD(Status model) {
		super.setCMD(model);
		// With stopSeqH 5, seq 0x0507 shifted right by 8 gives 5, so the reply is marked func 3.
		if(model.getSeq()>>8==stopSeqH){
			model.setFunc(3);
		}
	}
}
