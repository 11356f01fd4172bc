package com.ixdelor.ismartandroid2.listener;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;

/**
 * Told by RoomManagerImp when rooms or their devices are added, removed or updated.
 */
public interface RoomManagerListener {
    void didAddRoom(Room room);

    void didRemoveRoom(Room room);

    void didUpdateRoom(Room room);

    /**
     * Device events pass the room together with the device.
     */
    void didAddRoomDevice(Room room, Device device);

    void didRemoveDevice(Room room, Device device);

    void didUpdateDevice(Room room, Device device);
}
