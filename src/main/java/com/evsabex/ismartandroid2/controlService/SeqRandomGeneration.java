/*
 * Produces 16-bit sequence numbers with the function id in the high byte and a wrapping counter in
 * the low byte; for example, id 5 and counter 3 give 0x0503. getSeqH keeps a separate byte counter
 * that starts at 1 and skips 0.
 */
package com.evsabex.ismartandroid2.controlService;

public class SeqRandomGeneration {

	protected static final int SEQ_GATEWAY_CHECK = 1;
	private byte seqH = 1;
	private byte seqL = 0;

	SeqRandomGeneration() {

	}

	/**
	 * @return 高位序列号，跳过0
	 */
	public byte getSeqH() {
		if (seqH == 0) {
			seqH = 1;
		}
		return seqH++;
	}

	/**
	 * @return 获取seq序列号
	 */
	public int getSeq(byte functionID) {
		int head = functionID;
		int seq = ((head << 8) | (seqL & 0xFF)) & 0xFFFF;
		seqL++;
		return seq;
	}

	public void onDestroy() {
		seqH = 1;
		seqL = 0;
	}

	public static int getSeqHeadToDecimal(int seq) {
		return seq >> 8;
	}

}
