/*
 * Helpers for the doorbell protocol. The number-to-byte conversions and the hex dump pass straight
 * through to ProtocolUtil, so their byte order and lengths are whatever ProtocolUtil gives;
 * stringToMD5 hashes a string with the platform MD5 digest.
 */
package com.p2p.util;

import com.evsabex.ismartandroid2.robot.server.ProtocolUtil;

import java.security.MessageDigest;

/**
 * Byte helpers of the doorbell protocol; the byte orders are those of ProtocolUtil.
 */
public class DoorBellUtil {

    public static byte[] short2byte(int n) {
        return ProtocolUtil.short2byte(n);
    }

    public static short byte2Short(byte[] b) {
        return ProtocolUtil.byte2Short(b);
    }

    public static byte[] int2byte(int n) {
        return ProtocolUtil.int2byte(n);
    }

    public static int byte2int(byte[] b) {
        return ProtocolUtil.byte2int(b);
    }

    public static String byteArrayToHexString2(byte[] b) {
        return ProtocolUtil.byteArrayToHexString2(b);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of str.
     */
    public static String stringToMD5(String str) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking gives the unsigned value, so byte -1 prints as ff. Two digits for each
                // of the 16 hash bytes make a 32-character result.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null str, or a missing digest or charset, lands here, and the method returns null
            // instead of throwing.
            e.printStackTrace();
            return null;
        }
    }
}
