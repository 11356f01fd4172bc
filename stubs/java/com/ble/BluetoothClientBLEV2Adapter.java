// Stand-in for the vendored RxJava BLE client library's BluetoothClientBLEV2Adapter. There is no
// Bluetooth radio: a search finds nothing and completes after its time span, and connecting fails
// (the listener's onError, then an error), as do writes and notify registrations.
package com.ble;

import com.ble.bean.BLEDevice;
import com.ble.originV2.BluetoothLeConnector;
import com.ble.originV2.BluetoothLeInitialization;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

public class BluetoothClientBLEV2Adapter implements BluetoothClient {

    public BluetoothClientBLEV2Adapter(BluetoothLeInitialization initialization) {
    }

    private static <T> Observable<T> notConnected(String mac) {
        return Observable.error(new IllegalStateException("not connected: " + mac));
    }

    public void openBluetooth() {
    }

    public Observable<BLEDevice> search(int millis, boolean cancel) {
        // RxJava's delay also holds back onComplete, so it arrives after millis on the computation
        // scheduler rather than on the subscribing thread.
        return Observable.<BLEDevice>empty().delay(millis, TimeUnit.MILLISECONDS);
    }

    public void stopSearch() {
    }

    public Observable<String> connect(String mac, BluetoothLeConnector.OnConnectListener listener) {
        listener.onError("device not found: " + mac);
        return notConnected(mac);
    }

    public void disconnect(String mac) {
    }

    public Observable<String> write(String mac, UUID service, UUID characteristic, byte[] values) {
        return notConnected(mac);
    }

    public Observable<String> write(String mac, UUID service, String characteristic, byte[] values) {
        return notConnected(mac);
    }

    public Observable<String> registerNotify(String mac, UUID service, UUID characteristic, BluetoothLeConnector.OnDataAvailableListener listener) {
        return notConnected(mac);
    }

    public Observable<String> registerNotify(String mac, UUID service, String characteristic, BluetoothLeConnector.OnDataAvailableListener listener) {
        return notConnected(mac);
    }

    public Observable<String> unRegisterNotify(String mac, UUID service, UUID characteristic) {
        return notConnected(mac);
    }

    public Observable<String> unRegisterNotify(String mac, UUID service, String characteristic) {
        return notConnected(mac);
    }
}
