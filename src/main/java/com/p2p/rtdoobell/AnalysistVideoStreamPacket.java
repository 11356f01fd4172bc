/*
 * Decodes a 24-byte video frame header into an AVIOVideoPacket. It returns null for null input,
 * for any other length, or when the 4-byte signature at offset 0 differs from the constant also
 * checked for device search replies. Four single bytes are read at offsets 4 to 7. Two-byte width,
 * height, packageCnt and curPackage follow at 8 to 15, then a 4-byte tsnap at 16, and 2-byte
 * dataSize and reserve at 20 and 22.
 */
package com.p2p.rtdoobell;

import com.p2p.util.DoorBellUtil;

public class AnalysistVideoStreamPacket {

    private static final String TAG = AnalysistVideoStreamPacket.class
            .getSimpleName();

    public static AVIOVideoPacket unpackPacket(byte[] data) {

        if (data == null) {
            return null;
        }
        if (data.length != 24) {
            return null;
        }

        // temp holds 4-byte fields and temp1 holds 2-byte fields; each arraycopy overwrites the
        // whole buffer, so reusing them between fields carries nothing over.
        byte[] temp = new byte[4];
        byte[] temp1 = new byte[2];

        AVIOVideoPacket packet = new AVIOVideoPacket();

        System.arraycopy(data, 0, temp, 0, temp.length);
        int t = DoorBellUtil.byte2int(temp);
        packet.setSign(t);
        if (packet.getSign() != 1437226410) {
            return null;
        }

        packet.setSType(data[4]);
        packet.setEType(data[5]);
        packet.setFType(data[6]);
        packet.setFRate(data[7]);

        System.arraycopy(data, 8, temp1, 0, temp1.length);
        short t1 = DoorBellUtil.byte2Short(temp1);
        packet.setWidth(t1);

        System.arraycopy(data, 10, temp1, 0, temp1.length);
        t1 = DoorBellUtil.byte2Short(temp1);
        packet.setHeight(t1);

        System.arraycopy(data, 12, temp1, 0, temp1.length);
        t1 = DoorBellUtil.byte2Short(temp1);
        packet.setPackageCnt(t1);

        System.arraycopy(data, 14, temp1, 0, temp1.length);
        t1 = DoorBellUtil.byte2Short(temp1);
        packet.setCurPackage(t1);

        System.arraycopy(data, 16, temp, 0, temp.length);
        t = DoorBellUtil.byte2int(temp);
        packet.setTsnap(t);

        System.arraycopy(data, 20, temp1, 0, temp1.length);
        t1 = DoorBellUtil.byte2Short(temp1);
        packet.setDataSize(t1);

        System.arraycopy(data, 22, temp1, 0, temp1.length);
        t1 = DoorBellUtil.byte2Short(temp1);
        packet.setReserve(t1);

        return packet;
    }
}
