/*
 * Converts between command packets and a byte stream with a 16-byte header. unpackPacket
 * serializes a packet's header and payload into one array, and assemblePacket parses the header of
 * a received array back into a packet. The header holds the sync word at bytes 0 to 3, the command
 * code at 4 to 5, two reserved words at 6 to 11 and the payload length at 12 to 15. Byte order
 * follows DoorBellUtil.
 */
package com.p2p.rtdoobell;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.p2p.util.DoorBellUtil;

public class AnalysisCmdStreamPacket {

	private static final String TAG = AnalysisCmdStreamPacket.class
			.getSimpleName();

	public static byte[] unpackPacket(AVIOCmdPacket pcmd) {
		byte[] data = pcmd.getCmdData();
		int datalength = 0;
		// The total is header plus payload: 20 payload bytes give a 36-byte stream with 20 in the
		// length field, and a null payload gives 16 bytes with length 0.
		int totalCount = 16;
		if (data != null) {
			totalCount += data.length;
			datalength += data.length;
		}

		byte[] cmdStream = new byte[totalCount];

		int offset = 0;

		// Sync code 1 selects QA; any other value, including 0, selects PUSH.
		int syncCode = pcmd.getSyncCode() == 1 ? AVCmdConstant.SYNC_MODEL_QA
				: AVCmdConstant.SYNC_MODEL_PUSH;
		byte[] syncCategoeyBuffer = DoorBellUtil.int2byte(syncCode);
		System.arraycopy(syncCategoeyBuffer, 0, cmdStream, offset,
				syncCategoeyBuffer.length);
		offset += syncCategoeyBuffer.length;
		byte[] cmdCodeBuffer = DoorBellUtil.short2byte(pcmd.getCmdCode());
		System.arraycopy(cmdCodeBuffer, 0, cmdStream, offset,
				cmdCodeBuffer.length);
		offset += cmdCodeBuffer.length;
		byte[] cmdLengthBuffer = DoorBellUtil.int2byte(datalength);
		// Length goes at fixed offset 12, skipping bytes 6 to 11. These stay zero because new
		// arrays are zero-filled, and the parser reads them back as the reserved words.
		System.arraycopy(cmdLengthBuffer, 0, cmdStream, 12, cmdLengthBuffer.length);
		// payload follows the 16-byte header
		offset = 16;

		if (data != null) {
			System.arraycopy(data, 0, cmdStream, offset, data.length);
		}
		GLog.i(TAG, "unpackPacket data:"
				+ DoorBellUtil.byteArrayToHexString2(cmdStream));
		return cmdStream;
	}

	public static AVIOCmdPacket assemblePacket(byte[] buffer) {
		GLog.i(TAG, "assemblePacket data:"
				+ DoorBellUtil.byteArrayToHexString2(buffer));
		AVIOCmdPacket packet = null;
		// A buffer that is null or shorter than the 16-byte header gives null. Only header fields
		// are read; any payload past byte 16 is not copied into the packet.
		if (buffer != null && buffer.length >= 16) {
			packet = new AVIOCmdPacket();
			int offset = 0;

			byte[] syncCode = new byte[4];
			System.arraycopy(buffer, offset, syncCode, 0, syncCode.length);
			offset += syncCode.length;
			GLog.i(TAG, "unpackPacket  Util.byte2int(syncCode):"
					+ DoorBellUtil.byte2int(syncCode));
			// Only QA maps to 1; every other sync word, recognised or not, becomes 2.
			packet.setSyncCode(DoorBellUtil.byte2int(syncCode) == AVCmdConstant.SYNC_MODEL_QA ? 1
					: 2);
			byte[] cmdCode = new byte[2];
			System.arraycopy(buffer, offset, cmdCode, 0, cmdCode.length);
			offset += cmdCode.length;
			packet.setCmdCode(DoorBellUtil.byte2Short(cmdCode));
			GLog.i(TAG, "cmdCode:" + packet.getCmdCode());
			byte[] resevedW1 = new byte[2];
			System.arraycopy(buffer, offset, resevedW1, 0, resevedW1.length);
			offset += resevedW1.length;
			packet.setResevedW1(DoorBellUtil.byte2Short(resevedW1));
			GLog.i(TAG, "resevedW1:" + packet.getResevedW1());
			byte[] resevedW2 = new byte[4];
			System.arraycopy(buffer, offset, resevedW2, 0, resevedW2.length);
			offset += resevedW2.length;
			packet.setResevedW2(DoorBellUtil.byte2int(resevedW2));
			GLog.i(TAG, "getResevedW2:" + packet.getResevedW2());
			// The length is taken as received and is not checked against the buffer's actual size.
			byte[] cmdlength = new byte[4];
			System.arraycopy(buffer, offset, cmdlength, 0, cmdlength.length);
			packet.setCmdLength(DoorBellUtil.byte2int(cmdlength));
			offset += cmdlength.length;
			GLog.i(TAG, "getCmdLength:" + packet.getCmdLength());
			return packet;
		} else {
			return packet;
		}
	}

}
