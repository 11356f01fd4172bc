/*
 * Converts between Packet objects and the binary frames exchanged with devices. buildFrame lays
 * out a header of 46 bytes for a local packet or 42 for a remote one, followed by the data.
 * buildPacket reads the same layout back, checking start bytes, header size and declared lengths,
 * and returns null on any mismatch. Multi-byte fields are big-endian, written with
 * ProtocolUtil.short2byte and read with parseUint16.
 */
package com.evsabex.ismartandroid2.robot.server;

import com.ixdelor.ismartandroid2.utils.GLog;

public class LocalProtocol {
	private static final String TAG = "LocalProtocol";
	
	static short m_headH = (short)0xAA;
	static short m_headL = (short)0x55;
	static int m_headLen = 46;
	
	static short m_remoteL = (short)0x88;
	static int m_remoteLen = 42;
	
	private static final int LocalHeadLen = 46;
	private static final int InetHeadLen = 42;

	public LocalProtocol(){
	}
	
	/**
	 * build packet to binary localFrame
	 */
	//分离帧数据，将packet结构转变为二进制数据
	public byte[] buildFrame(Packet pkt) {		
		// Local layout by offset: 0-1 start bytes, 2-3 total length, 4-11 source MAC, 12-19
		// destination MAC, 20-23 IP, 24-25 port, 26-31 zero, 32-33 sequence, 34 flag, 35-36 frame
		// count and number, 37-38 signal and state, 39-41 type, version, function, 42-43 data
		// length, 44-45 reserved, data from 46. A remote frame drops the six zero bytes and adds
		// two control bytes at 33-34, so its data starts at 42.
		int offset = 0;
		int len = LocalHeadLen + pkt.getDataLen();
		if(pkt.isRemote){
			len = InetHeadLen + pkt.getDataLen();
		}
		byte[] frameData = new byte[len];
		
		int headLen = m_headLen;
		frameData[offset++] = (byte)m_headH;
		if(pkt.isRemote){
			frameData[offset++] = (byte)m_remoteL;
			headLen = m_remoteLen;
		}else{
			frameData[offset++] = (byte)m_headL;
		}
		// The total length counts header plus data, e.g. a local frame carrying 10 bytes gives 56,
		// written as 0x00 0x38.
		byte[] field_16 = ProtocolUtil.short2byte((short)(pkt.getDataLen()  + headLen));
        System.arraycopy(field_16, 0, frameData, offset, field_16.length);//总长度
		offset += field_16.length;

        System.arraycopy(pkt.getSrcMac(), 0, frameData, offset, 8);//源MAC
		offset += 8;
		
        System.arraycopy(pkt.getDstMac(), 0, frameData, offset, 8);//目的MAC
		offset += 8;
		
		// The dotted destination IP string is parsed into its four address octets; an unset or
		// non-numeric address (a host name) is sent as zeros.
		byte[] tmpFrame = ipToBytes(pkt.getDestIp());		
        System.arraycopy(tmpFrame, 0, frameData, offset, 4);//目的IP
		offset += 4;
		byte[] field_16_sport = ProtocolUtil.short2byte((short)pkt.getSport());      //源端口
        System.arraycopy(field_16_sport, 0, frameData, offset, field_16_sport.length);
		offset += field_16_sport.length;
		if(!pkt.isRemote){
			// the local header has 6 more bytes before the sequence number
			offset += 6;
		}
		byte[] field_16_seq = ProtocolUtil.short2byte((short)pkt.getSeq());    //序列号
        System.arraycopy(field_16_seq, 0, frameData, offset, field_16_seq.length);
		offset += field_16_seq.length;
		
		frameData[offset++] = 0;//标志
		
		frameData[offset++] = (byte)pkt.getFrameCnt();
		frameData[offset++] = (byte)pkt.getFrameNum();
		
		frameData[offset++] = 0;//信号强度
		
		frameData[offset++] = 0;//信号状态
		// The control code fix-up below writes into the caller's Packet, not only into the frame.
		if(pkt.isRemote){
	        //If control_func code has no value then set control_func = 1;

			if(pkt.control_func[0] == 0 && pkt.control_func[1] == 0)
			{
				pkt.control_func[0] = 1;
				pkt.control_func[1] = 1;
			}
			System.arraycopy(pkt.control_func, 0, frameData, offset, 2);//远程控制效能码
			offset += 2;
		}
		
		frameData[offset++] = pkt.getDeviceType();		
		frameData[offset++] = pkt.getDeviceVersion();	
		frameData[offset++] = pkt.getFunc();
		
        System.arraycopy(ProtocolUtil.short2byte(pkt.dataLen), 0, frameData, offset, 2);//Packet 数据段的长度
		offset += 2;
		offset += 2;	// reserve
		// Copies dataLen bytes from getData, so the data array must be at least that long; bytes
		// never written, such as the reserved pair, stay zero from the new array.
		if(pkt.getDataLen() > 0){
	        System.arraycopy(pkt.getData(), 0, frameData, offset, pkt.dataLen);//数据文数据
		}
		return frameData;
	}
	
	/**
	 * build localFrame to packet
	 */
	//分离帧数据，将二进制数据转变为packet结构
	public Packet buildPacket(byte[] localFrame) {
		int offset = 0;
		Packet pkt = new Packet(true);

		if (localFrame == null || localFrame.length < 2) {
			GLog.e(TAG, "packet len error");
			return null;
		}

		// head
		if (!(localFrame[offset] == (byte)m_headH && (localFrame[offset+1] == (byte)m_headL ||
				localFrame[offset+1] == (byte)m_remoteL))) {
			GLog.e(TAG, "packet head error");
			return null;
		}
		int remote = 0;
		int headLen = 0;
		if(localFrame[offset+1] == (byte)m_remoteL){
			headLen = m_remoteLen;
			remote = 1;
		}else{
			headLen = m_headLen;
		}
		if (localFrame.length < headLen) {
			GLog.e(TAG, "packet len error");
			return null;
		}
		
		offset += 2;
		

		// short 总长度
		int packetLen = parseUint16(localFrame, offset);
		offset += 2;
		
		// srcMac
        System.arraycopy(localFrame, offset, pkt.src_mac, 0, pkt.src_mac.length);
		offset += pkt.src_mac.length;
		
		// dstMac
        System.arraycopy(localFrame, offset, pkt.dst_mac, 0, pkt.dst_mac.length);
		offset += pkt.dst_mac.length;
		
		// srcIp
        System.arraycopy(localFrame, offset, pkt.src_ip, 0, pkt.src_ip.length);
		// The four bytes just copied are the ones buildFrame fills from the destination IP; here
		// they land in src_ip.
		offset += pkt.src_ip.length;

		// short源端口
		pkt.setSport(parseUint16(localFrame, offset));
		offset += 2;
		
		if(remote == 0){
			offset += 6;
		}
		
		// short 序列号
		pkt.setSeq(parseUint16(localFrame, offset));
		offset += 2;
		
		//标志
		offset += 1;
		
		// 帧数量
		pkt.setFrameCnt(localFrame[offset++]);
		// 帧序号
		pkt.setFrameNum(localFrame[offset++]);
		
		// 信号强度
		pkt.setSignal(localFrame[offset]);
		offset += 1;
		

		//信号状态
		offset += 1;
		if(remote == 1){
			//remote control function
			System.arraycopy(localFrame, offset, pkt.control_func, 0, 2);								//远程控制效能码
			offset += 2;
		}

		// byte 设备类型
		pkt.device_type = localFrame[offset++];
		
		// byte 设备版本
		pkt.device_version = localFrame[offset++];
		
		// byte 功能码  
		pkt.func = localFrame[offset++];
		
		// short 数据长度
		pkt.dataLen = (short)parseUint16(localFrame, offset);
		offset += 2;
		offset += 2;		// reserve
		// The declared total must equal header plus data length, a data length of 0x8000 or more
		// turns negative through the short cast and is refused, and the bytes after the header
		// must cover the data; extra trailing bytes are ignored. E.g. a local frame with data
		// length 10 needs a total of 56.
		if(packetLen != headLen + pkt.dataLen || pkt.dataLen < 0
				|| localFrame.length - offset < pkt.dataLen){
			GLog.e(TAG, "packet len error");
			return null;
		}
		
		// data
		if(pkt.getDataLen() > 0){
			pkt.data = new byte[pkt.dataLen];
	        System.arraycopy(localFrame, offset, pkt.data, 0, pkt.dataLen);						
		}
		return pkt;
	}
	
	// parse dotted IP text to 4 octets
	private static byte[] ipToBytes(String ip) {
		byte[] out = new byte[4];
		// The pattern accepts one or more dot-separated groups of one to three digits, so "10.1"
		// gives 10,1,0,0 and groups past the fourth are dropped.
		if (ip == null || !ip.trim().matches("\\d{1,3}(\\.\\d{1,3})*")) {
			return out;
		}
		String[] parts = ip.trim().split("\\.");
		for (int i = 0; i < 4 && i < parts.length; i++) {
			out[i] = (byte) Integer.parseInt(parts[i].trim());
		}
		return out;
	}

	// parse java byte to int		将字节转换为int类型
	private int parseUint16(byte[] data, int offset) {
		int ret;
		// Masking both bytes gives an unsigned 0 to 65535, e.g. 0x01,0x2C yields 300.
		ret = (data[offset] << 8) & 0xFF00;
		ret |= data[offset+1] & 0xFF;
		return ret;
	}	
}
