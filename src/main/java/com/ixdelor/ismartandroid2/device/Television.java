/*
 * Maps a remote key code to its position in keyValuePosition for a remote device built on
 * IRemoteBase with type 0xF120 and subtype 0.
 */
package com.ixdelor.ismartandroid2.device;

public class Television extends IRemoteBase {

    public int[] keyValuePosition = new int[]{0x6b, 0x6e, 0x6f, 0x6d, 0x6c, 0x64, 0x65, 0xc9, 0xca, 0xcb, 0xcc, 0xcd, 0xce, 0xcf, 0xd0, 0xd1, 0xd2, 0xc8, 0xd3, 0x73, 0x68, 0x66, 0x67, 0x69, 0x6a};

    public Television(String sn, String sessionSN) {
        super(0xF120, 0, sn, sessionSN);
    }

    @Override
    protected int getKeyPosition(int power) {
        if (power == 0x74) {
            return 0x64;
        }
        // A code not found in the table gives position 0, the same result as the first entry 0x6b.
        // For example, 0x6e gives 1.
        int pos = 0;
        for (int i = 0; i < keyValuePosition.length; i++) {
            if (power == keyValuePosition[i]) {
                pos = i;
                break;
            }
        }
        return pos;
    }
}
