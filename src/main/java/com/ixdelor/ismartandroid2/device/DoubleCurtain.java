/*
 * Drives two curtains addressed as one device, whose mac holds both addresses joined by "&".
 * deviceMac is switched to one of them before every send, so each send depends on the value just
 * set. Open-all, close-all and status queries take two steps: the first reply, matched by seq in
 * the callbacks (for queries, only a successful one), triggers the command to the other curtain.
 * The final reply is then relabelled so it is stored under the seq returned to the caller.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.CurtainStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;

public class DoubleCurtain extends Curtain{
	private static final String TAG = "DoubleCurtain";

	private int openAllSeqH;
	private int openTmpSeq;
	
	private int closeAllSeqH;
	private int closeTmpSeq;
	
	private String []mac2;
	
	private int queryTmp1SeqH;
	private int queryTmp1Seq;
	
	private int queryTmp2SeqH;
	private int queryTmp2Seq;
	
	/**
	 * Target position of the second curtain, kept from its query reply until the first curtain's
	 * reply is merged.
	 */
	private byte destLocation2=-1;
	
	public DoubleCurtain(int devicetype, int vernumber, String mac,String key) {
		super(devicetype, vernumber, mac, key);
		mac2 = mac.split("&");
		deviceMac=mac2[0];
	}

	public DoubleCurtain(String mac,String key){
		super(mac,key);
		mac2 = mac.split("&");
		deviceMac=mac2[0];
	}
	
	@Override
	public int queryStatus() {
		deviceMac = mac2[1];
		if(queryTmp2SeqH==0)queryTmp2SeqH = netService.getSeqH();
		queryTmp2Seq = netService.getSeq(queryTmp2SeqH);
		getStatusMethod(queryTmp2Seq);
		return queryTmp2Seq;
	}
	
	@Override
	public int turnOn(int location) {
		// 0 moves both curtains, 1 only the first address and 2 only the second; other values send
		// nothing and return 0.
		if(location==0){
			if(openAllSeqH==0)openAllSeqH = netService.getSeqH();
			openTmpSeq = netService.getSeq(openAllSeqH);
			deviceMac=mac2[0];
			setLocation(openTmpSeq, 0);
			return openTmpSeq;
		}else if(location==1){
			int seq = netService.getSeq(seqH);
			deviceMac=mac2[0];
			GLog.i(TAG, "打开布帘");
			setLocation(seq, 0);
			return seq;
		}else if(location==2){
			GLog.i(TAG, "打开纱帘");
			int seq = netService.getSeq(seqH);
			deviceMac=mac2[1];
			setLocation(seq, 0);
			return seq;
		}else{
			int seq = 0;
			return seq;
		}
	}
	
	@Override
	public int turnOff(int location) {
		if(location==0){
			if(closeAllSeqH==0)closeAllSeqH = netService.getSeqH();
			closeTmpSeq = netService.getSeq(closeAllSeqH);
			deviceMac=mac2[0];
			setLocation(closeTmpSeq, 100);
			return closeTmpSeq;
		}else if(location==1){
			deviceMac=mac2[0];
			int seq = netService.getSeq(offSeqH);
			setLocation(seq, 100);
			return seq;
		}else if(location==2){
			deviceMac=mac2[1];
			int seq = netService.getSeq(offSeqH);
			setLocation(seq, 100);
			return seq;
		}else{
			int seq = 0;
			return seq;
		}
	}
	
	@Override
	public void callbackSuccess(CurtainStatus model) {
		int seq = model.getSeq();
		// First half of open-all is done, on success or failure alike: send the same target to the
		// second curtain under a new seq from openAllSeqH.
		if(seq==openTmpSeq){
			deviceMac=mac2[1];
			setLocation(netService.getSeq(openAllSeqH), 0);
			return ;
		}
		
		if(seq==closeTmpSeq){
			deviceMac=mac2[1];
			setLocation(netService.getSeq(closeAllSeqH), 100);
			return ;
		}
		
		if(seq==queryTmp2Seq){
			destLocation2 = model.getDestLocation();
			deviceMac=mac2[0];
			if(queryTmp1SeqH==0)queryTmp1SeqH = netService.getSeqH();
			queryTmp1Seq = netService.getSeq(queryTmp1SeqH);
			getStatusMethod(queryTmp1Seq);
			return ;
		}
		
		// Final query reply: it takes the seq the caller got from queryStatus and carries both
		// positions.
		if(seq==queryTmp1Seq){
			model.setSeq(queryTmp2Seq);
			model.setDestLocation2(destLocation2);
		}
		
		model.setMac(mac2[0]+"&"+mac2[1]);
		super.callbackSuccess(model);
	}
	
	@Override
	public void callbackFail(CurtainStatus model) {
		int seq = model.getSeq();
		if(seq==openTmpSeq){
			deviceMac=mac2[1];
			setLocation(netService.getSeq(openAllSeqH), 0);
			return ;
		}
		
		if(seq==closeTmpSeq){
			deviceMac=mac2[1];
			setLocation(netService.getSeq(closeAllSeqH), 100);
			return ;
		}
		
		if(seq==queryTmp1Seq){
			model.setSeq(queryTmp2Seq);
		}
		model.setMac(mac2[0]+"&"+mac2[1]);
		super.callbackFail(model);
	}

	@Override
	protected void setCMD(Status model) {
		super.setCMD(model);
		int oPseqH = model.getSeq()>>8;
		// For open-all, the second curtain's reply has a new seq in openAllSeqH, e.g. 0x0302 after
		// openTmpSeq 0x0301; it is reset to 0x0301 with func 1.
		if(oPseqH==openAllSeqH){
			model.setFunc(1);
			model.setSeq(openTmpSeq);
		}else if(oPseqH==closeAllSeqH){
			model.setFunc(2);
			model.setSeq(closeTmpSeq);
		}
	}
}
