/*
 * Holds one protocol packet: MAC addresses, device type, version and function code, sequence and
 * fragment numbers, payload and its length, plus addressing and resend bookkeeping. LocalProtocol
 * fills and reads the public fields directly, and PacketAssemble copies headers with the copy
 * constructor before attaching its own data. Array setters copy into the packet's fixed-size
 * arrays, while getters hand out the internal arrays themselves, so changes made through a
 * getter's result alter the packet.
 */
package com.evsabex.ismartandroid2.robot.server;

/**
 * 包分解出来，适用数据存储
 *
 */
//packet的结构
public class  Packet {
	private static final String TAG = null;
	/**
	 * Both MACs are fixed 8-byte arrays; the setters copy into them rather than replacing them.
	 */
	public byte[] dst_mac  = { 0, 0, 0, 0, 0, 0, 0 ,0};	// 父接点mac地址

	public byte[] src_mac  = { 0, 0, 0, 0, 0, 0, 0 ,0};	// 子节点mac地址

	public byte device_type;							// 主设备类型

	public byte device_version;							// 副设备类型

	public byte func;									// 功能码(针对不同的设备)

	public int frameCnt;								// 分割包的总数

	public int frameNum;								// 分割包的序号

	public int seq;										// 序列号
	
	/**
	 * dataLen is kept apart from data and setData does not update it, so every path that sets data
	 * must also set dataLen; buildFrame relies on it.
	 */
	public short  dataLen;								// 数据长度

	public byte[] data;									// 数据

	protected boolean cMemOwn;
	
	public String destIp;								// 目的ip
	public int  destPort;								// 目的port
	public boolean isRemote;

	public int resendTimes;
	public long lastSendTime;
	public int delay;

	public byte[] control_func = { 0, 0, 0};			// 远程控制功能

	public byte[] src_ip = {0,0,0,0};			//源IP地址
	public int sport;							//源port

	public boolean isResend;
	public byte signal;									//signal

	public boolean isClearSameTypePacket;

	public boolean isLearningState;

	/**
	 * Starts a packet as a single fragment, 1 of 1, with resending on and a zero control code,
	 * which buildFrame turns into 1,1 for remote frames.
	 */
	public Packet(boolean isMapFunc) {
		isResend = true;
		frameNum = 1;
		frameCnt = 1;

		//remote control mode
		control_func[0] = 0;
		control_func[1] = 0;
	}

	/**
	 * A null data array leaves data null and dataLen 0; a null destination MAC becomes all zeros.
	 */
	public Packet(byte deviceType, byte deviceVersion, byte func, int seq, byte[] dst,
			byte[] data, byte[] control_func) {
		this(false);
		setDeviceType(deviceType);
		setDeviceVersion(deviceVersion);
		setFunc(func);
		setSeq(seq);
		setDstMac(dst);
		if(data != null)
			setDataLen((short)data.length);
		setData(data);
		setControlFunc(control_func);
	}
	

	/**
	 * Copies every header and bookkeeping field but not data or dataLen, and restarts the resend
	 * count at 0; splitPacket and combinePkt build on this and attach their own data.
	 */
	public Packet(Packet pkt) {
		setDstMac(pkt.getDstMac());
		setSrcMac(pkt.getSrcMac());
		setControlFunc(pkt.getControlFunc());
		setDeviceType(pkt.getDeviceType());
		setDeviceVersion(pkt.getDeviceVersion());
		// 功能码
		setFunc(pkt.func);
		
		setSignal(pkt.getSignal());
		
		setSeq(pkt.getSeq());
		
		setIsResend(pkt.isResend);
		
		setIsClearSameTypePacket(pkt.isClearSameTypePacket);
		
		setRemote(pkt.isRemote);
		
		setIsLearningState(pkt.isLearningState);
		setFrameCnt(pkt.frameCnt);
		
		setFrameNum(pkt.frameNum);
		
		setSrc_ip(pkt.getSrcIp());
		
		setSport(pkt.getSport());
		
		setDestIp(pkt.getDestIp());
		
		setDestPort(pkt.getDestPort());
		
		setLastSendTime(pkt.lastSendTime);

		setDelay(pkt.delay);
		resetResendTimes();
	}
	
	/**
	 * Builds from the aidl Packet type, copying the same fields as the copy constructor plus a
	 * copy of the data, with dataLen set from that data's length.
	 */
	public Packet(com.ixdelor.ismartandroid2.aidl.Packet pkt) {
		setDstMac(pkt.getDstMac());
		setSrcMac(pkt.getSrcMac());
		setControlFunc(pkt.getControlFunc());
		setDeviceType(pkt.getDeviceType());
		setDeviceVersion(pkt.getDeviceVersion());
		// 功能码
		setFunc(pkt.getFunc());
		
		setSignal(pkt.getSignal());
		
		setSeq(pkt.getSeq());
		
		setIsResend(pkt.getIsResend());
		
		setIsClearSameTypePacket(pkt.getIsClearSameTypePacket());
		
		setRemote(pkt.isRomete());
		
		setIsLearningState(pkt.getIsLearningState());
		setFrameCnt(pkt.getFrameCnt());
		
		setFrameNum(pkt.getFrameNum());
		
		setSrc_ip(pkt.getSrcIp());
		
		setSport(pkt.getSport());
		
		setDestIp(pkt.getDestIp());
		
		setDestPort(pkt.getDestPort());
		
		setLastSendTime(pkt.getLastSendTime());

		setDelay(pkt.getDelay());
		setData(pkt.getData());
		
		if(pkt.getData()!=null)
			setDataLen((short)pkt.getData().length);
		resetResendTimes();
	}
	
	public void setIsLearningState(boolean state){
		isLearningState = state;
	}
	
	public boolean getIsLearningState(){
		
		return isLearningState;
	}

	public void setIsResend(boolean isResend){
		this.isResend = isResend;
	}
	
	public boolean getIsResend(){
		return isResend;
	}
	
	public int getDelay() {
		return delay;
	}

	
	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setIsClearSameTypePacket(boolean isClearSameType){
		isClearSameTypePacket = isClearSameType;
	}
	
	public boolean getIsClearSameTypePacket(){
		return isClearSameTypePacket;
	}
	

	public byte[] getSrcIp(){
		return 	src_ip;
	}

	public int getSport() {
		return sport;
	}
	
	public void setSport(int sport) {
		this.sport = sport;
	}
	
	public byte[] getDstMac() {
		return dst_mac;
	}

	/**
	 * A null argument clears the MAC to zeros, unlike setSrcMac, which keeps the old value; a
	 * source shorter than 8 bytes makes arraycopy throw.
	 */
	public void setDstMac(byte[] dst) {
		if(dst == null) 
			dst = new byte[8];
         System.arraycopy(dst, 0, this.dst_mac, 0, dst_mac.length);
	}

	public byte[] getSrcMac() {
		return src_mac;
	}

	public void setSrcMac(byte[] src) {
		if(src == null) return;
         System.arraycopy(src, 0, this.src_mac, 0, src_mac.length);
	}
	
	public byte[] getData() {
		return data;
	}

	/**
	 * A null argument keeps the current data; otherwise the bytes are copied, so later changes to
	 * the caller's array do not reach the packet.
	 */
	public void setData(byte[] data) {
		if(data == null) return;
		this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
	}
	
	public short getDataLen() {
		return dataLen;
	}

	public void setDataLen(short dataLen) {
		this.dataLen = dataLen;
	}
	
	
	public byte getDeviceVersion() {
		return device_version;
	}

	public void setDeviceVersion(byte device_version) {
		this.device_version = device_version;
	}

	public byte getDeviceType() {
		return device_type;
	}

	public void setDeviceType(byte device_type) {
		this.device_type = device_type;
	}

	public byte getFunc() {
		return func;
	}

	public void setFunc(byte func) {
		this.func = func;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
	
	public byte[] getControlFunc() {
		return control_func;
	}
	
	/**
	 * Copies as many bytes as the argument holds, so an array longer than 3 makes arraycopy throw
	 * and a shorter one overwrites only the leading bytes.
	 */
	public void setControlFunc(byte[] controlFunc){	
		if(controlFunc == null) return;
		if(controlFunc.length > 3);
		System.arraycopy(controlFunc, 0, this.control_func, 0, controlFunc.length);
		}
	
	
	public String getDestIp() {
		return destIp;
	}

	public void setDestIp(String destIp) {
		this.destIp = destIp;
	}

	public int getDestPort() {
		return destPort;
	}

	public void setDestPort(int destPort) {
		this.destPort = destPort;
	}

	public boolean isRomete() {
		return isRemote;
	}
	
	public void setRemote(boolean isRemote){
		this.isRemote = isRemote;
	}

	public String getSrcIPString()
	{
		StringBuffer srcIpStr = new StringBuffer();
		srcIpStr.append((this.src_ip[0]&0xFF) + ".");
		srcIpStr.append((this.src_ip[1]&0xFF) + ".");
		srcIpStr.append((this.src_ip[2]&0xFF) + ".");
		srcIpStr.append((this.src_ip[3]&0xFF) + "");
		return srcIpStr.toString();
	}


	public void setSrc_ip(byte[] src_ip) {
		if(src_ip == null) 
			return ;
		System.arraycopy(src_ip, 0, this.src_ip, 0, 4);
	}	

	
	public void setSignal(byte sig){
		signal = sig;
	}
	
	public byte getSignal(){
		return signal;
	}

	public int getResendTimes() {
		return resendTimes;
	}

	public void increaseResendTimes() {
		resendTimes += 1;
	}

	public void resetResendTimes()
	{
		resendTimes = 0;
	}

	public long getLastSendTime() {
		return lastSendTime;
	}
	
	public void setLastSendTime(long lastSendTime) {
		this.lastSendTime = lastSendTime;
	}
	public int getFrameCnt() {
		return frameCnt;
	}

	public void setFrameCnt(int frameCnt) {
		this.frameCnt = frameCnt;
	}

	public int getFrameNum() {
		return frameNum;
	}

	public void setFrameNum(int frameNum) {
		this.frameNum = frameNum;
	}

	/**
	 * Prints the sample array's reference, then src_mac's reference and its last byte, 8, showing
	 * that setSrcMac copied the values into the packet's own array.
	 */
	public static void main(String[] args) {
		Packet pk = new Packet(false);
		byte[] mac = new byte[]{1,2,3,4,5,6,7,8};
		System.out.println(mac);
		pk.setSrcMac(mac);
		System.out.println(pk.src_mac + " " + pk.src_mac[7]);
	}

	@Override
	protected void finalize() {
		
	}
}
