/*
 * Serves as the public entry point for rooms, devices and gateways and forwards almost every call
 * to the RoomManagerImp instance fetched once in the constructor. Results of changes come back
 * through DataModifyHandler callbacks and through RoomManagerListener objects registered with that
 * implementation. The only logic kept here is generateDeviceAddress, which numbers a new device of
 * a given type by taking the highest existing address suffix and adding one. The manager is a
 * lazily created shared instance, so only the context from the first getInstance call reaches
 * RoomManagerImp.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.Context;

import com.ixdelor.ismartandroid2.listener.RoomManagerListener;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoomManager {

    private RoomManagerImp managerImp;

    private RoomManager(Context ctx) {
        managerImp = RoomManagerImp.getInstance(ctx);
    }

    private volatile static RoomManager mInstance;

    /**
     * Double-checked locking on a volatile field; the ctx passed on later calls is ignored.
     */
    public static RoomManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (RoomManager.class) {
                if (mInstance == null) {
                    mInstance = new RoomManager(ctx);
                }
            }
        }
        return mInstance;
    }

    public void addRoomManagerListener(RoomManagerListener listener) {
        managerImp.addRoomManagerListener(listener);
    }

    public void removeRoomManagerListener(RoomManagerListener listener) {
        managerImp.removeRoomManagerListener(listener);
    }

    public void addRoom(Room room, DataModifyHandler<Room> handler) {
        managerImp.addRoom(room, handler);
    }

    public void deleteRoom(Room room, DataModifyHandler<Room> handler) {
        managerImp.deleteRoom(room, handler);
    }

    public List<Room> getRooms() {
        return managerImp.getAllRoomSortByOrder();
    }

    public boolean checkRoomNameExists(String roomName) {
        return managerImp.checkRoomNameExists(roomName);
    }

    public Room getRoomById(int roomId) {
        return managerImp.getRoomById(roomId);
    }

    public Device searchDevice(int deviceId) {
        return managerImp.getDeviceById(deviceId);
    }

    public Device searchDevice(String addr) {
        return managerImp.getDeviceByMac(addr);
    }

    /**
     * 添加网关
     *
     * @param device
     * @param handler
     */
    public void addGateway(final Device device, DataModifyHandler<Device> handler) {
        // Gateways are stored as ordinary devices, added with a null room argument.
        managerImp.addDevice(null, device, handler);
    }

    /**
     * 根据ID获取网关
     *
     * @param gatewayId
     * @return
     */
    public Device searchGatewayByDeviceId(int gatewayId) {
        return managerImp.searchGatewayByDeviceId(gatewayId);
    }

    /**
     * 根据mac获取网关
     *
     * @param addr
     * @return
     */
    public Device searchGatewayByDeviceMac(String addr) {
        return managerImp.searchGatewayByDeviceMac(addr);
    }

    public List<GatewayInfo> getGateways() {
        return managerImp.getAllGateway();
    }

    public GatewayInfo getGateway(int gatewayId) {
        return managerImp.getGateway(gatewayId);
    }

    public boolean checkDeviceName(String deviceName, int roomId) {
        return managerImp.checkDeviceName(deviceName, roomId);
    }

    public List<Device> getDeviceByType(String type) {
        return managerImp.getDeviceByTypeAtRoom(type, -1);
    }

    public void deleteGateway(GatewayInfo gateway, DataModifyHandler<Device> handler) {
        // Only the gateway's wrapped device record is handed to the normal device-deletion path.
        managerImp.deleteDevice(gateway.getDeviceInfo(), handler);
    }

    public int getDeviceCount() {
        return managerImp.getDeviceCount();
    }

    public void deleteAllDevice(DataModifyHandler<List<Device>> handler) {
        managerImp.clearDeviceAtRoom(0, handler);
    }

    public void deleteAllRoom() throws Exception {
        managerImp.deleteAllRoom();
    }

    public void deleteAllDevice() throws Exception {
        managerImp.deleteAllDevice();
    }

    public void reInitData() throws Exception {
        managerImp.reInitData();
    }

    /**
     * 自动生成设备地址，地址格式以IR-类型-0,IR-类型-1递增
     *
     * @return
     */
    public String generateDeviceAddress(String type) {
        String addr = "";
        List<Device> deviceByType = getDeviceByType(type);
        // Sorts numerically on the third dash-separated part so that "IR-TV-10" comes after
        // "IR-TV-9" rather than before it as in string order; the list returned by getDeviceByType
        // is reordered in place.
        Collections.sort(deviceByType, new Comparator<Device>() {
            @Override
            public int compare(Device lhs, Device rhs) {
                Integer a = Integer.valueOf(lhs.getAddr().toString().split("-")[2]);
                Integer b = Integer.valueOf(rhs.getAddr().toString().split("-")[2]);
                return a.compareTo(b);
            }
        });
        // With no device of this type, numbering starts at 0, for example "IR-TV-0".
        if (deviceByType.size() == 0) {
            addr = "IR-" + type + "-" + 0;
        } else {
            Device last = deviceByType.get(deviceByType.size() - 1);
            String[] addrs = last.getAddr().split("-");
            // Takes the last element's final suffix and adds one: existing IR-TV-0 and IR-TV-3
            // give IR-TV-4. Gaps below the highest number are not reused.
            int number = Integer.parseInt(String.valueOf(addrs[addrs.length - 1]));
            addr = "IR-" + type + "-" + (number + 1);
        }
        return addr;
    }

    public List<Device> getAllDevices() {
        return managerImp.getAllDevice();
    }

    /**
     * 删除设备
     *
     * @param ctx
     * @param device
     * @param handler
     */
    public void removeDevice(Context ctx, Device device, DataModifyHandler<Device> handler) {
        // Fetches RoomManagerImp with the context passed in, rather than using the managerImp
        // field.
        RoomManagerImp manager = RoomManagerImp.getInstance(ctx);
        manager.deleteDevice(device, handler);
    }

}
