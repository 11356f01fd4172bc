/*
 * Declares static native methods with no Java bodies, so all their behavior lives in a native
 * library that must be loaded before any call, or the JVM throws UnsatisfiedLinkError. Apart from
 * newPacket and getLearnIRData, every method takes a long ptr as its first argument. newPacket
 * takes no arguments and returns a long, and callers pass such a value through the paired getters
 * and setters below.
 */
package com.evsabex.ismartandroid2.jni;

public class JNIPacketInterface {

	public static final native long newPacket();

	/**
	 * Nothing on the Java side records that a ptr has been passed here, so callers must stop using
	 * that value themselves afterwards.
	 */
	public static final native void deletePacket(final long ptr);

	public static final native int getResendTime(final long ptr);

	public static final native void increaseResendTime(final long ptr);

	public static final native void resetResendTime(final long ptr);

	public static final native long getLastSendTime(final long ptr);

	public static final native void setLastSendTime(final long ptr, long value);

	public static final native boolean isResend(final long ptr);

	public static final native void setIsResend(final long ptr, boolean value);

	public static final native boolean isLearningState(final long ptr);

	public static final native void setIsLearningState(final long ptr, boolean value);

	public static final native boolean isClearSameTypePacket(final long ptr);

	public static final native void setIsClearSameTypePacket(final long ptr, boolean value);

	public static final native boolean isReciveMult(final long ptr);

	public static final native void setIsReciveMult(final long ptr, boolean value);

	public static final native boolean isRemote(final long ptr);

	public static final native void setRemote(final long ptr, boolean value);

	public static final native byte getFunc(final long ptr);

	public static final native void setFunc(final long ptr, byte value);

	public static final native byte getDeviceType(final long ptr);

	public static final native void setDeviceType(final long ptr, final byte value);

	public static final native byte getEncryptionflag(final long ptr);

	public static final native void setEncryptionflag(final long ptr, final byte value);

	public static final native byte[] getControlFunc(final long ptr);

	/**
	 * The array and its length are passed separately and the signature does not tie length to
	 * data.length, so callers must keep length within the array's size; setData, setSrcMac and
	 * setSrcIp follow the same pattern.
	 */
	public static final native void setControlFunc(final long ptr, byte[] data, final int length);

	public static final native byte[] getData(final long ptr);

	public static final native void setData(final long ptr, byte[] data, final int length);

	public static final native int getFrameCnt(final long ptr);

	public static final native void setFrameCnt(final long ptr, final int value);

	public static final native int getFrameNo(final long ptr);

	public static final native void setFrameNo(final long ptr, final int value);

	public static final native int getDelay(final long ptr);

	public static final native void setDelay(final long ptr, final int value);

	public static final native byte getDeviceVersion(final long ptr);

	public static final native void setDeviceVersion(final long ptr, final byte value);

	public static final native int getSeq(final long ptr);

	public static final native void setSeq(final long ptr, final int value);

	/**
	 * Takes an int while getSignal returns a byte, so a value outside -128 to 127 cannot read back
	 * unchanged; for example, setting 300 cannot come back as 300.
	 */
	public static final native void setSignal(final long ptr, final int value);

	public static final native byte getSignal(final long ptr);

	public static final native byte[] getDstMac(final long ptr);

	/**
	 * Unlike setSrcMac and setSrcIp, this takes no length, so the array is passed alone.
	 */
	public static final native void setDstMac(final long ptr, final byte[] dstmac);

	public static final native byte[] getSrcMac(final long ptr);

	public static final native void setSrcMac(final long ptr, final byte[] data, final int length);

	public static final native byte[] getSrcIp(final long ptr);

	public static final native void setSrcIp(final long ptr, final byte[] data, final int length);

	public static final native int getSport(final long ptr);

	public static final native void setSport(final long ptr, final int value);

	/**
	 * Returns a String, while getSrcIp returns a byte array, so comparing the two needs a
	 * conversion first.
	 */
	public static final native String getDestIp(final long ptr);

	public static final native int getDestPort(final long ptr);

	public static final native void setDestPort(final long ptr, final int value);

	public static final native void setDestIp(final long ptr, final String value);

	public static final native void setIgnoreMac(final long ptr, final String value);

	/**
	 * Like newPacket, this takes no ptr; it works only on the caller's array and length and
	 * returns a byte array.
	 */
	public static final native byte[] getLearnIRData(byte[] data, final int length);
}
