/*
 * Drives a window-covering device by sending numbered protocol commands through sendCMD, each
 * tagged with a sequence number taken from a sequence group. The synchronous variants register a
 * latch for that sequence number, send the command and block in requireWait. They then read the
 * reply that callbackSuccess or callbackFail stored with addResponse, and return it as JSON text.
 * If no latch can be registered, they return {"result":false}. Stop commands draw from their own
 * group, stopSeqH, so that setCMD can recognise stop replies by seq>>8 and label them function
 * 0x03.
 */
package com.ixdelor.ismartandroid2.device;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.WindowSlidingStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class WindowSliding extends SmartDevice<WindowSlidingStatus>{
	/**
	 * Sequence group for stop commands; zero means not yet allocated, and stop() fills it on first
	 * use.
	 */
	private int stopSeqH;
	
    public WindowSliding(int groupID, int index, String mac,String devinfo) {
		super(groupID,index,mac,devinfo);
	}

    /**
     * 设置百叶窗开闭程度
     * @param location 取值0-100
     * @return
     */
	public String setLocationSyn(int location) {
		// The latch, the command and getResponse all key on this one seq, which ties the reply to
		// this request.
		int seq = netService.getSeq(seqH);
		LatchSeqUion latchSeqUion = addLatchSeqUion(seq);
		if(latchSeqUion != null){
			// The position is sent inverted: a location of 30 goes out as the byte 70.
			sendCurtainElecCMD(seq, true, (byte)0x02, new byte[]{(byte)(100 - location) });
			requireWait(latchSeqUion);
			JSONObject responseJSONObject = getResponse(seq);
			// The latch is removed only after the response has been read.
			deleteLatchSeqUion(latchSeqUion);
			return responseJSONObject.toString();
		}
		JSONObject responseJSONObject = new JSONObject();
		try {
			responseJSONObject.put("result", false);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return responseJSONObject.toString();
	}
	
	public void setLocation(int location) {
		// Inverts here, because the protected setLocation sends its value unchanged.
		setLocation(netService.getSeq(seqH), 100 - location);
	}

	
	
	public boolean synTime() {
		// Current time in whole seconds, converted to bytes and sent under command 0xFB.
		byte[] bytes=ConvertUtils.UTCTimeToByteArr(System.currentTimeMillis()/1000);
		return sendCurtainElecCMD(netService.getSeq(seqH), true, (byte)0xFB, bytes);
	}
	
	/**
     * 同步时间
     * @param data
     * @return
     */
	public String sendCurtainTimeSynBySyn(byte [] data) {
		int seq = netService.getSeq(seqH);
		LatchSeqUion latchSeqUion = addLatchSeqUion(seq);
		if(latchSeqUion != null){
			sendCurtainElecCMD(seq, true, (byte)0xFB, data);
			requireWait(latchSeqUion);
			JSONObject responseJSONObject = getResponse(seq);
			deleteLatchSeqUion(latchSeqUion);
			return responseJSONObject.toString();
		}
		JSONObject responseJSONObject = new JSONObject();
		try {
			responseJSONObject.put("result", false);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return responseJSONObject.toString();
	}
	
	
	/**
	 * setCurtainTimmer
	 * 
	 * @param alertId : from 1 to 5
	 * @param status 
	 * @param enable
	 * @param time
	 */
	public void setCurtainTimmer(byte alertId, byte status,byte enable,long time) {
		setCurtainAlertTimmingMethod(netService.getSeq(seqH), alertId, status, enable,time);
	}
	/**
	 * Sends a caller-built timer table under command 0x04 without changes.
	 */
	public void setCurtainTimmer(byte []lightTimerList) {
		sendCurtainElecCMD(netService.getSeq(seqH), true,(byte)0x04,lightTimerList);
	}

	/**
	 * Fills one 8-byte slot of a 44-byte table at offset 4+(alertId-1)*8 and leaves every other
	 * byte zero: alertId 1 starts at byte 4 and alertId 5 at byte 36. The slot holds id, status, a
	 * flag (0x01 when the low 7 bits of enable are zero, otherwise 0xFF), those low 7 bits, then 4
	 * time bytes.
	 */
	private void setCurtainAlertTimmingMethod(int seq, byte alertId, byte status,byte enable,long time) {
		byte [] t=new byte[44];
		int i=4+(alertId-1)*8;
		t[i++]=alertId;
		t[i++]=(byte)status;
		if((enable&0x7f)==0x00)
			t[i++]=0x01;
		else{
			t[i++]=-1;
		}
		t[i++]=(byte)(enable&0x7f);
		System.arraycopy(ConvertUtils.UTCTimeToByteArr(time), 0, t, i, 4);
		sendCurtainElecCMD(seq, true, (byte)0x04,t);		
	}
	/**
	 * 同步设置定时器
	 * @param alertId
	 * @param status
	 * @param enable
	 * @param time
	 * @return
	 */
	public String setCurtainAlertTimmingSyn(byte alertId, byte status,byte enable,long time) {
		int seq = netService.getSeq(seqH);
		LatchSeqUion latchSeqUion = addLatchSeqUion(seq);
		if(latchSeqUion != null){
			setCurtainAlertTimmingMethod(seq, alertId, status, enable,time);
			requireWait(latchSeqUion);
			JSONObject responseJSONObject = getResponse(seq);
			deleteLatchSeqUion(latchSeqUion);
			return responseJSONObject.toString();
		}
		JSONObject responseJSONObject = new JSONObject();
		try {
			responseJSONObject.put("result", false);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return responseJSONObject.toString();
	}

	@Override
	public int turnOn(int value) {
		// turnOn sends location 0 and turnOff sends 100, both without inversion; turnOff draws its
		// seq from offSeqH.
		int seq = netService.getSeq(seqH);
		setLocation(seq,0);
		return seq;
	}

	@Override
	public int turnOff(int value) {
		int seq = netService.getSeq(offSeqH);
		setLocation(seq,100);
		return seq;
	}
	
	public int stop(){
		if(stopSeqH == 0 ){
			stopSeqH =netService.getSeqH();
		}
		int seq =netService.getSeq(stopSeqH); //停止
		sendCMD(false, (byte) 0x03, seq, null, null);
		return seq;
	}
	
	/* 设置百叶窗倾斜程度
	 */
	public void setGrade(int grade) {
		int seq =netService.getSeq(offSeqH); 
		sendCMD(false, (byte) 0x07, seq, null, new byte[]{(byte) grade});
	}

	@Override
	public void callbackSuccess(WindowSlidingStatus modelStatus) {
		// setCMD runs first, so a stop reply is already relabelled before listeners see it.
		setCMD(modelStatus);
		if(callbackInterface != null){
			callbackInterface.onSuccess(modelStatus);
		}
		JSONObject responseJSONObject = modelStatus.getModelJSONObj();
		try {
			// Each raw timer field is replaced by a JSON array of that timer's bytes, with timers
			// 0 to 4 mapped to timerOne to timerFive.
			responseJSONObject.remove("timerOne");
			responseJSONObject.put("timerOne", getTimerJSONArray(modelStatus.getTimer(0)));
			responseJSONObject.remove("timerTwo");
			responseJSONObject.put("timerTwo", getTimerJSONArray(modelStatus.getTimer(1)));
			responseJSONObject.remove("timerThree");
			responseJSONObject.put("timerThree", getTimerJSONArray(modelStatus.getTimer(2)));
			responseJSONObject.remove("timerFour");
			responseJSONObject.put("timerFour", getTimerJSONArray(modelStatus.getTimer(3)));
			responseJSONObject.remove("timerFive");
			responseJSONObject.put("timerFive", getTimerJSONArray(modelStatus.getTimer(4)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(modelStatus != null){
			// Stored under the reply's seq, where getResponse in the synchronous methods looks it
			// up.
			addResponse(modelStatus.getSeq(), responseJSONObject, true);
		}
	}

	@Override
	public void callbackFail(WindowSlidingStatus modelStatus) {
		setCMD(modelStatus);
		if(callbackInterface != null){
			callbackInterface.onFail(modelStatus);
		}
		if(modelStatus != null){
			addResponse(modelStatus.getSeq(), modelStatus.getModelJSONObj(), false);
		}
	}

	@Override
	public int executeCMD(int cmd, String jsonString){
		int seq = 0;
		switch (cmd) {
		// Stop is handled here because it uses its own sequence group; every other code goes to
		// the base class.
		case 0x03://停止
			seq = stop();
			break;
		default:
			seq = super.executeCMD(cmd,jsonString);
			break;
		}
		return seq;
	}
	
	@Override
    protected void setCMD(Status status) {
    	super.setCMD(status);
    	// The high part of the seq identifies the group that issued the request.
    	int sH =status.getSeq()>>8;
    	if(sH==stopSeqH){
    		status.setFunc(0x03);
    	}
    }
	
	/**
	 * Adds each byte as a signed value; any exception, such as a null array, is logged and yields
	 * null.
	 */
	private JSONArray getTimerJSONArray(byte [] b){
		try{
			JSONArray ja=new JSONArray();
			for(int i=0;i<b.length;i++){
				ja.add(b[i]);
			}
			return ja;
		}catch(Exception e){
			GLog.v("Curtain", e.toString());
			return null;
		}
		
	}
	
	/**
	 * 设置百叶窗开闭程度
	 * @param seq
	 * @param location 取值0-100
	 */
	protected void setLocation(int seq,int location) {
		sendCurtainElecCMD(seq, true, (byte)0x02, new byte[]{(byte)location });
	}
	
	/**
	 * Always returns true, whatever sendCMD does, so synTime always reports true.
	 */
	private boolean sendCurtainElecCMD(int seq, boolean close, byte cmdType,byte [] data){
		GLog.d("Curtain", "cmd "+ cmdType);
		sendCMD(false, cmdType, seq, data, null);
		return true;
	}

}
