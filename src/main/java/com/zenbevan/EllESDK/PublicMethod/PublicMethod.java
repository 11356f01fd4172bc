/*
 * Builds values for EllE packets. getUuid returns a random id created on the first call and then
 * kept under "uuid" in the "EllESDK" preferences. getSeq returns a counter shared across threads.
 * isNetworkOnline checks the device's network interfaces.
 */
package com.zenbevan.EllESDK.PublicMethod;

import android.content.Context;

import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.UUID;

/**
 * Helpers of the EllE packets: the app's 16-byte id, a rolling 2-byte sequence number, and
 * whether a network other than loopback is up.
 */
public class PublicMethod {

    private static short seq;

    public static byte[] getUuid(Context context) {
        SharedPreference preference = new SharedPreference(context, "EllESDK");
        String id = preference.getString("uuid");
        if (id == null) {
            id = UUID.randomUUID().toString();
            preference.saveString("uuid", id);
        }
        UUID uuid = UUID.fromString(id);
        // The id is written as its high then its low 64 bits, big-endian, which gives the same 16
        // bytes on every call.
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
    }

    public static synchronized byte[] getSeq() {
        // The short wraps around: after 32767 it becomes -32768, sent as 0x80 0x00, and after
        // 0xFFFF the next value is 0x00 0x00. The first call returns 0x00 0x01.
        seq++;
        return new byte[]{(byte) (seq >> 8), (byte) seq};
    }

    public static boolean isNetworkOnline() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
