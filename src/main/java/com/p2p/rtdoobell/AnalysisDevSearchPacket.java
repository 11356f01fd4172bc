/*
 * Parses a device search reply from a byte array into an AVIODevSearchPacket, returning null when
 * the array is null or shorter than 16 bytes, lacks the expected signature, or declares a body
 * longer than the bytes it holds. The 4-byte signature sits at offset 0 and a 2-byte body length
 * at offset 4. The body starts at offset 8 and holds four fixed-width text fields followed by a
 * 4-byte number.
 */
package com.p2p.rtdoobell;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.p2p.util.DoorBellUtil;

import java.io.UnsupportedEncodingException;

public class AnalysisDevSearchPacket {

    private final static String TAG = AnalysisDevSearchPacket.class
            .getSimpleName();

    public static AVIODevSearchPacket assemblePacket(byte[] data) {

        if (data == null || data.length < 16) {
            return null;
        }

        AVIODevSearchPacket devSearchPacket = new AVIODevSearchPacket();

        byte[] temp = new byte[4];
        System.arraycopy(data, 0, temp, 0, temp.length);
        devSearchPacket.sign = DoorBellUtil.byte2int(temp);

        if (devSearchPacket.sign != 1437226410) {
            GLog.i(TAG, "error data");
            return null;
        }

        temp = new byte[2];
        System.arraycopy(data, 4, temp, 0, temp.length);
        devSearchPacket.len = DoorBellUtil.byte2Short(temp);

        // When len is under 84, a packet with only sign and len filled is returned, because the
        // body must cover bytes 0 to 83 for all five fields to be read.
        if (devSearchPacket.len < 84) {
            return devSearchPacket;
        }
        // The body begins at offset 8, so for a 100-byte array a len of 92 passes and 93 is
        // rejected.
        if (devSearchPacket.len > data.length - 8) {
            GLog.i(TAG, "error data");
            return null;
        }
        try {
            temp = new byte[devSearchPacket.len];
            System.arraycopy(data, 8, temp, 0, temp.length);

            // Each text field is fixed-width and zero-padded, and the replace strips the padding:
            // a 32-byte uuid holding 10 characters yields a 10-character string.
            byte[] uuid = new byte[32];
            System.arraycopy(temp, 0, uuid, 0, uuid.length);
            devSearchPacket.devInfo.uuid = new String(uuid, "UTF-8");
            devSearchPacket.devInfo.uuid =
                    devSearchPacket.devInfo.uuid.replace("\0", "");

            byte[] ip = new byte[16];
            System.arraycopy(temp, 32, ip, 0, ip.length);
            devSearchPacket.devInfo.ip = new String(ip, "UTF-8");
            devSearchPacket.devInfo.ip =
                    devSearchPacket.devInfo.ip.replace("\0", "");

            byte[] mod = new byte[16];
            System.arraycopy(temp, 48, mod, 0, mod.length);
            devSearchPacket.devInfo.devMod = new String(mod, "UTF-8");
            devSearchPacket.devInfo.devMod =
                    devSearchPacket.devInfo.devMod.replace("\0", "");

            byte[] ver = new byte[16];
            System.arraycopy(temp, 64, ver, 0, ver.length);
            devSearchPacket.devInfo.sofrVer = new String(ver, "UTF-8");
            devSearchPacket.devInfo.sofrVer =
                    devSearchPacket.devInfo.sofrVer.replace("\0", "");

            // doornum occupies body bytes 80 to 83, the final four of the 84-byte minimum.
            byte[] temp1 = new byte[4];
            System.arraycopy(temp, 80, temp1, 0, temp1.length);
            devSearchPacket.devInfo.doornum = DoorBellUtil.byte2int(temp1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return devSearchPacket;
    }
}
