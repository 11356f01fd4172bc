// Stand-in for the vendored RxJava BLE client library's BluetoothLeInitialization (Bluetooth adapter holder).
package com.ble.originV2;

import android.content.Context;

public class BluetoothLeInitialization {
    private static BluetoothLeInitialization instance;

    public static synchronized BluetoothLeInitialization getInstance(Context context) {
        if (instance == null) instance = new BluetoothLeInitialization();
        return instance;
    }
}
