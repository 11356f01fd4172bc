/*
 * Converts device data between wire and text forms. Dash-separated hex addresses map to and from
 * byte arrays, ints to and from big- or little-endian bytes, and IP ints to byte arrays or dotted
 * strings. Infrared data is packed into a zero-bitmap form and unpacked again. The class also
 * offers MD5 hex hashing, a CRC-16, reflection dumps of an object's fields into maps or JSON, and
 * an in-place quicksort of id/value rows.
 */
package com.ixdelor.ismartandroid2.utils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class ConvertUtils
{
	/**
	 * 获取mac的最后两位
	 */
	public static String getShortMac(String mac)
	{
		String macs[] = mac.split("-");
		int len = macs.length;

		// The address needs at least two dash-separated parts, or indexing throws; for example,
		// "fe-01-12-12" gives "12-12".
		return macs[len - 2] + "-" + macs[len - 1];
	}

	public static int getDeviceVersion(String deviceTag, int version)
	{
		// Most tags are remapped only when version is 1. POWERCONTROL_V2, IRMOTE_V2, DOOR, WINDOW
		// and PIR_SENSOR are remapped whatever the version, and unlisted tags keep their version.
		// A null tag reaches deviceTag.equals and throws.
		if ("RGBLIGHT".equals(deviceTag) && version == 1)
		{
			return 0;
		}

		else if ("YWLIGHT".equals(deviceTag) && version == 1)
		{
			return 16;
		}

		else if ("YWLIGHTCONTROL".equals(deviceTag) && version == 1)
		{
			return 32;
		}

		else if ("IRRFMOTE".equals(deviceTag) && version == 1)
		{
			return 2;
		}

		else if ("POWERCONTROL1".equals(deviceTag) && version == 1)
		{
			return 32;
		}

		else if ("LAMPHOLDER".equals(deviceTag) && version == 1)
		{
			return 16;
		}

		else if ((deviceTag.equals("CURTAIN_OPENCLOSE_DOUBLE")
				|| deviceTag.equals("CURTAIN_OPENCLOSE_SINGLE")
				|| deviceTag.equals("CURTAIN_ROLL_DOUBLE")
				|| deviceTag.equals("CURTAIN_ROLL_SINGLE")) && version == 1)
		{
			return 0;
		}

		else if (deviceTag.equals("POWERCONTROL_V2"))
		{
			return 16;
		}

		else if (deviceTag.equals("DOOR")
				|| deviceTag.equals("WINDOW")
				|| deviceTag.equals("PIR_SENSOR"))
		{
			return 0;
		}

		else if (deviceTag.equals("IRMOTE_V2"))
		{
			return 16;
		}
		return version;

	}

	/** 四字节大端序转int **/
	public static int byteToInt2(byte[] b)
	{
		int mask = 0xff;
		int temp = 0;
		int res = 0;

		// Masking with 0xff drops sign extension before each shift; for example, {0,0,1,2} gives
		// 258.
		res = (b[0] & mask) << 8 * 3;

		temp = (b[1] & mask) << 8 * 2;
		res += temp;

		temp = (b[2] & mask) << 8;
		res += temp;

		temp = (b[3] & mask);
		res += temp;

		return res;
	}

	/**
	 * 
	 * @param openTime
	 *        开启时间
	 * @param closeTime
	 *        关闭时间
	 * @param isHolding
	 *        开后是否Hold
	 * @param isHold
	 *        关后是否Hold
	 * @return byte[]
	 */
	public static byte[] calOutLetTime(int openTime, int closeTime, boolean isHolding, boolean isHold)
	{

		// The layout is the 4-byte big-endian open time, a flag (1 if held, else 4), the 4-byte
		// close time, then a flag (2 if held, else 4), 10 bytes in all.
		byte[] containHere = new byte[10];
		byte[] open = ConvertUtils.intToBytes2(openTime);
		byte[] close = ConvertUtils.intToBytes2(closeTime);

		int offset = 0;
		System.arraycopy(open, 0, containHere, offset, 4);
		offset += 4;
		containHere[offset] = isHolding ? (byte) 0x01 : (byte) 0x04;
		offset += 1;
		System.arraycopy(close, 0, containHere, offset, 4);
		offset += 4;
		containHere[offset] = isHold ? (byte) 0x02 : (byte) 0x04;

		return containHere;
	}

	/**
	 * int转为大端序字节数组(高位在前)
	 */
	public static byte[] intToBytes2(int value)
	{
		byte[] src = new byte[4];
		for (int i = 0; i < 4; i++)
		{

			// The shift is 24 - i*8, so the bytes go from high to low: 258 gives {0,0,1,2}.
			src[i] = (byte) (value >> 24 - (i * 8));
		}
		return src;
	}
	
	/**
	 * int转为小端序字节数组(低位在前)
	 */
	public static byte[] intToBytes3(int value)
	{
		byte[] src = new byte[4];
		for (int i = 0; i < 4; i++)
		{

			// 258 gives {2,1,0,0}.
			src[i] = (byte) (value >> i*8);
		}
		return src;
	}
	
	/**
	 * fe-01-12-12-00-00-11转为字节数组
	 * 
	 * @param boxAddr
	 *            xx-xx
	 */
	public static byte[] boxAddrStringToByteArray(String boxAddr)
	{
		if (boxAddr == null || boxAddr.length() <= 0)
		{
			return null;
		}
		String[] boxAddrInfo = boxAddr.split("-");
		byte[] boxAddrInByte = new byte[boxAddrInfo.length];
		int boxAddrIndex = 0;
		for (String num : boxAddrInfo)
		{
			// Each part is parsed as hex and cast, so values above 0x7F wrap negative ("fe"
			// becomes -2); a non-hex part throws NumberFormatException.
			boxAddrInByte[boxAddrIndex++] = (byte) Integer.parseInt(num, 16);
		}
		return boxAddrInByte;
	}

	/**
	 * 整形IP地址转换为字节数组,低字节在前
	 * 
	 * @param i
	 * @return 该IP地址的字节数组
	 */
	public static byte[] intToIp(int i)
	{
		byte[] ip = new byte[4];

		ip[3] = (byte) ((i >> 24) & 0xFF);
		ip[2] = (byte) ((i >> 16) & 0xFF);
		ip[1] = (byte) ((i >> 8) & 0xFF);
		ip[0] = (byte) (i & 0xFF);

		return ip;
	}

	/**
	 * 整形IP地址转换，例如：0x0A00000A-10.0.0.10
	 * 
	 * @param i
	 * @return 该IP地址的字符串表示,例如：10.0.0.10
	 */
	public static String intToStringIp(int i)
	{
		StringBuilder builder = new StringBuilder();

		builder.append(i & 0xFF).append(".");
		builder.append(i >> 8 & 0xFF).append(".");
		builder.append(i >> 16 & 0xFF).append(".");
		builder.append(i >> 24 & 0xFF);

		return builder.toString();
	}

	/**
	 * 对比设备是否相同
	 * 
	 * @param boxMac
	 *            xx-xx-xx-xx-xx-xx-xx-xx
	 * @param byteMac
	 *            byte[]{xx,xx,xx,xx,xx,xx,xx,xx}
	 */
	public static boolean compareBoxAddr(String boxMac, byte[] byteMac)
	{
		String boxMacTemp = boxAddrByteArrayToString(byteMac);
		// This is a string comparison, so boxMac must be lowercase, two-digit hex parts joined by
		// dashes to match; a null boxMac throws.
		if (boxMac.equals(boxMacTemp))
			return true;
		return false;
	}

	/**
	 * 字节数组转成设备地址,例如byte[] {0x01, 0x02, 0x0F}转化后为01-02-0f
	 */
	public static String boxAddrByteArrayToString(byte[] boxAddr)
	{
		if (boxAddr == null)
		{
			return null;
		}
		StringBuilder boxAddrStrBd = new StringBuilder("");

		for (int i = 0; i < boxAddr.length; i++)
		{
			String numStr = Integer.toHexString(boxAddr[i] & 0xFF);// & 0xFF 去掉负数的符号扩展
			// This pads one-digit values so that 0x0f prints as "0f".
			if (numStr.length() < 2)
			{
				boxAddrStrBd.append(0);
			}

			boxAddrStrBd.append(numStr);

			if (i < boxAddr.length - 1)
			{
				boxAddrStrBd.append("-");
			}
		}
		return boxAddrStrBd.toString();
	}

	public static Map<String, String> getValueMap(Object obj)
	{
		Map<String, String> map = new HashMap<String, String>();
		// Only fields declared on the object's own class are read, including static ones, and
		// superclass fields are skipped. Null values are left out, and the others are stored as
		// toString() text.
		Field[] fields = obj.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++)
		{
			String key = fields[i].getName();
			try
			{
				boolean isAccess = fields[i].isAccessible();
				fields[i].setAccessible(true);
				Object value = fields[i].get(obj);
				if (value != null)
				{
					map.put(key, value.toString());
				}
				// Restores the field's previous accessibility after the read.
				fields[i].setAccessible(isAccess);
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		return map;
	}

	public static Map<String, Object> getObjectMap(Object obj)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		Field[] fields = obj.getClass().getDeclaredFields();
		int len = fields.length;
		for (int i = 0; i < len; i++)
		{
			String key = fields[i].getName();
			// A field is skipped only when its modifier string is exactly "public", so "public
			// static" or "public final" fields are still read.
			if (key.equals("id") || key.equals("serialVersionUID") || Modifier.toString(fields[i].getModifiers()).equals("public"))
				continue;
			try
			{
				boolean isAccess = fields[i].isAccessible();
				fields[i].setAccessible(true);
				Object value = fields[i].get(obj);
				// A value whose text is "-1" is treated as unset and dropped; the other values are
				// kept as objects, not strings.
				if (value != null && !value.toString().equals("-1"))
				{
					map.put(key, value);
				}
				fields[i].setAccessible(isAccess);
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 时间长对应的byte[]
	 * .
	 * 
	 * @param time
	 *            不能超过0XF FFF FFFF
	 */
	public static byte[] UTCTimeToByteArr( long time)
	{
		byte[] bytearr = new byte[4];
		int i = 0;
		GLog.v("LZP", " time:" + time);
		// Writes base-256 digits from least significant into a 4-byte buffer, then reverses them
		// into a trimmed array. For example, 300 gives {1,44}, and 0 gives {0}. Values needing
		// more than 4 bytes overrun the buffer.
		while (true)
		{
			if (time / 256 > 0)
			{
				bytearr[i] = (byte) (time % 256);
				GLog.v("LZP", " time:" + time / 256 + " " + bytearr[i++]);
				time /= 256;
				continue;
			} else
			{
				bytearr[i++] = (byte) (time % 256);
				GLog.v("LZP", " " + bytearr[i - 1]);
				break;
			}
		}
		byte[] bytearr2 = new byte[i];
		for (int j = 0; j < i && j >= 0; j++)
		{
			bytearr2[j] = bytearr[i - j - 1];
		}
		return bytearr2;
	}

	public static JSONObject getValueJSONObj(Object obj)
	{
		JSONObject jsonObj = new JSONObject();

		// Follows the same walk as getValueMap but fills a fastjson JSONObject with string values.
		Field[] fields = obj.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++)
		{
			String key = fields[i].getName();
			try
			{
				boolean isAccess = fields[i].isAccessible();
				fields[i].setAccessible(true);
				Object value = fields[i].get(obj);
				if (value != null)
				{
					try
					{
						jsonObj.put(key, value.toString());
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				fields[i].setAccessible(isAccess);
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		return jsonObj;
	}

	// 升序排列
	public static int sortByAesc( int[][] arr, int start, int end)
	{
		// Partitions rows by column 1, using the first row as the pivot and moving column 0 with
		// each value. Each half-step writes the pivot into the freed slot, so arr stays a
		// permutation. Returns the pivot's final index.
		int i = start;
		int j = end;

		int key = arr[i][1];
		int id = arr[i][0];

		while (i < j)
		{
			while (i < j && arr[j][1] >= key)
			{
				j--;
			}

			arr[i][1] = arr[j][1];
			arr[i][0] = arr[j][0];

			arr[j][1] = key;
			arr[j][0] = id;
			while (i < j && arr[i][1] <= key)
			{
				i++;
			}

			arr[j][1] = arr[i][1];
			arr[j][0] = arr[i][0];
			arr[i][1] = key;
			arr[i][0] = id;
		}
		arr[i][1] = key;
		arr[i][0] = id;
		return i;
	}

	public static void quickSortAesc( int[][] arr, int startIndex, int endIndex)
	{
		// Sorts rows ascending by column 1. For example, {{7,3},{8,1}} partitions at index 1 and
		// becomes {{8,1},{7,3}}.
		if (startIndex < endIndex)
		{
			int indexOfBase = sortByAesc(arr, startIndex, endIndex); // 根据基准数来分割数组
			quickSortAesc(arr, startIndex, indexOfBase - 1);
			quickSortAesc(arr, indexOfBase + 1, endIndex);
		}
	}

	/**
	 * Output is a type byte of 1, the 16-bit big-endian source length, a bitmap with one bit per
	 * source byte (MSB first, set where the byte is 0), the non-zero bytes in order, then two zero
	 * bytes. For example, {5,0,0,7} gives {1,0,4,0x60,5,7,0,0}. Lengths above 65535 keep only
	 * their low 16 bits.
	 */
	public static byte[] encoderIrData( byte[] src)
	{
		int srcLen = src.length;
		int bitLen = srcLen / 8;
		if (srcLen % 8 > 0)
			bitLen++;

		byte[] bitArray = new byte[bitLen];

		int bitIndex = 0;
		int data = 0;
		int srcIndex = 0;
		// 非零数据个数
		int irNumsLen = 0;
		while (srcIndex < srcLen)
		{
			data = 0;
			try
			{
				for (int i = 0; i < 8; i++)
				{
					byte b = src[srcIndex++];
					if (b == 0x00)
					{
						data |= (1 << (7 - i));
					} else
					{
						irNumsLen++;
					}
				}
			} catch (ArrayIndexOutOfBoundsException e)
			{
				// Reading past the end stops the last group when it has fewer than 8 bytes; its
				// unused low bits stay 0.
				;
			}
			bitArray[bitIndex++] = (byte) data;
		}
		int irNumsIndex = 0;
		byte[] irNums = new byte[irNumsLen];
		for (int i = 0; i < srcLen; i++)
		{
			byte b = src[i];
			if (b != 0)
			{
				irNums[irNumsIndex++] = b;
			}
		}

		byte[] ir = new byte[1 + 1 + 1 + bitArray.length + irNums.length + 2];
		int offset = 0;
		int num = 1;
		ir[offset++] = (byte) (0xFF & num); // 数据类型
		ir[offset++] = (byte) (0xFF & (srcLen >> 8));
		ir[offset++] = (byte) (0xFF & srcLen); // 数据总长度
		System.arraycopy(bitArray, 0, ir, offset, bitArray.length);
		offset += bitArray.length; // 数据bitmap
		System.arraycopy(irNums, 0, ir, offset, irNums.length); // 非零数据
		offset += irNums.length;
		ir[offset++] = 0x00; // 结尾补零
		ir[offset++] = 0x00;

		return ir;
	}

	public static byte[] decoderIrData( byte[] src)
	{
		int type = src[0];// type
		// The length is read big-endian from bytes 1 and 2, matching the encoder header.
		int length = ((src[1] & 0xff) << 8) | (src[2] & 0xff);// 总长度

		int bitLen = length / 8;
		if (length % 8 > 0)
			bitLen++;

		int offset = 0;
		// bitmap从下标3开始
		int bitOffset = 3;
		byte[] irArray = new byte[length];

		byte[] bit = new byte[bitLen];
		System.arraycopy(src, bitOffset, bit, offset, bit.length);

		offset = 0;
		int id = bitOffset + bit.length;
		try
		{
			for (int i = 0; i < bit.length; i++)
			{
				byte r = bit[i];
				// Set bits emit 0 and clear bits take the next literal. Padding bits in the last
				// group overrun irArray, and the caught exception ends the loop; for example,
				// {1,0,4,0x60,5,7,0,0} gives {5,0,0,7}.
				for (int j = 7; j >= 0; j--)
				{
					byte bt = (byte) (r & ((1 << j)));
					if (bt != 0)
					{
						irArray[offset++] = (byte) 0x00;
					} else
					{

						irArray[offset++] = src[id++];
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e)
		{
			;
		}
		return irArray;
	}

	public static String enCrypt( String passwd) throws Exception
	{
		String result = null;

		MessageDigest md = MessageDigest.getInstance("MD5");
		// The bytes come from getBytes() in the platform default charset; the 16-byte digest
		// becomes 32 lowercase hex characters.
		md.update(passwd.getBytes());
		result = bytetoString(md.digest());

		return result;
	}

	// 将字节数组转换为十六进制字符串
	public static String bytetoString( byte[] digesta)
	{

		String hex = "";

		for (int i = 0; i < digesta.length; i++)
		{

			int d = digesta[i];

			if (d < 0)
			{

				// Adding 256 maps signed bytes to 0..255, and the pad keeps two digits per byte:
				// -1 gives "ff" and 10 gives "0a".
				d += 256;

			}

			if (d < 16)
			{

				hex += "0";

			}

			hex += Integer.toString(d, 16);

		}

		return hex;

	}

	/** 四字节大端序转int **/
	public static int byteToInt(byte[] b)
	{

		// dataTodecimal equals b & 0xFF, so this returns the same value as byteToInt2.
		return (dataTodecimal(b[0]) << 24) + (dataTodecimal(b[1]) << 16) + (dataTodecimal(b[2]) << 8) + dataTodecimal(b[3]);
	}

	/** 四字节小端序转int后与低length位的掩码异或 **/
	public static int byteToInt(byte[] b, int length)
	{
		if (length > 32)
			return -1;
		int v = dataTodecimal(b[0]);
		int v1 = dataTodecimal(b[1]) << 8;
		int v2 = dataTodecimal(b[2]) << 16;
		int v3 = dataTodecimal(b[3]) << 24;
		int s = -1;
		// ~(-1 << length) masks the low length bits: 8 gives 0xFF, so {0x0F,0,0,0} gives 15 ^ 0xFF
		// = 240. Java uses only the low 5 bits of the shift count, so 32 and 0 both give a mask of
		// 0 and leave the value unchanged.
		s = s << length;
		s = ~s;

		return (v + v1 + v2 + v3) ^ s;
	}

	/** hex值转十进制 ***/
	public static int dataTodecimal( byte b)
	{
		// The hex round trip returns b & 0xFF, always 0..255.
		String s = Integer.toHexString(b & 0xFF);
		return Integer.valueOf(s + "", 16);
	}

	public static byte[] stringToBytes( String ip)
	{
		String[] cmd = ip.split(" ");
		if (cmd == null || cmd.length <= 0)
		{
			return null;
		}
		byte[] bcmd = new byte[cmd.length];

		for (int i = 0; i < cmd.length; i++)
		{
			// Tokens are hex, so "01 ff" gives {1,-1}. An empty string or doubled spaces yield an
			// empty token, and parseInt throws.
			bcmd[i] = (byte) Integer.parseInt(cmd[i], 16);
		}

		return bcmd;
	}

	/**
	 * 
	 * @Description: crc16校验
	 * @param bytes
	 * @param len 参与校验的字节数
	 */
	public static int crcCalculate( byte[] bytes, int len)
	{
		// Runs a reflected CRC-16 with start value 0xFFFF and polynomial 0xA001, least significant
		// bit first, with no final XOR. The result stays within 0..0xFFFF, and len must not exceed
		// bytes.length.
		int crc = 0xFFFF;

		for (int n = 0; n < len; n++)
		{
			byte data = bytes[n];
			crc = crc ^ (data & 0xFF);

			for (int i = 0; i < 8; i++)
			{
				if ((crc & 1) == 1)
				{
					crc = (crc >> 1) ^ 0xA001;
				} else
				{
					crc = crc >> 1;
				}
			}
		}

		return crc;
	}

	public static String macFillZero( String mac)
	{
		if (mac == null || mac.isEmpty())
			return null;
		else
		{
			String mac_part[];
			StringBuilder macSB = new StringBuilder("");
			mac_part = mac.split("-");
			// Shorter addresses are left-padded with "00" parts to eight, so "12-34" becomes
			// "00-00-00-00-00-00-12-34". Addresses with eight or more parts are returned as given.
			if (mac_part.length < 8)
			{
				for (int i = 0; i < 8; i++)
				{
					if (i < 8 - mac_part.length)
					{
						macSB.append("00-");
					} else
					{
						macSB.append(mac_part[i - (8 - mac_part.length)] + "-");
					}
				}
				// Drops the trailing dash left by the loop.
				macSB.deleteCharAt(macSB.length() - 1);
			} else
			{
				macSB.append(mac);
			}
			return macSB.toString();
		}

	}
	/**
	 * 字节数组中两个字节转换为一个int
	 * fby 高八位
	 * lby 低八位
	 */
	public static int byteToShort2(byte fby,byte lby)
	{
		int mask = 0xff;
		int temp = 0;
		int res = 0;

		// For example, fby 0x01 and lby 0xFF give 511; the result is always 0..65535.
		res = (fby & mask) << 8;

		temp = (lby & mask);
		res += temp;

		return res;
	}
}
