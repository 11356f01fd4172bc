package com.zenbevan.EllESDK.PublicMethod;

/**
 * long to and from 8 bytes, most significant byte first (device MAC addresses).
 */
public class DataExchange {

    public static byte[] longToEightByte(long value) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            // b[0] is the top byte: 0x0102030405060708L gives {1, 2, 3, 4, 5, 6, 7, 8}.
            b[i] = (byte) (value >> (56 - 8 * i));
        }
        return b;
    }

    public static long eightByteToLong(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7) {
        long value = 0;
        for (byte b : new byte[]{b0, b1, b2, b3, b4, b5, b6, b7}) {
            // & 0xff stops a negative byte from setting all of the higher bits.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}
