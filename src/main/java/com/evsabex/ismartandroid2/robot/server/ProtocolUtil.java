/*
 * Converts between integers and byte arrays in both byte orders, and formats bytes and IP
 * addresses.
 */
package com.evsabex.ismartandroid2.robot.server;

/**
 * 字节处理工具
 * 
 * 
 */
//处理类型转换的类
public class ProtocolUtil {
    /**
     * 将int转为高字节在前，低字节在后的byte数组
     */
    public static byte[] short2byte(int n) {
		byte[] b = new byte[2];
		// Big-endian, low 16 bits only: 300 gives 0x01,0x2C, and 70000 keeps just 0x11,0x70.
		b[1] = (byte) (n & 0xff);
		b[0] = (byte) (n >> 8 & 0xff);
		return b;
    }
  
    /** 
     *  Convert byte[] to short
     */
    public static short byte2Short(byte[] b) {
    	return (short) (((b[0] << 8) & 0xff00) | (b[1] & 0xff));
    }
    
    /**
     * 将int转为低字节在前，高字节在后的byte数组
     */
    public static byte[] int2byte(int n) {
        byte[] b = new byte[4];
        // Little-endian: 0x12345678 gives 0x78,0x56,0x34,0x12, the order byte2int reads back.
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >>> 24);
        return b;
    }
    
    /**
     * 将byte数组bRefArr转为一个整数,字节数组的低位是整型的低字节位
     */
    public static int byte2int(byte[] bRefArr) {
        int iOutcome = bRefArr[0] & 0xff | bRefArr[1] << 8 & 0xff00 | bRefArr[2] << 24 >>> 8;
        return bRefArr[3] << 24 | iOutcome;
    }

    public static int byteToInt2(byte[] b) {
        int val = 0;
        // Big-endian, the reverse order of int2byte and byte2int.
        val = dataTodecimal(b[0]) << 24;
        val += (dataTodecimal(b[1])) << 16;
        val += (dataTodecimal(b[2])) << 8;
        val += dataTodecimal(b[3]);
        return val;
    }

    public static int dataTodecimal(byte data) {
        // Round-trips through a hex string to yield the unsigned value, e.g. 0xFF gives 255.
        return Integer.valueOf(new String(Integer.toHexString(data & 0xff)), 16);
    }
    
	public static String byteArrayToHexString2(byte[] b) {
		if( b == null ){
			return null;
		}
		StringBuilder hs = new StringBuilder("");
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Each byte becomes two lowercase hex digits joined by dashes, e.g. 0x0A,0xFF gives
			// "0a-ff"; an empty array gives an empty string.
			stmp = (Integer.toHexString(b[n] & 0XFF));
			if(stmp.length()<2){
				hs.append(0);
			}
			hs.append(stmp);
			if( n < b.length -1 ) {
				hs.append("-");
			}
		}
		return hs.toString();
	}
	
	public static byte[] ipToBytes(String ip) {
		byte[] ips = new byte[4];
		// Unlike LocalProtocol's private version, any failure, including null, fewer than four
		// parts or non-numbers, throws IllegalArgumentException; parts past the fourth are
		// ignored.
		try {
			String[] ipStrs = ip.split("\\.");
			ips[0] = (byte) (Integer.parseInt(ipStrs[0]) & 0xFF);
			ips[1] = (byte) (Integer.parseInt(ipStrs[1]) & 0xFF);
			ips[2] = (byte) (Integer.parseInt(ipStrs[2]) & 0xFF);
			ips[3] = (byte) (Integer.parseInt(ipStrs[3]) & 0xFF);
		} catch (Exception e) {
			throw new IllegalArgumentException(ip + " is invalid IP");
		}
		return ips;
	}
}
