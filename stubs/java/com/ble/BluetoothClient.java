// Stand-in for the vendored RxJava BLE client library (com.ble): the client interface.
package com.ble;

import com.ble.bean.BLEDevice;
import com.ble.originV2.BluetoothLeConnector;

import java.util.UUID;

import io.reactivex.Observable;

public interface BluetoothClient {
    void openBluetooth();

    Observable<BLEDevice> search(int millis, boolean cancel);

    void stopSearch();

    Observable<String> connect(String mac, BluetoothLeConnector.OnConnectListener listener);

    void disconnect(String mac);

    Observable<String> write(String mac, UUID service, UUID characteristic, byte[] values);

    Observable<String> write(String mac, UUID service, String characteristic, byte[] values);

    Observable<String> registerNotify(String mac, UUID service, UUID characteristic, BluetoothLeConnector.OnDataAvailableListener listener);

    Observable<String> registerNotify(String mac, UUID service, String characteristic, BluetoothLeConnector.OnDataAvailableListener listener);

    Observable<String> unRegisterNotify(String mac, UUID service, UUID characteristic);

    Observable<String> unRegisterNotify(String mac, UUID service, String characteristic);
}
