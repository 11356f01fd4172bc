/*
 * Checks that AnalysisCmdStreamPacket.unpackPacket lays a command out as a 16-byte header followed
 * by its JSON body, and that assemblePacket reads the sync code, command code and body length back
 * from those bytes. The header holds a four-byte sync marker, a two-byte command code, six zero
 * bytes and a four-byte body length. Robolectric runs the test with a plain Application.
 */
package com.p2p.rtdoobell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.p2p.util.DoorBellUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalysisCmdStreamPacketTest {

    @Test
    public void commandPacketLayoutReadsBack() {
        // The body is 13 ASCII bytes, so the stream must be 16 + 13 = 29 bytes long.
        byte[] json = "{\"channel\":0}".getBytes();
        byte[] stream = AnalysisCmdStreamPacket.unpackPacket(new AVIOCmdPacket(1, (short) 117, json));

        assertEquals(16 + json.length, stream.length);
        // Sync code 1 is not written as the number 1 but as the SYNC_MODEL_QA marker, and
        // assemblePacket turns that marker back into 1 further down.
        assertArrayEquals(DoorBellUtil.int2byte(AVCmdConstant.SYNC_MODEL_QA), Arrays.copyOfRange(stream, 0, 4));
        assertArrayEquals(DoorBellUtil.short2byte(117), Arrays.copyOfRange(stream, 4, 6));
        // Bytes 6 to 11 carry nothing and must stay zero.
        assertArrayEquals(new byte[6], Arrays.copyOfRange(stream, 6, 12));
        // The length field holds 13 for this body, in the same DoorBellUtil.int2byte encoding as
        // the marker.
        assertArrayEquals(DoorBellUtil.int2byte(json.length), Arrays.copyOfRange(stream, 12, 16));
        assertArrayEquals(json, Arrays.copyOfRange(stream, 16, stream.length));

        AVIOCmdPacket back = AnalysisCmdStreamPacket.assemblePacket(stream);
        assertEquals(1, back.getSyncCode());
        assertEquals(117, back.getCmdCode());
        assertEquals(json.length, back.getCmdLength());

        // a push from the device carries the other sync code
        byte[] push = AnalysisCmdStreamPacket.unpackPacket(new AVIOCmdPacket(2, (short) 1001, null));
        assertArrayEquals(DoorBellUtil.int2byte(AVCmdConstant.SYNC_MODEL_PUSH), Arrays.copyOfRange(push, 0, 4));
        // Sync code 2 goes out as the SYNC_MODEL_PUSH marker and reads back as 2, just as 1 maps
        // to and from SYNC_MODEL_QA.
        assertEquals(2, AnalysisCmdStreamPacket.assemblePacket(push).getSyncCode());
    }
}
