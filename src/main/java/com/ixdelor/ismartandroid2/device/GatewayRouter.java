/*
 * Adds three commands to Gateway, each on its own lazily allocated sequence family: a gateway info
 * query (func 0xff), a linkage config write (0x10) and a linkage config query (0x11). callbackFail
 * rewrites the func of failed config commands before the superclass sees them, so listeners can
 * tell the two failures apart.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class GatewayRouter extends Gateway{
	public GatewayRouter(int deviceType, int ver, String deviceMac) {
		super(deviceType, ver, deviceMac, deviceMac);
	}

	private final static String TAG = "GatewayRouter";
	
	private int queryGatewaySeqH;
	
	public int queryGatewayInfo() {

		// 0 marks the family as not yet allocated; after the first call every query reuses the
		// same high part.
		if (queryGatewaySeqH == 0)
			queryGatewaySeqH = netService.getSeqH();
		int seq = netService.getSeq(queryGatewaySeqH);
		sendCMD(false, (byte) 0xff, seq, null, null);
		return seq;
	}
	private int setConfigSeqH;
	private int queryConfigSeqH;
	/**
	 * 设置网关的远控参数
	 * 
	 * @param ip
	 *            目标主机的IP
	 * @param port
	 *            目标主机端口 如无端口，则填0
	 * @param msg
	 *            消息内容，如联动ID或其他
	 */
	public void setLinkageConfig(String ip, int port, String msg) {
		if (setConfigSeqH == 0)
			setConfigSeqH = netService.getSeqH();
		int seq = netService.getSeq(setConfigSeqH);
		String[] ips = ip.split("\\.");
		GLog.i(" ips:" + ips.length);
		byte[] data = new byte[7 + msg.getBytes().length];
		data[0] = (byte) (Integer.valueOf(ips[0]).intValue() & 0xff);
		data[1] = (byte) (Integer.valueOf(ips[1]).intValue() & 0xff);
		data[2] = (byte) (Integer.valueOf(ips[2]).intValue() & 0xff);
		data[3] = (byte) (Integer.valueOf(ips[3]).intValue() & 0xff);

		byte[] pors = ConvertUtils.intToBytes2(port);
		GLog.i(" ports:" + ConvertUtils.boxAddrByteArrayToString(pors));

		System.arraycopy(pors, 2, data, 4, 2);

		data[6] = (byte) msg.getBytes().length;

		System.arraycopy(msg.getBytes(), 0, data, 7, msg.getBytes().length);
		GLog.i(" data:" + ConvertUtils.boxAddrByteArrayToString(data));
		sendCMD(false, (byte) 0x10, seq, data, null);
	}

	public void queryLinkagerConfig() {
		if (queryConfigSeqH == 0)
			queryConfigSeqH = netService.getSeqH();
		int seq = netService.getSeq(queryConfigSeqH);
		sendCMD(false, (byte) 0x11, seq, null, null);
	}
	
	@Override
	public void callbackSuccess(GatewayResponse status) {
		super.callbackSuccess(status);

	}

	@Override
	public void callbackFail(GatewayResponse status) {
		// The high byte of the sequence names the command family, e.g. seq 0x1234 yields 0x12; a
		// failed config write becomes func 0x18 and a failed config query 0x19.
		int seqH=status.getSeq()>>8&0xff;
		if(seqH==setConfigSeqH){//if fail ,change the func 
			status.setFunc((byte) 0x18);
		}else if(seqH==queryConfigSeqH){//if fail ,change the func 
			status.setFunc((byte) 0x19);
		}  
		super.callbackFail(status);
	}
}
