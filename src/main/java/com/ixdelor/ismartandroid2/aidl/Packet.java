/*
 * Wraps a native packet reached through a pointer, and every getter and setter forwards to the JNI
 * interface with that pointer. cMemOwn records whether this wrapper must free the native packet.
 * delete frees it at most once and zeroes the pointer, and finalize calls delete. The
 * field-filling constructor allocates a new native packet but marks it as not owned, then writes
 * header fields, destination, payload and control data in turn.
 */
package com.ixdelor.ismartandroid2.aidl;

import com.evsabex.ismartandroid2.jni.JNIPacketInterface;

public class Packet {
	private static final String TAG = null;
	private long cPtr;
	protected boolean cMemOwn;

	/**
	 * Allocates a fresh native packet; whether delete frees it depends on the cMemOwn passed here.
	 */
	public Packet(boolean cMemOwn) {
		this(JNIPacketInterface.newPacket(), cMemOwn);
	}

	/**
	 * Wraps an existing native pointer; pass cMemOwn true only if this wrapper is to free it.
	 */
	public Packet(long pointer, boolean cMemOwn) {
		this.cPtr = pointer;
		this.cMemOwn = cMemOwn;
	}

	/// <summary>
	/// Clean up the unsafe objects.
	/// </summary>
	public synchronized void delete() {
		// Clearing cMemOwn before the native call and zeroing cPtr afterwards turn a second
		// delete, or a finalize after an explicit delete, into a no-op.
		if (this.cPtr != 0) {
			if (this.cMemOwn) {
				this.cMemOwn = false;
				JNIPacketInterface.deletePacket(this.cPtr);
			}
			this.cPtr = 0L;
		}
	}

	public Packet(byte deviceType, byte ver, byte cmd, int seq, byte[] targetMac, byte[] payload, byte[] output) {
		// Passes false, so this wrapper does not free the packet it allocates unless cMemOwn is
		// changed afterwards.
		this(false);
		setDeviceType(deviceType);
		setDeviceVersion(ver);
		setFunc(cmd);
		setSeq(seq);
		setDstMac(targetMac);
		// A null payload or control array is skipped, leaving those native fields untouched, while
		// a null destination MAC is replaced.
		setData(payload);
		setControlFunc(output);
	}

	public long getcPtr() {
		return cPtr;
	}

	public void setcPtr(long cPtr) {
		this.cPtr = cPtr;
	}
	
	public void setIsLearningState(boolean isLearning) {		
		JNIPacketInterface.setIsLearningState(cPtr, isLearning);
	}

	public boolean getIsLearningState() {
		return JNIPacketInterface.isLearningState(cPtr);
	}
	
	/**
	 * 设置包是否需要重发
	 * @param isResend
	 */
	public void setIsResend(boolean isResend) {
		JNIPacketInterface.setIsResend(cPtr, isResend);
	}
	/**
	 * 判断包是否需要重发
	 * @return
	 */
	public boolean getIsResend() {
		return JNIPacketInterface.isResend(cPtr);
	}
	
	public int getDelay() {
		return JNIPacketInterface.getDelay(cPtr);
	}
	
	public void setDelay(int delay) {
		JNIPacketInterface.setDelay(cPtr, delay);
	}
	
	private void setIsClearSameTypePacket(boolean b) {
		JNIPacketInterface.setIsClearSameTypePacket(cPtr, b);
	}
	
	public boolean getIsClearSameTypePacket() {
		return JNIPacketInterface.isClearSameTypePacket(cPtr);
	}

	public byte[] getSrcIp() {
		return JNIPacketInterface.getSrcIp(cPtr);
	}

	public int getSport() {
		return JNIPacketInterface.getSport(cPtr);
	}
	public void setSport(int port) {
		JNIPacketInterface.setSport(cPtr, port);
	}
	public byte[] getDstMac() {
		return JNIPacketInterface.getDstMac(cPtr);
	}

	/**
	 * 目标MAC为空时使用全零地址
	 * @param targetMac
	 */
	public void setDstMac(byte[] targetMac) {
		// The substitute is eight zero bytes, so the native side always receives an address
		// buffer.
		if (targetMac == null)
			targetMac = new byte[8];

		JNIPacketInterface.setDstMac(cPtr, targetMac);
	}

	public byte[] getSrcMac() {
		return JNIPacketInterface.getSrcMac(cPtr);
	}

	public void setSrcMac(byte[] sourceMac) {
		// Unlike setDstMac, a null source MAC is ignored and the native value stays as it was; the
		// length is passed explicitly.
		if (sourceMac != null)
			JNIPacketInterface.setSrcMac(cPtr, sourceMac, sourceMac.length);
	}

	public byte[] getData() {
		return JNIPacketInterface.getData(cPtr);
	}

	public void setData(byte[] data) {
		if (data != null)
			JNIPacketInterface.setData(cPtr, data, data.length);
	}
	
	public byte getDeviceVersion() {
		return JNIPacketInterface.getDeviceVersion(cPtr);
	}

	public void setDeviceVersion(byte deviceVersion) {
		JNIPacketInterface.setDeviceVersion(cPtr, deviceVersion);
	}

	public byte getDeviceType() {
		return JNIPacketInterface.getDeviceType(cPtr);
	}

	public void setDeviceType(byte deviceType) {
		JNIPacketInterface.setDeviceType(cPtr,deviceType);
	}

	public byte getFunc() {
		return JNIPacketInterface.getFunc(cPtr);
	}

	public void setFunc(byte func) {
		JNIPacketInterface.setFunc(cPtr, func);
	}

	public int getSeq() {
		return JNIPacketInterface.getSeq(cPtr);
	}

	public void setSeq(int seq) {
		JNIPacketInterface.setSeq(cPtr, seq);
	}

	public byte getEncryptionflag() {
		return JNIPacketInterface.getEncryptionflag(cPtr);
	}

	public void setEncryptionflag(byte encryptionflag) {
		JNIPacketInterface.setEncryptionflag(cPtr, encryptionflag);
	}

	public byte[] getControlFunc() {
		return JNIPacketInterface.getControlFunc(cPtr);
	}

	public void setControlFunc(byte[] controlFunc) {
		if (controlFunc != null) {
			JNIPacketInterface.setControlFunc(cPtr, controlFunc, controlFunc.length);
		}
	}

	public String getDestIp() {
		return  JNIPacketInterface.getDestIp(cPtr);
	}

	public void setDestIp(String destIp) {
		JNIPacketInterface.setDestIp(cPtr, destIp);
	}

	public int getDestPort() {
		return  JNIPacketInterface.getDestPort(cPtr);
	}

	public void setDestPort(int destPort) {
		JNIPacketInterface.setDestPort(cPtr, destPort);
	}

	public boolean isRomete() {
		return  JNIPacketInterface.isRemote(cPtr);
	}

	public void setRemote(boolean isRemote) {
		JNIPacketInterface.setRemote(cPtr, isRemote);
	}
	
	public String getSrcIPString(){
		byte[] srcIp = JNIPacketInterface.getSrcIp(cPtr);
		StringBuffer ipSB = new StringBuffer();
		// Reads the first four bytes and masks each with 0xff so values above 127 print unsigned;
		// for example, a byte of -56 prints as 200.
		ipSB.append(srcIp[0] & 0xff).append('.').append(srcIp[1]&0xff).append('.').append(srcIp[2]&0xff).append('.').append(srcIp[3]&0xff);
		return ipSB.toString();
	}

	public void setSrc_ip(byte[] ip) {
		if (ip != null)
			JNIPacketInterface.setSrcIp(cPtr, ip, ip.length);
	}
	
	public void setSignal(byte signal) {
		JNIPacketInterface.setSignal(cPtr, signal);
	}
	
	public byte getSignal() {
		return JNIPacketInterface.getSignal(cPtr);
	}

	public int getResendTimes() {
		return JNIPacketInterface.getResendTime(cPtr);
	}
	
	/**
	 * Increment and reset happen natively; there is no setter for an arbitrary resend count.
	 */
	public void increaseResendTimes() {
		JNIPacketInterface.increaseResendTime(cPtr);
	}
	
	public void resetResendTimes() {
		JNIPacketInterface.resetResendTime(cPtr);
	}

	public long getLastSendTime() {
		return JNIPacketInterface.getLastSendTime(cPtr);
	}

	public void setLastSendTime(long lastSendTime) {
		JNIPacketInterface.setLastSendTime(cPtr, lastSendTime);
	}
	
	public int getFrameCnt() {
		return  JNIPacketInterface.getFrameCnt(cPtr);
	}
	
	public void setFrameCnt(int frameCnt) {
		JNIPacketInterface.setFrameCnt(cPtr, frameCnt);
	}
	
	public int getFrameNum() {
		return JNIPacketInterface.getFrameNo(cPtr);
	}
	
	public void setFrameNum(int frameNum) {
		JNIPacketInterface.setFrameNo(cPtr, frameNum);
	}
	
	public void setIgnoreMac(String ignoreMac) {
		JNIPacketInterface.setIgnoreMac(cPtr, ignoreMac);
	}

	public boolean isReciveMult() {
		return JNIPacketInterface.isReciveMult(cPtr);
	}

	public void setIsReciveMult(boolean reciveMult) {
		JNIPacketInterface.setIsReciveMult(cPtr, reciveMult);
	}
	
	/**
	 * Frees the native packet at garbage collection if delete has not already done so and this
	 * wrapper owns it.
	 */
	protected void finalize() {
		delete();
	}
}
