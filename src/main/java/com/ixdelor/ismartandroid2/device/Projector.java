/*
 * Remote-control model for a projector: getKeyPosition turns a key code into its index in
 * keyValuePosition by linear search.
 */
package com.ixdelor.ismartandroid2.device;

public class Projector extends IRemoteBase {

    /**
     * Index i holds the key code for button position i, and 999 fills positions that have no code.
     */
    public int[] keyValuePosition = new int[]{99, 100, 132, 133,
            134, 128, 129, 131, 130, 111, 104, 102, 103, 105, 106, 999, 108,
            107, 101, 999, 999, 999};

    public Projector(String mac, String name) {
        super(63776, 0, mac, name);
    }

    @Override
    protected int getKeyPosition(int keyValue) {
        // The first match wins, and an unknown code returns 0, the same as code 99.
        int position = 0;
        for (int i = 0; i < keyValuePosition.length; i++) {
            if (keyValue == keyValuePosition[i]) {
                position = i;
                break;
            }
        }
        return position;
    }
}
