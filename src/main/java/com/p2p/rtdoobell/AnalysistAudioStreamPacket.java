/*
 * Builds and reads the 12-byte header that frames audio data. assemblePacket prepends a header to
 * an outgoing payload, and unpackPacket decodes a received header into an AVIOAudioPacket. Both
 * use one layout: a fixed head value at 0, length at 2, a 4-byte tsnap at 4, format at 8, a
 * reserved byte at 9 and a 2-byte reserved field at 10.
 */
package com.p2p.rtdoobell;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.p2p.util.DoorBellUtil;

public class AnalysistAudioStreamPacket {

    private static final String TAG = AnalysistAudioStreamPacket.class
            .getSimpleName();

    public static byte[] assemblePacket(byte[] data) {

        if (data == null) {
            return null;
        }

        short length = (short) data.length;
        // A 320-byte payload gives a 332-byte array with the payload copied from offset 12. Header
        // bytes not set here stay zero, so tsnap and the reserved fields go out as 0.
        byte[] temp = new byte[length + 12];

        byte[] temp0 =
                DoorBellUtil.short2byte((short) 23205);
        System.arraycopy(temp0, 0, temp, 0, temp0.length);

        byte[] temp1 = DoorBellUtil.short2byte(length);
        System.arraycopy(temp1, 0, temp, 2, temp1.length);

        // Sets the format byte to 1, the field unpackPacket reads from data[8].
        temp[8] = 1;

        System.arraycopy(data, 0, temp, 12, data.length);

        return temp;
    }

    public static AVIOAudioPacket unpackPacket(byte[] data) {

        if (data == null) {
            return null;
        }
        // Only a bare header is accepted; an array carrying payload after the header returns null.
        if (data.length != 12) {
            return null;
        }

        AVIOAudioPacket packet = new AVIOAudioPacket();

        byte[] temp = new byte[2];
        System.arraycopy(data, 0, temp, 0, temp.length);
        packet.setHead(DoorBellUtil.byte2Short(temp));

        if (packet.getHead() != 23205) {
            GLog.i(TAG, "error data");
            return null;
        }

        temp = new byte[2];
        System.arraycopy(data, 2, temp, 0, temp.length);
        packet.setLength(DoorBellUtil.byte2Short(temp));

        temp = new byte[4];
        System.arraycopy(data, 4, temp, 0, temp.length);
        packet.setTsnap(DoorBellUtil.byte2int(temp));

        packet.setFormat(data[8]);
        packet.setReservel1(data[9]);

        temp = new byte[2];
        System.arraycopy(data, 10, temp, 0, temp.length);
        packet.setReservel2(DoorBellUtil.byte2Short(temp));

        return packet;
    }
}
