/*
 * Checks that ProtocolUtil's int and short conversions round-trip, a negative int included, and
 * that byteToInt2 reads {1, 2, 3, 4} as 0x01020304.
 */
package com.evsabex.ismartandroid2.robot.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProtocolUtilTest {
    @Test
    public void intsRoundTripInBothByteOrders() {
        assertEquals(0x12345678, ProtocolUtil.byte2int(ProtocolUtil.int2byte(0x12345678)));
        assertEquals(-2, ProtocolUtil.byte2int(ProtocolUtil.int2byte(-2)));
        assertEquals(0x0180, ProtocolUtil.byte2Short(ProtocolUtil.short2byte(0x0180)));
        assertEquals(0x01020304, ProtocolUtil.byteToInt2(new byte[]{1, 2, 3, 4}));
    }
}
