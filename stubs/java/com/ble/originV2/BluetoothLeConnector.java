// Stand-in for the vendored RxJava BLE client library's BluetoothLeConnector: its callback interfaces.
package com.ble.originV2;

import java.util.UUID;

public class BluetoothLeConnector {
    public interface OnConnectListener {
        void onConnect();

        void onDisconnect();

        void onServiceDiscover();

        void onError(String msg);
    }

    public interface OnDataAvailableListener {
        void onCharacteristicRead(byte[] values, int status);

        void onCharacteristicChange(UUID characteristic, byte[] values);

        void onCharacteristicWrite(UUID characteristic, int status);

        void onDescriptorWrite(UUID descriptor, int status);

        void onError(String msg);
    }
}
